/*
 * Stand-in for the Alipay SDK, which can't be had here. It takes no money: every order is answered
 * with a result string that is not paid, unless a test sets another status with answerForTest.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class a {
	private static String status = "4000";

	public a(Activity activity, Handler handler) {
	}

	/** For tests only: "9000" paid, "6001" cancelled, anything else failed. */
	public static void answerForTest(String resultStatus) {
		status = resultStatus;
	}

	/** Returns resultStatus={...};memo={...};result={...} for the order. */
	public String a(String orderInfo) {
		String memo = "9000".equals(status) ? "paid" : "6001".equals(status) ? "cancelled" : "not paid";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
