/*
 * Minimal game screen that starts the pay SDK and shows what it reports. onCreate calls
 * PayManager.init with this activity as both listeners. It then adds one button per entry of
 * GameConfig.prices, and each button starts a payment with its index as a string. The SDK calls
 * back onInitFinish when the splash ends and onBillingFinish for each payment, and both just
 * print.
 */
package com.dravetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravetec.android.core.GameConfig;
import com.dravetec.android.core.PayManager;
import com.dravetec.android.sdk.You2PayCallBackListener;
import com.dravetec.android.sdk.You2SplashCallBackListener;

/**
 * An example game: it starts the pay SDK, has one buy button per item of the pay config, and
 * prints each callback it gets.
 */
public class ExampleGameActivity extends Activity implements You2PayCallBackListener, You2SplashCallBackListener {
	private PayManager payManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payManager = PayManager.init(this, this, this);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		// The null check leaves the screen empty when prices is unset. productDescs is read with
		// the same i, so it must be at least as long as prices.
		for (int i = 0; GameConfig.prices != null && i < GameConfig.prices.length; i++) {
			// A final copy of the index is needed inside the anonymous listener; for example,
			// index 0 is passed to startPay as "0".
			final String payIndex = String.valueOf(i);
			Button buy = new Button(this);
			buy.setText("Buy " + GameConfig.productDescs[i] + " for " + GameConfig.prices[i]);
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("game: buy item " + payIndex);
					payManager.startPay(payIndex);
				}
			});
			buttons.addView(buy);
		}
		setContentView(buttons);
	}

	@Override
	public void onInitFinish() {
		System.out.println("game: onInitFinish, the splash is over");
	}

	@Override
	public void onBillingFinish(String payIndex, int channel, int status) {
		System.out.println("game: onBillingFinish item " + payIndex + ", channel " + channel + " (1 MM, 2 unicom, 3 egame, 4 Ali, -1 none)"
				+ ", status " + status + " (1 paid, 2 failed, 3 cancelled)");
	}
}
