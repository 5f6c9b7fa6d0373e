package com.dravetec.android.sdk;

/**
 * Implemented by the game and handed to PayManager.init; told when the splash is over.
 */
public interface You2SplashCallBackListener {

	void onInitFinish();
}
