/*
 * Starts the first enabled payment channel whose price limit fits the product at
 * GameConfig.payIndex. Channels are tried in order MM, egame, unicom, then Alipay, which has no
 * limit. If none starts, it shows a failure toast with a carrier hint and reports failure with
 * channel -1. Any exception, such as an unparsable price or an index past a code array, gets the
 * same report.
 */
package com.dravetec.android.core;

import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.h;
import com.dravetec.android.codec.PaymentHelper;

import java.util.HashMap;

final class PayStarter implements Runnable {
	final PayManager payManager;

	PayStarter(PayManager manager) {
		payManager = manager;
	}

	@Override
	public final void run() {
		try {

			// Prices are stored as strings and parsed here; e.g. "25" exceeds egame's 20 limit but
			// fits the 30 limit of MM and unicom.
			float price = Float.valueOf(GameConfig.prices[GameConfig.payIndex]);
			boolean started = false;
			if (GameConfig.mmEnabled && price <= 30) 
			{
				Log.i("AcmePay-startPay", "start-MM-Pay");
				payManager.purchase.order(PayManager.activity, GameConfig.mmPayCodes[GameConfig.payIndex], 1, PaymentHelper.getImei(), false,
						payManager.purchaseListener);
				started = true;
			} 
			else if (GameConfig.egameEnabled && price <= 20) {
				Log.i("AcmePay-startPay", "start-EGAME-Pay");
				HashMap<String, String> payParam = new HashMap<String, String>();
				payParam.put("toolsAlias", GameConfig.egameAliases[GameConfig.payIndex]);
				payParam.put("toolsDesc", GameConfig.productDescs[GameConfig.payIndex]);
				EgamePay.pay(PayManager.activity, payParam, payManager.egameChannel);
				started = true;
			}
			else if (GameConfig.unicomPayEnabled && price <= 30) {
				 Log.i("AcmePay-startPay", "start-UNICOM-Pay");
				 h.a().a(PayManager.activity,
				 GameConfig.unicomProductCodes[GameConfig.payIndex],
				 payManager.unicomChannel);
				 started = true;
			}
			else if (GameConfig.aliEnabled) {
				 Log.i("AcmePay-startPay", "start-ALI-Pay");
				 PayManager.requestAliPay();
				 started = true;
			}
			// Reached only when aliEnabled is false, since the Alipay branch has no price check;
			// the hint follows the first enabled flag among mobile, telecom and unicom.
			if (!started) {
				String str = "";
				if (GameConfig.mobileEnabled) {
					str = "，请使用移动号付费";
				} else if (GameConfig.telecomEnabled) {
					str = "，请使用电信号付费";
				} else if (GameConfig.unicomEnabled) {
					str = "，请使用联通号付费";
				}
				Toast.makeText(PayManager.activity, "支付失败" + str, Toast.LENGTH_SHORT).show();
				// no channel (-1), status failed (2)
				PayManager.notifyBillingFinish(-1, 2);
			}
		} catch (Exception e) {
			Log.e("startPay", "支付失败 ", e);
			Toast.makeText(PayManager.activity, "支付失败", Toast.LENGTH_SHORT).show();
			PayManager.notifyBillingFinish(-1, 2);
		}
	}
}
