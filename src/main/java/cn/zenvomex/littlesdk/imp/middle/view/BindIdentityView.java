/*
 * Shows a form that checks a real name and an 18-character ID number against the account whose
 * access token comes in the bundle. The confirm handler checks both fields and passes them to
 * startBindIdentity. That method calls LittleApiImp.bindIdentity once, with no resend. The reply
 * string decides the outcome, and only "1" closes the activity with a success message. Cancel and
 * back just finish the activity, and a Timer and Handler pair keeps a 60-tick countdown in the
 * timeCount and timer fields.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class BindIdentityView implements IContainerView {
	private ContainerActivity activity;
	private String accessToken = "";

	private EditText name, number;
	private int timeCount;
	private Timer timer;

	/**
	 * The Handler binds to the Looper of the thread that builds this view, so ticks from the Timer
	 * thread are handled there. Each arg1 0 message lowers timeCount, and at zero or below the
	 * timer is cancelled and set to null.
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

	public BindIdentityView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		accessToken = bundle.getString("ACCESS_TOKEN");

		// The layout must be set before the views are looked up by their runtime-resolved ids
		// below.
		this.activity.setContentView(this.activity.getResources().getIdentifier("zenvomex_bangding_identity", "layout",
				this.activity.getPackageName()));
		// 姓名
		name = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_identity_name",
				"id", activity.getPackageName()));
		// 身份证号码
		number = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_bangding_identity_number",
				"id", activity.getPackageName()));

		Button ok = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_identity_ok", "id",
				activity.getPackageName()));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameString = name.getText().toString();
				String numberString = number.getText().toString();
				if (nameString.length() == 0) {
					Toast.makeText(BindIdentityView.this.activity, "请输入真实姓名!", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the length is checked, so any 18 characters pass while 17 or 19 are refused
				// with a message. The content itself is not examined here.
				if (numberString.length() == 0 || numberString.length() != 18) {
					Toast.makeText(BindIdentityView.this.activity, "请输入正确的身份证号码!", Toast.LENGTH_LONG).show();
					return;
				}
				startBindIdentity(nameString, numberString);
			}
		});

		Button cancel = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_identity_cancel",
				"id", activity.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindIdentityView.this.activity.finish();
			}
		});

		ImageView back = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_back", "id",
				activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindIdentityView.this.activity.finish();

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

	private void startBindIdentity(String name, String number) {
		LittleApiImp.bindIdentity(accessToken, name, number, new InnerCallback() {

			@Override
			public void onSuccess(String info) {
				Log.d("kxd", "bindidentity info = " + info);
				// A success callback whose info is anything but "1", such as "0", shows nothing
				// and leaves the form open for another try.
				if ("1".equals(info)) {
					Toast.makeText(activity, "认证成功!", Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			}

			@Override
			public void onFailed(String error) {
				// The error text is not shown. Every failure gives the same fixed message, and the
				// user may submit again.
				Toast.makeText(activity, "认证失败! 请检查输入信息是否有误!", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void startTimer() {
		timer = new Timer();
		timeCount = 60;
		// The first tick comes after one second and the rest follow every second, so from 60 the
		// timer is cancelled on the sixtieth tick.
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
