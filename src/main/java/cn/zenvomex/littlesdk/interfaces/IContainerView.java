package cn.zenvomex.littlesdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * One screen shown inside ContainerActivity, which hands its activity events on to it.
 */
public interface IContainerView {

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onResult(int requestCode, int resultCode, Intent data);

	/**
	 * Returns true when the screen has handled the back key itself.
	 */
	boolean onBackPressed();

	void onResume();

	/**
	 * Called when the hosting activity is destroyed; implementations must keep the spelling
	 * onDestory.
	 */
	void onDestory();
}
