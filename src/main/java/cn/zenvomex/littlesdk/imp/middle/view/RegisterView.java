/*
 * Builds the account registration screen inside a ContainerActivity and pre-fills it with a random
 * username and a matching password pair. The register button checks the entries, then either
 * registers a new account or, when the bundle flag "tourist" is true, binds the current default
 * user to the entered credentials. Both network paths show a loading dialog and, on success, save
 * a screenshot of the form. They then finish the activity with a result Intent holding the
 * username and password. View ids are looked up by name at runtime, so the layout must contain
 * every id used here.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView implements IContainerView {

	private ContainerActivity activity;
	private EditText username;
	private EditText password;
	private EditText second;
	/**
	 * Read once from the bundle; it selects the button label and whether a click binds or
	 * registers.
	 */
	private boolean isTourist;
	private TextView sanjiu_agree2_3;
	private Button sanjiu_bt_agree_3;
	/**
	 * Starts true and is flipped by the agreement toggle; the register click stops with a toast
	 * while it is false, before any field is checked.
	 */
	private boolean sanjiu_agree = true;
	
	// isTourist 为游客身份时注册按钮用于绑定正式账号
	public RegisterView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity; 
		isTourist = bundle.getBoolean("tourist");
		int resId = activity.getResources().getIdentifier("zenvomex_register_land", "layout", activity.getPackageName());
		// The layout must be set before the findViewById lookups below, or they would find no
		// views.
		activity.setContentView(resId);
		
		resId = activity.getResources().getIdentifier("register_edit_user", "id", activity.getPackageName());
		username = (EditText) activity.findViewById(resId);
		// The IME "next" action on the username moves focus to the password field; returning true
		// consumes the action.
		username.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					password.requestFocus();
					return true;
				}
				return false;
			}
		});
		resId = activity.getResources().getIdentifier("register_edit_pwd", "id", activity.getPackageName());
		password = (EditText) activity.findViewById(resId);
		password.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					second.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		resId = activity.getResources().getIdentifier("register_edit_second", "id", activity.getPackageName());
		second = (EditText) activity.findViewById(resId);
		second.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The "done" action on the confirm field only hides the soft keyboard; it does not
				// submit the form.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					return true;
				}
				return false;
			}
		});
		
		resId = activity.getResources().getIdentifier("sanjiu_bt_agree_3", "id",
				activity.getPackageName());
		sanjiu_bt_agree_3 = (Button) activity.findViewById(resId);
		sanjiu_bt_agree_3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap swaps the flag and the button background between the "ok" and "unok"
				// drawables, so the picture tracks the flag.
				if (sanjiu_agree == true) {
					sanjiu_agree = false;
					sanjiu_bt_agree_3.setBackgroundResource(activity.getResources()
							.getIdentifier("unok", "drawable", activity.getPackageName()));
				} else {
					sanjiu_agree = true;
					sanjiu_bt_agree_3.setBackgroundResource(activity.getResources()
							.getIdentifier("ok", "drawable", activity.getPackageName()));
				}
			}
		});
		
		resId = activity.getResources().getIdentifier("sanjiu_agree2_3", "id", activity.getPackageName());
		sanjiu_agree2_3 = (TextView) activity.findViewById(resId);
		sanjiu_agree2_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
			    Bundle b = new Bundle();
			    b.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
			    i.putExtras(b);
			    i.setClass(activity, ContainerActivity.class);
			    // Opens the agreement page in a new ContainerActivity selected by function code;
			    // onResult ignores the request code 1 result.
			    activity.startActivityForResult(i, 1);
			    activity.overridePendingTransition(0, 0);
			}
		});
		
		// Runs after all three fields are found, because it writes into each of them.
		randomUsername();
		
		resId = activity.getResources().getIdentifier("register", "id", activity.getPackageName());
		Button register = (Button)activity.findViewById(resId);
		if (isTourist) {
			register.setText("注册（绑定为正式账号）");
		}
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sanjiu_agree == false) {
					Toast.makeText(activity, activity.getResources()
							.getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the username is trimmed, so spaces in a password count toward its length
				// and toward the match with the confirm field.
				String user = username.getText().toString().trim();
				String pwd  = password.getText().toString();
				String sencord = second.getText().toString();
				if (user.length() == 0) {
					Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() == 0) {
					Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(sencord)) {
					Toast.makeText(activity, "对不起你两次输入的密码不匹配", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// BigInteger parses only an optionally signed all-digit string, so
						// "123456" is rejected here, while "abc123" throws and carries on in the
						// catch branch.
						new BigInteger(user);
						Toast.makeText(activity, "账号不能为纯数字", Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						// The checks run in order: username length 6 to 20 inclusive, then letters
						// and digits only, then password length 6 to 20. The first failure shows
						// its toast and returns.
						if (user.length() < 6 || user.length() > 20) {
							Toast.makeText(activity, activity.getResources().getString(
									activity.getResources().getIdentifier("zenvomex_username_length_too_short", "string",
											activity.getPackageName())), 
								Toast.LENGTH_SHORT).show();
							return;
						} else if (isValidUsername(user) == false) {
							Toast.makeText(activity, activity.getResources().getString(
									activity.getResources().getIdentifier("zenvomex_username_have_wrong_element", "string",
											activity.getPackageName())), 
								Toast.LENGTH_SHORT).show();
							return;
						} else if (pwd.length() < 6 || pwd.length() > 20) {
							Toast.makeText(activity, activity.getResources().getString(
									activity.getResources().getIdentifier("zenvomex_password_length_too_short", "string",
											activity.getPackageName())), 
								Toast.LENGTH_SHORT).show();
							return;
						}
						if (isTourist) {
							startBindAccount();
						} else {
							startRegister();
						}
					}
				}
			}
		});
		
		resId = activity.getResources().getIdentifier("back", "id", activity.getPackageName());
		Button back = (Button)activity.findViewById(resId);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * The name is "sjhy" plus two values from 0 to 9999, joined without padding (42 and 7 give
	 * "sjhy427"), so it has 6 to 12 characters and passes the username checks. pwdRand falls in 10
	 * to Integer.MAX_VALUE - 1, which is 2 to 10 digits, so the password has 6 to 14 characters.
	 * The +10 is what makes it reach the minimum of 6.
	 */
	private void randomUsername() {
		Random r = new SecureRandom(); 
		int nameNum = r.nextInt(10000);
		int nameNum2 = r.nextInt(10000);
		int pwdRand = r.nextInt(Integer.MAX_VALUE - 10) + 10;
		username.setText("sjhy" + nameNum + nameNum2);
		password.setText("sjhy" + pwdRand);
		second.setText("sjhy" + pwdRand);
	}
	
	/**
	 * Sends the default user and the entered credentials to bindAccount. On success it returns
	 * result 30 with the MD5 of the password when isTourist is set, and otherwise result 10 with
	 * the plain password.
	 */
	protected void startBindAccount() {
		final String username = this.username.getText().toString().trim();
		final String password = this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity,
				activity.getResources().getString(
						activity.getResources().getIdentifier("zenvomex_start_to_register", "string",
								activity.getPackageName())));
		dialog.show();
		LittleApiImp.bindAccount(UserManager.instance().getDefaultUser(), username, password, new InnerCallback() {
			// The same callback object is passed back into each retry, so this count lasts across
			// attempts. Failures at counts 0 to 3 retry, and the fifth failure closes the dialog
			// and shows the mapped error.
			private int count = 0;
			@Override
			public void onSuccess(String info) {
				// The form is drawn to a file before the activity finishes.
				saveAccountPic("绑定");
				dialog.dismiss();
				// 注册成功，回到登录页面 
				Intent i = new Intent();
				i.putExtra("username", username); 
				if (isTourist) {
					i.putExtra("password", CommonUtils.instance().md5(password));
					activity.setResult(30, i);
				} else {
					i.putExtra("password", password);
					activity.setResult(10, i);
				}
				activity.finish();
			}
			
			@Override
			public void onFailed(String error) {
				if (count > 3) {
					dialog.dismiss();
					Toast.makeText(activity, GGodSdkImp.instance().getError(error),
							Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.bindAccount(UserManager.instance().getDefaultUser(), username, password, this);
				}
			}
		});
	}
	
	/**
	 * Makes one register attempt; a failure closes the dialog and shows the error text that
	 * GGodSdkImp maps from the server reply.
	 */
	private void startRegister() {
		final String username = this.username.getText().toString()
				.trim();
		final String password = this.password.getText().toString();
		final LoadingDialog dialog = new LoadingDialog(activity,
				activity.getResources().getString(
						activity.getResources().getIdentifier("zenvomex_start_to_register", "string",
								activity.getPackageName())));
		dialog.show();
		LittleApiImp.register(username, password, new InnerCallback() {
			private int count = 0;
			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				try {
					// The reply must be JSON with an "id". If it is not, the exception skips the
					// "com.sjregister" broadcast and the sjRegister report, but the screenshot and
					// result 10 below still follow.
					JSONObject json = new JSONObject(info);
					Log.d("kxd", "register info = " + info);
					Intent i = new Intent();
					i.setAction("com.sjregister");
					i.putExtra("username", username);
					i.putExtra("userid", json.getString("id"));
					activity.sendBroadcast(i);
					
					SDKLoader.instance().getSDK().sjRegister(json.getString("id"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				saveAccountPic("注册");
				// 注册成功，回到登录页面 
				Intent i = new Intent();
				i.putExtra("username", username);
				i.putExtra("password", password);
				activity.setResult(10, i);
				activity.finish();
			}
			
			@Override
			public void onFailed(String error) {
				dialog.dismiss();
				Toast.makeText(activity, GGodSdkImp.instance().getError(error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Accepts only the ASCII letters A to Z and a to z and the digits 0 to 9. Any other character,
	 * such as an underscore or a non-ASCII letter, returns false. An empty string returns true,
	 * but the caller has already rejected short names.
	 */
	private boolean isValidUsername(String username) {
		for (int i = 0; i < username.length(); i++) {
			char ch = username.charAt(i);
			if (ch >= 'A' && ch <= 'Z') {
				continue;
			} else if (ch >= 'a' && ch <= 'z') {
				continue;
			} else if (ch >= '0' && ch <= '9') {
				continue;
			} else {
				return false;
			}
		}
		return true;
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
		return false;
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void onResume() {
	}

	/**
	 * Draws the "reg_lin" view into a bitmap the size of the default display. It then writes it as
	 * a PNG named "sjhy_<msg>_<yyyyMMddHHmmss>.png" in the external storage root.
	 */
	private void saveAccountPic(String msg) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String imgname = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sjhy_" +msg+"_"+ formatter.format(curDate)+".png";
		
		int res = activity.getResources().getIdentifier("reg_lin", "id", activity.getPackageName());
		View v =  activity.findViewById(res);
		Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		Canvas cv = new Canvas( newb );
		v.draw(cv);
		FileOutputStream f;
		File file = new File(imgname);
		try {
			f = new FileOutputStream(file);
		
			newb.compress(Bitmap.CompressFormat.PNG, 100, f);
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		Toast.makeText(activity, msg+"成功！" +
				"帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!", Toast.LENGTH_LONG).show();
	}

}
