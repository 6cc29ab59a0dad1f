/*
 * Runs the bind-phone, bind-email, identity and real-name screens for freshly signed-in accounts,
 * checking what StandInServer stores, which toasts appear and when each screen finishes. The first
 * test follows the phone code's countdown and ends with the "com.phone.bind" broadcast, which the
 * float menu's look follows. The second covers the three success paths in turn on one token. The
 * third walks each screen's input checks and the server's refusals, including an unknown token.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import standin.StandInServer;

/** Bind phone (9), bind email (16), identity (18) and real name (20). */
@RunWith(RobolectricTestRunner.class)
public class BindViewsTest {

	private static void toast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ContainerActivity open(int function, String token) {
		Bundle extras = new Bundle();
		extras.putString("ACCESS_TOKEN", token);
		return TestSupport.open(function, extras);
	}

	private static String phone() {
		// "18" plus nine zero-padded digits gives an 11-digit phone that differs between tests.
		return "18" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	@Test
	public void bindPhoneCountsDownThenBindsAndBroadcasts() {
		TestSupport.game();
		String name = "bp" + System.nanoTime() % 100000000000L, phone = phone();
		ContainerActivity screen = open(9, TestSupport.signIn(name, "oldpass1"));
		type(screen, "icon_bangding_ph_vc", phone);
		final Button get = TestSupport.view(screen, "icon_bangding_vc_image");
		get.performClick();
		assertFalse(get.isEnabled()); // off before the reply, so a second tap starts no second timer
		// Once the code request is answered, the button counts down in seconds and stays disabled.
		await(() -> get.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(get.isEnabled());
		// Asking for a code binds nothing yet.
		assertNull(StandInServer.phoneOf(name));

		// The server's last code for this phone completes the bind; the screen then finishes and
		// toasts success.
		type(screen, "icon_bangding_input_vc", StandInServer.lastCode(phone));
		click(screen, "icon_bangding_ok");
		await(screen::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, StandInServer.phoneOf(name));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The bind's broadcast is the latest one the application sent.
		Intent bound = sent.get(sent.size() - 1);
		assertEquals("com.phone.bind", bound.getAction());
		assertEquals("1", bound.getStringExtra("bind"));
	}

	@Test
	public void bindEmailIdentityAndRealName() {
		TestSupport.game();
		String name = "be" + System.nanoTime() % 100000000000L;
		String token = TestSupport.signIn(name, "oldpass1");

		ContainerActivity email = open(16, token);
		type(email, "icon_bangding_ph_vc", name + "@mail.example");
		click(email, "icon_bangding_ok");
		await(email::isFinishing);
		assertEquals("请尽快到邮箱绑定你的账号", ShadowToast.getTextOfLatestToast());
		assertEquals(name + "@mail.example", StandInServer.emailOf(name));

		ContainerActivity identity = open(18, token);
		type(identity, "icon_bangding_identity_name", "张三");
		type(identity, "icon_bangding_identity_number", "110105199003071239");
		click(identity, "icon_identity_ok");
		await(identity::isFinishing);
		assertEquals("认证成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("110105199003071239", StandInServer.identityOf(name));

		ContainerActivity realName = open(20, token);
		type(realName, "sj_identity_edit_name", "李四");
		type(realName, "sj_identity_edit_number", "440304198501010021");
		// Clears the identity screen's toast, which has the same text, so the assertion below can
		// pass only on the real-name screen's own toast.
		ShadowToast.reset();
		click(realName, "sj_identity_confirm");
		await(realName::isFinishing);
		assertEquals("认证成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("440304198501010021", StandInServer.identityOf(name));
	}

	@Test
	public void bindScreensCheckInputAndShowBadCodeAndUnknownToken() {
		TestSupport.game();
		String name = "bx" + System.nanoTime() % 100000000000L, phone = phone();
		String token = TestSupport.signIn(name, "oldpass1");

		// bind phone: empty fields, a bad code, an unknown token
		ContainerActivity bind = open(9, token);
		// With no phone typed, getting a code fails at once; OK with no code fails next.
		click(bind, "icon_bangding_vc_image");
		assertEquals("手机不能为空", ShadowToast.getTextOfLatestToast());
		type(bind, "icon_bangding_ph_vc", phone);
		click(bind, "icon_bangding_ok");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		click(bind, "icon_bangding_vc_image");
		await(() -> StandInServer.lastCode(phone) != null);
		String code = StandInServer.lastCode(phone);
		// Picking between two values ensures the typed code differs from the issued one.
		type(bind, "icon_bangding_input_vc", code.equals("100000") ? "100001" : "100000");
		click(bind, "icon_bangding_ok");
		toast("verify_error");
		// A wrong code keeps the screen open and binds nothing.
		assertFalse(bind.isFinishing());
		assertNull(StandInServer.phoneOf(name));
		ContainerActivity stale = open(9, "no-such-token");
		type(stale, "icon_bangding_ph_vc", phone());
		click(stale, "icon_bangding_vc_image");
		toast("invalid_token");
		// After the invalid_token reply, the get-code button is enabled again for another try.
		assertTrue(TestSupport.view(stale, "icon_bangding_vc_image").isEnabled());

		// bind email: the "@" check, an unknown token
		ContainerActivity email = open(16, "no-such-token");
		// An address without "@" fails locally; one with "@" reaches the server, which rejects the
		// token while the screen stays open.
		type(email, "icon_bangding_ph_vc", "mail.example");
		click(email, "icon_bangding_ok");
		assertEquals("对不起请输入正确的电子邮件", ShadowToast.getTextOfLatestToast());
		type(email, "icon_bangding_ph_vc", name + "@mail.example");
		click(email, "icon_bangding_ok");
		toast("invalid_token");
		assertFalse(email.isFinishing());

		// identity: name and 18-character number checks, the server refusing a bad number
		ContainerActivity identity = open(18, token);
		click(identity, "icon_identity_ok");
		assertEquals("请输入真实姓名!", ShadowToast.getTextOfLatestToast());
		type(identity, "icon_bangding_identity_name", "张三");
		// A 16-character number fails the 18-character check locally.
		type(identity, "icon_bangding_identity_number", "1101051990030712");
		click(identity, "icon_identity_ok");
		assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
		// This 18-character number passes the local check, but the server refuses it.
		type(identity, "icon_bangding_identity_number", "110105199003071230");
		click(identity, "icon_identity_ok");
		toast("认证失败! 请检查输入信息是否有误!");
		assertNull(StandInServer.identityOf(name));

		// real name: the same checks, and an unknown token
		ContainerActivity realName = open(20, "no-such-token");
		click(realName, "sj_identity_confirm");
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(realName, "sj_identity_edit_name", "李四");
		click(realName, "sj_identity_confirm");
		assertEquals("请输入身份证号码！", ShadowToast.getTextOfLatestToast());
		// Real name checks the name, then an empty number, then this 17-character number; the
		// valid one then reaches the server with an unknown token.
		type(realName, "sj_identity_edit_number", "44030419850101002");
		click(realName, "sj_identity_confirm");
		assertEquals("身份证号码输入有误！", ShadowToast.getTextOfLatestToast());
		type(realName, "sj_identity_edit_number", "440304198501010021");
		click(realName, "sj_identity_confirm");
		toast("认证失败，请您确认输入的信息是否正确!");
		assertTrue(!realName.isFinishing() && StandInServer.identityOf(name) == null);
	}
}
