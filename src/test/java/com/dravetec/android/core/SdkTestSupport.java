package com.dravetec.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dravetec.android.sdk.You2PayCallBackListener;
import com.dravetec.android.sdk.You2SplashCallBackListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A game as the SDK's tests play it: it records what the SDK tells it. */
final class SdkTestSupport implements You2PayCallBackListener, You2SplashCallBackListener {
	final List<String> results = new CopyOnWriteArrayList<String>();
	volatile long initFinishedAt;

	@Override
	public void onBillingFinish(String payIndex, int channel, int status) {
		results.add(payIndex + "," + channel + "," + status);
	}

	@Override
	public void onInitFinish() {
		initFinishedAt = System.currentTimeMillis();
	}

	/** Clears what an earlier test left in the SDK's static state. */
	static void reset() throws Exception {
		for (String name : new String[] { "payCallback", "splashCallback" }) {
			Field field = PayManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		GameConfig.mmEnabled = GameConfig.egameEnabled = GameConfig.unicomPayEnabled = false;
		GameConfig.gameId = GameConfig.mmAppId = GameConfig.gameChannel = null;
		GameConfig.prices = null;
	}

	/** A started game Activity on a device with this SIM (null: none) and the phone permissions. */
	static Activity startGame(String imsi) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after timeoutMillis. */
	static void await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
