package com.reyun.sdk;

import android.util.Log;

/**
 * Stand-in for the tracking SDK's TrackingIO, which is not served by a package registry: it only
 * logs what it is told.
 */
public class TrackingIO {
	private static final String TAG = "TrackingIO";

	public static void setRegisterWithAccountID(String accountId) {
		Log.i(TAG, "register " + accountId);
	}

	public static void setPaymentStart(String orderId, String paymentType, String currency, float amount) {
		Log.i(TAG, "payment start " + orderId + " " + paymentType + " " + amount + " " + currency);
	}
}
