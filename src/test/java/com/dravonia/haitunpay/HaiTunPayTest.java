package com.dravonia.haitunpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dravonia.haitunpay.interfaces.HTPayCallBack;
import com.dravonia.haitunpay.interfaces.QueryOrderCallBack;
import com.dravonia.haitunpay.model.HTError;
import com.dravonia.haitunpay.model.PaymentBean;
import com.dravonia.haitunpay.util.SignUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.zenvomex.littlesdk.TestSupport;
import standin.StandInServer;

/** Jobs 12-14: HaiTunPay's configuration and pay checks, WeChat and Alipay pay, order query and error report. */
@RunWith(RobolectricTestRunner.class)
public class HaiTunPayTest {
	private static final String CREATE = "http://pay.haitun.example/order/create";
	private static final String NOTIFY = "http://game.example/notify";
	private final HaiTunPay pay = HaiTunPay.getInstance();
	private Activity game;

	@Before
	public void setUp() {
		StandInServer.start();
		reset();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The singleton lives across tests: clear what the tests set. */
	@After
	public void reset() {
		pay.initWithWechat(null, null).initWithAlipay(null, null).configWithCreateUrl(null).configWithQueryUrl(null);
		pay.setDelayQueryMillis(2000);
		pay.setEnableCallBackDialog(true);
	}

	@Test
	public void configurationFromManifestAndFromCalls() {
		// no ids set: a pay reads the manifest
		pay.openAliPay(game, new PaymentBean("A" + System.nanoTime(), 1, "月卡", NOTIFY));
		assertEquals("10002", pay.getPaymentBean().getP1_MerId());
		assertEquals("sample_alipay_key", pay.getPaymentBean().getKey());
		assertEquals(HaiTunPayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CREATE, pay.getCreateOrderUrl());
		assertEquals("http://pay.haitun.example/order/query", pay.getQueryOrderUrl());
		pay.openWeChatPay(game, new PaymentBean("W" + System.nanoTime(), 1, "月卡", NOTIFY));
		assertEquals("10001", pay.getPaymentBean().getP1_MerId());
		assertEquals("sample_wechat_key", pay.getPaymentBean().getKey());

		pay.initWithWechat("20001", "wk2").initWithAlipay("20002", "ak2")
				.configWithCreateUrl("http://pay.haitun.example/v2/create").configWithQueryUrl("http://pay.haitun.example/v2/query");
		pay.openWeChatPay(game, new PaymentBean("W" + System.nanoTime(), 1, "月卡", NOTIFY));
		assertEquals("20001", pay.getPaymentBean().getP1_MerId());
		assertEquals("wk2", pay.getPaymentBean().getKey());
		pay.openAliPay(game, new PaymentBean("A" + System.nanoTime(), 1, "月卡", NOTIFY));
		assertEquals("20002", pay.getPaymentBean().getP1_MerId());
		assertEquals("ak2", pay.getPaymentBean().getKey());
		assertEquals("http://pay.haitun.example/v2/create", pay.getCreateOrderUrl());
		assertEquals("http://pay.haitun.example/v2/query", pay.getQueryOrderUrl());
		// init reads the manifest again
		pay.init(game);
		assertEquals(CREATE, pay.getCreateOrderUrl());
		// the application context opens the pay activity in a new task
		pay.openWeChatPay(game.getApplicationContext(), new PaymentBean("W" + System.nanoTime(), 1, "月卡", NOTIFY));
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(HaiTunPayActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void payChecksThrowAsWritten() {
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData;
		meta.remove("HAITUN_WECHAT_KEY");
		meta.remove("HAITUN_ALIPAY_MERID"); // init makes a missing id "0"
		expectThrow("缺少微信key和merid，请确认配置正确", new PaymentBean("W1", 1, "月卡", NOTIFY));
		try {
			pay.openAliPay(game, new PaymentBean("A1", 1, "月卡", NOTIFY));
			fail("no exception without the Alipay merchant id");
		} catch (RuntimeException e) {
			assertEquals("缺少支付宝key和merid，请确认配置正确", e.getMessage());
		}
		pay.initWithWechat("20001", "wk2");
		expectThrow("缺少支付所需的必要参数", null);
		expectThrow("支付金额必须大于0", new PaymentBean("W2", 0, "月卡", NOTIFY));
		expectThrow("支付金额必须大于0", new PaymentBean("W3", -5, "月卡", NOTIFY));
		expectThrow("商户回调地址不能为空", new PaymentBean("W4", 1, "月卡", ""));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	private void expectThrow(String message, PaymentBean bean) {
		try {
			pay.openWeChatPay(game, bean);
			fail("no exception for " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void weChatPayOpensTheSignedPageAsksAndReportsPaidAfterTheDelay() throws Exception {
		String orderId = "HT" + System.nanoTime();
		List<String> heard = new ArrayList<String>();
		HaiTunPayActivity payAct = startPay(true, orderId, heard);
		ShadowActivity.IntentForResult web = shadowOf(payAct).getNextStartedActivityForResult();
		String url = web.intent.getStringExtra("PAY_URL");
		Uri uri = Uri.parse(url);
		assertTrue(url, url.startsWith(CREATE + "?"));
		assertEquals("10001", uri.getQueryParameter("p1_MerId"));
		assertEquals(orderId, uri.getQueryParameter("p2_Order"));
		assertEquals("12.5", uri.getQueryParameter("p3_Amt"));
		assertNull(uri.getQueryParameter("key"));
		assertEquals(SignUtil.sign("Buy" + "10001" + orderId + "12.5" + "CNY" + "0" + "0" + "月卡" + NOTIFY + "0" + "0" + "zsyh"
				+ "1" + "sample_wechat_key"), uri.getQueryParameter("hmac"));

		// the pay page: it loads the url, shows progress, then its close button
		HaiTunWebPayActivity page = Robolectric.buildActivity(HaiTunWebPayActivity.class, web.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) root.getChildAt(0);
		Button close = (Button) root.getChildAt(1);
		ProgressBar progress = (ProgressBar) root.getChildAt(2);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, close.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		TestSupport.idle();
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		TestSupport.idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(page.isFinishing());

		StandInServer.markPaid(orderId);
		int queries = StandInServer.requestCount("/order/query");
		closeAndAnswer(payAct, web, DialogInterface.BUTTON_POSITIVE);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// the looper is not advanced: a query that did not wait for the delay would reach the server now
		Thread.sleep(300);
		assertEquals("queried before the delay", queries, StandInServer.requestCount("/order/query"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TestSupport.await(() -> !heard.isEmpty());
		assertEquals("true " + orderId, heard.get(0));
		assertFalse(loading.isShowing());
		assertTrue(payAct.isFinishing());
	}

	@Test
	public void aliPayCancelledReportsNotPaid() {
		String orderId = "HA" + System.nanoTime();
		List<String> heard = new ArrayList<String>();
		pay.setDelayQueryMillis(0);
		HaiTunPayActivity payAct = startPay(false, orderId, heard);
		ShadowActivity.IntentForResult web = shadowOf(payAct).getNextStartedActivityForResult();
		Uri uri = Uri.parse(web.intent.getStringExtra("PAY_URL"));
		assertEquals("10002", uri.getQueryParameter("p1_MerId"));
		assertEquals(SignUtil.sign("Buy" + "10002" + orderId + "12.5" + "CNY" + "0" + "0" + "月卡" + NOTIFY + "0" + "0" + "zsyh"
				+ "1" + "sample_alipay_key"), uri.getQueryParameter("hmac"));
		closeAndAnswer(payAct, web, DialogInterface.BUTTON_NEGATIVE);
		TestSupport.await(() -> !heard.isEmpty());
		assertEquals("false " + orderId, heard.get(0));
		assertTrue(payAct.isFinishing());
	}

	private HaiTunPayActivity startPay(boolean weChat, String orderId, final List<String> heard) {
		HTPayCallBack callBack = new HTPayCallBack() {
			@Override
			public void onPayResult(boolean ispay, String data) {
				heard.add(ispay + " " + data);
			}
		};
		PaymentBean bean = new PaymentBean(orderId, 12.5, "月卡", NOTIFY);
		if (weChat) {
			pay.openWeChatPay(game, bean, callBack);
		} else {
			pay.openAliPay(game, bean, callBack);
		}
		Intent started = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(HaiTunPayActivity.class, started).setup().get();
	}

	/** The pay page closes; the pay activity asks whether payment is done and hears the answer. */
	private void closeAndAnswer(HaiTunPayActivity payAct, ShadowActivity.IntentForResult web, int button) {
		shadowOf(payAct).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no question asked", ask);
		assertEquals("是否已完成支付？", shadowOf(ask).getMessage().toString());
		ask.getButton(button).performClick();
		TestSupport.idle();
		assertFalse(ask.isShowing());
	}

	@Test
	public void standaloneQueryAndErrorReport() throws Exception {
		final List<String> heard = new ArrayList<String>();
		QueryOrderCallBack callBack = new QueryOrderCallBack() {
			@Override
			public void onSuccess(boolean ispay) {
				heard.add("paid " + ispay);
			}

			@Override
			public void onError(HTError error) {
				heard.add("error " + error.code);
			}
		};
		String orderId = "HQ" + System.nanoTime();
		pay.queryOrderRequest(orderId, callBack);
		TestSupport.await(() -> heard.size() == 1);
		StandInServer.markPaid(orderId);
		pay.configWithQueryUrl("not-a-url"); // falls back to the default address
		pay.queryOrderRequest(orderId, callBack);
		TestSupport.await(() -> heard.size() == 2);
		pay.configWithQueryUrl("http://pay.haitun.example/order/missing");
		pay.queryOrderRequest(orderId, callBack);
		TestSupport.await(() -> heard.size() == 3);
		assertEquals("[paid false, paid true, error 404]", heard.toString());

		pay.init(game);
		int reports = StandInServer.errorReports().size();
		pay.submitErrorMsgRequest("支付页打不开 timeout \"code\" 504");
		TestSupport.await(() -> StandInServer.errorReports().size() > reports);
		JSONObject report = new JSONObject(StandInServer.errorReports().get(reports));
		assertEquals(pay.getPaymentBean() == null ? "" : pay.getPaymentBean().getP2_Order(), report.getString("orderid"));
		assertEquals("10001", report.getString("wechatmerid"));
		assertEquals("10002", report.getString("alipaymerid"));
		assertEquals("支付页打不开 timeout \"code\" 504", report.getString("errormsg"));
	}
}
