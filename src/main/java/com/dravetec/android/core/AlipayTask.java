/*
 * On its own thread, passes orderInfo to the com.alipay SDK object and sends what it returns to
 * PayManager.channelConfig in a message whose what is 1.
 */
package com.dravetec.android.core;

import android.os.Message;

final class AlipayTask extends Thread {

	private final String orderInfo;

	AlipayTask(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new com.alipay.android.app.sdk.a(PayManager.activity, PayManager.channelConfig).a(orderInfo);
		PayManager.channelConfig.sendMessage(msg);
	}
}
