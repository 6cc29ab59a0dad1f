/*
 * Lets a user reset an account password with a verification code, using the same layout and flow
 * as the email variant but the phone-based LittleApiImp calls. Requesting a code checks the
 * account field and disables the code button; once the request succeeds, it starts a 60-second
 * countdown. Confirming checks the account, the code and the password length before sending the
 * change. The Timer field and timeCount are shared by startTimer, the tick handler, the confirm
 * callback and the cancel button, any of which may stop the countdown. Views are bound in
 * onCreate, which must run before any listener or tick.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordByPhoneDialog extends Dialog {
	private EditText username;
	private EditText verify;
	private EditText password;
	private Context context;
	private Button getVerify;
	private int timeCount;
	/**
	 * Non-null while a countdown may be running; the handler clears it when the count reaches
	 * zero.
	 */
	private Timer timer; 

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				timeCount--;
				// At zero the countdown stops, the reference is cleared and the button is
				// re-enabled with its normal label. Above zero, the label shows the seconds left.
				if (timeCount <= 0) {
					timer.cancel();
					timer = null;
					getVerify.setEnabled(true);
					getVerify.setText(context.getResources().getString(
							context.getResources()
									.getIdentifier("zenvomex_getVerify", "string", context.getPackageName())));
				} else {
					getVerify.setText(String.format(context
							.getResources()
							.getString(
									context.getResources()
											.getIdentifier(
													"getVerify_second",
													"string",
													context.getPackageName())),
							timeCount));
				}
			}
		};
	};

	public ChangePasswordByPhoneDialog(Context ac) {
		super(ac, ac.getResources().getIdentifier("Sj_MyDialog", "style", ac.getPackageName()));
		context = ac;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(context.getResources().getIdentifier(
				"zenvomex_phone", "layout", context.getPackageName()));
		username = (EditText) findViewById(context.getResources().getIdentifier("userEdit", "id", context.getPackageName()));
		verify = (EditText) findViewById(context.getResources().getIdentifier("verifyEdit", "id", context.getPackageName()));
		password = (EditText) findViewById(context.getResources().getIdentifier("passwordEdit", "id", context.getPackageName()));
		getVerify = (Button) findViewById(context.getResources().getIdentifier("verifybutton", "id", context.getPackageName()));
		getVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String str_username = username.getText().toString();
				if (str_username.length() == 0) {
					Toast.makeText(context,
							context.getResources().getString(
									context.getResources().getIdentifier(
											"zenvomex_enter_account", "string",
											context.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}
				// Kept disabled from the request through the whole countdown, so taps cannot start
				// overlapping requests or timers.
				getVerify.setEnabled(false);
				LittleApiImp.changePasswordByPhone(str_username, new InnerCallback() {
					// Retry counter owned by this callback; each click builds a new callback, so
					// each click gets a fresh count.
					private int count = 0;
					@Override
					public void onSuccess(String info) {
						startTimer();
					}
					@Override
					public void onFailed(String error) {
						// Up to four retries with the same callback: failures at count 0, 1, 2 and
						// 3 resend. The fifth failure gives up, shows the message and re-enables
						// the button.
						if (count > 3) {
							// Looks up a display message stored in the LittleSDK preferences under
							// the error text, or shows the error itself if none is stored.
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(
											error, error), Toast.LENGTH_SHORT).show();
							getVerify.setEnabled(true);
						} else {
							count++;
							LittleApiImp.changePasswordByPhone(str_username, this);
						}
						
					}
					
				});

			}
		});

		Button button = (Button) findViewById(context.getResources()
				.getIdentifier("resultbutton", "id", context.getPackageName()));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String str_username = username.getText().toString();
				if (str_username.length() == 0) {
					Toast.makeText(context,
							context.getResources().getString(
									context.getResources().getIdentifier(
											"zenvomex_enter_account", "string",
											context.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}

				final String str_verify = verify.getText().toString();
				if (str_verify.length() == 0) {
					Toast.makeText(context,
							context.getResources().getString(
									context.getResources().getIdentifier(
											"zenvomex_enter_verify", "string",
											context.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}
				final String str_password = password.getText().toString();
				// Length must fall within 6 to 20 inclusive; the literal 0 duration is the
				// LENGTH_SHORT value.
				if (str_password.length() < 6 || str_password.length() > 20) {
					Toast.makeText(
							context,
							context.getResources().getString(
									context.getResources().getIdentifier(
											"zenvomex_password_length_too_short",
											"string", context.getPackageName())),
							0).show();
					return;
				}
				LittleApiImp.confirmChangePasswordByPhone(str_username, str_password, str_verify, new InnerCallback() {
					private int count = 0;
					@Override
					public void onSuccess(String info) {
						Toast.makeText(
								context,
								context.getResources().getString(
										context.getResources().getIdentifier(
												"zenvomex_modify_success",
												"string",
												context.getPackageName())), Toast.LENGTH_SHORT)
								.show();
						if (timer != null) {
							timer.cancel();
						}
						dismiss();
					}

					@Override
					public void onFailed(String error) {
						// Same five-attempt limit as the code request; the final failure only
						// shows the message, since there is no button to restore.
						if (count > 3) {
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(
											error, error), Toast.LENGTH_SHORT).show();
						} else {
							count++;
							LittleApiImp.confirmChangePasswordByPhone(str_username, str_password, str_verify, this);
						}
					}
				});

			}
		});
		Button cancel = (Button) findViewById(context.getResources().getIdentifier("cancelButton", "id", context.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the countdown so its task does not keep posting ticks after the dialog
				// closes.
				if (timer != null) {
					timer.cancel();
				}
				dismiss();
			}
		});
	}

	/**
	 * Called only from a successful code request. Ticks start after one second and repeat every
	 * second, so 60 ticks bring the count to zero and end it.
	 */
	private void startTimer() {
		timer = new Timer();
		timeCount = 60;
		getVerify.setEnabled(false);
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.arg1 = 0;
				handler.sendMessage(message);
			}
		}, 1000, 1000);
	}
}
