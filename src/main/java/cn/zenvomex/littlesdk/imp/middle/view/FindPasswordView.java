/*
 * Builds the find-password screen inside a ContainerActivity. The constructor loads the layout by
 * name and wires three buttons: two open a change-password dialog over the same activity, one by
 * phone and one by email, and the third finishes the activity. Every IContainerView hook is left
 * empty or returns false, so the view keeps no state beyond the activity reference.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByEmailDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.ChangePasswordByPhoneDialog;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class FindPasswordView implements IContainerView {
	
	private ContainerActivity activity;
	
	public FindPasswordView(ContainerActivity activity, Bundle data){
		this.activity = activity;
		// Layout and view ids are resolved by name at runtime with getIdentifier, so the layout
		// must define telephone, bymail and back. If an id is missing, findViewById returns null
		// and the setOnClickListener call on it throws.
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_find_pwd_port", "layout", activity.getPackageName()));
		Button telephone = (Button)activity.findViewById(activity.getResources().getIdentifier("telephone", "id", activity.getPackageName()));
		telephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ChangePasswordByPhoneDialog(FindPasswordView.this.activity).show();			
			}
		});
		Button bymail = (Button)activity.findViewById(activity.getResources().getIdentifier("bymail", "id", activity.getPackageName()));
		bymail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ChangePasswordByEmailDialog(FindPasswordView.this.activity).show();
			}
		});
		Button back = (Button)activity.findViewById(activity.getResources().getIdentifier("back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPasswordView.this.activity.finish();			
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
	public void onDestory() {
		
	}

	@Override
	public void onResume() {
		
	}

}
