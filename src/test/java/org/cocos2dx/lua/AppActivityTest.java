package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import standin.StandInServer;

/**
 * The start: the launcher under Robolectric with the stand-in server; prints the SDK screen that
 * opens and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launcherInitsTheSdkAndOpensQuickLogin() {
		StandInServer.start();
		GGodSdkImp.instance().resetLoginProcessing();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		int function = next.getIntExtra("FUNCTION_CODE", 0);
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
		List<String> texts = TestSupport.texts(screen.getWindow().getDecorView());
		System.out.println("SDK screen opened: FUNCTION_CODE " + function);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		assertEquals(13, function);
		assertEquals("1001", GGodSdkImp.instance().getAppId());
		assertTrue(texts.contains("sj.V1.6.3"));
	}
}
