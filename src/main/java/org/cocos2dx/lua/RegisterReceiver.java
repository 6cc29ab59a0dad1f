/*
 * Broadcast receiver that reads the username and userid string extras from the incoming intent and
 * logs each under the kxd tag; it does nothing else with them.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RegisterReceiver extends BroadcastReceiver{
	
	@Override  
	public void onReceive(Context context, Intent intent) {  
	   String username = intent.getExtras().getString("username");
	    Log.d("kxd", "RegisterReceiver username = " + username);
	    
	    String userid = intent.getExtras().getString("userid");
	    Log.d("kxd", "RegisterReceiver userid = " + userid);
	    
	}  
}
