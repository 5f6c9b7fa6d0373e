/*
 * Reports unicom payment results from the a callback to PayManager on channel 2: flag 9 is
 * success, 2 is failure and also prompts another payment method, 3 is cancel. Any other flag is
 * only logged.
 */
package com.dravetec.android.unicom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unicom.dcLoader.i;
import com.dravetec.android.codec.PaymentHelper;
import com.dravetec.android.codec.SdkHelper;
import com.dravetec.android.core.GameConfig;
import com.dravetec.android.core.PayManager;

public final class UnipayListener implements i {
	private Activity activity;
	private final String TAG = "AcmeUnipayPayResultListener";

	public UnipayListener(Context context) {
		// Casts the context, so it must be an Activity or construction throws ClassCastException.
		activity = (Activity) context;
	}

	// notifyBillingFinish(channel, status): channel 2 is unicom; status 1 ok, 2 failed, 3 cancelled
	@Override
	public final void a(String paycode, int flag, String desc) {
		Log.i(TAG, "paycode:" + paycode + ", flag:" + flag + ", desc:" + desc);
		if (flag == 9)
		{
			
			Log.d(TAG, "当前索引值为" + GameConfig.payIndex);
			PayManager.notifyBillingFinish(2, 1);
			// Saves an order for the product at payIndex, typed ORDER_TYPE_UNICOM with empty extra
			// info, before committing.
			PaymentHelper.saveOrder(PaymentHelper.createOrderId(), GameConfig.coins[GameConfig.payIndex], GameConfig.prices[GameConfig.payIndex],
					GameConfig.productDescs[GameConfig.payIndex], GameConfig.ORDER_TYPE_UNICOM, "");
			PaymentHelper.startCommit();
			
		}
		else if (flag == 2) {
			PayManager.notifyBillingFinish(2, 2);
			SdkHelper.promptAlternatePayment(activity);
		}
		else if (flag == 3) {
			PayManager.notifyBillingFinish(2, 3);
		}
	}
}
