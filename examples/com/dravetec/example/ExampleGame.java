/*
 * Runs the example game end to end as one Robolectric test and prints each step to stdout. It
 * points PaymentHelper.payCallbackUrl at a local PayServer, grants READ_PHONE_STATE, sets a
 * subscriber ID on the shadow TelephonyManager, and only then builds ExampleGameActivity. Between
 * the player's actions, run pumps the main looper so the SDK's queued work can happen. The
 * player's actions are a click on the first buy button and a click on the offer dialog's positive
 * button. The last line prints whether the server accepted the order, and the server is then
 * stopped.
 */
package com.dravetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravetec.android.codec.PaymentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import payserver.PayServer;

/**
 * Starts the example game under Robolectric, the Android host here (mvn -B -Pexample test), and
 * does the host's part: the device with a China Mobile SIM, the pay server stand-in, the player's
 * presses. The SDK's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		PayServer server = new PayServer(PayServer.SIGN_KEY);
		PaymentHelper.payCallbackUrl = server.url();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");

		host("starting the game");
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		host("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
		// The splash state is printed before and after seven seconds of run, so the output shows
		// whether the splash closed in that time.
		run(7000);
		host("splash showing: " + ShadowDialog.getLatestDialog().isShowing());

		// The activity's content view has one child, the vertical LinearLayout of buy buttons. Its
		// child 0 is the button for pay index "0".
		ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		host("the player presses \"" + ((Button) buttons.getChildAt(0)).getText() + "\"");
		buttons.getChildAt(0).performClick();
		run(500);

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer is whatever AlertDialog was shown last, so this relies on the click above
		// having opened exactly that dialog.
		host("the SDK offers: " + shadowOf(offer).getMessage() + " The player takes it.");
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(2000);

		host("order reports the pay server accepted: " + server.accepted());
		server.stop();
	}

	private static void host(String what) {
		System.out.println(">>> host: " + what);
	}

	/** Lets the game run for a while. */
	private static void run(long millis) throws InterruptedException {
		// The sleep sits in the update clause, so the first idle runs at once and the loop makes
		// passes 50 ms apart until the wall-clock deadline. For example, run(500) gives about ten
		// passes, and run(0) gives none. Each idle runs the main-looper messages that are queued
		// and due, on this thread.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
