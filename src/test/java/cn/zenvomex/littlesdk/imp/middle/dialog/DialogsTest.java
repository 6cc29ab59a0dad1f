/*
 * Robolectric test that exercises the library's dialogs and grid and list adapters on a plain
 * Activity. The private helpers resolve resource ids by name, click a view inside a dialog and
 * then idle the looper, read a TextView's text, and attach an adapter to an AbsListView that
 * becomes the activity's content so its rows get laid out. All helpers read the field a, so they
 * work only after the test has created the activity.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import static cn.zenvomex.littlesdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zenvomex.littlesdk.imp.middle.data.Gift;
import cn.zenvomex.littlesdk.imp.middle.view.GridAdapter;
import cn.zenvomex.littlesdk.imp.middle.view.MyGridViewCard;
import cn.zenvomex.littlesdk.imp.middle.view.fragment.GiftAdapter;

/** The library dialogs and adapters, used as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity a;

	/**
	 * getIdentifier returns 0 for an unknown name, so a misspelt name shows up later as a null
	 * view.
	 */
	private int res(String type, String name) {
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}

	private void press(Dialog d, String name) {
		d.findViewById(id(a, name)).performClick();
		idle();
	}

	private String text(View parent, String name) {
		return ((TextView) parent.findViewById(id(a, name))).getText().toString();
	}

	/**
	 * Making the list the content view and idling lets it lay out, so getChildAt returns real
	 * rows.
	 */
	private <T extends AbsListView> T show(T list, BaseAdapter adapter) {
		list.setAdapter(adapter);
		a.setContentView(list);
		idle();
		return list;
	}

	@Test
	public void dialogsAndAdaptersShowWhatTheyAreGivenAndAnswerTaps() {
		a = Robolectric.buildActivity(Activity.class).setup().get();

		GiftDialog gift = new GiftDialog(a, "GF8A2C");
		gift.show();
		assertEquals("GF8A2C", text(gift.getWindow().getDecorView(), "icon_gift_dialog_edittext"));
		// Copy must put the code on the clipboard and leave the dialog open; only cancel closes
		// it.
		press(gift, "icon_gift_dialog_copy");
		assertEquals("GF8A2C", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText().toString());
		assertTrue(gift.isShowing());
		press(gift, "icon_gift_dialog_cancel");
		assertFalse(gift.isShowing());

		// Cancel closes without starting anything; the phone button closes and starts ACTION_CALL
		// with a tel: URI of the given number.
		CallPhoneDailog call = new CallPhoneDailog(a, "400-800-3939"); // as the support tab's phone number opens it
		call.show();
		press(call, "dialog_cancel");
		assertFalse(call.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		call = new CallPhoneDailog(a, "400-800-3939");
		call.show();
		press(call, "dialog_phone");
		assertFalse(call.isShowing());
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-800-3939", dial.getDataString());

		// The counter records callback runs: the result button makes it 1 without closing the
		// dialog, the back key makes it 2 and closes it, and LoadingDialog's back key makes it 3.
		final int[] done = {0};
		RechargeResultDialog result = new RechargeResultDialog(a, "充值成功", () -> done[0]++);
		result.show();
		assertEquals("充值成功", text(result.getWindow().getDecorView(), "result"));
		press(result, "resultbutton");
		assertEquals(1, done[0]);
		assertTrue(result.isShowing()); // the button leaves closing to the callback
		result.onBackPressed();
		assertEquals(2, done[0]);
		assertFalse(result.isShowing());

		LoadingDialog loading = new LoadingDialog(a, "登录中", () -> done[0]++);
		loading.show();
		loading.onBackPressed(); // with a callback, only the back key closes it
		assertEquals(3, done[0]);
		assertFalse(loading.isShowing());

		// Two icon entries must give two grid cells, and the second must show the drawable stored
		// under key 1.
		SparseIntArray icons = new SparseIntArray();
		icons.put(0, res("drawable", "cl"));
		icons.put(1, res("drawable", "dz"));
		GridView grid = show(new GridView(a), new GridAdapter(a, icons, res("layout", "ggod_grid_item")));
		assertEquals(2, grid.getChildCount());
		ImageView second = grid.getChildAt(1).findViewById(id(a, "grid_image"));
		assertEquals(res("drawable", "dz"), shadowOf(second.getDrawable()).getCreatedFromResId());

		SparseArray<String> amounts = new SparseArray<String>();
		amounts.put(0, "10元");
		amounts.put(1, "30元");
		SparseIntArray looks = new SparseIntArray();
		looks.put(0, res("drawable", "card_type"));
		looks.put(1, res("drawable", "cl"));
		// The cell at position 0 and the cell at position 1 get different text colours, checked as
		// exact ARGB values; only the second cell's background is checked against looks.
		grid = show(new GridView(a), new MyGridViewCard(a, amounts, looks, res("layout", "ggod_card_item")));
		TextView card = grid.getChildAt(0).findViewById(id(a, "cardBtn"));
		TextView other = grid.getChildAt(1).findViewById(id(a, "cardBtn"));
		assertEquals(Arrays.asList("10元", "30元"), Arrays.asList(card.getText().toString(), other.getText().toString()));
		assertEquals(0xff000000, card.getCurrentTextColor());
		assertEquals(0xff00ff00, other.getCurrentTextColor());
		assertEquals(res("drawable", "cl"), shadowOf(other.getBackground()).getCreatedFromResId());

		List<Gift> gifts = new ArrayList<Gift>();
		Gift g = new Gift();
		g.setGiftId("2001");
		g.setGameName("三国争霸");
		g.setGiftName("新手礼包");
		g.setContent("铜钱x10000，体力药水x5");
		g.setIcon("");
		gifts.add(g);
		final List<String> tapped = new ArrayList<String>();
		// The adapter's listener receives the tapped row's gift id, so tapping the row's button
		// must record "2001".
		ListView list = show(new ListView(a), new GiftAdapter(a, res("layout", "ggod_gift_list_style"), gifts,
				(v, giftId) -> tapped.add(giftId)));
		View row = list.getChildAt(0);
		assertEquals(Arrays.asList("三国争霸", "新手礼包", "铜钱x10000，体力药水x5"), Arrays.asList(
				text(row, "icon_gift_list_name"), text(row, "icon_gift_list_se_text"), text(row, "icon_gift_list_th_text")));
		row.findViewById(id(a, "icon_gift_list_button")).performClick();
		assertEquals(Arrays.asList("2001"), tapped);
	}
}
