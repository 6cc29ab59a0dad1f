/*
 * Lets a user reset an account password with a verification code tied to the account's email. The
 * code button checks the account name and asks the server for a code through LittleApiImp; on
 * success it starts a 60-second countdown that keeps the button disabled. The submit button checks
 * all three fields and sends the confirm request. The countdown is shared state: startTimer
 * creates the Timer, its task posts ticks to handler, and handler, the submit callback and the
 * cancel button can each stop it. onCreate must run first, because it binds the views that every
 * listener and the handler use.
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

public class ChangePasswordByEmailDialog extends Dialog {
	private EditText username;
	private EditText verify;
	private EditText password;
	private Context context;
	private Button getVerify;
	/**
	 * Seconds left before a new code may be requested; startTimer sets it to 60 and each handler
	 * tick lowers it by one.
	 */
	private int timeCount;
	private Timer timer; 

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				timeCount--;
				// When the count reaches zero, the timer is stopped and cleared so later cancel or
				// submit clicks skip it. The button then gets back its enabled state and plain
				// label.
				if (timeCount <= 0) {
					timer.cancel();
					timer = null;
					getVerify.setEnabled(true);
					getVerify.setText(context.getResources().getString(
							context.getResources()
									.getIdentifier("zenvomex_getVerify", "string", context.getPackageName())));
				} else {
					// Otherwise the label shows the remaining seconds through the format resource;
					// for example, it shows 59 after the first tick.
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

	public ChangePasswordByEmailDialog(Context ac) {
		super(ac, ac.getResources().getIdentifier("Sj_MyDialog", "style", ac.getPackageName()));
		context = ac;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(context.getResources().getIdentifier(
				"zenvomex_phone", "layout", context.getPackageName()));
		username = (EditText) findViewById(context.getResources()
				.getIdentifier("userEdit", "id", context.getPackageName()));
		verify = (EditText) findViewById(context.getResources()
				.getIdentifier("verifyEdit", "id", context.getPackageName()));
		password = (EditText) findViewById(context.getResources()
				.getIdentifier("passwordEdit", "id", context.getPackageName()));
		getVerify = (Button) findViewById(context.getResources()
				.getIdentifier("verifybutton", "id", context.getPackageName()));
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
				// Disabled before the request so repeated taps cannot send parallel requests. It
				// stays off through the countdown and is re-enabled only when the countdown ends
				// or all retries fail.
				getVerify.setEnabled(false);
				LittleApiImp.changePasswordByEmail(str_username, new InnerCallback() {
					private int count = 0;
					@Override
					public void onSuccess(String info) {
						startTimer();
					}
					@Override
					public void onFailed(String error) {
						// Each failure retries with this same callback, so count carries over.
						// Failures seen at count 0 to 3 trigger four retries, and the fifth
						// failure, at count 4, shows the error.
						if (count > 3) {
							// The error text is used as a key into the LittleSDK preferences to
							// find a display message, falling back to the raw error when no entry
							// exists.
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(
											error, error), Toast.LENGTH_SHORT).show();
							getVerify.setEnabled(true);
						} else {
							count++;
							LittleApiImp.changePasswordByEmail(str_username, this);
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
				// Accepts 6 to 20 characters inclusive, so lengths of 5 or 21 are rejected; the
				// duration 0 equals Toast.LENGTH_SHORT.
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
				LittleApiImp.confirmChangePasswordByEmail(str_username, str_password, str_verify, new InnerCallback() {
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
						// The timer is null when no code was requested in this dialog or the
						// countdown has already finished.
						if (timer != null) {
							timer.cancel();
						}
						dismiss();
					}

					@Override
					public void onFailed(String error) {
						if (count > 3) {
							Toast.makeText(context,
									context.getSharedPreferences("LittleSDK",
											Context.MODE_PRIVATE).getString(
											error, error), Toast.LENGTH_SHORT).show();
						} else {
							count++;
							LittleApiImp.confirmChangePasswordByEmail(str_username, str_password, str_verify, this);
						}
					}
					
				});

			}
		});
		Button cancel = (Button) findViewById(context.getResources()
				.getIdentifier("cancelButton", "id", context.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				dismiss();
			}
		});
	}

	private void startTimer() {
		timer = new Timer();
		// The first tick comes after one second and then every second, so the label counts 59 down
		// to 1 and the button returns on the sixtieth tick.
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
