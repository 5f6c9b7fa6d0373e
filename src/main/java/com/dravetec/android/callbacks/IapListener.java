/*
 * Turns MM purchase SDK callbacks into PayManager result calls, saved orders and a UI message.
 * onInitFinish posts MSG_INIT with the SDK's reason text to the MessageHandler given at
 * construction. onBillingFinish sorts the billing state into success, cancel or failure. On
 * success it records an order for the product at GameConfig.payIndex and commits it. The other
 * callbacks do nothing.
 */
package com.dravetec.android.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.dravetec.android.codec.PaymentHelper;
import com.dravetec.android.codec.SdkHelper;
import com.dravetec.android.core.GameConfig;
import com.dravetec.android.core.PayManager;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public final class IapListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private MessageHandler handler;
	private Activity activity;

	public IapListener(Context context, MessageHandler msgHandler) {
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException here.
		activity = (Activity) context;
		handler = msgHandler;
	}

	@Override
	public final void onAfterApply() {

	}

	@Override
	public final void onAfterDownload() {

	}

	@Override
	public final void onBillingFinish(int state, HashMap result) {
		Log.d(TAG, "billing finish, status code = " + state);
		// notifyBillingFinish(channel, status): channel 1 is MM; status 1 ok, 2 failed, 3 cancelled
		switch (state) {
		// These four codes all count as a successful purchase; 401 counts as cancelled, and any
		// other code is a failure that also offers another payment method.
		case 102:
		case 104:
		case 1001:
		case 242:
			Log.d(TAG, "当前索引值为" + GameConfig.payIndex);
			PayManager.notifyBillingFinish(1, 1);
			// Reads the arrays at the current payIndex with empty extra info, so payIndex must not
			// change between starting the payment and this callback.
			PaymentHelper.saveOrder(PaymentHelper.createOrderId(), GameConfig.coins[GameConfig.payIndex], GameConfig.prices[GameConfig.payIndex],
					GameConfig.productDescs[GameConfig.payIndex], GameConfig.ORDER_TYPE_MM, "");
			PaymentHelper.startCommit();
			break;
		case 401:
			PayManager.notifyBillingFinish(1, 3);
			break;
		default:
			PayManager.notifyBillingFinish(1, 2);
			SdkHelper.promptAlternatePayment(activity);
			break;
		}
	}

	@Override
	public final void onBeforeApply() {

	}

	@Override
	public final void onBeforeDownload() {

	}

	@Override
	public final void onInitFinish(int state) {
		Log.d(TAG, "Init finish, status code = " + state);
		Message msg = handler.obtainMessage(MessageHandler.MSG_INIT);
		msg.obj = "初始化结果：" + Purchase.getReason(state);
		msg.sendToTarget();
	}

	@Override
	public final void onQueryFinish(int state, HashMap result) {

	}

	@Override
	public final void onUnsubscribeFinish(int state) {

	}
}
