/*
 * Shows a recharge result message with a confirm button. Both the button and the back key call the
 * callback.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RechargeResultDialog extends Dialog {
	private Callback callback;
	private String message;
	private Activity activity;

	public RechargeResultDialog(Activity activity, String message,
			Callback callback) {
		super(
				activity,
				activity.getResources().getIdentifier("Sj_MyDialog", "style",
						activity.getPackageName()));
		this.message = message;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(activity.getResources().getIdentifier(
				"ggod_recharge_result", "layout", activity.getPackageName()));

		Button resultButton = (Button) findViewById(activity.getResources()
				.getIdentifier("resultbutton", "id",
						activity.getPackageName()));
		// 给确定按钮添加监听事件
		resultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callback != null) {
					callback.doWhenDone();
				}
			}
		});

		TextView resultText = (TextView) findViewById(activity.getResources()
				.getIdentifier("result", "id", activity.getPackageName()));
		resultText.setText(message);
	}

	@Override
	public void onBackPressed() {
		// The callback runs first. The dialog is cancelable by default, so super then cancels it,
		// even when no callback was given.
		if (callback != null) {
			callback.doWhenDone();
		}
		super.onBackPressed();
	}

	public interface Callback {
		public void doWhenDone();
	}
}
