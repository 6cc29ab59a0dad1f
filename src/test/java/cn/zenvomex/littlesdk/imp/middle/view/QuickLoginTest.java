/*
 * Drives the SDK's login entry point under Robolectric and checks which screen it opens by the
 * FUNCTION_CODE extra on the started intent: 13 for quick login, 14 for the saved-accounts list.
 * The first test follows the quick-login screen through a guest login and checks its effects: the
 * callback token, the stored credentials, the floating dialog, the register broadcast, two log
 * lines and a saved picture. It then saves two named accounts and checks the order of the
 * saved-accounts list. The second test stores a user the server does not know, so the quick login
 * ends in failure code -1005.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.await;
import static cn.zenvomex.littlesdk.TestSupport.click;
import static cn.zenvomex.littlesdk.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.TestSupport.Recorder;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import standin.StandInServer;

/** The game's login call, guest one-tap login on a fresh device, then the saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

	/** A device the server has not seen, so its guest is new. */
	static Activity freshDevice() {
		// A unique ANDROID_ID built from nanoTime makes each call look like a new device, so the
		// server issues a new guest instead of one seen by another test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
		return TestSupport.game();
	}

	@Test
	public void guestLoginThenSavedAccountsScreen() throws Exception {
		Activity game = freshDevice();
		Recorder game1 = new Recorder();
		SDKLoader.instance().getSDK().login(game, game1);
		// peek leaves the intent in Robolectric's started-activity queue instead of removing it.
		assertEquals(13, shadowOf(game).peekNextStartedActivity().getIntExtra("FUNCTION_CODE", 0));
		ContainerActivity quick = follow(game);
		click(quick, "quicklogin");
		// The login finishes off the calling thread, so the test polls until the recorder holds a
		// success before reading any stored state.
		await(() -> !game1.successes.isEmpty());

		String guest = UserManager.instance().getDefaultUser();
		assertTrue(StandInServer.isGuest(guest));
		// The game receives the server's token for the new guest, the stored password is the
		// guest's server password, and the account is not marked as bound.
		assertEquals(StandInServer.tokenOf(guest), game1.successes.get(0));
		assertEquals(StandInServer.passwordOf(guest), UserManager.instance().getPassword());
		assertFalse(UserManager.instance().getBind());
		assertTrue(quick.isFinishing());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof FloatDialog && shown.isShowing());

		Intent reg = null;
		// Scans every broadcast the application sent and keeps the last one whose action is
		// com.sjregister.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.sjregister".equals(i.getAction())) {
				reg = i;
			}
		}
		assertNotNull(reg);
		assertEquals(guest, reg.getStringExtra("username"));
		String id = reg.getStringExtra("userid");
		// The userid carried by the broadcast must appear, with exactly these messages, under both
		// log tags.
		assertTrue(logged("kxd", "RegisterReceiver userid = " + id));
		assertTrue(logged("TrackingIO", "register " + id));
		// The login also writes a file to external storage whose name starts with this prefix;
		// exactly one such file must exist, and it must not be empty.
		File[] pics = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("sjhy_游客_"));
		assertTrue(pics != null && pics.length == 1 && pics[0].length() > 0);

		// with saved accounts: the saved-accounts screen, newest login first
		UserManager.instance().put("older" + System.nanoTime(), "pw1");
		// The short sleep gives the two saves different times, so the newer account sorts first.
		Thread.sleep(5);
		UserManager.instance().put("newer" + System.nanoTime(), "pw2");
		GGodSdkImp.instance().resetLoginProcessing(); // what the closed screen's onDestroy does
		SDKLoader.instance().getSDK().login(game, new Recorder());
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(14, next.getIntExtra("FUNCTION_CODE", 0));
		@SuppressWarnings("unchecked")
		List<UserInfo> list = (List<UserInfo>) next.getSerializableExtra("account");
		List<String> names = new ArrayList<String>();
		for (UserInfo u : list) {
			// Trailing digits are stripped so the unique suffixes drop out, e.g. "newer123456"
			// becomes "newer" and the guest's name becomes "yk".
			names.add(u.username.replaceAll("\\d+$", ""));
		}
		assertEquals("[newer, older, yk]", names.toString());
		// The third entry is the guest from the first part of the test, flagged as a tourist.
		assertTrue(list.get(2).isTourist);
	}

	@Test
	public void guestLoginFailsFiveTimes() {
		Activity game = TestSupport.game();
		// The saved default user has no account on the server, so the quick login cannot succeed.
		UserManager.instance().saveUseInfo("nosuch" + System.nanoTime(), "pw", true);
		Recorder game1 = new Recorder();
		SDKLoader.instance().getSDK().login(game, game1);
		ContainerActivity quick = TestSupport.open(13, null);
		click(quick, "quicklogin");
		await(quick::isFinishing);
		// The game's failure callback receives exactly one code, -1005.
		assertEquals("[-1005]", game1.failures.toString());
	}

	/**
	 * Returns true only if a captured log item under the tag has exactly this message; a tag with
	 * no logs gives false.
	 */
	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
