package cn.zenvomex.littlesdk;

/**
 * Gives the game and the screens the LittleSDK in use.
 */
public class SDKLoader {
	/**
	 * One LittleSDK for the whole process. Every caller of getSDK gets the same object.
	 */
	private static SDKLoader instance = new SDKLoader();
	private LittleSDK sdk = new LittleSDK();

	public static SDKLoader instance() {
		return instance;
	}

	public LittleSDK getSDK() {
		return sdk;
	}
}
