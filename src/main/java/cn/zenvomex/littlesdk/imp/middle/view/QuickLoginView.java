/*
 * Runs a login screen inside ContainerActivity. The player can open a register or login screen, or
 * log in at once with a stored account or with a guest account registered on the spot. Both child
 * screens are started for result with request code 1, and onResult either closes this screen or
 * logs in with the credentials they return. A login goes through LittleApiImp.login with up to
 * five attempts, saves the credentials through UserManager on success, and reports the outcome to
 * the login callback held by GGodSdkImp before the activity is finished.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.SDKLoader;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IContainerView lets ContainerActivity forward key, result, back and lifecycle
 * events here. The class is also the click listener for the register, login and quicklogin
 * buttons.
 */
public class QuickLoginView implements IContainerView, OnClickListener {

    /**
     * Host activity that every view lookup, child screen start and finish call goes through.
     */
    private ContainerActivity activity;
    private Button login, regrist_button;
    private LinearLayout quickLoginLayout;
    private Button quicklogin;
    private Button sanjiu_bt_agree;
    private TextView sanjiu_agree2;
    /**
     * sanjiu_agree starts true, so the action buttons work until the player unticks the agreement.
     */
    private boolean sanjiu_agree = true, landscape;
    private TextView version;

    public QuickLoginView(ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The layout and every view are looked up by name through getIdentifier at runtime, so the
        // host package must hold resources with exactly these names.
        this.activity.setContentView(activity.getResources().getIdentifier("zenvomex_login_quick", "layout", activity.getPackageName()));

        regrist_button = (Button) this.activity.findViewById(activity.getResources().getIdentifier("register", "id", activity.getPackageName()));
        regrist_button.setOnClickListener(this);

        login = (Button) this.activity.findViewById(activity.getResources().getIdentifier("login", "id", activity.getPackageName()));
        login.setOnClickListener(this);

        quicklogin = (Button) this.activity.findViewById(activity.getResources().getIdentifier("quicklogin", "id", activity.getPackageName()));
        quicklogin.setOnClickListener(this);

        quickLoginLayout = (LinearLayout) this.activity.findViewById(activity.getResources().getIdentifier("quickloginlayout", "id", activity.getPackageName()));

        sanjiu_bt_agree = (Button) this.activity.findViewById(activity.getResources().getIdentifier("sanjiu_bt_agree", "id", activity.getPackageName()));
        // Flips the agreement flag and swaps the button background between the "ok" and "unok"
        // drawables, so the shown tick always matches the flag.
        sanjiu_bt_agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sanjiu_agree) {
                    sanjiu_agree = false;
                    sanjiu_bt_agree.setBackgroundResource(QuickLoginView.this.activity.getResources().getIdentifier("unok", "drawable", QuickLoginView.this.activity.getPackageName()));
                } else {
                    sanjiu_agree = true;
                    sanjiu_bt_agree.setBackgroundResource(QuickLoginView.this.activity.getResources().getIdentifier("ok", "drawable", QuickLoginView.this.activity.getPackageName()));
                }
            }
        });

        sanjiu_agree2 = (TextView) activity.findViewById(activity.getResources().getIdentifier("sanjiu_agree2", "id", activity.getPackageName()));
        // Opens the agreement screen in a new ContainerActivity chosen by FUNCTION_CODE. It also
        // uses request code 1, so its result passes through onResult like register and login do.
        sanjiu_agree2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
                intent.putExtras(bundle);

                intent.setClass(QuickLoginView.this.activity, ContainerActivity.class);
                QuickLoginView.this.activity.startActivityForResult(intent, 1);
                // Passing 0 for both animations makes the new screen appear in place, with no
                // transition.
                QuickLoginView.this.activity.overridePendingTransition(0, 0);
            }
        });
        
        version = (TextView) activity.findViewById(activity.getResources().getIdentifier("version", "id", activity.getPackageName()));
        version.setText(Constants.VERSION);
   }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The layout is shown again first because register and login hide it before starting their
        // child screen. Any returned result restores it.
        quickLoginLayout.setVisibility(View.VISIBLE);

        // With request code 1, result code 20 only closes this screen. Result code 10 carries
        // username and password extras, which are logged in as USERACCOUNT. Any other code just
        // leaves the layout visible.
        if (requestCode == 1 && resultCode == 20) {
            activity.finish();
        } else if (requestCode == 1 && resultCode == 10) {
            UserInfo user = new UserInfo();
            user.setUsername(data.getStringExtra("username"));
            user.setPassword(data.getStringExtra("password"));
            startLogin(user, Constants.USERACCOUNT);
        }
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        // Leaving with back tells the game that login failed with -1005. Returning true marks the
        // back press as handled.
        GGodSdkImp.instance().getLoginCallback().onFailed(-1005);
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
        // Clears the SDK's login-in-progress state when the screen is destroyed, so a later login
        // request can start.
        GGodSdkImp.instance().resetLoginProcessing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The agreement check comes before the id checks, so all three buttons only show the toast
        // while the agreement is unticked.
        if (sanjiu_agree == false) {
            Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
            return;
        } else if (id == activity.getResources().getIdentifier("register", "id", activity.getPackageName())) {
            // The quick-login layout stays hidden while the child screen is open; onResult shows
            // it again.
            quickLoginLayout.setVisibility(View.GONE);

            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_REGISTER);
            intent.putExtras(bundle);

            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
       } else if (id == activity.getResources().getIdentifier("quicklogin", "id", activity.getPackageName())) {
            quickLogin();
        } else if (id == activity.getResources().getIdentifier("login", "id", activity.getPackageName())) {

            // Same flow as register, but FUNCTION_CODE selects the login screen.
            quickLoginLayout.setVisibility(View.GONE);

            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGIN);
            intent.putExtras(bundle);

            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
        }
        
        
    }

    /**
     * Sends the user's credentials and guest and bind flags to LittleApiImp.login. The account
     * argument only decides how the credentials are saved once the login succeeds.
     */
    private void startLogin(final UserInfo user, final int account) {
        LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind, new InnerCallback() {
            private int count = 0;

            @Override
            public void onSuccess(String info) {
                // USERACCOUNT means credentials typed on the login or register screen (from
                // onResult) and are stored through put. DEFAULTACCOUNT means the quick-login path
                // and stores the bind flag along with them.
                if (account == Constants.USERACCOUNT) {
                    UserManager.instance().put(user.username, user.password);
                } else if (account == Constants.DEFAULTACCOUNT) {
                    UserManager.instance().saveUseInfo(user.username, user.password, user.isBind);
                }
                
                // The static login name is set before the callback runs, so code inside the
                // callback can already read it.
                GGodSdkImp.loginName = user.username;

                GGodSdkImp.instance().getLoginCallback().onSuccess(info);

                // The screen is closed only after the callback, so a successful login always ends
                // this activity.
                activity.finish();
            }

            @Override
            public void onFailed(String error) {
                // The counter lives in this one callback instance, and the retry passes "this"
                // back in, so all attempts share it: the first call plus four retries (count 0 to
                // 3) make five calls before the error is shown, the screen closes and the game is
                // told of the failed login with code -1005, as when the screen is left with back.
                if (count > 3) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    GGodSdkImp.instance().getLoginCallback().onFailed(-1005);
                } else {
                    count++;
                    LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind, this);
                }
            }
        });
    }

    /**
     * Reads the stored default account. If its username is non-empty it logs in directly;
     * otherwise it fast-registers a guest account and logs in with the returned credentials. Both
     * paths mark the user as a tourist and use DEFAULTACCOUNT.
     */
    private void quickLogin() {
        String defaultUser = UserManager.instance().getDefaultUser();
        String defaultPassword = UserManager.instance().getPassword();
        boolean bind = UserManager.instance().getBind();
        final UserInfo user = new UserInfo();

        user.setUsername(defaultUser);
        user.setPassword(defaultPassword);
        user.setBind(bind);
        user.setTourist(true);

        // An empty stored username counts as "no account yet".
        if (!defaultUser.equals("")) {
            startLogin(user, Constants.DEFAULTACCOUNT);
            
            // The unbound-account warning is shown right after the login call, without waiting for
            // its result.
            if (!bind) {            	
            	Toast.makeText(activity, "你当前账户为游客账号，请尽快绑定你的账号，以免账号丢失！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // no stored account yet: register a guest account first
            LittleApiImp.fastRegister(new InnerCallback() {
                private int count = 0;

                @Override
                public void onSuccess(String info) {
                    Log.d("kxd", "reg");
                    try {
                        // The reply is JSON. Its "user_id" and "password" become the login
                        // credentials, while the separate "id" field feeds the broadcast,
                        // sjRegister and the saved image.
                        JSONObject userinfo = new JSONObject(info);
                        String username = userinfo.getString("user_id");
                        String password = userinfo.getString("password");

                        // A "type" of "1" marks an unbound guest account; any other value sets
                        // bind to true. Only an unbound account with "is_register" equal to "1"
                        // triggers the register broadcast and sjRegister.
                        if (userinfo.getString("type").equals("1")) {
                            user.setBind(false);
                            if(userinfo.getString("is_register").equals("1")){
                            	Intent reg = new Intent();
                                reg.putExtra("username",username);
                                reg.putExtra("userid",userinfo.getString("id"));
                                reg.setAction("com.sjregister");
                                // setPackage limits the broadcast to receivers inside the host
                                // app's own package.
                                reg.setPackage(QuickLoginView.this.activity.getPackageName());
                                QuickLoginView.this.activity.sendBroadcast(reg); 
                    			
                    			SDKLoader.instance().getSDK().sjRegister(userinfo.getString("id"));
                            }
                            // The image is saved before the toast is built, and the second toast
                            // line is added only when the file was written.
                            boolean saved = saveAccountPic(userinfo.getString("id"));
                            Toast.makeText(activity, "该账号为游客账号,请尽快绑定,以免账号丢失!" + (saved ? "\n帐号信息截图已保存到相册中，请妥善保管！" : ""), Toast.LENGTH_LONG).show();
                        } else {
                            user.setBind(true);
                        }

                        user.setUsername(username);
                        user.setPassword(password);
                        user.setTourist(true);

                        // DEFAULTACCOUNT makes a successful login store the bind flag through
                        // saveUseInfo.
                        startLogin(user, Constants.DEFAULTACCOUNT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // Counts attempts the same way as login, five calls in all. After the last
                    // failure only the error toast is shown: the screen stays open and the login
                    // callback is not called.
                    if (count > 3) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    } else {
                        count++;
                        LittleApiImp.fastRegister(this);
                    }
                }
            });
        }
    }
    
	/**
	 * Draws a 400x400 white image that holds the guest ID, so the player can give the ID to
	 * support to recover the account. Returns whether the image was written.
	 */
	private boolean saveAccountPic(String userid) {
		// Fixed 400 by 400 canvas. The text positions below are chosen to fit inside it.
		int width = 400;
		int height = 400;
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(50);
		canvas.drawColor(Color.WHITE);
		// Three lines of text are drawn with baselines at y 150, 250 and 350 and sizes 50, 35 and
		// 20, so they run down the square from largest to smallest.
		canvas.drawText("游客帐号ID", 100, 150, paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(35);
		canvas.drawText(userid, 150, 250, paint);

		// The closing hint line is drawn in red at the smallest size, starting further left at x
		// 30.
		paint.setColor(Color.RED);
		paint.setStrokeWidth(10);
		paint.setTextSize(20);
		canvas.drawText("向客服提供图中帐号ID,可以找回账号!", 30, 350, paint);

		// The timestamp has second resolution, so saves made in different seconds get distinct
		// file names and don't overwrite each other.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The file goes to the root of external storage, named with a fixed prefix, the timestamp
		// and a .png suffix.
		String imgFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sjhy_游客_" + str + ".png";
		OutputStream os;
		try {
			os = new FileOutputStream(imgFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
