/*
 * Retries submitting locally stored pending orders up to three times, stopping once a pass reports
 * zero.
 */
package com.dravetec.android.codec;

import android.util.Log;

final class CommitRetryTask implements Runnable {

	// 提交订单时作为paytype上报
	private final int payType = 1;

	@Override
	public final void run() {
		for (int i = 0; i < 3; i++) {
			int flags = PaymentHelper.commitPendingOrders(payType);
			if (flags == 0) break;
			Log.e("commit",String.valueOf(i));
		}
	}
}
