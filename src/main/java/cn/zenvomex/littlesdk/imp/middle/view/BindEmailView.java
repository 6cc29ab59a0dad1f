/*
 * Shows a form that binds an email address to the account whose access token comes in the bundle.
 * The constructor loads the layout by name and wires the confirm, cancel and back controls. The
 * confirm handler runs a light check before startBindEmail sends the request through
 * LittleApiImp.bindEmail. A successful reply closes the activity, and a failure is resent up to
 * four times before a message is shown. A Timer and a Handler share the timeCount and timer fields
 * to run a 60-tick countdown.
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

public class BindEmailView implements IContainerView {
	private ContainerActivity activity;
	private String accessToken = "";

	private EditText email;
	private int timeCount;
	private Timer timer;

	/**
	 * The Handler binds to the Looper of the thread that builds this view, so ticks posted from
	 * the Timer thread are counted there. Each message with arg1 0 takes one from timeCount, and
	 * at zero or below the timer is cancelled and dropped.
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
				}
				break;
			}
		}
	};

	public BindEmailView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		// The empty default is replaced by the bundle value, which is null if the key is absent.
		accessToken = bundle.getString("ACCESS_TOKEN");

		// Resources are found by name at run time. The layout must be set before the findViewById
		// calls below, because they search the content just set.
		this.activity.setContentView(this.activity.getResources().getIdentifier("zenvomex_bangding_em", "layout",
				this.activity.getPackageName()));

		email = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_ph_vc", "id",
				activity.getPackageName()));

		Button ok = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_ok", "id",
				activity.getPackageName()));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailString = email.getText().toString();
				if (emailString.length() == 0) {
					Toast.makeText(BindEmailView.this.activity, "邮箱不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the presence of "@" is tested, so "a@" passes and "user.example.com" is
				// refused with a message.
				if (emailString.contains("@")) {
					startBindEmail();
				} else {
					Toast.makeText(BindEmailView.this.activity, "对不起请输入正确的电子邮件", Toast.LENGTH_LONG).show();
					return;
				}

			}
		});

		Button cancel = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_cancel",
				"id", activity.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindEmailView.this.activity.finish();
			}
		});

		ImageView back = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_back", "id",
				activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindEmailView.this.activity.finish();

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

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private void startBindEmail() {
		final String emailString = email.getText().toString();
		LittleApiImp.bindEmail(accessToken, emailString, new InnerCallback() {

			private int count = 0;

			@Override
			public void onSuccess(String info) {
				Toast.makeText(activity, "请尽快到邮箱绑定你的账号", Toast.LENGTH_SHORT).show();
				activity.finish();
			}

			@Override
			public void onFailed(String error) {

				// count starts at 0 and rises once per resend, so the fifth failure is the first
				// to find count at 4 and stop resending.
				if (count > 3) {
					SharedPreferences sharedPreferences = activity.getSharedPreferences("LittleSDK",
							Context.MODE_PRIVATE);
					// The error text is used as a key into the "LittleSDK" preferences. When
					// nothing is stored under it, the raw error text itself is shown.
					String message = sharedPreferences.getString(error, error);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.bindEmail(accessToken, emailString, this);
				}
			}

		});
	}

	private void startTimer() {
		timer = new Timer();
		timeCount = 60;
		// The first tick comes after one second and the rest follow every second. Starting from
		// 60, the handler cancels the timer on the sixtieth tick.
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
