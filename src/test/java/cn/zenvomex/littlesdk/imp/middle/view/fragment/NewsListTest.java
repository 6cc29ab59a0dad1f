/*
 * Tests the news list fragment, hosted in a bare FragmentActivity, and the news page screen (10) a
 * row opens. showNews adds the fragment and returns its list; awaitRows waits for an exact adapter
 * count with the progress bar hidden. The list loads more when its last row is selected, shows a
 * toast when a request fails and another when no data is left, and reloads from page one after a
 * pull-down at the top. The row counts traced are 10 at first, 12 after page 3, and 10 again after
 * refresh.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import standin.StandInServer;

/** The news list fragment (pages, refresh, load more) and the news page (10) a row opens. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	private static ListView showNews(FragmentActivity host) {
		game();
		// commit runs later, so idle lets the fragment's view exist before the list is looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityFragment()).commit();
		idle();
		return view(host, "icon_s_list");
	}

	/**
	 * The count must match exactly and the progress bar must be hidden, so a load still in
	 * progress does not pass.
	 */
	private static void awaitRows(final ListView list, final int rows) {
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && !view(
				(FragmentActivity) list.getContext(), "myprogressbar").isShown());
	}

	@Test
	public void aTappedNewsRowOpensItsPageInTheNewsScreen() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = showNews(host);
		awaitRows(list, 10); // page 1, and page 2 since the last row of page 1 is in view
		assertEquals("[活动公告第3期, 2016-05-03, 第3期活动内容：登录即送好礼。]", texts(list.getChildAt(2)).toString());

		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		ContainerActivity news = follow(host);
		assertEquals(10, news.getIntent().getIntExtra("FUNCTION_CODE", 0));
		WebView page = view(news, "news_webview");
		assertEquals("http://www.game-portal.example/news/3003.html", shadowOf(page).getLastLoadedUrl());
		// With two history entries, back goes back inside the web view rather than finishing; only
		// the close button finishes the screen.
		shadowOf(page).pushEntryToHistory("http://www.game-portal.example/news/3003.html");
		shadowOf(page).pushEntryToHistory("http://www.game-portal.example/news/3004.html"); // a link followed inside
		news.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(news.isFinishing());
		click(news, "news_back");
		assertTrue(news.isFinishing());
	}

	@Test
	public void loadMoreAppendsPagesUntilNoneAreLeftAndRefreshStartsAgainFromPageOne() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = showNews(host);
		awaitRows(list, 10);
		System.setProperty("https.proxyPort", "1"); // page 3's first request fails, and is asked for again
		// Selecting row 9, the last row, asks for page 3, and the first try ends in the failure
		// toast.
		list.setSelection(9);
		await(() -> "获取失败!".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.start();
		// The repeated request for page 3 succeeds: 10 plus 2 rows gives 12, the last being issue
		// 12.
		list.setSelection(9);
		awaitRows(list, 12);
		assertEquals("活动公告第12期", ((android.widget.TextView) list.getAdapter().getView(11, null, list)
				.findViewById(id(host, "icon_s_list_name"))).getText().toString());
		list.setSelection(11);
		// Reaching the last row again with no pages left only toasts, and the count stays 12.
		await(() -> "亲，没有多余的数据了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());

		list.setSelection(0);
		idle();
		// The pull is 61 dp converted to pixels by the screen density; the touch goes down at y 10
		// and up that far lower, 100 ms later.
		float pull = 61 * host.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
		// The refresh replaces the list with page one again, 10 rows, starting from issue 1.
		awaitRows(list, 10);
		assertEquals("[活动公告第1期, 2016-05-01, 第1期活动内容：登录即送好礼。]", texts(list.getChildAt(0)).toString());
	}
}
