/*
 * Tests the saved-accounts screen (14) that the game's login call opens. Accounts are saved a few
 * milliseconds apart so their save times differ, and the screen shows the newest as default. Its
 * drop-down list is measured and laid out at a fixed size so its rows exist as child views. The
 * tests cover picking a row, which switches the register button between bind and plain register;
 * logging in with a welcome toast; the agreement box gating; the footer opening screen 1; and
 * deleting rows until none remain, which opens quick login (13). A last test opens the screen with
 * no account list.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.follow;
import static cn.zenvomex.littlesdk.TestSupport.reply;
import static cn.zenvomex.littlesdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.TestSupport.Recorder;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import standin.StandInServer;

/** The saved-accounts screen (14) that the game's login call opens. */
@RunWith(RobolectricTestRunner.class)
public class TouristViewTest {
	/**
	 * JUnit makes a new instance per test, so each test records only its own callbacks.
	 */
	private final Recorder game1 = new Recorder();

	/** The game asks to log in with saved accounts. */
	private ContainerActivity savedAccounts(Activity game) {
		// The check for code 14 needs at least one saved account before the call.
		SDKLoader.instance().getSDK().login(game, game1);
		assertEquals(14, shadowOf(game).peekNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
		return follow(game);
	}

	/** Opens the drop-down list and returns its rows (the last is the "other account" footer). */
	private static ListView rows(ContainerActivity screen) {
		click(screen, "defaultrelate");
		// The list's rows only exist as children after layOut runs.
		return layOut(view(screen, "listview_default"));
	}

	/** Lays the rows out again, binding them to the list as it is now. */
	private static ListView layOut(ListView list) {
		// Exact 480 by 800 specs and a layout pass create child views for the visible rows; it
		// must run again after the adapter changes, or getChildAt returns stale rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * i counts laid-out children, so it matches the adapter position only while the list is not
	 * scrolled.
	 */
	private static String rowText(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(TestSupport.id((Activity) list.getContext(), "accountinfo")))
				.getText().toString();
	}

	private static String registerButton(ContainerActivity screen) {
		return ((TextView) view(screen, "defauleregister")).getText().toString();
	}

	@Test
	public void pickAnAccountAndLogIn() throws Exception {
		Activity game = TestSupport.game();
		String a = "tva" + System.nanoTime() % 100000000L, b = "tvb" + System.nanoTime() % 100000000L;
		for (String n : new String[] {a, b}) {
			// Both names are registered on the server so that logging in as either can succeed.
			assertTrue(reply(cb -> LittleApiImp.register(n, "pw" + n, cb)).startsWith("ok:"));
		}
		// The guest is saved first, then a and then b, 3 ms apart, so the order is b, a, guest.
		UserManager.instance().saveUseInfo("yk" + System.nanoTime() % 100000000L, "guestpw", false);
		Thread.sleep(3);
		UserManager.instance().put(a, "pw" + a);
		Thread.sleep(3);
		UserManager.instance().put(b, "pw" + b);
		ContainerActivity screen = savedAccounts(game);
		// The newest saved account is shown as the default.
		assertEquals(b, ((TextView) view(screen, "tv_default")).getText().toString());
		ListView list = rows(screen);
		assertEquals(b, rowText(list, 0));
		assertEquals(a, rowText(list, 1));
		list.performItemClick(list.getChildAt(2), 2, 0); // the unbound guest: register binds it
		assertEquals("绑定（注册为正式用户）", registerButton(screen));
		click(screen, "defauleregister");
		assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("tourist", false));
		// Choosing a named account makes it the default and restores the plain register wording.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(a, ((TextView) view(screen, "tv_default")).getText().toString());
		assertEquals("注册", registerButton(screen));

		click(screen, "defaultlogin");
		await(() -> !game1.successes.isEmpty());
		assertEquals(StandInServer.tokenOf(a), game1.successes.get(0));
		// The welcome toast starts with the name that logged in.
		assertEquals(a + "，欢迎回来！", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		List<UserInfo> saved = UserManager.instance().getAll();
		Collections.sort(saved);
		// After sorting, a is first, because the login saved it again with the latest time.
		assertEquals(a, saved.get(0).username); // saved again, as the newest login
	}

	@Test
	public void otherAccountRegisterOrBindAndDelete() throws Exception {
		String a = "tvc" + System.nanoTime() % 100000000L;
		Activity game = TestSupport.game();
		UserManager.instance().put(a, "pw" + a);
		Thread.sleep(3);
		UserManager.instance().saveUseInfo("yk" + System.nanoTime() % 100000000L, "guestpw", false);
		// The guest is saved last, so it is newest.
		ContainerActivity screen = savedAccounts(game); // an unbound guest heads the list
		String guest = UserManager.instance().getDefaultUser();
		// A guest is labelled with a prefix plus the first six characters of its name.
		assertEquals("游客@" + guest.substring(0, 6), ((TextView) view(screen, "tv_default")).getText().toString());

		// Clicking clears the agreement box: login only shows a toast and register starts nothing;
		// the later click ticks it again.
		click(screen, "sanjiu_bt_agree_2");
		click(screen, "defaultlogin");
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		click(screen, "defauleregister");
		assertNull(shadowOf(screen).peekNextStartedActivity());
		click(screen, "sanjiu_bt_agree_2");

		click(screen, "defauleregister");
		Intent register = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, register.getIntExtra("FUNCTION_CODE", 0));
		assertTrue(register.getBooleanExtra("tourist", false));
		// Result code 0 with no data leaves the screen as it was.
		shadowOf(screen).receiveResult(register, 0, null);

		ListView list = rows(screen);
		((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick(); // the footer: other account
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));

		list.getChildAt(0).findViewById(TestSupport.id(screen, "deleteImageView")).performClick(); // the guest, in the header
		// Deleting the guest clears the default user, and the remaining account a becomes the
		// shown default.
		assertEquals("", UserManager.instance().getDefaultUser());
		assertEquals(a, ((TextView) view(screen, "tv_default")).getText().toString());
		assertEquals("注册", registerButton(screen));
		click(screen, "defauleregister");
		register = shadowOf(screen).getNextStartedActivity();
		// The default of true in getBooleanExtra proves the extra is present and false.
		assertFalse(register.getBooleanExtra("tourist", true));
		shadowOf(screen).receiveResult(register, 0, null);
		assertFalse(screen.isFinishing());
		// The list changed, so it is laid out again; deleting the last account empties storage
		// (getAll gives null), opens quick login and finishes the screen.
		layOut(list).getChildAt(0).findViewById(TestSupport.id(screen, "deleteImageView")).performClick();
		assertTrue(UserManager.instance().getAll() == null);
		assertEquals(13, shadowOf(screen).getNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noAccountListThenLogin() {
		TestSupport.game();
		ContainerActivity screen = TestSupport.open(14, null); // a bundle with no "account" list
		click(screen, "defaultlogin");
		// With no account list, login shows no toast and keeps the screen open.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(screen.isFinishing());
	}
}
