package com.dravetec.android.codec;

import android.content.DialogInterface;

import com.dravetec.android.core.PayManager;

/**
 * The failure dialog's retry button: pays the same item by Ali.
 */
final class PaymentRetryListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PayManager.requestAliPay();
	}
}
