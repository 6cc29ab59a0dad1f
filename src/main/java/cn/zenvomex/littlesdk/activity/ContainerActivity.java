package cn.zenvomex.littlesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

/**
 * Hosts every SDK screen: the intent's FUNCTION_CODE picks the IContainerView that
 * GGodViewBuilder builds, and the activity's events are handed on to it.
 */
public class ContainerActivity extends FragmentActivity {
	private IContainerView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle becomes an empty one, so the builder always gets a non-null
		// Bundle.
		view = new GGodViewBuilder().create(this, bundle == null ? new Bundle() : bundle);
		// With no screen the activity closes. finish() only schedules that, so the handlers below
		// still check view for null.
		if (view == null) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (view != null && view.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (view != null) {
			view.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The screen's own handling comes first; the default one only when it did not take it.
		if (view == null || !view.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The screen is released before the activity's own teardown.
		if (view != null) {
			view.onDestory();
		}
		super.onDestroy();
	}
}
