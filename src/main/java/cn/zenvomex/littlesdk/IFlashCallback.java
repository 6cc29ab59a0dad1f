package cn.zenvomex.littlesdk;

/**
 * The game's callback for login, pay and logout.
 */
public interface IFlashCallback {

	/**
	 * After login, info is the access token, which the SDK also keeps for pay.
	 */
	void onSuccess(String info);

	void onFailed(int code);
}
