/*
 * Timer task run on the Timer's own thread; it closes the splash dialog and cancels its timer,
 * then reports to PayManager that init is finished.
 */
package com.dravetec.android.core;

import java.util.TimerTask;

final class DismissTask extends TimerTask {
	final SplashManager owner;

	DismissTask(SplashManager manager) {
		owner = manager;
	}

	@Override
	public final void run() {
		owner.splashDialog.dismiss();
		owner.splashTimer.cancel();
		PayManager.notifyInitFinish();
	}
}
