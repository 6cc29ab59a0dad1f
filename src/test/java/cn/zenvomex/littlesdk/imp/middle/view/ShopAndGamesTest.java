/*
 * Opens SDK screens directly by function code, with one-entry string bundles, and checks what each
 * shows and starts. The wallet (11) loads a balance and a three-row shop, exchanges a gift after a
 * confirmation dialog, and lists held gifts; its failure test covers an unknown token, a gift
 * dearer than the balance and an unknown game id. Game detail (12) queues a DownloadManager
 * request. More games (17) starts view intents for a site and a download and opens the wallet with
 * the same token. Agreement (19) and manual service (15) show their content and close. Helpers
 * press the latest dialog's positive button and collect the visible texts of a screen.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import standin.StandInServer;

/** Wallet and gift shop (11), game detail and download (12), more games (17), agreement (19), manual service (15). */
@RunWith(RobolectricTestRunner.class)
public class ShopAndGamesTest {

	/**
	 * Clicks the positive button of the most recent AlertDialog, then idle runs the work that
	 * click posts; a dialog must already be showing.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Bundle extra(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	private static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void walletExchangesAGiftThenListsItHeld() {
		Activity game = game();
		// loginGuest returns the guest's access token, which the wallet reads from the
		// ACCESS_TOKEN extra.
		final ContainerActivity wallet = open(11, extra("ACCESS_TOKEN", loginGuest(game, new Recorder())));
		final TextView money = view(wallet, "money");
		final ListView shop = view(wallet, "icon_jin_list");
		// Waits for both loads: three shop rows, and the balance text showing 100.
		await(() -> shop.getChildCount() == 3 && money.getText().toString().equals("39币余额：100"));
		assertTrue(texts(shop.getChildAt(1)).containsAll(java.util.Arrays.asList("豪华礼包", "60个", "兑换")));

		// Row 1 is the 60-coin gift; its exchange button opens a confirmation, and after it the
		// balance goes from 100 to 40.
		shop.getChildAt(1).findViewById(id(wallet, "textView5")).performClick();
		confirm();
		final ListView held = view(wallet, "gift_list");
		// The held-gift list gets an adapter once the exchange completes.
		await(() -> money.getText().toString().equals("39币余额：40") && held.getAdapter() != null);
		assertEquals("恭喜！兑换成功，请到兑换记录查看", ShadowToast.getTextOfLatestToast());
		// The server's balance for the default user also drops to 40.
		assertEquals(40, StandInServer.balanceOf(UserManager.instance().getDefaultUser()));

		// Switching tabs shows the held-gift list and hides the shop.
		click(wallet, "detial_layout");
		assertTrue(held.isShown());
		assertFalse(shop.isShown());
		assertEquals("礼包名称：豪华礼包", texts(held.getChildAt(0)).get(0));
		assertTrue(texts(held.getChildAt(0)).get(1).startsWith("礼包码：GF"));
		// Tapping a held gift and confirming starts a view intent for that gift's page.
		held.performItemClick(held.getChildAt(0), 0, 0);
		confirm();
		Intent page = shadowOf(wallet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.game-portal.example/gift/2002.html", page.getDataString());
		click(wallet, "icon_back");
		assertTrue(wallet.isFinishing());
	}

	@Test
	public void walletAndGameDetailShowTheServersRefusals() {
		Activity game = game();
		// An unknown token yields a failure toast, and the balance label stays without a number.
		ContainerActivity stale = open(11, extra("ACCESS_TOKEN", "no-such-token"));
		await(() -> "获取失败:登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("39币余额：", ((TextView) view(stale, "money")).getText().toString());

		final ContainerActivity wallet = open(11, extra("ACCESS_TOKEN", loginGuest(game, new Recorder())));
		final ListView shop = view(wallet, "icon_jin_list");
		await(() -> shop.getChildCount() == 3);
		shop.getChildAt(2).findViewById(id(wallet, "textView5")).performClick(); // costs 500 of 100
		confirm();
		await(() -> "获取失败:39币余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused exchange leaves the server balance at 100.
		assertEquals(100, StandInServer.balanceOf(UserManager.instance().getDefaultUser()));

		ContainerActivity missing = open(12, extra("id", "999"));
		await(() -> "获取失败:game_not_found".equals(ShadowToast.getTextOfLatestToast()));
		click(missing, "icon_game_button"); // no detail: nothing to download
		// The toast text is unchanged, so the click added no new toast.
		assertEquals("获取失败:game_not_found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameDetailDownloadsAndMoreGamesOpenSitesDownloadsAndGifts() {
		game();
		final ContainerActivity detail = open(12, extra("id", "1002"));
		// The detail has loaded once the progress bar is hidden.
		await(() -> !view(detail, "myprogressbar").isShown());
		assertTrue(shown(detail).containsAll(java.util.Arrays.asList("仙侠奇缘", "类型：角色扮演", "大小：82.1M", "语言：中文",
				"御剑飞行，仙缘再续。")));
		click(detail, "icon_game_button");
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one download request is queued, for the game's apk address.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://www.platform.example/download/game1002.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		final ContainerActivity more = open(17, extra("ACCESS_TOKEN", "tk"));
		final ListView list = view(more, "icon_moregame_list");
		await(() -> list.getChildCount() == 3);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertTrue(texts(row).containsAll(java.util.Arrays.asList("三国争霸", "经典三国，热血国战")));
		assertEquals(2, ((ViewGroup) row.findViewById(id(more, "ll_type"))).getChildCount()); // types "6,1"
		// In the first row, textView3 opens the site page at once, while textView2 and textView5
		// each need a confirmation first.
		row.findViewById(id(more, "textView3")).performClick();
		assertEquals("http://www.game-portal.example/game/1001.html", shadowOf(more).getNextStartedActivity().getDataString());
		row.findViewById(id(more, "textView2")).performClick();
		confirm();
		assertEquals("http://www.platform.example/download/game1001.apk", shadowOf(more).getNextStartedActivity().getDataString());
		row.findViewById(id(more, "textView5")).performClick();
		confirm();
		Intent gifts = shadowOf(more).getNextStartedActivity();
		// The gift button opens the wallet screen (11) and passes on the token this screen
		// received.
		assertEquals(11, gifts.getIntExtra("FUNCTION_CODE", 0));
		assertEquals("tk", gifts.getStringExtra("ACCESS_TOKEN"));
	}

	@Test
	public void agreementLoadsItsPageAndManualServiceCloses() {
		ContainerActivity terms = open(19, null);
		// The agreement page is loaded into the web view as soon as the screen opens.
		assertEquals("http://www.sdkportal.example/public/web/terms.html",
				shadowOf((WebView) view(terms, "sjxy_webview")).getLastLoadedUrl());
		click(terms, "sjxy_bt_close");
		assertTrue(terms.isFinishing());

		ContainerActivity manual = open(15, null);
		assertTrue(shown(manual).contains("账号找回、充值等问题，请联系客服人工处理。"));
		click(manual, "rgzz_back_btn");
		assertTrue(manual.isFinishing());
	}
}
