/*
 * Stand-in for the China Telecom egame billing SDK, which can't be had here. It bills nobody: every
 * payment fails, unless a test sets another answer with answerForTest.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	public static final int PAID = 0;
	public static final int CANCELLED = 1;
	public static final int NOT_PAID = -1;

	private static int answer = NOT_PAID;
	private static Activity initialized;

	/** For tests only: PAID, CANCELLED or NOT_PAID for the next payments. */
	public static void answerForTest(int result) {
		answer = result;
	}

	public static void init(Activity activity) {
		initialized = activity;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (initialized == null) {
			listener.payFailed(params, -2);
		} else if (answer == PAID) {
			listener.paySuccess(params);
		} else if (answer == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, answer);
		}
	}
}
