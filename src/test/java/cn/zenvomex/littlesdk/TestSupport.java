package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import standin.StandInServer;

/**
 * What the tests share: the stand-in server, the SDK's init from a game activity, opening and
 * following SDK screens, clicks, and waiting for the server's replies.
 */
public final class TestSupport {

	/** The game's callback: remembers what it hears. */
	public static class Recorder implements IFlashCallback {
		public final List<String> successes = new ArrayList<String>();
		public final List<Integer> failures = new ArrayList<Integer>();

		@Override
		public void onSuccess(String info) {
			successes.add(info);
		}

		@Override
		public void onFailed(int code) {
			failures.add(code);
		}
	}

	/** Starts the stand-in server, inits the SDK from a game activity and returns that activity. */
	public static Activity game() {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears login-in-progress state that an earlier test may have left in the singleton.
		GGodSdkImp.instance().resetLoginProcessing();
		SDKLoader.instance().getSDK().init(game);
		return game;
	}

	public static ContainerActivity open(int functionCode, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Put after the extras, so it overrides any FUNCTION_CODE among them.
		intent.putExtra("FUNCTION_CODE", functionCode);
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	/** Opens the ContainerActivity screen that the activity started last. */
	public static ContainerActivity follow(Activity from) {
		// getNextStartedActivity consumes the intent. A second call returns the next one, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
	}

	public static int id(Activity activity, String name) {
		// Resources are looked up by name at run time. An unknown name gives 0.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	public static <T extends View> T view(Activity activity, String name) {
		@SuppressWarnings("unchecked")
		T view = (T) activity.findViewById(id(activity, name));
		assertNotNull("no view " + name, view);
		return view;
	}

	public static void click(Activity activity, String name) {
		// Idling runs whatever the click posted to the main looper.
		view(activity, name).performClick();
		idle();
	}

	public static void type(Activity activity, String name, String text) {
		TextView view = view(activity, name);
		// Unlike click, this does not idle the looper.
		view.setText(text);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while replies come back from the server. */
	public static void await(Callable<Boolean> condition) {
		// Wall-clock deadline. Each pass sleeps 20 ms so replies can arrive, then idles to run
		// their callbacks.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
				idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The game asks to log in and a new guest (a device id of its own) taps quick login; returns
	 * the token the game heard. The float menu is then shown over the game.
	 */
	public static String loginGuest(Activity game, final Recorder recorder) {
		// A fresh GGOD_IMEI on each call means a new guest each time. commit() writes at once,
		// before init runs.
		game.getSharedPreferences("LittleSDK", 0).edit().putString("GGOD_IMEI", "t" + System.nanoTime()).commit();
		// init runs again after the id changes, and before login.
		SDKLoader.instance().getSDK().init(game);
		SDKLoader.instance().getSDK().login(game, recorder);
		click(follow(game), "quicklogin");
		await(() -> !recorder.successes.isEmpty());
		return recorder.successes.get(0);
	}

	/** Makes an account call (LittleApiImp) and waits for its reply: "ok:" + info or "error:" + error. */
	public static String reply(Consumer<InnerCallback> call) {
		// A one-slot array, so the callback can store the reply for the wait below.
		final String[] out = new String[1];
		call.accept(new InnerCallback() {
			public void onSuccess(String info) { out[0] = "ok:" + info; }
			public void onFailed(String error) { out[0] = "error:" + error; }
		});
		// out[0] stays null until either callback fires.
		await(() -> out[0] != null);
		return out[0];
	}

	/** Registers a named account and logs it in as the app does; returns the login's token (ACCESS_TOKEN). */
	public static String signIn(String name, String password) {
		// The register reply is ignored, so a name that already exists still goes on to login.
		reply(cb -> LittleApiImp.register(name, password, cb));
		String login = reply(cb -> LittleApiImp.login(name, password, false, false, cb));
		if (!login.startsWith("ok:")) {
			fail("login failed: " + login);
		}
		// Drops the "ok:" prefix, e.g. "ok:abc" gives "abc".
		return login.substring(3);
	}

	/** Every text shown under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Only VISIBLE views count. INVISIBLE and GONE views are skipped along with their whole
		// subtree.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
