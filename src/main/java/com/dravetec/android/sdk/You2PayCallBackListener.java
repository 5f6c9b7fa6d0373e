package com.dravetec.android.sdk;

/**
 * Implemented by the game and handed to PayManager.init; told the result of each payment.
 */
public interface You2PayCallBackListener {

	/**
	 * @param payIndex the item bought, as given to startPay
	 * @param channel  1 MM, 2 unicom, 3 egame, 4 Ali, -1 none
	 * @param status   1 paid, 2 failed, 3 cancelled
	 */
	void onBillingFinish(String payIndex, int channel, int status);
}
