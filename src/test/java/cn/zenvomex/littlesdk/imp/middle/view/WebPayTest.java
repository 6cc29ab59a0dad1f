/*
 * Tests the web pay flow and the login request's sign against StandInServer. The pay test logs a
 * guest in through quick login and calls pay. It builds the screen with function code 21 from the
 * started intent and waits for its web view to load. It then checks the order the server recorded,
 * the tracking log line, the loaded address, and that closing reports to the pay recorder. The
 * sign test rebuilds the md5 sign of two login requests from the key and the form fields and
 * compares it with what was sent.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.TestSupport.Recorder;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import standin.StandInServer;

/** LittleSDK's web pay after a login, and the sign of a login request. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

	@Test
	public void payAfterLoginCreatesTracksAndLoadsTheOrderThenCloseTellsTheGame() {
		Activity game = TestSupport.game();
		final Recorder login = new Recorder();
		SDKLoader.instance().getSDK().login(game, login);
		ContainerActivity quick = TestSupport.follow(game);
		TestSupport.click(quick, "quicklogin");
		TestSupport.await(() -> !login.successes.isEmpty());
		// loginName holds the name of the user who just logged in; it is passed to pay as the
		// user.
		String user = GGodSdkImp.loginName;

		Recorder payResult = new Recorder();
		String appOrder = "AO" + System.nanoTime();
		// The count is taken first so the test can check that pay creates exactly one order.
		int ordersBefore = StandInServer.orderCount();
		SDKLoader.instance().getSDK().pay(game, "元宝x60", "p60", 6, "三国争霸", user, appOrder, 2, "ext1", "r7", "12",
				payResult);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(21, next.getIntExtra("FUNCTION_CODE", 0));
		// The game activity started the pay screen, so the test builds it from that intent.
		final ContainerActivity pay = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
		final WebView web = TestSupport.view(pay, "wypay_webview");
		// The web view loads only after the order exists, so waiting for a URL also waits for the
		// order.
		TestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null);

		assertEquals(ordersBefore + 1, StandInServer.orderCount());
		String orderId = StandInServer.lastOrderId();
		Map<String, String> order = StandInServer.orderOf(orderId);
		assertEquals("platform", order.get("kind"));
		assertEquals(user, order.get("user"));
		// The int amount 6 is stored as "6", while the tracking line below renders it as 6.0 CNY.
		assertEquals("6", order.get("amount"));
		assertEquals("元宝x60", order.get("product_name"));
		assertEquals("p60", order.get("product_id"));
		assertEquals(appOrder, order.get("app_order_id"));
		assertEquals("三国争霸", order.get("app_name"));
		assertEquals("2", order.get("gateway"));
		assertEquals("webpay:6", order.get("extra"));
		assertEquals("0", order.get("paid"));
		boolean tracked = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingIO")) {
			tracked |= item.msg.equals("payment start " + appOrder + " webpay 6.0 CNY");
		}
		assertTrue("order not tracked", tracked);
		// The page address carries the order id the server assigned.
		assertEquals("https://pay.example/webpay/index?orderId=" + orderId, shadowOf(web).getLastLoadedUrl());

		TestSupport.click(pay, "wypay_bt_close");
		// Closing reports this message to the pay callback as a success and finishes the screen.
		assertEquals("close web pay", payResult.successes.get(0));
		assertTrue(pay.isFinishing());
	}

	/** The login request carries md5(key + "channel"... + "username"...), with the password md5'd unless a guest. */
	@Test
	public void loginRequestIsSignedAsTheCodeBuildsIt() {
		TestSupport.game();
		String token = TestSupport.signIn("signuser", "secret1");
		assertEquals(StandInServer.tokenOf("signuser"), token);
		// The form is read before the second login, which replaces the last form for this path.
		Map<String, String> named = StandInServer.lastForm("/oauth2/login");
		// The second call's password goes out as typed, not hashed.
		TestSupport.reply(cb -> LittleApiImp.login("yk123", "plainpw", true, false, cb));

		String imei = GGodSdkImp.instance().getImei();
		String hashed = CommonUtils.instance().md5("secret1");
		Map<String, String> guest = StandInServer.lastForm("/oauth2/login");
		assertEquals(hashed, named.get("password"));
		// The sign is the md5 of the private key followed by each field name and its value, names
		// in order: channel, client_id, imei, password, username.
		assertEquals(CommonUtils.instance().md5("sample_private_key" + "channel" + "sample_channel" + "client_id"
				+ "sample_app_key" + "imei" + imei + "password" + hashed + "username" + "signuser"), named.get("sign"));
		assertEquals("plainpw", guest.get("password"));
		assertEquals(CommonUtils.instance().md5("sample_private_key" + "channel" + "sample_channel" + "client_id"
				+ "sample_app_key" + "imei" + imei + "password" + "plainpw" + "username" + "yk123"), guest.get("sign"));
	}
}
