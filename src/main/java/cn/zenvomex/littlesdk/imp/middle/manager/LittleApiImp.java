/*
 * Wraps the account service's HTTP calls for registration, login, logout, account binding,
 * password changes and identity, email and phone checks. Each static method prepares arguments,
 * hashes passwords with md5, and for several calls builds a signature. It passes these to the
 * matching WebAPI method with an anonymous RPC.Callback. The callback turns the JSON reply into a
 * string result on the caller's InnerCallback, or IFlashCallback for logout. A reply carrying an
 * "error" key goes to onFailed with that key's text, and a transport failure passes its message
 * through. No state is kept between calls.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LittleApiImp {
	
	/**
	 * Tag used by every Log call in this class.
	 */
	final static String LOG_TAG = "kxd";
	
	// 游客快速注册
	public static void fastRegister(final InnerCallback cb) {
        
		// These four values are read from the GGodSdkImp singleton on each call, so whatever it
		// holds at call time goes into the request and its signature.
		String client_id = GGodSdkImp.instance().getAppKey();
        String imei = GGodSdkImp.instance().getImei();
        String key = GGodSdkImp.instance().getAppPrivateKey();
        String channel = GGodSdkImp.instance().getAppChannel();

        // Signature input is the private key followed by name/value pairs in alphabetical name
        // order. With key "K", channel "c1", client_id "a" and imei "i", it is
        // "Kchannelc1client_idaimeii". Reordering or adding a pair changes the md5 digest.
        String sig_str = key + "channel" + channel + "client_id" + client_id + "imei"
                + imei;
        String sign = CommonUtils.instance().md5(sig_str);
        // Constants.VERSION is sent with the request but is not part of the signed string.
        WebAPI.fastRegister(imei, channel, client_id, Constants.VERSION, sign, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// has() only checks that the key is present. getString can still throw
					// JSONException, which the catch below reports as "json_error".
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    // The whole reply is handed on as JSON text, so the caller does its own
					    // parsing of the registration result.
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				// The numeric code from the transport layer is dropped; only the message reaches
				// the caller.
				cb.onFailed(err);
			}
		});
    }

	// 手机号快速注册
    public static void fastRegisterPhone(String phone_number, String auth_token,
    		final InnerCallback cb) {

        String client_id = GGodSdkImp.instance().getAppKey();
        String imei = GGodSdkImp.instance().getImei();
        String key = GGodSdkImp.instance().getAppPrivateKey();
        String channel = GGodSdkImp.instance().getAppChannel();

        // Same signing scheme as fastRegister, with "phone" and "token" pairs appended after imei,
        // which keeps the names in alphabetical order.
        String sig_str = key + "channel" + channel + "client_id" + client_id + "imei"
                + imei + "phone" + phone_number + "token" + auth_token;
        String sign = CommonUtils.instance().md5(sig_str);
        // The phone number and token are sent and signed exactly as given, without hashing.
        WebAPI.fastRegisterPhone(phone_number, auth_token, imei, channel, client_id, Constants.VERSION, sign, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				cb.onFailed(err);			}
		});
    }    
	
	/**
	 * Registers a named account; the reply JSON is passed to onSuccess as text.
	 */
	public static void register(String username, String password, final InnerCallback cb) {
        
		String client_id = GGodSdkImp.instance().getAppKey();
        String imei = GGodSdkImp.instance().getImei();
        String key = GGodSdkImp.instance().getAppPrivateKey();
        String channel = GGodSdkImp.instance().getAppChannel();
        
        // The password is replaced by its md5 before signing, so both the signature and the
        // request carry the digest, not the typed text.
        password = CommonUtils.instance().md5(password);

        // Pairs run channel, client_id, imei, password, username, which is alphabetical order.
        String sig_str = key + "channel" + channel + "client_id" + client_id + "imei"
                + imei + "password" + password + "username" + username;
        String sign = CommonUtils.instance().md5(sig_str);
        WebAPI.register(username, password, imei, channel, client_id, Constants.VERSION, sign, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				cb.onFailed(err);
			}
		});
    }	
	
	/**
	 * Binds a second set of credentials to an existing username. Unlike registration, no imei,
	 * channel or version is sent.
	 */
	public static void bindAccount(String username, String bind_username, String bind_password, final InnerCallback cb) {
		String client_id = GGodSdkImp.instance().getAppKey();

	    // Only bind_password is hashed; username and bind_username go out as given.
	    bind_password = CommonUtils.instance().md5(bind_password);

	    String key = GGodSdkImp.instance().getAppPrivateKey();

	    // Signed pairs are bind_password, bind_username, client_id and username in that order,
	    // prefixed by the private key.
	    String sig_str = key + "bind_password" + bind_password + "bind_username" + bind_username + "client_id" + client_id + "username" + username;

	    String sign = CommonUtils.instance().md5(sig_str);
	    WebAPI.bindAccount(username, bind_username, bind_password, client_id, sign, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    // Success reports an empty string and discards the reply body.
					    cb.onSuccess("");
					}
				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}
				
			}

			@Override
			public void onFailure(int code, final String err) {
				cb.onFailed(err);
			}
		});
	}
	
    /**
     * Logs in with either a regular or a guest account; on success the caller receives the reply's
     * "code" field.
     */
    public static void login(String username, String password, boolean is_guest, boolean is_smslogin, final InnerCallback cb) {

        String client_id = GGodSdkImp.instance().getAppKey();
        String imei = GGodSdkImp.instance().getImei();
        String key = GGodSdkImp.instance().getAppPrivateKey();
        String channel = GGodSdkImp.instance().getAppChannel();

        // For guests the password is sent and signed unchanged. For other accounts it is
        // md5-hashed once here, so callers must pass the plain text or it would be hashed twice.
        if (!is_guest) {
            password = CommonUtils.instance().md5(password);
        }
        // Same field set and order as register, so a login signature differs from a register
        // signature only through the values.
        String sig_str = key + "channel" + channel + "client_id" + client_id + "imei"
                + imei + "password" + password + "username" + username;
        String sign = CommonUtils.instance().md5(sig_str);
        WebAPI.login(username, password, imei, channel, client_id, Constants.VERSION, sign, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// Logged on every reply, including replies that carry an "error" key.
				Log.e(LOG_TAG, "Login Success");
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    // If "code" is absent, getString throws, and the catch turns this into
					    // onFailed("json_error").
					    cb.onSuccess(res.getString("code"));
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Login Failed");
				cb.onFailed(err);
			}
		});
    }	
    
    /**
     * Signs only client_id and username. Results go to an IFlashCallback, which takes an int code
     * rather than a message on failure.
     */
    public static void logout(String username, final IFlashCallback cb) {
        
		String client_id = GGodSdkImp.instance().getAppKey();
        String key = GGodSdkImp.instance().getAppPrivateKey();
        String sig_str = key + "client_id" + client_id + "username" + username;
        // With key "K", client_id "a" and username "u", the digest input is
        // "Kclient_idausernameu".
        String logout_sig = CommonUtils.instance().md5(sig_str);                    
        WebAPI.logout(username, client_id, Constants.VERSION, logout_sig, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// No try block is needed here because only has() is called on the reply, and it
				// does not throw.
				if (res.has("error")) {
					// An error reply and a transport failure both map to -1006, so the caller
					// cannot tell them apart and the server's text is lost.
					cb.onFailed(-1006); // 注销失败
				} else {
					cb.onSuccess("");
				}
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(-1006);
			}
		});
    }
    
	/**
	 * Changes the password using the current one. The request is not signed; the access token is
	 * passed through to WebAPI.
	 */
	public static void changePasswordByPassword(String accessToken, String old_password, String password, final InnerCallback cb) {
		// Both the old and the new password are md5-hashed, so they are compared by digest rather
		// than by the text typed.
		old_password = CommonUtils.instance().md5(old_password);
		password = CommonUtils.instance().md5(password);
        WebAPI.changePassword(accessToken, old_password, password, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});

	}

	/**
	 * Sends only the username. The reply JSON is passed on as text, and a later
	 * confirmChangePasswordByPhone call supplies the verify value.
	 */
	public static void changePasswordByPhone(String username, final InnerCallback cb) {
        WebAPI.changePasswordByPhone(username, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Email counterpart of changePasswordByPhone, with the same reply handling.
	 */
	public static void changePasswordByEmail(String username, final InnerCallback cb) {
        WebAPI.changePasswordByEmail(username, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Completes a phone-based password change with the verify value, which is sent unchanged.
	 */
	public static void confirmChangePasswordByPhone(String username, String password, String verify, final InnerCallback cb) {
		// The placeholder is logged so the new password never reaches the log.
		Log.d(LOG_TAG, "new psw = ***");
		// Hashed here, so the caller passes the plain new password.
		password = CommonUtils.instance().md5(password);
		
		WebAPI.confirmChangePasswordByPhone(username, password, verify, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Email counterpart of confirmChangePasswordByPhone; the new password is hashed and verify is
	 * sent as given.
	 */
	public static void confirmChangePasswordByEmail(String username, String password, String verify, final InnerCallback cb) {
		Log.d(LOG_TAG, "new psw = ***");
		password = CommonUtils.instance().md5(password);
		
		WebAPI.confirmChangePasswordByEmail(username, password, verify, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Reduces the reply to a flag string: "1" or "0", or a failure message.
	 */
	public static void checkIdentity(String accessToken, final InnerCallback cb) {
        WebAPI.checkIdentity(accessToken, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
						// Only the presence of the "ok" key counts, not its value. For example,
						// {"ok":false} still yields "1", while {} yields "0".
						if (res.has("ok")) {
							cb.onSuccess("1");
						}
						else {
							cb.onSuccess("0");
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Sends the name and number as given and reports "1" or "0" by the same presence rule as
	 * checkIdentity.
	 */
	public static void bindIdentity(String accessToken, String identify_name, String identify_number, final InnerCallback cb) {
        WebAPI.bindIdentity(accessToken, identify_name, identify_number, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
						if (res.has("ok")) {
							cb.onSuccess("1");
						}
						else {
							cb.onSuccess("0");
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Same "1"/"0" mapping as checkIdentity, keyed on "ok", for the email check.
	 */
	public static void checkEmail(String accessToken, final InnerCallback cb) {
        WebAPI.checkEmail(accessToken, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
						if (res.has("ok")) {
							cb.onSuccess("1");
						}
						else {
							cb.onSuccess("0");
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * The email is sent unchanged; a reply with "ok" gives "1", any other reply without "error"
	 * gives "0".
	 */
	public static void bindEmail(String accessToken, String email, final InnerCallback cb) {
        WebAPI.bindEmail(accessToken, email, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
						if (res.has("ok")) {
							cb.onSuccess("1");
						}
						else {
							cb.onSuccess("0");
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}
	
	/**
	 * Same flag mapping as checkEmail, for the phone check.
	 */
	public static void checkPhone(String accessToken, final InnerCallback cb) {
        WebAPI.checkPhone(accessToken, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
						if (res.has("ok")) {
							cb.onSuccess("1");
						}
						else {
							cb.onSuccess("0");
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});	
	}	
	
	/**
	 * Unlike bindEmail, a successful reply is passed on as full JSON text instead of a "1"/"0"
	 * flag.
	 */
	public static void bindPhone(String accessToken, String phone, final InnerCallback cb) {
		WebAPI.bindPhone(accessToken, phone, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}

	/**
	 * Sends the verify value with the access token, and passes the reply JSON through as text on
	 * success.
	 */
	public static void activePhone(String accessToken, String verify, final InnerCallback cb) {
		WebAPI.activePhone(accessToken, verify, new RPC.Callback() {
			
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.has("error")) {
						cb.onFailed(res.getString("error"));
					} else {
					    cb.onSuccess(res.toString());
					}

				} catch (final JSONException e) {
					e.printStackTrace();
					cb.onFailed("json_error");
				}				
				
			}

			@Override
			public void onFailure(int code, final String err) {
				Log.e(LOG_TAG, "Logout Failed");
				cb.onFailed(err);
			}
		});
	}    
    
}
