/*
 * Stand-in for the China Mobile MM billing SDK, which can't be had here. It bills nobody: every
 * order is answered as not paid, unless a test sets another answer with answerForTest.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int INIT_NO_APP_INFO = 101;
	public static final int ORDER_NOT_PAID = 403;

	private static final Purchase instance = new Purchase();
	private static int answer = ORDER_NOT_PAID;

	private String appId;
	private String appKey;

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: the code that the next orders are answered with. */
	public static void answerForTest(int code) {
		answer = code;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(appId == null || appKey == null ? INIT_NO_APP_INFO : INIT_OK);
	}

	public void order(Context context, String payCode, int count, String tradeId, boolean multi, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		result.put("TradeID", tradeId);
		listener.onBillingFinish(answer, result);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case INIT_NO_APP_INFO:
			return "no app id or key";
		case ORDER_NOT_PAID:
			return "not paid";
		default:
			return "code " + code;
		}
	}
}
