package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.SDKLoader;

/**
 * Stand-in for the game's launcher activity, whose cocos2d-x Lua engine is not in this project:
 * it does the game's part only, init the SDK, ask it to log in and log what the callback hears.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LittleSDK sdk = SDKLoader.instance().getSDK();
		// init(this) is called before login, in the same order as the tests.
		sdk.init(this);
		sdk.login(this, new IFlashCallback() {
			@Override
			public void onSuccess(String info) {
				// Only logs, under the tag "kxd".
				Log.d("kxd", "login success: " + info);
			}

			@Override
			public void onFailed(int code) {
				Log.d("kxd", "login failed: " + code);
			}
		});
	}
}
