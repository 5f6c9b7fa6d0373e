/*
 * Drives whole purchases through PayManager under Robolectric. Each test sets how the Purchase,
 * EgamePay, h and a SDK classes answer, starts a game Activity with a chosen SIM and calls
 * startPay. It then checks what the game listener records as "item,channel,status", the rows
 * written to the order table, and the reports a local PayServer accepts. setUp clears PayManager's
 * static callbacks and GameConfig, and points PaymentHelper.payCallbackUrl at a fresh server.
 * tearDown stops whichever server the field holds last.
 */
package com.dravetec.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.egame.terminal.paysdk.EgamePay;

import com.alipay.android.app.sdk.a;
import com.dravetec.android.codec.Base64;
import com.dravetec.android.codec.OrderDatabase;
import com.dravetec.android.codec.PaymentHelper;
import com.unicom.dcLoader.h;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
	/**
	 * Subscriber ids that startGame gives the device's TelephonyManager; PayManager picks the
	 * carrier from them, and null means no SIM.
	 */
	private static final String CHINA_MOBILE = "460001234567890", CHINA_UNICOM = "460011234567890",
			CHINA_TELECOM = "460031234567890";
	/**
	 * Listener that records every billing answer in order; buy clears its results before each
	 * purchase.
	 */
	private final SdkTestSupport game = new SdkTestSupport();
	private PayServer server;
	private PayManager payManager;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		// Every SDK answers not-paid unless a test changes it, so by default a purchase ends with
		// status 2; these answers are static and would otherwise carry over from the previous
		// test.
		Purchase.answerForTest(Purchase.ORDER_NOT_PAID);
		EgamePay.answerForTest(EgamePay.NOT_PAID);
		h.answerForTest(2);
		a.answerForTest("4000");
		// A new server per test that checks reports with PayServer.SIGN_KEY; the callback URL must
		// point at it before any purchase reports.
		server = new PayServer(PayServer.SIGN_KEY);
		PaymentHelper.payCallbackUrl = server.url();
	}

	@After
	public void tearDown() {
		// Stops the server the field holds last, which a test may have replaced.
		server.stop();
	}

	@Test
	public void paidItemIsSavedAndReported() throws Exception {
		start(CHINA_MOBILE);
		// Purchase answer 102 makes the game hear status 1 on channel 1, and an order row is
		// saved.
		Purchase.answerForTest(102);
		payManager.startPay("0");

		assertEquals("0,1,1", game.results.get(0));
		// The row exists as soon as the answer arrives, with money 0.1 and payflat 11; its
		// complete flag is left out here because the report may already have gone through.
		assertTrue(rows().startsWith("0.1 11 "));
		// complete turns 1 only once the server has accepted the report, so the test polls with
		// await for up to 10 s.
		SdkTestSupport.await(() -> rows().equals("0.1 11 1"), 10000);
		assertEquals(1, server.accepted());
	}

	@Test
	public void carrierIsChosenBySimAndPrice() throws Exception {
		// prices: item 0 costs 0.1, item 1 25, item 2 50
		String[][] cases = { { CHINA_MOBILE, "0", "1" }, { CHINA_MOBILE, "1", "1" }, { CHINA_MOBILE, "2", "4" },
				{ CHINA_TELECOM, "0", "3" }, { CHINA_TELECOM, "1", "4" }, { CHINA_UNICOM, "1", "2" },
				{ CHINA_UNICOM, "2", "4" }, { null, "0", "4" } };
		for (String[] c : cases) {
			// Each case restarts the game with its SIM; with every SDK answering not-paid, the
			// game hears the item, channel c[2] and status 2. With no SIM, even item 0 goes to
			// channel 4.
			assertEquals(c[0] + " item " + c[1], c[1] + "," + c[2] + ",2", buy(c[0], c[1]));
			// a carrier's failure offers Ali; Ali's own does not
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			// An offer dialog must be showing exactly when the failed channel is not 4.
			assertEquals(!c[2].equals("4"), offer != null && offer.isShowing());
			// Dismiss it, or the next case, which checks the latest dialog, would find this one
			// still showing.
			if (offer != null) {
				offer.dismiss();
			}
		}

		// reset leaves aliEnabled alone, so it is switched off only around this one startPay and
		// restored before any assert can fail.
		SdkTestSupport.reset();
		game.results.clear();
		start(null);
		GameConfig.aliEnabled = false;
		payManager.startPay("0");
		GameConfig.aliEnabled = true;
		// With no SIM and Ali off there is no channel to try: a toast is shown and the game hears
		// channel -1, status 2.
		assertEquals("支付失败，请使用移动号付费", ShadowToast.getTextOfLatestToast());
		assertEquals("0,-1,2", game.results.get(0));
	}

	@Test
	public void aliOfferSendsASignedOrderAndItsAnswerReachesTheGame() throws Exception {
		start(CHINA_MOBILE);
		// Item 1 on a Mobile SIM goes to channel 1 and fails with the default answer, which brings
		// up the Ali offer.
		payManager.startPay("1");
		assertEquals("1,1,2", game.results.get(0));

		// Ali must answer 9000 before the click, and the log is cleared so that the first
		// PayManager.LOG_TAG entry read below is this order's info.
		a.answerForTest("9000");
		ShadowLog.clear();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败，是否选择其他支付?", shadowOf(offer).getMessage());
		// Accepting the offer pays through channel 4; the answer comes later, hence the wait for a
		// second result.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SdkTestSupport.await(() -> game.results.size() == 2, 5000);
		assertEquals("1,4,1", game.results.get(1));

		// The logged line is "info = " followed by the order string; the signature sits
		// URL-encoded between &sign=" and the next quote.
		String order = ShadowLog.getLogsForTag(PayManager.LOG_TAG).get(0).msg.substring("info = ".length());
		int signAt = order.indexOf("&sign=\"");
		String sign = URLDecoder.decode(order.substring(signAt + 7, order.indexOf('"', signAt + 7)), "UTF-8");
		// Verifies SHA1withRSA over everything before &sign with the Ali public key from the
		// config, which passes only if the order was signed with the matching private key.
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(GameConfig.aliPublicKey))));
		verifier.update(order.substring(0, signAt).getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(Base64.decode(sign)));
		// The order carries the configured partner and item 1's price of 25.
		assertTrue(order.startsWith("partner=\"2088000000000001\"") && order.contains("&total_fee=\"25\""));
		// The Ali payment is saved with payflat 14 and, once reported, complete 1.
		SdkTestSupport.await(() -> rows().equals("25.0 14 1"), 10000);
	}

	@Test
	public void cancelIsReportedWithoutAnOrder() throws Exception {
		// Every SDK answers cancel: 401 for Purchase, CANCELLED for EgamePay, flag 3 for h and
		// 6001 for a.
		Purchase.answerForTest(401);
		EgamePay.answerForTest(EgamePay.CANCELLED);
		h.answerForTest(3);
		a.answerForTest("6001");
		// The last case, item 2 on a Mobile SIM, goes to channel 4, so Ali's cancel is checked
		// too.
		String[][] cases = { { CHINA_MOBILE, "0", "1" }, { CHINA_TELECOM, "0", "3" }, { CHINA_UNICOM, "0", "2" },
				{ CHINA_MOBILE, "2", "4" } };
		for (String[] c : cases) {
			// A cancel is status 3, and no order row is written for it.
			assertEquals(c[1] + "," + c[2] + ",3", buy(c[0], c[1]));
			assertEquals("", rows());
		}
	}

	@Test
	public void reportStaysPendingUntilTheServerAcceptsIt() throws Exception {
		start(CHINA_MOBILE);
		// With the server stopped the report cannot be sent; a log entry under the tag Connection
		// shows the attempt was made.
		server.stop();
		Purchase.answerForTest(102);
		payManager.startPay("1");
		SdkTestSupport.await(() -> !ShadowLog.getLogsForTag("Connection").isEmpty(), 10000);
		// The row is kept with complete 0 so that it can be sent again.
		assertEquals("25.0 11 0", rows());

		// A server with another key rejects the report, logging "bad sign" under the tag str, and
		// the row stays pending.
		server = new PayServer("another key");
		PaymentHelper.payCallbackUrl = server.url();
		// startCommit sends the pending rows again to the current callback URL.
		PaymentHelper.startCommit();
		SdkTestSupport.await(() -> ShadowLog.getLogsForTag("str").stream().anyMatch(l -> "bad sign".equals(l.msg)), 10000);
		assertEquals("25.0 11 0", rows());

		// The rejecting server is stopped before it is replaced; with the right key, the same row
		// becomes complete.
		server.stop();
		server = new PayServer(PayServer.SIGN_KEY);
		PaymentHelper.payCallbackUrl = server.url();
		PaymentHelper.startCommit();
		SdkTestSupport.await(() -> rows().equals("25.0 11 1"), 10000);
	}

	/**
	 * Two-argument init, with no splash listener; startPay is called on the PayManager it returns.
	 */
	private void start(String imsi) {
		payManager = PayManager.init(SdkTestSupport.startGame(imsi), game);
	}

	/** Starts the game on a device with this SIM, buys the item and returns the game's first answer. */
	private String buy(String imsi, String payIndex) throws Exception {
		// Both the SDK's static state and earlier results are cleared, so results.get(0) is this
		// purchase's answer.
		SdkTestSupport.reset();
		game.results.clear();
		start(imsi);
		payManager.startPay(payIndex);
		SdkTestSupport.await(() -> !game.results.isEmpty(), 5000);
		return game.results.get(0);
	}

	/** The order rows as "money payflat complete", one a line. */
	private static String rows() {
		StringBuilder sb = new StringBuilder();
		// Reads the SDK's order table through OrderDatabase; try-with-resources closes the cursor,
		// then the database.
		try (SQLiteDatabase db = new OrderDatabase().getReadableDatabase(); Cursor c = db.rawQuery("select money, payflat, complete from DRAVETEC_ORDER_NEW", null)) {
			while (c.moveToNext()) {
				// A newline goes only between rows, so an empty table gives "" as the cancel test
				// expects; money prints as a float, for example 25.0.
				sb.append(sb.length() == 0 ? "" : "\n").append(c.getFloat(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2));
			}
		}
		return sb.toString();
	}
}
