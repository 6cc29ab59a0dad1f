package cn.zenvomex.littlesdk.imp.middle.view;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenvomex.littlesdk.TestSupport;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopAndGamesTest {

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void walletShowsBalanceExchangesAGiftAndListsItHeld() {
		Activity game = game();
		String token = loginGuest(game, new Recorder());
		Bundle b = new Bundle();
		b.putString("ACCESS_TOKEN", token);
		final ContainerActivity wallet = open(11, b);
		final TextView money = view(wallet, "money");
		final ListView shop = view(wallet, "icon_jin_list");
		await(() -> money.getText().toString().endsWith("100") && shop.getChildCount() == 3);
		shop.getChildAt(1).findViewById(id(wallet, "textView5")).performClick();
		confirm();
		final ListView held = view(wallet, "gift_list");
		await(() -> money.getText().toString().endsWith("40") && held.getAdapter() != null);
		assertEquals("恭喜！兑换成功，请到兑换记录查看", ShadowToast.getTextOfLatestToast());
		click(wallet, "detial_layout");
		assertTrue(held.isShown());
		System.out.println(texts(wallet.getWindow().getDecorView()));
		held.performItemClick(held.getChildAt(0), 0, 0);
		confirm();
		System.out.println(shadowOf(wallet).getNextStartedActivity());
	}
}
