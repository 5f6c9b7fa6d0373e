/*
 * Receives SDK status messages such as MSG_INIT from IapListener; handleMessage recognises
 * MSG_INIT but takes no action for it or any other code, so posted messages have no effect.
 */
package com.dravetec.android.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public final class MessageHandler extends Handler {
	private Activity activity;

	public MessageHandler(Activity activity) {
		this.activity = activity;
	}

	public static final int MSG_INIT = 10000;
	public static final int MSG_QUERY = 10001;
	public static final int MSG_BILL = 10002;
	public static final int MSG_UNSUBSCRIBE = 10003;

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case MSG_INIT:
			break;

		default:
			break;
		}
	}

	private static void doNothing() {
		
	}

	
}
