/*
 * Holds the SDK's one shared state. init reads the app id, keys and channel from manifest
 * meta-data and settles a device id. login and pay each build a Bundle keyed by FUNCTION_CODE and
 * open ContainerActivity, and the screens report back through getLoginCallback and getPayCallback.
 * A successful login keeps the token that later pay bundles carry and shows a float menu over the
 * game's activity; a successful logout clears both. init must run before login, because
 * UserManager needs its preferences first, and before getError.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The work behind the game's calls: configuration, login, pay and logout.
 */
public class GGodSdkImp {
	/**
	 * Read by logout as the account to sign out, and cleared when logout succeeds.
	 */
	public static String loginName;

	private static GGodSdkImp instance = new GGodSdkImp();

	private String appId;
	private String appKey;
	private String appPrivateKey;
	private String appChannel;
	private String imei;
	private SharedPreferences preferences;
	private Activity gameActivity;
	private IFlashCallback gameLoginCallback;
	private IFlashCallback payCallback;
	/**
	 * Set by login and cleared only by resetLoginProcessing; while it is true, login returns at
	 * once.
	 */
	private boolean loginProcessing;
	/**
	 * Token from the last successful login. It is null before any login and after logout, and pay
	 * passes it on as it is.
	 */
	private String accessToken;
	private FloatDialog floatDialog;

	/**
	 * What the screens call when a login ends: the token is kept, the float menu is shown over the
	 * game and the game is told.
	 */
	private IFlashCallback loginCallback = new IFlashCallback() {
		@Override
		public void onSuccess(String info) {
			accessToken = info;
			// The old menu is dismissed first, so a repeated login leaves only one menu on screen.
			if (floatDialog != null) {
				floatDialog.dismiss();
			}
			floatDialog = new FloatDialog(gameActivity);
			floatDialog.setAccessToken(info);
			floatDialog.show();
			// Goes to the callback from the most recent login call.
			gameLoginCallback.onSuccess(info);
		}

		@Override
		public void onFailed(int code) {
			gameLoginCallback.onFailed(code);
		}
	};

	public static GGodSdkImp instance() {
		return instance;
	}

	public void init(Activity activity) {
		Context context = activity.getApplicationContext();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// String.valueOf turns a missing key into the text "null" rather than null, and turns
			// a numeric meta-data value into its digits.
			appId = String.valueOf(appInfo.metaData.get(Constants.GGOD_APPID));
			appKey = String.valueOf(appInfo.metaData.get(Constants.GGOD_APPKEY));
			appPrivateKey = String.valueOf(appInfo.metaData.get(Constants.GGOD_PRIVATEKEY));
			appChannel = String.valueOf(appInfo.metaData.get(Constants.GGOD_CHANNEL));
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, the four values keep whatever they held before, which is null
			// on the first init.
			e.printStackTrace();
		}
		preferences = context.getSharedPreferences(Constants.LOG_TAG, Context.MODE_PRIVATE);
		// Device id order: the saved one, then ANDROID_ID, then a random UUID with its dashes
		// removed (32 hex characters). commit writes it at once, so every later init reuses the
		// same id.
		imei = preferences.getString(Constants.GGOD_IMEI, null);
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (imei == null) {
				imei = UUID.randomUUID().toString().replace("-", "");
			}
			preferences.edit().putString(Constants.GGOD_IMEI, imei).commit();
		}
		// Must happen before login reads the saved accounts.
		UserManager.instance().init(context);
		// ImageLoader is shared across the process, so only the first init configures it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	/**
	 * Opens the quick login screen when no account is saved, else the saved accounts, newest
	 * login first.
	 */
	public void login(Activity activity, IFlashCallback callback) {
		if (loginProcessing) {
			Log.d(Constants.LOG_TAG, "login already in progress");
			return;
		}
		loginProcessing = true;
		gameActivity = activity;
		gameLoginCallback = callback;

		ArrayList<UserInfo> accounts = new ArrayList<UserInfo>();
		// getAll gives null rather than an empty list when there are no named accounts, hence the
		// check.
		List<UserInfo> named = UserManager.instance().getAll();
		if (named != null) {
			accounts.addAll(named);
		}
		String guest = UserManager.instance().getDefaultUser();
		// The guest account is added only when a default user is saved; its fields come from the
		// default_ keys.
		if (guest.length() > 0) {
			UserInfo user = new UserInfo();
			user.setUsername(guest);
			user.setPassword(UserManager.instance().getPassword());
			user.setTourist(true);
			user.setBind(UserManager.instance().getBind());
			user.setLogintime(UserManager.instance().getLoginTime());
			accounts.add(user);
		}
		// Newest login first by UserInfo.compareTo, e.g. login times 100 and 200 put the account
		// at 200 first.
		Collections.sort(accounts);

		Bundle bundle = new Bundle();
		if (accounts.isEmpty()) {
			bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_QUICK_LOGIN);
		} else {
			bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_TOURIST);
			// Passed as an ArrayList because the Bundle needs a Serializable list.
			bundle.putSerializable("account", accounts);
		}
		startContainer(activity, bundle);
	}

	public void pay(Activity activity, String productName, String productId, int account, String appName,
			String userId, String appOrderId, int gateway, String extendInfo, String roleId, String roleLevel,
			IFlashCallback callback) {
		// Only one pay callback is kept; a new pay call replaces the previous one.
		payCallback = callback;
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_WYPAY);
		bundle.putString(Constants.PRODUCT_NAME, productName);
		bundle.putString(Constants.PRODUCT_ID, productId);
		bundle.putInt(Constants.ACCOUNT, account);
		bundle.putString(Constants.APP_NAME, appName);
		bundle.putString(Constants.USER_ID, userId);
		bundle.putString(Constants.ACCESS_TOKEN, accessToken);
		bundle.putString(Constants.APP_ORDER_ID, appOrderId);
		bundle.putInt(Constants.GATEWAY, gateway);
		// A null extend info is sent as ""; the other strings go in as given, null included.
		bundle.putString("EXTEND_INFO", extendInfo == null ? "" : extendInfo);
		bundle.putString("ROLE_ID", roleId);
		bundle.putString("ROLE_LEVEL", roleLevel);
		startContainer(activity, bundle);
	}

	public void logout(final IFlashCallback callback) {
		LittleApiImp.logout(loginName, new IFlashCallback() {
			@Override
			public void onSuccess(String info) {
				// State is cleared only on success; after a failed logout the token and menu stay.
				if (floatDialog != null) {
					floatDialog.dismiss();
					floatDialog = null;
				}
				accessToken = null;
				loginName = null;
				callback.onSuccess(info);
			}

			@Override
			public void onFailed(int code) {
				callback.onFailed(code);
			}
		});
	}

	private void startContainer(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppPrivateKey() {
		return appPrivateKey;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public String getImei() {
		return imei;
	}

	public IFlashCallback getLoginCallback() {
		return loginCallback;
	}

	public IFlashCallback getPayCallback() {
		return payCallback;
	}

	public void resetLoginProcessing() {
		loginProcessing = false;
	}

	/**
	 * The text stored under the error code in the LittleSDK preferences, else the code itself.
	 */
	public String getError(String code) {
		// Uses the preferences opened in init. A code with no stored text comes back as itself,
		// e.g. "1003" returns "1003".
		return preferences.getString(code, code);
	}
}
