/*
 * Carries a saved account's name, password, guest flag, bind flag and login time. Being
 * Serializable lets a list of these travel inside a Bundle.
 */
package cn.zenvomex.littlesdk.imp.middle.data;

import java.io.Serializable;

/**
 * One saved account. Sorting puts the newest login first.
 */
public class UserInfo implements Serializable, Comparable<UserInfo> {
	private static final long serialVersionUID = 1L;

	public String username;
	public String password;
	public boolean isTourist;
	public boolean isBind;
	public long logintime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	@Override
	public int compareTo(UserInfo another) {
		// Descending by login time: times 200 and 100 give -1 for the 200 account, so it sorts
		// first. Comparing rather than subtracting avoids overflowing the int result with long
		// times.
		return logintime < another.logintime ? 1 : (logintime == another.logintime ? 0 : -1);
	}
}
