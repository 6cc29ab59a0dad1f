/*
 * Shows a fixed help layout in the container activity. Its only action is a back view that
 * finishes the activity, and each lifecycle hook is empty or returns false.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class RgzzView implements IContainerView {

	private ContainerActivity activity;
	
	public RgzzView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		
		int res = activity.getResources().getIdentifier("ggod_rgzz",
				"layout", activity.getPackageName());
		activity.setContentView(res);
		
		res = activity.getResources().getIdentifier("rgzz_back_btn", "id",
				activity.getPackageName());
		// The back view is looked up by name in the "ggod_rgzz" layout, so the layout must define
		// the "rgzz_back_btn" id.
		View back = activity.findViewById(res);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}


	@Override
	public void onResume() {
		
	}


	@Override
	public void onDestory() {
		
	}
	
}
