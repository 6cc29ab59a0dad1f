package cn.zenvomex.littlesdk.imp.middle.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saved accounts, kept in the app's SharedPreferences: the named accounts under "pwd." and
 * "time." keys, and the one guest account under "default_" keys.
 */
public class UserManager {
	private static UserManager instance = new UserManager();
	private SharedPreferences preferences;

	public static UserManager instance() {
		return instance;
	}

	public void init(Context context) {
		// Accounts live in the "GGodUsers" file, apart from the preferences GGodSdkImp keeps.
		preferences = context.getSharedPreferences("GGodUsers", Context.MODE_PRIVATE);
	}

	/**
	 * Saves a named account and the time of its login.
	 */
	public void put(String username, String password) {
		// Saving a name that already exists overwrites its password and moves its time to now.
		preferences.edit().putString("pwd." + username, password)
				.putLong("time." + username, System.currentTimeMillis()).commit();
	}

	public void remove(String username) {
		preferences.edit().remove("pwd." + username).remove("time." + username).commit();
	}

	/**
	 * The named accounts, or null when there are none.
	 */
	public List<UserInfo> getAll() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Only "pwd." keys make an account. A name with only a stored time is not listed.
			if (entry.getKey().startsWith("pwd.")) {
				UserInfo user = new UserInfo();
				// Strips the 4-character "pwd." prefix: "pwd.alice" gives "alice".
				user.setUsername(entry.getKey().substring(4));
				user.setPassword((String) entry.getValue());
				// A missing time gives 0, so such an account sorts last.
				user.setLogintime(preferences.getLong("time." + user.username, 0));
				list.add(user);
			}
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * Saves the guest account with its bind flag and the time of its login.
	 */
	public void saveUseInfo(String username, String password, boolean bind) {
		preferences.edit().putString("default_user", username).putString("default_password", password)
				.putBoolean("default_bind", bind).putLong("default_time", System.currentTimeMillis()).commit();
	}

	public String getDefaultUser() {
		// An empty string, never null, when no guest is saved. Login relies on that when it checks
		// the length.
		return preferences.getString("default_user", "");
	}

	public String getPassword() {
		return preferences.getString("default_password", "");
	}

	public boolean getBind() {
		return preferences.getBoolean("default_bind", false);
	}

	public long getLoginTime() {
		return preferences.getLong("default_time", 0);
	}

	public void deleteAccount() {
		preferences.edit().remove("default_user").remove("default_password").remove("default_bind")
				.remove("default_time").commit();
	}
}
