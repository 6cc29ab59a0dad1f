/*
 * Builds and sends the client's HTTP requests to the platform, ad and payment back ends, one
 * static method per server action. Each method fills a fresh JSONObject with the caller's values
 * under fixed key names, joins one of three base-address constants with a path, and passes both
 * with the caller's Callback to RPC.post, returning the RPCTask it yields. No state is kept
 * between calls. A few methods instead read the app key, private key or IMEI from the GGodSdkImp
 * or LittleSDK singletons at call time, and some of those sign the body themselves. Any exception
 * while building or posting is printed and logged, and the method then returns null, so a null
 * result means RPC.post did not hand back a task.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.util.Log;

import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;
import cn.zenvomex.littlesdk.web.RPC.Callback;

import org.json.JSONObject;

public class WebAPI
{
	/**
	 * Tag used by the Log.d call in each catch (Exception) block; the few debug log lines inside
	 * the try blocks use their own tags instead.
	 */
	private static final String LOG_TAG = "WebAPI";

	// Server endpoints.
	private static final String API_BASE_HTTP = "https://www.platform.example/";
	/**
	 * Base address used only by adupload, which appends the caller's path directly after the
	 * trailing slash.
	 */
	private static final String AD_API_BASE_HTTP = "https://api.adplatform.example:8080/";
	/**
	 * Base address for newAdUpload and newAdCheckUpdate, each of which appends its own fixed path
	 * rather than a named constant.
	 */
	private static final String NEW_AD_API_BASE_HTTP = "https://newapi.adplatform.example:8080/";

	// API methods.
	private static final String API_USER_REGISTER = "oauth2/register";
	/**
	 * The path constants are joined straight onto a base address that already ends in a slash, so
	 * none of them starts with one; adding a leading slash would double it in the final URL.
	 */
	private static final String API_USER_BIND_USERNAME = "oauth2/bind_username";
	private static final String API_USER_LOGIN = "oauth2/login";
	private static final String API_USER_LOGOUT = "oauth2/logout";
	private static final String API_USER_STATS = "user/me";
	private static final String API_GAME_LIST = "game/list";
	private static final String API_GAME_NEWS_LIST = "game/news_list";
	private static final String API_GAME_SUPPORT_CONTACT = "game/support";
	private static final String API_GAME_GIFT_LIST = "game/gift_list";
	private static final String API_DATA_INSTALL = "data/install";
	private static final String API_DATA_UNINSTALL = "data/uninstall";
	private static final String API_DATA_ACTIVE = "data/active";
	private static final String API_PAY_CONFIG = "pay/config"; // 支付配置
	private static final String API_USER_GETMONEY = "user/get_money"; // 领取点卡
	private static final String API_USER_GETSJDJQ = "user/get_djq"; // 领取点卡券
	private static final String API_USER_CP_PHONE = "user/cp_phone"; // 通过手机号修改密码
	private static final String API_USER_CCP_PHONE = "user/ccp_phone"; // 通过手机号确认修改密码
	private static final String API_USER_CP_EMAIL = "user/cp_email"; // 通过邮箱修改密码
	private static final String API_USER_CCP_EMAIL = "user/ccp_email"; // 通过邮箱确认修改密码
	private static final String API_USER_CP_ACCOUNT = "user/cp_Account"; // 通过手机获取账号

	/**
	 * Registration paths: the first is used by the two-argument fastRegisterPhone, the second by
	 * fastRegister and the third by the eight-argument fastRegisterPhone.
	 */
	private static final String API_USER_REGISTER_PHONE = "oauth2/fast_register_phone";
	private static final String API_USER_FAST_REGISTER_V04 = "oauth2/fast_register_v04";
	private static final String API_USER_FAST_REGISTER_PHONE = "oauth2/fast_phone_register";
	private static final String API_CHANGE_PASSWORD = "user/change_password"; // 通过旧密码修改密码
	private static final String API_PAY_CREATE_ORDER = "pay/create_order"; // 产生订单

	private static final String API_YEEPAY_PAY = "pay/yibao";

	private static final String API_PAY_CREATE_ORDER_NEW = "pay/create_order_new"; // 产生订单新接口
	private static final String API_PAY_LAKA = "pay/laka"; // 支付卡支付
	private static final String API_PAY_MO9 = "pay/mo9"; // 摩9金融支付
	private static final String API_PAY_UNIONPAY = "pay/unionpay2"; // 银联支付
	private static final String API_USER_IDENTITY_CHECK = "user/identity_check";
	private static final String API_USER_IDENTITY = "user/identity";
	private static final String API_USER_CHECK_EMAIL = "user/check_email";
	private static final String API_USER_BIND_EMAIL = "user/bind_email";
	private static final String API_USER_CHECK_PHONE = "user/check_phone";
	private static final String API_USER_BIND_PHONE = "user/bind_phone";
	private static final String API_USER_ACTIVITE_PHONE = "user/active_phone";
	private static final String API_PAY_SMS_UM_INFO = "pay/sms_um_info"; // 获取友盟短代金额相关参数
	private static final String API_PAY_SMS_UM_CHECK = "pay/sms_um_check"; // 支付请求次数统计
	private static final String API_PAY_SJ = "pay/sj_pay";
	private static final String API_PAY_SJDJQ = "pay/sjdjq_pay";
	private static final String API_PAY_CHECK_LAKA = "pay/laka_check";
	private static final String API_USER_LIST_GAME = "game/get_list";
	private static final String API_USER_DETAIL_GAME = "game/detail";
	private static final String API_USER_MESSAGE_GET = "notify/get";
	private static final String API_USER_GET_GIFT_LIST = "gift/list";
	private static final String API_USER_GET_GIFT_USER = "gift/user_list";
	private static final String API_USER_GET_GIFT_EXCHANGE = "gift/exchange";
	private static final String API_USER_GET_GIFT = "game/get_gift";	
	//微付通支付
	private static final String API_USER_GET_WEIFUTONGPAY_TOKENID = "wft/gettokenid";
	// 微信
	private static final String API_USER_GET_WX_PAY = "pay/wx";

	/**
	 * 用户注册
	 * @param account
	 * @param passwordHashed
	 * @param imei
	 * @param channel
	 * @param clientId
	 * @param version
	 * @param sign
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask register(String account, String passwordHashed, String imei, String channel, String clientId, String version, String sign, Callback callback) {
		// Starts as null and stays null if anything in the try block throws; that null is what the
		// method returns in the failure case, the same pattern every method below follows.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// A null argument leaves its key out of the body, because JSONObject.put with a null
			// value removes the mapping rather than storing JSON null.
			params.put("username", account);
			params.put("password", passwordHashed);
			params.put("imei", imei);
			params.put("channel", channel);
			params.put("client_id", clientId);
			params.put("version", version);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_REGISTER;
			// The password value is put into the body exactly as received; this method does no
			// hashing of its own, so the caller supplies the already-hashed form. The sign is also
			// made by the caller.
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the exception message is logged here; the full stack trace was already printed
			// by the line above.
			Log.d(LOG_TAG, e.getMessage());
		}
		// Either the task from RPC.post or null when the try block threw before post returned.
		return rpcTask;
	}

	/**
	 * 给用户的APP账号，绑定新注册的账号
	 * @param account
	 * @param bindName
	 * @param bindPassword
	 * @param clientId
	 * @param sign
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask bindAccount(String account, String bindName, String bindPassword, String clientId,String sign, Callback callback) {
		// Same request shape as register: the caller supplies clientId and sign, so the signing
		// scheme is decided outside this method.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", account);
			// The new credentials travel under the bind_ keys, while username names the existing
			// account they are attached to.
			params.put("bind_username", bindName);
			params.put("bind_password", bindPassword);
			params.put("client_id", clientId);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_BIND_USERNAME;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 修改密码
	 * @param accessToken
	 * @param oldPasswordHashed
	 * @param passwordHashed
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask changePassword(String accessToken, String oldPasswordHashed, String passwordHashed,
			Callback callback) {
		// The user is identified by access_token here, not by username as in register and login.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("old_password", oldPasswordHashed);
			params.put("new_password", passwordHashed);
			// Both passwords are sent as received; neither is hashed or compared in this method.
			final String url = API_BASE_HTTP + API_CHANGE_PASSWORD;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Unlike the overload below, takes the IMEI from the GGodSdkImp singleton at call time instead
	 * of an argument, and sends only imei and phone, with no sign or client details.
	 */
	public static RPC.RPCTask fastRegisterPhone(String phoneNumber, Callback callback) {

		RPC.RPCTask  	rpcTask = null;
		try {
			// If GGodSdkImp.instance() or getImei() throws, control jumps to the catch below and
			// null is returned without posting anything.
			String strImei = GGodSdkImp.instance().getImei();
			JSONObject params = new JSONObject();
			params.put("imei", strImei);
			params.put("phone", phoneNumber);
			final String url = API_BASE_HTTP + API_USER_REGISTER_PHONE;
			Log.e("ggggggg", "" + params);
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Registers with device and client details only, with no username or password; the body holds
	 * exactly the five given fields, sign included.
	 */
	public static RPC.RPCTask fastRegister(String imei, String channel, String clientId, String version, String sign,
			Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("imei", imei);
			params.put("channel", channel);
			params.put("client_id", clientId);
			params.put("version", version);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_FAST_REGISTER_V04;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Phone registration that carries a token plus the full client details and a caller-made sign,
	 * posted to a different path than the two-argument overload.
	 */
	public static RPC.RPCTask fastRegisterPhone(String phone, String token, String imei, String channel,
			String clientId, String version, String sign, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("imei", imei);
			params.put("channel", channel);
			params.put("client_id", clientId);
			params.put("version", version);
			params.put("sign", sign);
			params.put("token", token);
			params.put("phone", phone);
			final String url = API_BASE_HTTP + API_USER_FAST_REGISTER_PHONE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 登录
	 * @param account
	 * @param passwordHashed
	 * @param imei
	 * @param channel
	 * @param client_id
	 * @param version
	 * @param sign
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask login(String account, String passwordHashed, String imei, String channel, String client_id,
			String version, String sign, Callback callback) {
		// Sends the same seven keys as register; only the path differs, and the different put
		// order does not change which members the body holds.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("channel", channel);
			params.put("password", passwordHashed);
			params.put("username", account);
			params.put("imei", imei);
			params.put("client_id", client_id);
			params.put("version", version);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_LOGIN;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 退出登录
	 * @param account
	 * @param clientId
	 * @param version
	 * @param sign
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask logout(String account, String clientId, String version, String sign, Callback callback) {

		// Identifies the user by username with client details and sign; no access token is sent.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", account);
			params.put("client_id", clientId);
			params.put("version", version);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_LOGOUT;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 检查更新
	 * @param url
	 * @param params
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask checkUpdate(String url, JSONObject params, Callback callback) {
		// The url argument is a path relative to API_BASE_HTTP, not a full address; for example a
		// path of check/v becomes API_BASE_HTTP followed directly by check/v. The caller's params
		// object is posted as is.
		RPC.RPCTask  	rpcTask = null;
		try {
			final String uri = API_BASE_HTTP + url;
			rpcTask = RPC.post(uri, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 上传动作状态参数
	 * @param url
	 * @param params
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask upload(String url, JSONObject params, Callback callback) {
		// Same as checkUpdate: the caller's params go out unchanged to API_BASE_HTTP plus the
		// given path.
		RPC.RPCTask  	rpcTask = null;
		try {
			final String uri = API_BASE_HTTP + url;
			rpcTask = RPC.post(uri, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 上传动作状态参数
	 * @param url
	 * @param params
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask adupload(String url, JSONObject params, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			// params.toString() throws NullPointerException when params is null; that lands in the
			// catch, so nothing is posted and null is returned.
			Log.e("kxd", "adupload ;params = " + params.toString());
			// Joins the caller's path to AD_API_BASE_HTTP instead of the main base address used
			// everywhere else.
			final String uri = AD_API_BASE_HTTP + url;
			rpcTask = RPC.post(uri, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 上传动作状态参数
	 * @param url
	 * @param params
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask newAdUpload(String url, JSONObject params, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			// The target is NEW_AD_API_BASE_HTTP plus game/index/index/, which ends with a
			// trailing slash, unlike the other paths in this class.
			final String uri = NEW_AD_API_BASE_HTTP + "game/index/index/";

			rpcTask = RPC.post(uri, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Posts the caller's params to the game/Package/check path on NEW_AD_API_BASE_HTTP; the
	 * mixed-case path is sent exactly as written.
	 */
	public static RPC.RPCTask newAdCheckUpdate(String url, JSONObject params, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			final String uri = NEW_AD_API_BASE_HTTP + "game/Package/check";
			rpcTask = RPC.post(uri, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Reports an install for an app id, IMEI and channel; the imeil argument fills the imei key.
	 */
	public static RPC.RPCTask install(String appId, String imeil, String channel, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", appId);
			params.put("imei", imeil);
			params.put("channel", channel);
			final String url = API_BASE_HTTP + API_DATA_INSTALL;
			Log.d("kxd", "install");
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * Mirror of install: the same three keys are posted to the uninstall path instead.
	 */
	public static RPC.RPCTask uninstall(String appId, String imei, String channel, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", appId);
			params.put("imei", imei);
			params.put("channel", channel);
			final String url = API_BASE_HTTP + API_DATA_UNINSTALL;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 激活数据上报
	 * @param username
	 * @param gateway
	 * @param appId
	 * @param imei
	 * @param channel
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask active(String username, String gateway, String appId, String imei, String channel,
			Callback callback) {
		// Adds username and gateway to the three install fields for the activation report.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", username);
			params.put("gateway", gateway);
			params.put("app_id", appId);
			params.put("imei", imei);
			params.put("channel", channel);
			final String url = API_BASE_HTTP + API_DATA_ACTIVE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 获取用户状态
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask me(String accessToken, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			// Always asks for the id field only; callers cannot request other fields through this
			// method.
			params.put("fields", "id");
			final String url = API_BASE_HTTP + API_USER_STATS;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 创建订单。
	 *
	 * @param accessToken 认证token
	 * @param userId 用户id
	 * @param productName 产品名
	 * @param productId 产品id
	 * @param account 金额
	 * @param appOrderId  app内订单号
	 * @param appName  app名
	 * @param clientId 客户端id
	 * @param gateway  付款方式
	 * @param channel 渠道
	 * @param sign 签名
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask createOrder(String accessToken, String userId, String productName, String productId, int account,
			String appOrderId, String appName, String clientId, int gateway, String channel, String sign, Callback callback) {
		// Fields and sign come entirely from the caller; no signing or validation is done here, so
		// the sign must already cover what is sent.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("user_id", userId);
			params.put("product_name", productName);
			params.put("product_id", productId);
			// account holds the int amount, not an account name; put(String, int) stores it as a
			// JSON number rather than a string.
			params.put("account", account);
			params.put("app_order_id", appOrderId);
			params.put("app_name", appName);
			params.put("client_id", clientId);
			// gateway is also an int and goes out as a JSON number.
			params.put("gateway", gateway);
			params.put("channel", channel);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_PAY_CREATE_ORDER;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 创建订单新接口
	 *
	 * @param accessToken 认证token
	 * @param userId 用户id
	 * @param productName 产品名
	 * @param productId 产品id
	 * @param account 金额
	 * @param appOrderId  app内订单号
	 * @param appName  app名
	 * @param clientId 客户端id
	 * @param gateway  付款方式
	 * @param channel 渠道
	 * @param orderType  订单类型
	 * @param extra 透传字段
	 * @param extend 请求类型
	 * @param sign 签名
	 * @param gameName 游戏名
	 * @param callback
	 * @return
	 */
	// pay/create_order_new
	public static RPC.RPCTask createOrderNew(String accessToken, String userId, String productName, String productId,
			int account, String appOrderId, String appName, String clientId, int gateway, String channel, String orderType,
			String extra, String extend, String sign, String gameName,Callback callback) {
		// Carries every createOrder key plus order_type, extra, extend and gamename, and posts
		// them to the newer order path.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("user_id", userId);
			params.put("product_name", productName);
			params.put("product_id", productId);
			params.put("account", account);
			params.put("app_order_id", appOrderId);
			params.put("app_name", appName);
			params.put("client_id", clientId);
			params.put("gateway", gateway);
			params.put("channel", channel);
			params.put("order_type", orderType);
			params.put("extra", extra);
			params.put("extend", extend);
			params.put("sign", sign);
			// The key is gamename with no underscore, unlike the other multi-word keys such as
			// app_name and product_name.
			params.put("gamename", gameName);
			final String url = API_BASE_HTTP + API_PAY_CREATE_ORDER_NEW;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 检查是否实名认证
	 *
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask checkIdentity(String accessToken, Callback callback) {
		// Only the access token is sent; identifyCheck below builds the same body for the same
		// path.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			final String url = API_BASE_HTTP + API_USER_IDENTITY_CHECK;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 实名认证
	 *
	 * @param accessToken
	 * @param name
	 * @param identityNumber
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask bindIdentity(String accessToken, String name, String identityNumber, Callback callback) {
		// The identity number goes under the identity key; identify below sends the same three
		// keys to the same path.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("name", name);
			params.put("identity", identityNumber);
			final String url = API_BASE_HTTP + API_USER_IDENTITY;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 检查是否绑定邮箱
	 *
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask checkEmail(String accessToken, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			// The check needs nothing but the token; the answer arrives only through the callback.
			final String url = API_BASE_HTTP + API_USER_CHECK_EMAIL;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 绑定邮箱
	 *
	 * @param accessToken
	 * @param email
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask bindEmail(String accessToken, String email, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("email", email);
			// The email string is sent as received; no format check is made before posting.
			final String url = API_BASE_HTTP + API_USER_BIND_EMAIL;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 检查是否绑定手机号
	 *
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask checkPhone(String accessToken, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			// Token-only body, like checkEmail, posted to the phone check path.
			final String url = API_BASE_HTTP + API_USER_CHECK_PHONE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 绑定手机号
	 *
	 * @param accessToken
	 * @param phone
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask bindPhone(String accessToken, String phone, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("phone", phone);
			// The phone number is sent as received; activePhone later sends a verify value under
			// the same access_token key.
			final String url = API_BASE_HTTP + API_USER_BIND_PHONE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/***
	 * 验证码验证手机号
	 *
	 * @param accessToken
	 * @param verify
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask activePhone(String accessToken, String verify, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			// verify carries the code entered by the user, sent unchanged as a string.
			params.put("verify", verify);
			final String url = API_BASE_HTTP + API_USER_ACTIVITE_PHONE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 检验是否实名认证
	 *
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask identifyCheck(String accessToken, Callback callback) {
		// Builds the same single-key body as checkIdentity and posts it to the same
		// API_USER_IDENTITY_CHECK path.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			final String url = API_BASE_HTTP + API_USER_IDENTITY_CHECK;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 实名认证
	 *
	 * @param accessToken
	 * @param name
	 * @param identify
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask identify(String accessToken, String name, String identify, Callback callback) {
		// Same request as bindIdentity: name plus the identify argument under the identity key.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("name", name);
			params.put("identity", identify);
			final String url = API_BASE_HTTP + API_USER_IDENTITY;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
		return rpcTask;
	}

	/**
	 * 友盟短代，获取用户手机计费商请求状态
	 *
	 * @param accessToken
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask smsUmInfo(String accessToken, Callback callback) {
		RPC.RPCTask  rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			final String url = API_BASE_HTTP + API_PAY_SMS_UM_INFO;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 易宝支付
	 *
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask sendYeePayCheck(String appname, int amount, String accessToken, String orderId, String userid,
			Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			// transtime is the millisecond clock read when the body is built, stored as a JSON
			// long, not the moment RPC.post actually sends it.
			params.put("transtime", System.currentTimeMillis());
			params.put("identity_id", userid);
			params.put("identity_type", 2);
			params.put("product_name", appname);
			params.put("terminaltype", 0);
			// The url is fixed before the remaining puts; the order makes no difference because
			// nothing is sent until RPC.post runs below.
			final String url = API_BASE_HTTP + API_YEEPAY_PAY;

			// The IMEI is read from LittleSDK at call time rather than passed in, so it reflects
			// whatever LittleSDK holds then.
			params.put("terminalid", LittleSDK.getImei());// 受卡方标志号
			// amount is an int and goes out as a JSON number.
			params.put("amount", amount);
			params.put("fcallbackurl", "http://www.vendor.example");
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * Sends only the order id to API_USER_GET_WX_PAY, with no token or sign.
	 */
	public static RPC.RPCTask getPrepayId(String orderid, Callback callback){
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("order_id", orderid);
			final String url = API_BASE_HTTP + API_USER_GET_WX_PAY;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}
	/**
	 * 友盟短代支付后，上报状态
	 *
	 * @param accessToken
	 * @param orderId
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask smsUmCheck(String accessToken, String orderId, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			final String url = API_BASE_HTTP + API_PAY_SMS_UM_CHECK;
			// The server's reply reaches the caller only through the callback; this method returns
			// as soon as the task exists.
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 商九支付接口
	 *
	 * @param accessToken
	 * @param orderId
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask sjbPay(String accessToken, String orderId, Callback callback) {
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			final String url = API_BASE_HTTP + API_PAY_SJ;
			// Two-key body of token and order id posted to API_PAY_SJ.
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/*
	 * 商九点卡券
	 */
	public static RPC.RPCTask sjdjqPay(String accessToken, String orderId, Callback callback) {
		// Same two-key body as sjbPay, posted to API_PAY_SJDJQ instead.
		RPC.RPCTask  	rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			final String url = API_BASE_HTTP + API_PAY_SJDJQ;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 通过手机号修改密码
	 *
	 * @param username
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask changePasswordByPhone(String username, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", username);
			final String url = API_BASE_HTTP + API_USER_CP_PHONE;
			// Sends only username; confirmChangePasswordByPhone is the call that carries the new
			// password and the verify value.
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * Email counterpart of changePasswordByPhone with the same one-key body;
	 * confirmChangePasswordByEmail is the call that sends the new password.
	 */
	public static RPC.RPCTask changePasswordByEmail(String username, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", username);
			final String url = API_BASE_HTTP + API_USER_CP_EMAIL;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * Looks the account up by phone under the telephone key, not the phone key used by the bind
	 * and register calls.
	 */
	public static RPC.RPCTask getAccount(String phone, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("telephone", phone);
			final String url = API_BASE_HTTP + API_USER_CP_ACCOUNT;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 通过手机号确认修改密码
	 *
	 * @param username
	 * @param password
	 * @param verify
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask confirmChangePasswordByPhone(String username, String password, String verify,
			Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", username);
			// The new password is put as received, with no hashing in this method.
			params.put("password", password);
			params.put("verify", verify);
			final String url = API_BASE_HTTP + API_USER_CCP_PHONE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 通过邮箱确认修改密码
	 *
	 * @param username
	 * @param password
	 * @param verify
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask confirmChangePasswordByEmail(String username, String password, String verify,
			Callback callback) {
		// Same three keys as the phone variant, posted to the email confirm path.
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", username);
			params.put("password", password);
			params.put("verify", verify);
			final String url = API_BASE_HTTP + API_USER_CCP_EMAIL;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}


	/**
	 * 获取消息
	 *
	 * @param username
	 * @param imei
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask getNotify(String username, String imei, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// Both username and imei are sent; either may be null, in which case that key is
			// simply absent from the body.
			params.put("username", username);
			params.put("imei", imei);
			final String url = API_BASE_HTTP + API_USER_MESSAGE_GET;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * 礼品列表
	 *
	 * @param appId
	 * @param page
	 * @param size
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask getGiftList(String appId, int page, int size, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", appId);
			// page and size go out as JSON numbers exactly as given; no range check is made, so
			// zero or negative values reach the server.
			params.put("page", page);
			params.put("size", size);
			final String url = API_BASE_HTTP + API_GAME_GIFT_LIST;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * Unlike gift and giftChange, takes clientId and sign from the caller instead of computing
	 * them from the GGodSdkImp keys.
	 */
	public static RPC.RPCTask getGift(String clientId, String accessToken, String giftId, String sign, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", accessToken);
			params.put("gift_id", giftId);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GET_GIFT;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * 动态列表
	 *
	 * @param appId
	 * @param page
	 * @param size
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask getNews(String appId, int page, int size, Callback callback) {
		// Same paging body as getGiftList, posted to the news list path.
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", appId);
			params.put("page", page);
			params.put("size", size);
			final String url = API_BASE_HTTP + API_GAME_NEWS_LIST;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 客服支持信息
	 *
	 * @param appId
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask getSupport(String appId, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// The app id is the only field sent.
			params.put("app_id", appId);
			final String url = API_BASE_HTTP + API_GAME_SUPPORT_CONTACT;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 游戏列表
	 *
	 * @param appId
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask gameList(String appId, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// Also app id only, posted to API_GAME_LIST.
			params.put("app_id", appId);
			final String url = API_BASE_HTTP + API_GAME_LIST;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/*
	 * 领取点卡卡密信息
	 */
	public static RPC.RPCTask get_money(String accessToken, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			// clientId is the app key held by GGodSdkImp; the private key is read alongside it
			// only to build the sign and is never put in the body.
			String clientId = GGodSdkImp.instance().getAppKey();
			String privateKey = GGodSdkImp.instance().getAppPrivateKey();

			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", accessToken);
			// Each field name is followed by its value, names in alphabetical order; for example
			// token t1 and client id c9 give access_tokent1client_idc9. A null token is
			// concatenated as the text null while its key is left out of the body.
			String str = "access_token" + accessToken + "client_id" + clientId;
			// The private key is prepended before hashing, so it shapes the sign without ever
			// being sent.
			String sign = CommonUtils.instance().md5(privateKey + str);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GETMONEY;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/*
	 * 领取点卡券信息
	 */
	public static RPC.RPCTask get_sjdjq(String accessToken, Callback callback) {
		// Signed exactly like get_money; only the path differs.
		RPC.RPCTask  		rpcTask = null;
		try {
			String clientId = GGodSdkImp.instance().getAppKey();
			String privateKey = GGodSdkImp.instance().getAppPrivateKey();

			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", accessToken);
			String str = "access_token" + accessToken + "client_id" + clientId;
			String sign = CommonUtils.instance().md5(privateKey + str);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GETSJDJQ;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 返回游戏列表
	 *
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask game_get_list(Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// device is always the string 1, put as text rather than a number.
			params.put("device", "1");
			final String url = API_BASE_HTTP + API_USER_LIST_GAME;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * Signs the token and app key the same way as get_money and posts them to
	 * API_USER_GET_GIFT_LIST.
	 */
	public static RPC.RPCTask gift(String accessToken, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			String clientId = GGodSdkImp.instance().getAppKey();
			String privateKey = GGodSdkImp.instance().getAppPrivateKey();

			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", accessToken);

			String str = "access_token" + accessToken + "client_id" + clientId;
			String sign = CommonUtils.instance().md5(privateKey + str);

			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GET_GIFT_LIST;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	public static RPC.RPCTask giftChange(String access_token, String gif_id, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			String clientId = GGodSdkImp.instance().getAppKey();
			String privateKey = GGodSdkImp.instance().getAppPrivateKey();

			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", access_token);
			params.put("gift_id", gif_id);
			// gift_id is appended after client_id, keeping names alphabetical; for example t1, c9
			// and gift 5 give access_tokent1client_idc9gift_id5, which is hashed after the private
			// key.
			String str = "access_token" + access_token + "client_id" + clientId + "gift_id" + gif_id;
			String sign = CommonUtils.instance().md5(privateKey + str);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GET_GIFT_EXCHANGE;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * Same signed two-key body as gift, posted to API_USER_GET_GIFT_USER.
	 */
	public static RPC.RPCTask gift_user_list(String accessToken, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			String clientId = GGodSdkImp.instance().getAppKey();
			String privateKey = GGodSdkImp.instance().getAppPrivateKey();

			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			params.put("access_token", accessToken);
			String str = "access_token" + accessToken + "client_id" + clientId;
			String sign = CommonUtils.instance().md5(privateKey + str);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_USER_GET_GIFT_USER;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		return rpcTask;
	}

	/**
	 * 游戏详情
	 *
	 * @param id
	 * @param callback
	 * @return
	 */
	public static RPC.RPCTask gameDetail(String id, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			// The id argument is sent under the app_id key.
			params.put("app_id", id);
			final String url = API_BASE_HTTP + API_USER_DETAIL_GAME;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;

	}

	/**
	 * 通过Httpapi获取支付配置
	 *
	 * @return
	 */
	public static RPC.RPCTask getPayConfig(String clientId, int amount, String version, String sign, Callback callback) {

		RPC.RPCTask  		rpcTask = null;
		try {
			JSONObject params = new JSONObject();
			params.put("client_id", clientId);
			// The amount is sent under the account key, the same key createOrder uses for its
			// amount.
			params.put("account", amount);
			params.put("version", version);
			params.put("sign", sign);
			final String url = API_BASE_HTTP + API_PAY_CONFIG;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * 支付卡支付
	 *
	 * @param cardId
	 * @param cardPassword
	 * @param callback
	 * @return
	 */

	public static RPC.RPCTask payLaka(String accessToken, String orderId, String cardId, String cardPassword, int amout,
			String channel, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {

			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			params.put("card_id", cardId);
			// The card number and password are sent as received; nothing is masked or hashed here.
			params.put("card_password", cardPassword);
			// The key is amout, as in mo9 and unionPay; createOrder and getPayConfig use account
			// for their amount instead.
			params.put("amout", amout);
			params.put("channel", channel);
			final String url = API_BASE_HTTP + API_PAY_LAKA;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * Same fields as payLaka minus card_password and amout, posted to the check path.
	 */
	public static RPC.RPCTask checkLaKa(String accessToken, String orderId, String cardId, String channel, Callback callback) {

		RPC.RPCTask  		rpcTask = null;
		try {

			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			params.put("card_id", cardId);
			params.put("channel", channel);
			final String url = API_BASE_HTTP + API_PAY_CHECK_LAKA;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * Three-key body of token, order id and amout, posted to API_PAY_MO9.
	 */
	public static RPC.RPCTask mo9(String accessToken, String orderId, int amout, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {

			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			params.put("amout", amout);

			final String url = API_BASE_HTTP + API_PAY_MO9;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * Same body as mo9, posted to API_PAY_UNIONPAY instead.
	 */
	public static RPC.RPCTask unionPay(String accessToken, String orderId, int amout, Callback callback) {

		RPC.RPCTask  		rpcTask = null;
		try {

			JSONObject params = new JSONObject();
			params.put("access_token", accessToken);
			params.put("order_id", orderId);
			params.put("amout", amout);

			final String url = API_BASE_HTTP + API_PAY_UNIONPAY;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}

	/**
	 * Sends only the order id, like getPrepayId, to API_USER_GET_WEIFUTONGPAY_TOKENID.
	 */
	public static RPC.RPCTask getWeiFuTongPayTokenId(String orderid, Callback callback) {
		RPC.RPCTask  		rpcTask = null;
		try {

			JSONObject params = new JSONObject();
			params.put("order_id", orderid);
			final String url = API_BASE_HTTP + API_USER_GET_WEIFUTONGPAY_TOKENID;
			rpcTask = RPC.post(url, params, false, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}

		return rpcTask;
	}
}
