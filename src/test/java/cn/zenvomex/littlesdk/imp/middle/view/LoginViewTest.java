/*
 * Tests the account login screen, code 1, reached by starting the SDK login from a game and
 * tapping quick login's "login" button. openLogin registers this instance's account and follows
 * the started screens. It keeps the quick screen and the intent it started, so a test can hand it
 * the login screen's result. One test logs in and checks the callback's token, result code 20, the
 * toast and the saved account. The other checks the agreement box, the empty fields and a wrong
 * password sent five times.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.follow;
import static cn.zenvomex.littlesdk.TestSupport.reply;
import static cn.zenvomex.littlesdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import standin.StandInServer;

/** The account login screen (1), opened from quick login's "login" button. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
	/**
	 * An instance field: JUnit builds a new instance per test, so each test registers its own
	 * name.
	 */
	private final String name = "acct" + System.nanoTime() % 100000000L;
	/**
	 * Records the game's login callbacks; successes holds the tokens it was given.
	 */
	private Recorder game1 = new Recorder();
	private ContainerActivity quick;
	private Intent toLogin;

	private ContainerActivity openLogin() {
		Activity game = TestSupport.game();
		assertTrue(reply(cb -> LittleApiImp.register(name, "secret1", cb)).startsWith("ok:"));
		SDKLoader.instance().getSDK().login(game, game1);
		quick = follow(game);
		click(quick, "login");
		// peek leaves the intent queued, so follow(quick) below can still open it.
		toLogin = shadowOf(quick).peekNextStartedActivity();
		assertEquals(1, toLogin.getIntExtra("FUNCTION_CODE", 0));
		return follow(quick);
	}

	@Test
	public void accountLoginClosesWith20AndSavesTheAccount() {
		ContainerActivity login = openLogin();
		type(login, "edit_user", name);
		type(login, "edit_pwd", "secret1");
		click(login, "login");
		await(() -> !game1.successes.isEmpty());

		assertEquals(StandInServer.tokenOf(name), game1.successes.get(0));
		// 20 is the result the login screen closes with on success.
		assertEquals(20, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals(name + "，欢迎回来！", ShadowToast.getTextOfLatestToast());
		assertEquals(name, UserManager.instance().getAll().get(0).username);
		assertEquals("secret1", UserManager.instance().getAll().get(0).password);
		// Handing result 20 back to quick login for the intent it started closes it too.
		shadowOf(quick).receiveResult(toLogin, 20, null);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void agreementEmptyFieldsAndFiveTriesBeforeTheServersError() {
		ContainerActivity login = openLogin();
		int before = StandInServer.requestCount("/oauth2/login");
		// The box starts ticked: the first tap unticks it and login is refused, and the second tap
		// ticks it again.
		click(login, "sanjiu_bt_agree_1");
		type(login, "edit_user", name);
		type(login, "edit_pwd", "secret1");
		click(login, "login");
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

		click(login, "sanjiu_bt_agree_1");
		type(login, "edit_user", "");
		click(login, "login");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "edit_user", name);
		type(login, "edit_pwd", "");
		click(login, "login");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// None of the local checks sent a login request.
		assertEquals(before, StandInServer.requestCount("/oauth2/login"));

		type(login, "edit_pwd", "wrong1");
		click(login, "login");
		// A wrong password is sent five times before the server's error is toasted.
		await(() -> "password_error".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.idle();
		assertEquals(before + 5, StandInServer.requestCount("/oauth2/login"));
		assertFalse(login.isFinishing());
		assertTrue(game1.successes.isEmpty());
		// Nothing was saved, so getAll returns null rather than an empty list.
		assertTrue(UserManager.instance().getAll() == null);
	}
}
