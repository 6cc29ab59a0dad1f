/*
 * Shows a serial string in a dialog with a close button and a button that copies it to the
 * clipboard.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GiftDialog extends Dialog {
	private Context context;
	private String serialNo = "";

	public GiftDialog(Context context, String serialNo) {
		// The theme is resolved by name from the host app; a missing name gives id 0 and the
		// default dialog theme.
		super(
				context,
				context.getResources().getIdentifier("Sj_MyDialog", "style",
						context.getPackageName()));
		this.context = context;
		this.serialNo = serialNo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(context.getResources().getIdentifier(
				"ggod_gift_dialog", "layout", context.getPackageName()));
		TextView editText = (TextView) findViewById(context.getResources()
				.getIdentifier("icon_gift_dialog_edittext", "id",
						context.getPackageName()));
		editText.setText(serialNo);

		// 关闭按钮
		Button calcelButton = (Button) findViewById(context.getResources()
				.getIdentifier("icon_gift_dialog_cancel", "id",
						context.getPackageName()));
		calcelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftDialog.this.dismiss();
			}
		});

		Button copyButton = (Button) findViewById(context.getResources()
				.getIdentifier("icon_gift_dialog_copy", "id",
						context.getPackageName()));
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Replaces the clipboard text with the serial. The dialog stays open after
				// copying.
				clipboard.setText(serialNo);
			}
		});
		// The back key also closes this dialog.
		this.setCancelable(true);
	}
}
