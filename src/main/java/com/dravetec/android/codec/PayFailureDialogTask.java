/*
 * Shows a payment-failure dialog offering another payment method, with confirm and close buttons
 * bound to listener objects. promptAlternatePayment posts it to the UI thread.
 */
package com.dravetec.android.codec;

import android.app.AlertDialog;

import com.dravetec.android.core.GameConfig;

final class PayFailureDialogTask implements Runnable {
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(GameConfig.getActivity());
		builder.setTitle("");
		builder.setMessage("支付失败，是否选择其他支付?");
		builder.setPositiveButton("确定", new PaymentRetryListener());
		builder.setNegativeButton("关闭", new DialogCloseListener());
		builder.show();
	}
}
