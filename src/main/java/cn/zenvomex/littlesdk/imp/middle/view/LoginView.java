/*
 * Runs the account login screen. The user toggles an agreement button, can open the agreement page
 * in a new ContainerActivity, and submits a username and password. The login click checks the
 * agreement and the fields, then startLogin shows a loading dialog and calls LittleApiImp.login.
 * On success the name and credentials are stored, the SDK's login callback is notified, and the
 * activity finishes with result 20. On failure the same callback retries before showing an error
 * toast.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

public class LoginView implements IContainerView {
	private static boolean isLogin;
	
	private ContainerActivity activity;
	private EditText username;
	private EditText password;
	private Button sanjiu_bt_agree_1;
	private TextView sanjiu_agree2_1;
	/**
	 * Starts true, so login is allowed until the user clicks sanjiu_bt_agree_1; each click flips
	 * it and swaps the ok and unok backgrounds.
	 */
	private boolean sanjiu_agree = true;
	private boolean landscape;
	
	public LoginView( ContainerActivity activity, Bundle data){
		this.activity = activity;
		activity.setContentView(activity.getResources().getIdentifier("zenvomex_login_main_port", "layout", activity.getPackageName()));
		
		username = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
		password = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));
		sanjiu_bt_agree_1 = (Button)this.activity.findViewById(activity.getResources().getIdentifier("sanjiu_bt_agree_1", "id", activity.getPackageName()));
		sanjiu_bt_agree_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (sanjiu_agree == true) {
					sanjiu_agree = false;
					sanjiu_bt_agree_1.setBackgroundResource(activity.getResources().getIdentifier("unok", "drawable", LoginView.this.activity.getPackageName()));
				} else {
					sanjiu_agree = true;
					sanjiu_bt_agree_1.setBackgroundResource(activity.getResources().getIdentifier("ok", "drawable", LoginView.this.activity.getPackageName()));
				}
			}
		});
		sanjiu_agree2_1 = (TextView)activity.findViewById(activity.getResources().getIdentifier("sanjiu_agree2_1", "id", activity.getPackageName()));
		sanjiu_agree2_1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 把数据放到bundle里
				Bundle bundle = new Bundle();
				// The new ContainerActivity receives Constants.FUNC_CODE_SJXY_WEBVIEW under
				// FUNCTION_CODE. Calling overridePendingTransition(0, 0) right after the start
				// turns off the switch animation.
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
				intent.putExtras(bundle);
				intent.setClass(LoginView.this.activity, ContainerActivity.class);
				LoginView.this.activity.startActivityForResult(intent, 1);
				LoginView.this.activity.overridePendingTransition(0, 0);
			}
			
		});
		Button login = (Button)activity.findViewById(activity.getResources().getIdentifier("login", "id", activity.getPackageName()));
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 未同意协议时不允许登录
				if (sanjiu_agree == false) {
					String str = LoginView.this.activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", LoginView.this.activity.getPackageName()));
					Toast.makeText(LoginView.this.activity, str, Toast.LENGTH_SHORT).show();
					return;
				}
				// The checks run in order: agreement, username, then password. Each failing check
				// toasts and returns, so startLogin only runs with both fields non-empty;
				// whitespace-only input counts as non-empty.
				String username = LoginView.this.username.getText().toString();
				String password = LoginView.this.password.getText().toString();
				if (username.length() == 0) {
					Toast.makeText(LoginView.this.activity, LoginView.this.activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_no_account", "string", LoginView.this.activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() == 0) {
					Toast.makeText(LoginView.this.activity, LoginView.this.activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_no_password", "string", LoginView.this.activity.getPackageName())), Toast.LENGTH_SHORT).show();
					return;
				}
				startLogin();
			}
		});
		
		Button back = (Button)activity.findViewById(activity.getResources().getIdentifier("back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginView.this.activity.finish();			
			}
		});
	}
	
	/**
	 * 开始登陆
	 */
	private void startLogin() {
		// The fields are read again here rather than passed in. They are made final because the
		// callback needs them, both for the success path and for retries.
		final String username = LoginView.this.username.getText().toString();
		final String password = LoginView.this.password.getText().toString();
		
		final LoadingDialog dialog = new LoadingDialog(activity,activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_start_to_login", "string", activity.getPackageName())));
		dialog.show();
		LittleApiImp.login(username, password, false,
				false, new InnerCallback() {
					// The counter belongs to this one callback object, which is passed back as
					// this on every retry, so the count carries over between attempts.
					private int count = 0;

					@Override
					public void onSuccess(String info) {
						GGodSdkImp.loginName = username;
						UserManager.instance().put(username, password);
						Toast toast = Toast.makeText(activity,
								String.format(activity.getResources().getString(LoginView.this.activity.getResources().getIdentifier("zenvomex_welcome_back", "string", activity.getPackageName())), username),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 0);
						toast.show();
						GGodSdkImp.instance().getLoginCallback().onSuccess(info);
						dialog.dismiss();
						// setResult has to come before finish for the caller to receive 20, and
						// the loading dialog is dismissed before the activity goes away.
						activity.setResult(20);
						activity.finish();
						GGodSdkImp.instance().resetLoginProcessing();
					}

					@Override
					public void onFailed(String error) {
						// Retries while count is 3 or less. A failure at each count from 0 through
						// 3 raises it and calls login again, so five attempts are made and only
						// the fifth failure reaches this branch.
						if(count > 3){
							dialog.dismiss();
							// The error text is used as a key into the "LittleSDK" preferences,
							// falling back to the raw error when there is no entry.
							Toast.makeText(activity,
									activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE).getString(error, error),
									Toast.LENGTH_SHORT).show();
						}else{
							count++;
							LittleApiImp.login(username, password, false, false, this);
						}
						
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void onResume() {
		
	}

}
