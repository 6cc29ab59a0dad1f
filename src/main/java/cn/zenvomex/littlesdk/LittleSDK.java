package cn.zenvomex.littlesdk;

import android.app.Activity;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;

import com.reyun.sdk.TrackingIO;

/**
 * The game's entry to the SDK: init, login, pay and logout.
 */
public class LittleSDK {

	/**
	 * Has to run before login or getImei. It reads the app meta-data, the device id and the saved
	 * accounts.
	 */
	public void init(Activity activity) {
		GGodSdkImp.instance().init(activity);
	}

	public void login(Activity activity, IFlashCallback callback) {
		GGodSdkImp.instance().login(activity, callback);
	}

	public void pay(Activity activity, String productName, String productId, int account, String appName,
			String userId, String appOrderId, int gateway, String extendInfo, String roleId, String roleLevel,
			IFlashCallback callback) {
		GGodSdkImp.instance().pay(activity, productName, productId, account, appName, userId, appOrderId,
				gateway, extendInfo, roleId, roleLevel, callback);
	}

	public void logout(IFlashCallback callback) {
		GGodSdkImp.instance().logout(callback);
	}

	/**
	 * Static, unlike the other methods. It returns null until init has run.
	 */
	public static String getImei() {
		return GGodSdkImp.instance().getImei();
	}

	/**
	 * Hands the id of a newly registered account to the tracking SDK.
	 */
	public void sjRegister(String accountId) {
		TrackingIO.setRegisterWithAccountID(accountId);
	}
}
