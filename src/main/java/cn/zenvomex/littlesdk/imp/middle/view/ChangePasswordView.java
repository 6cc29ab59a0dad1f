/*
 * Lets the user set a new password, given an access token and a UserInfo passed in the bundle. For
 * tourist accounts the constructor fills in the current password. The confirm handler checks that
 * the fields are filled and match. startChangePassword then applies its own rules to the new
 * password and sends the change through LittleApiImp.changePasswordByPassword. On success the
 * activity closes and UserManager records the new password under the username. On failure, a
 * message looked up from the error is shown.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.math.BigInteger;

public class ChangePasswordView implements IContainerView {
	private ContainerActivity activity;
	private String accessToken = "";

	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;

	UserInfo user;

	public ChangePasswordView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		this.activity.setContentView(
				this.activity.getResources().getIdentifier("zenvomex_change_pw", "layout", this.activity.getPackageName()));
		
		// 获取参数
		accessToken = bundle.getString("ACCESS_TOKEN");
		// The bundle must hold a UserInfo under "user", because isTourist is read from it straight
		// away.
		user = (UserInfo) bundle.getSerializable("user");

		oldPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_change_ph_vc", "id",
				activity.getPackageName()));

		// For tourist accounts the stored password is put into the current-password field. For
		// others the field stays empty and the user must type it.
		if (user.isTourist) {
			Log.d("kxd", "isTourist xxx");
			oldPassword.setText(user.getPassword());
		} else {
			Log.d("kxd", "isTourist nonono");
		}
		newPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier("icon_change_input_vc",
				"id", activity.getPackageName()));
		confirmPassword = (EditText) activity.findViewById(activity.getResources().getIdentifier(
				"icon_change_confirm_vc", "id", activity.getPackageName()));

		Button ok = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_change_ok", "id",
				activity.getPackageName()));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 旧密码
				String oldPass = oldPassword.getText().toString();
				if (oldPass.length() == 0) {
					Toast.makeText(ChangePasswordView.this.activity, "当前密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// 新密码
				String newPass = newPassword.getText().toString();
				if (newPass.length() == 0) {
					Toast.makeText(ChangePasswordView.this.activity, "新密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// 确认新密码
				String confirm = confirmPassword.getText().toString();
				// compareTo returns 0 only for identical strings, so any difference, including
				// case or a trailing space, is refused with a message.
				if (confirm.compareTo(newPass) != 0) {
					Toast.makeText(ChangePasswordView.this.activity, "请确认两次密码输入是否一致", Toast.LENGTH_LONG).show();
					return;
				}

				// 请求服务器
				startChangePassword();
			}
		});

		Button cancel = (Button) activity.findViewById(activity.getResources().getIdentifier("icon_change_cancel",
				"id", activity.getPackageName()));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭页面
				ChangePasswordView.this.activity.finish();
			}
		});

		ImageView back = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_back", "id",
				activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭页面
				ChangePasswordView.this.activity.finish();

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

	private void startChangePassword() {
		// Both values are read again from the fields, so they hold the text as it stands when the
		// confirm button is pressed.
		final String oldPass = oldPassword.getText().toString();
		final String newPass = newPassword.getText().toString();
		

		try {
			// A password of digits only, such as "123456" or "12345678901", is refused. Any other
			// throws and goes on to the length check.
			new BigInteger(newPass);
			// This line is reached only when the parse succeeds. BigInteger also accepts a leading
			// sign, so "-123456" is refused here too.
			Toast.makeText(activity, "账号或密码不能为纯数字", Toast.LENGTH_SHORT).show();
		}  catch (Exception ex) {
			 // The bounds are inclusive: "abc12" with 5 characters is refused, while any length
			 // from 6 to 20 goes to the server.
			 if (newPass.length() < 6 || newPass.length() > 20) {
				Toast.makeText(activity, activity.getResources().getString(
						activity.getResources().getIdentifier("zenvomex_password_length_too_short",
								"string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
			}else {
				
				LittleApiImp.changePasswordByPassword(accessToken, oldPass, newPass, new InnerCallback() {

					private int count = 0;
					@Override
					public void onSuccess(String info) {
						// 成功
						Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
						// 关闭
						activity.finish();
						// finish does not end this method, so the new password is still stored
						// under the username after the close is requested.
						UserManager.instance().put(user.getUsername(), newPass);
					}

					@Override
					public void onFailed(String err) {
						// 失败
						
						Log.d("kxd", "changePasswordByPassword  failed, error = " + err);		
						// The error text is used as a key into the "LittleSDK" preferences, and
						// the raw text is shown when no entry exists. This path makes no resend.
						SharedPreferences sharedPreferences =
			  					  activity.getSharedPreferences("LittleSDK",Context.MODE_PRIVATE);
			  			String message = sharedPreferences.getString(err, err);
			  			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			  			
					}
				});
			}
		}

	}

}
