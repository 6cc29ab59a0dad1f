/*
 * Covers the find-password screen, code 7, which is opened with no extras at all, and its two
 * dialogs that reset a password with a code sent to the account's bound phone or email. The
 * helpers type into a dialog's fields by id name, request a code and wait for its countdown, and
 * submit a code with a new password. The phone test ends by logging in with both passwords. The
 * email test first shows the phone dialog failing for an account with no phone, then each check
 * and server error of the email dialog before a successful reset.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByEmailDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByPhoneDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import standin.StandInServer;

/** Find password (7) through the phone and email dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	private static void toast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static TextView field(ContainerActivity screen, Dialog dialog, String name) {
		// The id is resolved against the screen's package but looked up among the dialog's views,
		// which live in its own window.
		return (TextView) dialog.findViewById(TestSupport.id(screen, name));
	}

	/** Asks for a code in the dialog and waits for the countdown on its button. */
	private static void askCode(ContainerActivity screen, Dialog dialog, String name) {
		field(screen, dialog, "userEdit").setText(name);
		final Button get = (Button) field(screen, dialog, "verifybutton");
		get.performClick();
		await(() -> get.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(get.isEnabled());
	}

	private static void confirm(ContainerActivity screen, Dialog dialog, String code, String password) {
		field(screen, dialog, "verifyEdit").setText(code);
		field(screen, dialog, "passwordEdit").setText(password);
		field(screen, dialog, "resultbutton").performClick();
	}

	@Test
	public void phoneDialogResetsThePasswordThatThenLogsIn() {
		TestSupport.game();
		final String name = "fp" + System.nanoTime() % 100000000000L;
		final String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		final String token = TestSupport.signIn(name, "oldpass1");
		// The phone must be bound and activated before the dialog can send a code to it.
		reply(cb -> LittleApiImp.bindPhone(token, phone, cb));
		reply(cb -> LittleApiImp.activePhone(token, StandInServer.lastCode(phone), cb));
		assertEquals(phone, StandInServer.phoneOf(name));

		ContainerActivity find = TestSupport.open(7, null);
		TestSupport.click(find, "telephone");
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChangePasswordByPhoneDialog);
		// The code goes to the bound phone, and lastCode reads it back for confirm.
		askCode(find, dialog, name);
		confirm(find, dialog, StandInServer.lastCode(phone), "newpass2");
		await(() -> !dialog.isShowing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CommonUtils.instance().md5("newpass2"), StandInServer.passwordOf(name));
		// After the reset, the new password logs in with an "ok:" reply while the old one gets
		// "error:password_error".
		assertTrue(reply(cb -> LittleApiImp.login(name, "newpass2", false, false, cb)).startsWith("ok:"));
		assertEquals("error:password_error", reply(cb -> LittleApiImp.login(name, "oldpass1", false, false, cb)));
	}

	@Test
	public void emailDialogChecksFieldsAndShowsServerErrors() {
		TestSupport.game();
		final String name = "fe" + System.nanoTime() % 100000000000L;
		final String email = name + "@mail.example";
		final String token = TestSupport.signIn(name, "oldpass1");
		reply(cb -> LittleApiImp.bindEmail(token, email, cb));

		ContainerActivity find = TestSupport.open(7, null);
		// no phone bound: the phone dialog shows the server's error after its five tries
		TestSupport.click(find, "telephone");
		Dialog byPhone = ShadowDialog.getLatestDialog();
		field(find, byPhone, "userEdit").setText(name);
		// The dialog sends the request five times before showing the server's error, then enables
		// its button again.
		int before = StandInServer.requestCount("/user/cp_phone");
		field(find, byPhone, "verifybutton").performClick();
		toast("phone_not_bound");
		assertEquals(5, StandInServer.requestCount("/user/cp_phone") - before);
		assertTrue(field(find, byPhone, "verifybutton").isEnabled());
		field(find, byPhone, "cancelButton").performClick();
		assertFalse(byPhone.isShowing());

		TestSupport.click(find, "bymail");
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChangePasswordByEmailDialog);
		// An empty account name fails at once.
		field(find, dialog, "verifybutton").performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// A name the server doesn't know gets user_not_found, and the button is enabled again.
		field(find, dialog, "userEdit").setText("nobody" + System.nanoTime());
		field(find, dialog, "verifybutton").performClick();
		toast("user_not_found");
		assertTrue(field(find, dialog, "verifybutton").isEnabled());

		askCode(find, dialog, name);
		String code = StandInServer.lastCode(email);
		// An empty code and then a short password fail locally.
		confirm(find, dialog, "", "newpass2");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		confirm(find, dialog, code, "abc");
		assertEquals("密码长度须为6-20位", ShadowToast.getTextOfLatestToast());
		// A wrong code keeps the dialog open and leaves the old hash in place.
		confirm(find, dialog, code.equals("100000") ? "100001" : "100000", "newpass2");
		toast("verify_error");
		assertTrue(dialog.isShowing());
		assertEquals(CommonUtils.instance().md5("oldpass1"), StandInServer.passwordOf(name));

		// The right code closes the dialog and stores the new hash.
		confirm(find, dialog, code, "newpass2");
		await(() -> !dialog.isShowing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CommonUtils.instance().md5("newpass2"), StandInServer.passwordOf(name));
	}
}
