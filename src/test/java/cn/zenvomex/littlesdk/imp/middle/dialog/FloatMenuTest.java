/*
 * Drives the floating menu dialog that a guest login shows, checking which drawables its buttons
 * carry before and after "com.phone.bind" broadcasts, which screens its buttons start and with
 * which extras, how its window moves when a panel opens, and how many "Timer-" threads it leaves
 * running. The helpers resolve drawables by name and read the resource a view's background was
 * built from. They also send a real tap through the menu's window and snapshot the live timer
 * threads. Counts of requests and threads are taken as differences from a baseline, because the
 * earlier login's menu shares them.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The float menu a login shows over the game: phone-bind look, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	/**
	 * getIdentifier returns 0 for an unknown name, so a misspelt drawable fails the later equality
	 * check instead of throwing.
	 */
	private static int drawable(Activity a, String name) {
		return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
	}

	/**
	 * Compares images by the resource id the background drawable was inflated from, read through
	 * Robolectric's shadow, rather than by its pixels.
	 */
	private static int look(Activity a, Dialog menu, String viewName) {
		return shadowOf(menu.findViewById(id(a, viewName)).getBackground()).getCreatedFromResId();
	}

	/** A finger's tap on the view where it shows in the menu's window: down, up, then the click the view posts. */
	private static void tap(Activity a, Dialog menu, String viewName) {
		idle();
		View v = menu.findViewById(id(a, viewName)), window = menu.getWindow().getDecorView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Aims at the view's centre in window coordinates; for example, a 40 by 40 view at (0,
		// 100) is tapped at (20, 120).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// Fails early when the view is hidden or its centre lies past the decor view's width or
		// height, where the dispatched events would miss it.
		assertTrue(viewName + " outside its window", v.isShown() && x < window.getWidth() && y < window.getHeight());
		// Both events share one down time, and the up comes 50 ms later, well within a tap rather
		// than a long press.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The second idle lets the click that the view posted run, so callers can read the started
		// activity as soon as tap returns.
		idle();
	}

	/** The timers' threads now running. */
	private static Set<Thread> timers() {
		// Copies the live threads into a new set that the caller may edit, then keeps only names
		// starting "Timer-", the prefix java.util.Timer gives its threads.
		Set<Thread> all = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		all.removeIf(t -> !t.getName().startsWith("Timer-"));
		return all;
	}

	/** The screen the game was asked to open: its FUNCTION_CODE, then "selected", then the token. */
	private static String opened(Activity game, Dialog menu, String button) {
		tap(game, menu, button);
		// If the tap started nothing, this is null and the next line throws. Missing extras read
		// as 0 and -1, so "8 0" and "8 1" tell apart two launches of the same code.
		Intent next = shadowOf(game).getNextStartedActivity();
		return next.getIntExtra("FUNCTION_CODE", 0) + " " + next.getIntExtra("selected", -1) + " "
				+ next.getStringExtra("ACCESS_TOKEN");
	}

	@Test
	public void loginShowsTheMenuWhoseLookFollowsThePhoneBindAndWhichOpensTheScreens() {
		final Activity game = game();
		String token = loginGuest(game, new Recorder());
		final Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FloatDialog);
		assertTrue(menu.isShowing());
		// Awaited because the look is set by the phone check that runs after the menu shows; a
		// fresh guest has no phone, so all three views start with the "nobind" images.
		await(() -> look(game, menu, "floatButton") == drawable(game, "zenvomex_company_logo_nobind"));
		assertEquals(drawable(game, "icon_ac_nobind"), look(game, menu, "button3"));
		assertEquals(drawable(game, "icon_ac_nobind"), look(game, menu, "button_l_2"));

		// bind "1" switches the float button and both account buttons to the bound images.
		game.sendBroadcast(new Intent("com.phone.bind").putExtra("bind", "1"));
		idle();
		assertEquals(drawable(game, "zenvomex_company_logo"), look(game, menu, "floatButton"));
		assertEquals(drawable(game, "point_ac_style"), look(game, menu, "button3"));
		assertEquals(drawable(game, "point_ac_style"), look(game, menu, "button_l_2"));

		View panel = menu.findViewById(id(game, "float_right")); // docked left (gravity 7), it opens rightwards
		tap(game, menu, "floatButton"); // at the left edge (x 0) the first tap opens it
		assertTrue(panel.isShown());
		// Buttons 4 and 3 both start code 8 and differ only in "selected", 0 against 1; every
		// launch carries the login's token.
		assertEquals("17 -1 " + token, opened(game, menu, "button1"));
		assertEquals("11 -1 " + token, opened(game, menu, "button2"));
		assertEquals("8 0 " + token, opened(game, menu, "button4"));
		assertEquals("8 1 " + token, opened(game, menu, "button3"));
		tap(game, menu, "floatButton");
		assertFalse(panel.isShown());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aFailedPhoneCheckIsTriedFiveTimesAndOnlyBindOneSwitchesTheLook() throws Exception {
		final Activity game = game();
		loginGuest(game, new Recorder()); // a login's menu comes first: each menu keeps its own sizes
		await(() -> look(game, ShadowDialog.getLatestDialog(), "floatButton") == drawable(game, "zenvomex_company_logo_nobind"));
		// The baseline counts requests already sent by the login's own menu, and the thread
		// snapshot excludes its timers.
		final int before = StandInServer.requestCount("/user/check_phone");
		final Set<Thread> others = timers();
		// Built directly with a token the server doesn't know, so every phone check fails.
		FloatDialog menu = new FloatDialog(game);
		menu.setAccessToken("no-such-token");
		menu.setShowGravity(8 | 3); // right edge, middle: the panel opens leftwards
		menu.show();
		// The failed check is sent again until five requests have gone; the sleep and idle leave
		// time for a sixth, which the next assertion rules out.
		await(() -> StandInServer.requestCount("/user/check_phone") - before == 5);
		Thread.sleep(300);
		idle();
		assertEquals(5, StandInServer.requestCount("/user/check_phone") - before);
		// After the checks give up, the float button shows the bound logo, not the "nobind" one.
		assertEquals(drawable(game, "zenvomex_company_logo"), look(game, menu, "floatButton"));

		// Neither bind "0" nor a missing extra changes the look; only "1" does.
		game.sendBroadcast(new Intent("com.phone.bind").putExtra("bind", "0"));
		game.sendBroadcast(new Intent("com.phone.bind")); // no extra at all
		idle();
		assertEquals(drawable(game, "zenvomex_company_logo"), look(game, menu, "floatButton"));

		View panel = menu.findViewById(id(game, "float_left"));
		int docked = menu.getWindow().getAttributes().x;
		// Opening leftwards moves the window's x left by the panel's width, and closing restores
		// the docked x.
		tap(game, menu, "floatButton");
		assertTrue(panel.isShown());
		assertEquals(docked - 178, menu.getWindow().getAttributes().x); // one panel, 89.333 dp at density 2
		// The left panel lists the same screens as the right one in reverse order, each with the
		// menu's own token.
		assertEquals("8 1 no-such-token", opened(game, menu, "button_l_2"));
		assertEquals("8 0 no-such-token", opened(game, menu, "button_l_3"));
		assertEquals("11 -1 no-such-token", opened(game, menu, "button_l_4"));
		assertEquals("17 -1 no-such-token", opened(game, menu, "button_l_5"));
		tap(game, menu, "floatButton");
		assertFalse(panel.isShown());
		assertEquals(docked, menu.getWindow().getAttributes().x);

		// Subtracting the threads alive before this menu was built leaves exactly its own timer.
		final Set<Thread> fade = timers(); // the menu's fade timer
		fade.removeAll(others);
		assertEquals(1, fade.size());
		menu.dismiss();
		// Dismissing must end that timer's thread; await polls until it has stopped.
		await(() -> !fade.iterator().next().isAlive());
		// Showing again starts one new timer, and the dismissed menu's timer is not left running
		// beside it.
		menu.show(); // shown again, it fades again
		idle();
		Set<Thread> again = timers();
		again.removeAll(others);
		assertEquals(1, again.size());
		menu.dismiss();
	}
}
