/*
 * Robolectric tests that drive the SDK's logout, the APK download service and the YeePay web page
 * the way a game and the system would. Each test builds its state with TestSupport helpers against
 * StandInServer. It then checks the outcomes through shadows: recorded callbacks, dialog state,
 * DownloadManager requests, started intents and result codes.
 */
package cn.zenvomex.littlesdk;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenvomex.littlesdk.downloadapk.GGodDownLoadServer;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.imp.middle.view.YeePay;
import standin.StandInServer;

/** Logout, the APK download service, the YeePay page. */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndDownloadTest {

	/**
	 * After a guest login, logout must report an empty success, close the float menu and drop the
	 * server-side token. A second logout with no session left must fail with -1006.
	 */
	@Test
	public void logoutEndsTheSessionAndHidesTheMenuAndASecondOneFails() {
		Activity game = game();
		loginGuest(game, new Recorder());
		String guest = UserManager.instance().getDefaultUser();
		// loginGuest leaves the float menu as the latest dialog, so it is captured here before
		// logout.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull(StandInServer.tokenOf(guest));

		final Recorder out = new Recorder();
		SDKLoader.instance().getSDK().logout(out);
		// The server reply arrives asynchronously, so await keeps idling the main looper until
		// either list has an entry.
		await(() -> out.successes.size() + out.failures.size() > 0);
		assertEquals("", out.successes.get(0));
		assertFalse(menu.isShowing());
		assertNull(StandInServer.tokenOf(guest));

		final Recorder again = new Recorder();
		SDKLoader.instance().getSDK().logout(again);
		await(() -> again.successes.size() + again.failures.size() > 0);
		assertEquals(Integer.valueOf(-1006), again.failures.get(0));
	}

	@Test
	public void downloadServiceEnqueuesTheApkAndOpensTheInstallerWhenItsDownloadCompletes() {
		Application app = RuntimeEnvironment.getApplication();
		// Making the intent explicit to this package checks that the manifest declares
		// GGodDownLoadServer for the download action.
		Intent start = new Intent(GGodDownLoadServer.downLoadAction).setPackage(app.getPackageName());
		assertEquals(GGodDownLoadServer.class.getName(),
				app.getPackageManager().resolveService(start, 0).serviceInfo.name);
		start.putExtra("url", "http://www.platform.example/download/game1003.apk").putExtra("packageName", "com.example.mengchong");
		// startCommand delivers the start intent with start id 1, as the system would after
		// startService.
		ServiceController<GGodDownLoadServer> service = Robolectric.buildService(GGodDownLoadServer.class, start).create()
				.startCommand(0, 1);

		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals("http://www.platform.example/download/game1003.apk", shadowOf(request).getUri().toString());
		assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
		// The destination file is named after the packageName extra, not after the URL's file
		// name.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/com.example.mengchong.apk"));

		// The shadow gives the first enqueued request id 0. Id 7 matches no request, and id 0 is
		// not yet successful, so neither broadcast may start an installer.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L)); // not ours
		app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)); // ours, but failed
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Once the request reports success, the same completion broadcast must open an ACTION_VIEW
		// intent with the APK MIME type and a file URI.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNotNull(install.getData());

		// After destroy, the completion receiver no longer reacts, so the same broadcast starts
		// nothing.
		service.destroy();
		app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		service = Robolectric.buildService(GGodDownLoadServer.class).create();
		// A null intent must make the service stop itself without enqueuing, which keeps the
		// request count at 1.
		service.get().onStartCommand(null, 0, 1); // the sticky restart after the process was killed
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertEquals(1, downloads.getRequestCount());
	}

	@Test
	public void yeePayPageLoadsItsUrlShowsTheLoadedPageAndBackClosesWithResult20() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YeePay.class)
				.putExtra("url", "http://www.game-portal.example/public/web/agreement.html");
		YeePay page = Robolectric.buildActivity(YeePay.class, intent).setup().get();
		WebView web = view(page, "yeepaywebview");
		assertEquals("http://www.game-portal.example/public/web/agreement.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		View bar = view(page, "ggod_pb");
		// Progress 100 must hide the bar completely (GONE), not just make it invisible.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// Finishing the load makes the page run script that hands the body HTML to the handler
		// interface.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:window.handler.show(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
		Object handler = shadowOf(web).getJavascriptInterface("handler");
		Method show = handler.getClass().getMethod("show", String.class);
		// getMethod finds the public show, and setAccessible lets invoke call it even when the
		// handler's own class isn't public.
		show.setAccessible(true);
		show.invoke(handler, "<p>支付结果</p>"); // what the page's script hands over
		assertEquals("<p>支付结果</p>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Only the back key ends the page; it finishes with result code 20, while other keys leave
		// it open.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(20, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}
}
