/*
 * Shows a message in a progress layout. Given a callback, the dialog can no longer be cancelled
 * the usual way, and the back key reports to the callback before closing the dialog.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
	private Callback callback;
	private String message = "";
	private Context context;

	/**
	 * This constructor leaves callback null, so the dialog stays cancelable and back closes it by
	 * the default handling.
	 */
	public LoadingDialog(Context context, String message) {
		super(
				context,
				context.getResources().getIdentifier("Sj_MyDialog", "style",
						context.getPackageName()));
		this.message = message;
		this.context = context;
	}

	public LoadingDialog(Context context, String message, Callback callback) {
		super(
				context,
				context.getResources().getIdentifier("Sj_MyDialog", "style",
						context.getPackageName()));
		this.message = message;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(context.getResources().getIdentifier(
				"ggod_progressbar", "layout", context.getPackageName()));
		TextView text = (TextView) findViewById(context.getResources()
				.getIdentifier("text", "id", context.getPackageName()));
		text.setText(message);
		// Only a dialog built with a callback turns off cancelling, which routes the back key
		// through onBackPressed alone.
		if (callback != null) {
			this.setCancelable(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (callback != null) {
			// The callback runs, then the dialog is cancelled here: setCancelable(false) also stops the
			// default back handling below.
			callback.onCancel();
			cancel();
		}
		super.onBackPressed();
	}

	public interface Callback {
		/**
		 * 设置取消的回调方法
		 */
		public void onCancel();
	}
}
