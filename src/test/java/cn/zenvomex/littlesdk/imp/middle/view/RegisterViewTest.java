/*
 * Tests the register screen (FUNCTION_CODE 2) reached from quick login, and reached from the
 * saved-accounts screen when a guest is selected. Each flow fills or accepts a name, presses
 * register, waits for the screen to finish, and checks its result code and result intent. It then
 * hands that result back to the opening screen with receiveResult, which logs the game in. Result
 * code 10 carries a new name with its plain password; 30 carries the name a guest was bound to,
 * with an md5 password. The third test checks that the field rules send no request, and that a
 * server refusal keeps the screen open.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.follow;
import static cn.zenvomex.littlesdk.TestSupport.reply;
import static cn.zenvomex.littlesdk.TestSupport.type;
import static cn.zenvomex.littlesdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.TestSupport.Recorder;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import standin.StandInServer;

/** The register screen (2), from quick login and, for a guest, from the saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own recorder.
	 */
	private final Recorder game1 = new Recorder();

	/**
	 * Looks up the view by its resource name and returns its current text.
	 */
	private static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	@Test
	public void registerTheOfferedNameThenQuickLoginLogsIn() {
		Activity game = TestSupport.game();
		SDKLoader.instance().getSDK().login(game, game1);
		ContainerActivity quick = follow(game);
		click(quick, "register");
		// The request intent is kept so the same intent can be passed to receiveResult when the
		// register screen's result is delivered.
		Intent toRegister = shadowOf(quick).peekNextStartedActivity();
		assertEquals(2, toRegister.getIntExtra("FUNCTION_CODE", 0));
		ContainerActivity register = follow(quick);
		String name = text(register, "register_edit_user"), password = text(register, "register_edit_pwd");
		// The screen pre-fills a generated name and password, each "sjhy" followed by digits, and
		// the confirmation field repeats the password.
		assertTrue(name.matches("sjhy\\d+") && password.matches("sjhy\\d+"));
		assertEquals(password, text(register, "register_edit_second"));

		click(register, "register");
		await(register::isFinishing);
		assertTrue(StandInServer.hasAccount(name));
		// Code 10 returns the registered name and the password exactly as shown in the field.
		assertEquals(10, shadowOf(register).getResultCode());
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(name, result.getStringExtra("username"));
		assertEquals(password, result.getStringExtra("password"));

		// Delivering code 10 to the quick-login screen as the register screen's result makes it
		// log in with those credentials.
		shadowOf(quick).receiveResult(toRegister, 10, result);
		await(() -> !game1.successes.isEmpty());
		assertEquals(StandInServer.tokenOf(name), game1.successes.get(0));
		// The newly registered account is first in the saved list.
		assertEquals(name, UserManager.instance().getAll().get(0).username);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void aGuestBindsToTheNewNameAndLogsInAsBound() throws Exception {
		Activity game = QuickLoginTest.freshDevice();
		// reply returns the callback text; the first three characters are dropped before parsing,
		// since a success reply starts with "ok:".
		JSONObject fresh = new JSONObject(reply(cb -> LittleApiImp.fastRegister(cb)).substring(3));
		String guest = fresh.getString("user_id");
		// Saving the fresh guest locally makes the login call open the saved-accounts screen with
		// that guest in it.
		UserManager.instance().saveUseInfo(guest, fresh.getString("password"), false);
		SDKLoader.instance().getSDK().login(game, game1);
		ContainerActivity accounts = follow(game);
		click(accounts, "defauleregister");
		Intent toRegister = shadowOf(accounts).peekNextStartedActivity();
		ContainerActivity register = follow(accounts);
		// When opened for a guest, the register button shows the bind wording.
		assertEquals("注册（绑定为正式账号）", text(register, "register"));

		// Taking nanoTime modulo 100000000 keeps the name short: "bound" plus at most 8 digits is
		// at most 13 characters, within the 6 to 20 rule.
		String name = "bound" + System.nanoTime() % 100000000L;
		type(register, "register_edit_user", name);
		click(register, "register");
		await(register::isFinishing);
		// Binding replaces the guest: the guest's account no longer exists, and the new name is a
		// non-guest account.
		assertFalse(StandInServer.hasAccount(guest));
		assertTrue(StandInServer.hasAccount(name) && !StandInServer.isGuest(name));
		assertEquals(30, shadowOf(register).getResultCode());
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(name, result.getStringExtra("username"));
		// Unlike code 10, code 30 returns the md5 of the password shown in the field.
		assertEquals(CommonUtils.instance().md5(text(register, "register_edit_pwd")), result.getStringExtra("password"));

		shadowOf(accounts).receiveResult(toRegister, 30, result);
		await(() -> !game1.successes.isEmpty());
		assertEquals(StandInServer.tokenOf(name), game1.successes.get(0));
		assertEquals(name, UserManager.instance().getDefaultUser());
		assertTrue(UserManager.instance().getBind());
	}

	@Test
	public void nameAndPasswordRulesThenTheServersError() {
		TestSupport.game();
		String taken = "taken" + System.nanoTime() % 100000000L;
		// The name is registered first so that the server refuses it later.
		assertTrue(reply(cb -> LittleApiImp.register(taken, "secret1", cb)).startsWith("ok:"));
		ContainerActivity register = TestSupport.open(2, null);
		int before = StandInServer.requestCount("/oauth2/register");
		// The first click clears the agreement box, so register is refused with a toast; the
		// second click ticks it again.
		click(register, "sanjiu_bt_agree_3");
		click(register, "register");
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		click(register, "sanjiu_bt_agree_3");

		// Each row holds the name, password, confirmation and the toast expected; e.g. "abc12" has
		// 5 characters and "abcdefghij0123456789k" has 21, both outside 6 to 20.
		String[][] cases = {
				{"", "secret1", "secret1", "账号或密码不能为空"},
				{"abcdef1", "", "", "账号或密码不能为空"},
				{"abcdef1", "secret1", "secret2", "对不起你两次输入的密码不匹配"},
				{"12345678", "secret1", "secret1", "账号不能为纯数字"},
				{"abc12", "secret1", "secret1", "账号长度须为6-20位"},
				{"abcdefghij0123456789k", "secret1", "secret1", "账号长度须为6-20位"},
				{"abc_123", "secret1", "secret1", "账号只能由字母和数字组成"},
				{"abcdef1", "abc", "abc", "密码长度须为6-20位"}};
		for (String[] c : cases) {
			type(register, "register_edit_user", c[0]);
			type(register, "register_edit_pwd", c[1]);
			type(register, "register_edit_second", c[2]);
			click(register, "register");
			// The typed name is the assertion message, so a failing row can be told apart.
			assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected rows reached the server.
		assertEquals(before, StandInServer.requestCount("/oauth2/register"));

		type(register, "register_edit_user", taken);
		type(register, "register_edit_pwd", "secret1");
		type(register, "register_edit_second", "secret1");
		click(register, "register");
		// The server's error text is shown as the toast; exactly one request was sent, and the
		// screen stays open.
		await(() -> "username_exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, StandInServer.requestCount("/oauth2/register"));
		assertFalse(register.isFinishing());
	}
}
