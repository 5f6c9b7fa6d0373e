/*
 * Turns egame payment callbacks into PayManager.notifyBillingFinish calls on channel 3, logging
 * the product description from the params map. On success it saves an order for the product at
 * GameConfig.payIndex, typed ORDER_TYPE_EGAME and carrying GameConfig.extraInfo, then commits. On
 * failure it also offers another payment method through SdkHelper.
 */
package com.dravetec.android.egame;

import android.content.Context;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.dravetec.android.codec.PaymentHelper;
import com.dravetec.android.codec.SdkHelper;
import com.dravetec.android.core.GameConfig;
import com.dravetec.android.core.PayManager;

import java.util.Map;

public final class EgamePayListener2 implements EgamePayListener {

	private Context context;

	public EgamePayListener2(Context context) {
		this.context = context;
	}

	// notifyBillingFinish(channel, status): channel 3 is egame; status 1 ok, 2 failed, 3 cancelled

	@Override
	public final void payCancel(Map params) {
		System.out.println("道具" + params.get("toolsDesc") + "支付取消");
		PayManager.notifyBillingFinish(3, 3);
	}

	@Override
	public final void payFailed(Map params, int error) {
		System.out.println("道具" + params.get("toolsDesc") + "支付失败：错误代码：" + error);
		PayManager.notifyBillingFinish(3, 2);
		SdkHelper.promptAlternatePayment(context);
	}

	@Override
	public final void paySuccess(Map params) {
		System.out.println("道具" + params.get("toolsDesc") + "支付成功");
		Log.d("", "当前索引值为" + GameConfig.payIndex);
		PayManager.notifyBillingFinish(3, 1);
		// Reads the arrays at the current payIndex, so payIndex must not change between PayStarter
		// starting the payment and this callback.
		PaymentHelper.saveOrder(PaymentHelper.createOrderId(), GameConfig.coins[GameConfig.payIndex], GameConfig.prices[GameConfig.payIndex],
				GameConfig.productDescs[GameConfig.payIndex], GameConfig.ORDER_TYPE_EGAME, GameConfig.extraInfo);
		PaymentHelper.startCommit();
	}
}
