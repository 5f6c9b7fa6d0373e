package com.dravetec.android.alipay;

import android.os.Handler;
import android.os.Message;

import com.dravetec.android.codec.PaymentHelper;
import com.dravetec.android.codec.SdkHelper;
import com.dravetec.android.core.GameConfig;
import com.dravetec.android.core.PayManager;

/**
 * Created on the main thread; AlipayTask posts the Alipay result string here with what = 1.
 */
public final class ChannelConfig extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		// resultStatus={9000};memo={...};result={...}
		String status = SdkHelper.parseParams((String) msg.obj, ";").optString("resultStatus");
		// notifyBillingFinish(channel, status): channel 4 is Ali; status 1 ok, 2 failed, 3 cancelled
		if ("{9000}".equals(status)) {
			PayManager.notifyBillingFinish(4, 1);
			PaymentHelper.saveOrder(PaymentHelper.createOrderId(), GameConfig.coins[GameConfig.payIndex], GameConfig.prices[GameConfig.payIndex],
					GameConfig.productDescs[GameConfig.payIndex], GameConfig.ORDER_TYPE_ALI, "");
			PaymentHelper.startCommit();
		} else if ("{6001}".equals(status)) {
			PayManager.notifyBillingFinish(4, 3);
		} else {
			PayManager.notifyBillingFinish(4, 2);
		}
	}
}
