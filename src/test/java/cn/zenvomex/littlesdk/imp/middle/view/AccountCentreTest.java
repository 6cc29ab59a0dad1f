/*
 * Exercises the account centre and the change-password screen, opened in ContainerActivity by
 * function code with ACCESS_TOKEN and other extras in a Bundle. One test signs in a fresh account
 * and checks the support tab's contact fields and call dialog. It then checks the account tab's
 * unbound labels and the screens its buttons start, and changes the password both on StandInServer
 * and in the saved account list. Another binds phone, email and identity through LittleApiImp
 * before opening the centre, then tries an unknown token. The last walks change password's input
 * checks in order and a guest's prefilled old password.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.reply;
import static cn.zenvomex.littlesdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.CallPhoneDailog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import standin.StandInServer;

/** The account centre (8) with its support and account tabs, and change password (6). */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

	private static void toast(final String text) {
		// Polls rather than asserting at once, because toasts that follow a server reply appear
		// only after the background call returns.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity screen, String id) {
		// The explicit type argument makes the generic view() return a TextView.
		return TestSupport.<TextView>view(screen, id).getText().toString();
	}

	private static ContainerActivity centre(String token) {
		Bundle extras = new Bundle();
		extras.putString("ACCESS_TOKEN", token);
		return TestSupport.open(8, extras);
	}

	/** Taps an account-tab button and returns the screen it starts, checking its code and token. */
	private static Intent opens(ContainerActivity centre, String button, int function, String token) {
		click(centre, button);
		Intent next = shadowOf(centre).getNextStartedActivity();
		assertEquals(function, next.getIntExtra("FUNCTION_CODE", 0));
		assertEquals(token, next.getStringExtra("ACCESS_TOKEN"));
		return next;
	}

	/**
	 * Input checks toast during the click itself, so callers assert them directly; toasts from
	 * server replies need toast() instead.
	 */
	private static void changePassword(Activity screen, String old, String pass, String confirm) {
		type(screen, "icon_change_ph_vc", old);
		type(screen, "icon_change_input_vc", pass);
		type(screen, "icon_change_confirm_vc", confirm);
		click(screen, "icon_change_ok");
	}

	@Test
	public void centreShowsSupportAndAccountAndChangesPassword() {
		TestSupport.game();
		// The modulo keeps at most 11 digits after the prefix, so each run gets a new account
		// name.
		final String name = "ac" + System.nanoTime() % 100000000000L;
		String token = TestSupport.signIn(name, "oldpass1");
		// The account is also saved on the device, so the password change can be checked in
		// UserManager's list.
		UserManager.instance().put(name, "oldpass1");
		final ContainerActivity centre = centre(token);

		// support tab: the contact from game/support; the phone offers a call
		await(() -> text(centre, "support_phone").equals("400-800-3939"));
		assertEquals("800039039", text(centre, "support_qq"));
		assertEquals("service@platform.example", text(centre, "support_email"));
		// Tapping the phone opens the call dialog; tapping its number starts ACTION_CALL with a
		// tel: URI of the shown number.
		click(centre, "support_phone");
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallPhoneDailog);
		call.findViewById(TestSupport.id(centre, "dialog_phone")).performClick();
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-800-3939", dial.getDataString());
		// The support_rgzz button starts code 15.
		click(centre, "support_rgzz");
		assertEquals(15, shadowOf(centre).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));

		// account tab: nothing bound yet; its buttons open 9, 16, 18 and 6
		await(() -> text(centre, "account_YN_1").equals("未绑定") && text(centre, "account_YN_2").equals("未绑定")
				&& text(centre, "account_YN_3").equals("未认证"));
		// Each launch must carry the centre's token.
		opens(centre, "icon_ac_bang", 9, token);
		opens(centre, "icon_ac_email", 16, token);
		opens(centre, "icon_ac_identity", 18, token);
		Intent change = opens(centre, "icon_ac_change", 6, token);
		// The change screen receives the account as a serialised UserInfo under "user".
		assertEquals(name, ((UserInfo) change.getSerializableExtra("user")).getUsername());

		// The started intent is built into a real activity so the flow can go on inside that
		// screen.
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, change).setup().get();
		changePassword(screen, "oldpass1", "newpass2", "newpass2");
		// On success the screen finishes and toasts, the server holds the MD5 of the new password,
		// and the saved password becomes the new one.
		await(screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CommonUtils.instance().md5("newpass2"), StandInServer.passwordOf(name));
		assertEquals("newpass2", UserManager.instance().getAll().get(0).getPassword());
	}

	@Test
	public void accountTabShowsBindsFromTheServerAndUnknownTokenFails() throws Exception {
		TestSupport.game();
		final String name = "ab" + System.nanoTime() % 100000000000L;
		// "15" plus nine zero-padded digits gives an 11-digit phone.
		final String phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
		final String token = TestSupport.signIn(name, "oldpass1"); // and no account saved on the device
		// The phone is bound in two steps: bindPhone has the server issue a code, and activePhone
		// confirms it with the last code issued to that number.
		reply(cb -> LittleApiImp.bindPhone(token, phone, cb));
		reply(cb -> LittleApiImp.activePhone(token, StandInServer.lastCode(phone), cb));
		reply(cb -> LittleApiImp.bindEmail(token, name + "@mail.example", cb));
		reply(cb -> LittleApiImp.bindIdentity(token, "张三", "110105199003071239", cb));

		final ContainerActivity centre = centre(token);
		// Once all three are bound, the labels read bound, bound and verified.
		await(() -> text(centre, "account_YN_1").equals("已绑定") && text(centre, "account_YN_2").equals("已绑定")
				&& text(centre, "account_YN_3").equals("已认证"));
		// With no account saved on the device, the change-password button is GONE.
		assertEquals(View.GONE, TestSupport.view(centre, "icon_ac_change").getVisibility());
		// Each account button now toasts an "already done" message instead of starting a screen,
		// so nothing is queued.
		click(centre, "icon_ac_bang");
		assertEquals("已经绑定过手机!", ShadowToast.getTextOfLatestToast());
		click(centre, "icon_ac_email");
		assertEquals("已经绑定过邮箱!", ShadowToast.getTextOfLatestToast());
		click(centre, "icon_ac_identity");
		assertEquals("已认证!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(centre).getNextStartedActivity());

		// an unknown token: the phone and email checks give up after five tries each
		int before = StandInServer.requestCount("/user/check_phone");
		// An unknown token toasts a fetch failure, and the phone check is sent until there have
		// been five requests.
		centre("no-such-token");
		toast("获取失败!");
		await(() -> StandInServer.requestCount("/user/check_phone") - before == 5);
	}

	@Test
	public void changePasswordRulesAndErrors() throws Exception {
		Activity game = TestSupport.game();
		String name = "cp" + System.nanoTime() % 100000000000L;
		String token = TestSupport.signIn(name, "oldpass1");
		UserInfo user = new UserInfo();
		user.setUsername(name);
		Bundle extras = new Bundle();
		extras.putString("ACCESS_TOKEN", token);
		extras.putSerializable("user", user);
		ContainerActivity screen = TestSupport.open(6, extras);

		// Checks run in this order: empty old password, empty new one, mismatch, all digits, then
		// length 6 to 20.
		changePassword(screen, "", "newpass2", "newpass2");
		assertEquals("当前密码不能为空", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "oldpass1", "", "");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "oldpass1", "newpass2", "newpass3");
		assertEquals("请确认两次密码输入是否一致", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "oldpass1", "123456", "123456");
		assertEquals("账号或密码不能为纯数字", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "oldpass1", "abc", "abc");
		assertEquals("密码长度须为6-20位", ShadowToast.getTextOfLatestToast());
		// A wrong old password reaches the server, which answers old_password_error and leaves the
		// stored hash unchanged.
		changePassword(screen, "wrongpass", "newpass2", "newpass2");
		toast("old_password_error");
		assertEquals(CommonUtils.instance().md5("oldpass1"), StandInServer.passwordOf(name));

		// The same extras with only the token swapped open a second screen for the same user.
		extras.putString("ACCESS_TOKEN", "no-such-token");
		ContainerActivity stale = TestSupport.open(6, extras);
		changePassword(stale, "oldpass1", "newpass2", "newpass2");
		toast("invalid_token");

		// a guest's old password is filled in from the saved guest account (a device of its own)
		game.getSharedPreferences("LittleSDK", 0).edit().putString("GGOD_IMEI", "cp" + System.nanoTime()).commit();
		SDKLoader.instance().getSDK().init(game);
		// reply's result starts with a three-character prefix such as "ok:", which substring(3)
		// strips to leave the JSON or token.
		JSONObject guest = new JSONObject(reply(LittleApiImp::fastRegister).substring(3));
		final String guestName = guest.getString("user_id"), guestPassword = guest.getString("password");
		String guestToken = reply(cb -> LittleApiImp.login(guestName, guestPassword, true, false, cb)).substring(3);
		user = new UserInfo();
		user.setUsername(guestName);
		user.setPassword(guestPassword);
		// For a tourist UserInfo that carries its password, the screen fills the old-password
		// field itself, so only the new and confirm fields are typed.
		user.setTourist(true);
		extras.putString("ACCESS_TOKEN", guestToken);
		extras.putSerializable("user", user);
		ContainerActivity guestScreen = TestSupport.open(6, extras);
		assertEquals(guestPassword, text(guestScreen, "icon_change_ph_vc"));
		type(guestScreen, "icon_change_input_vc", "guestpass1");
		type(guestScreen, "icon_change_confirm_vc", "guestpass1");
		click(guestScreen, "icon_change_ok");
		await(guestScreen::isFinishing);
		assertEquals(CommonUtils.instance().md5("guestpass1"), StandInServer.passwordOf(guestName));
	}
}
