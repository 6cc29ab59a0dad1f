/*
 * Shows a confirmation dialog for calling a given phone number. The cancel button only closes it,
 * while the call button closes it and then starts a call intent through the owning activity. The
 * style, the layout and both button ids are resolved by name at runtime from the host app's
 * package.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class CallPhoneDailog extends Dialog{
	private Activity activity;
	private String phone = "";
	public CallPhoneDailog(Activity ac,String phone){
		super(ac, ac.getResources().getIdentifier("Sj_MyDialog", "style", ac.getPackageName()));
		activity = ac;
		this.phone = phone;
	}
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(activity.getResources().getIdentifier("ggod_phone_call", "layout", activity.getPackageName()));
 
		Button cancelBtn = (Button) findViewById(activity.getResources().getIdentifier("dialog_cancel", "id",activity.getPackageName()));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button okBtn = (Button) findViewById(activity.getResources().getIdentifier("dialog_phone", "id", activity.getPackageName()));
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();

				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// permits it only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				activity.startActivity(intent);
			}
		});
	}
}
