/*
 * Stand-in for the China Unicom billing SDK, which can't be had here. It bills nobody: every
 * payment is answered with flag 2 (failed), unless a test sets another flag with answerForTest.
 */
package com.unicom.dcLoader;

import android.app.Activity;

public class h {
	private static final h instance = new h();
	private static int answer = 2;

	private Activity activity;

	public static h a() {
		return instance;
	}

	/** For tests only: 9 paid, 2 failed or 3 cancelled for the next payments. */
	public static void answerForTest(int flag) {
		answer = flag;
	}

	public void a(Activity activity, int mode) {
		this.activity = activity;
	}

	public void a(Activity activity, String payCode, i listener) {
		int flag = this.activity == null ? 2 : answer;
		listener.a(payCode, flag, flag == 9 ? "paid" : flag == 3 ? "cancelled" : "not paid");
	}
}
