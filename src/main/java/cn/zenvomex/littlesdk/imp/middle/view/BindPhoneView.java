/*
 * Binds a phone number to the account whose access token comes in the bundle, in two steps. The
 * code button calls startGetVerify, which sends the number through LittleApiImp.bindPhone. On
 * success it starts a 60-second countdown that the Handler writes onto that same button. The
 * confirm button calls startBindPhone, which sends only the typed code through
 * LittleApiImp.activePhone. Both requests are resent on failure before a looked-up message is
 * shown. A successful bind is broadcast, and onDestory stops any running countdown.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneView implements IContainerView {
	private ContainerActivity activity;
	private String accessToken = "";

	private EditText phone;
	private EditText verify;
	private int timeCount;
	private Button getVerify;
	private Timer timer;

	/**
	 * The Handler runs on the Looper of the thread that built this view, so it may change the
	 * button even though ticks come from the Timer thread. Each arg1 0 tick lowers timeCount and
	 * formats it into the getVerify_second string, for example 59 after the first second. At zero
	 * the timer is stopped and set to null, the label is restored and the button is enabled again.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				timeCount--;
				if (timeCount <= 0) {
					timer.cancel();
					timer = null;
					getVerify.setText(activity.getResources().getString(
							activity.getResources().getIdentifier("zenvomex_getVerify", "string",
									activity.getPackageName())));
					getVerify.setEnabled(true);
				} else {
					getVerify.setText(String.format(
							activity.getResources().getString(
									activity.getResources().getIdentifier("getVerify_second", "string",
											activity.getPackageName())), timeCount));
				}
				break;
			default:
				break;
			}
		}
	};

	public BindPhoneView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		accessToken = bundle.getString("ACCESS_TOKEN");

		// The layout must be set first, because every findViewById below searches the content it
		// installs.
		this.activity.setContentView(this.activity.getResources().getIdentifier("zenvomex_bangding_ph", "layout",
				this.activity.getPackageName()));

		phone = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_ph_vc", "id",
				activity.getPackageName()));
		verify = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_input_vc", "id",
				activity.getPackageName()));
		getVerify = (Button) activity.findViewById(activity.getResources()
				.getIdentifier("icon_bangding_vc_image", "id", activity.getPackageName()));
		// The button is disabled from the request until the countdown ends, so a second request
		// cannot be made during that time.
		getVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneString = phone.getText().toString();
				if (phoneString.length() == 0) {
					Toast.makeText(BindPhoneView.this.activity, "手机不能为空", Toast.LENGTH_LONG).show();
					return;
				}

				startGetVerify();

			}
		});

		Button ok = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_ok", "id",
				activity.getPackageName()));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verifyString = verify.getText().toString();
				String phoneString = phone.getText().toString();
				// Both fields are only checked for emptiness. startBindPhone sends just the code,
				// not the phone number.
				if (phoneString.length() == 0) {
					Toast.makeText(BindPhoneView.this.activity, "手机不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if (verifyString.length() == 0) {
					Toast.makeText(BindPhoneView.this.activity, "验证码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				startBindPhone();
			}
		});

		Button cancel = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_cancel",
				"id", activity.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindPhoneView.this.activity.finish();
			}
		});

		ImageView back = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_back", "id",
				activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindPhoneView.this.activity.finish();

			}
		});

	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestory() {
		// Cancelling stops further ticks once the screen closes. A null timer means no countdown
		// was started or it already ended.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private void startGetVerify() {
		final String phoneString = phone.getText().toString();
		getVerify.setEnabled(false);
		// A code request that fails is resent with the same number up to four times, five attempts
		// in all, and then a message is shown and the button is enabled again.
		LittleApiImp.bindPhone(accessToken, phoneString, new InnerCallback() {

			private int count = 0;

			@Override
			public void onSuccess(String info) {
				// 更改按钮显示
				startTimer();
			}

			@Override
			public void onFailed(String error) {

				// The error text is used as a key into the "LittleSDK" preferences, and the raw
				// text is shown when no entry exists under it. Enabling the button lets the user
				// ask for a code again.
				if (count > 3) {
					SharedPreferences sharedPreferences = activity.getSharedPreferences("LittleSDK",
							Context.MODE_PRIVATE);
					String message = sharedPreferences.getString(error, error);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					getVerify.setEnabled(true);
				} else {
					count++;
					LittleApiImp.bindPhone(accessToken, phoneString, this);
				}
			}

		});
	}

	private void startBindPhone() {
		final String verifyString = verify.getText().toString();
		LittleApiImp.activePhone(accessToken, verifyString, new InnerCallback() {

			private int count = 0;

			@Override
			public void onSuccess(String info) {
				// The broadcast carries the action "com.phone.bind" with the extra bind = "1" for
				// any registered receiver. It is sent before the activity is asked to finish.
				Intent intent = new Intent();
				intent.setAction("com.phone.bind");
				intent.putExtra("bind", "1");
				activity.sendBroadcast(intent);
				Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			}

			@Override
			public void onFailed(String error) {

				// Same rule as the code request: count rises with each resend of the same code,
				// and the fifth failure shows the looked-up message.
				if (count > 3) {
					SharedPreferences sharedPreferences = activity.getSharedPreferences("LittleSDK",
							Context.MODE_PRIVATE);
					String message = sharedPreferences.getString(error, error);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.activePhone(accessToken, verifyString, this);
				}
			}

		});
	}

	/**
	 * The button stays disabled from the code request on, so only one timer runs.
	 */
	private void startTimer() {
		// A new Timer replaces the field on each call. From 60 with a one-second period, the label
		// counts down for about a minute.
		timer = new Timer();
		timeCount = 60;
		getVerify.setEnabled(false);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

}
