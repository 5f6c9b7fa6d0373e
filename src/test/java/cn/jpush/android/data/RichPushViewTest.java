/*
 * Checks RichPushView under Robolectric in three areas. The first is its layout: a header, a
 * scrolling body and a button row. The second is how showWebPage swaps the body for a WebView and
 * sets scripts, client and script bridge. The third is how updateHandler messages put the
 * downloaded bitmaps into the image views. JUnit makes a new instance for each test, so each test
 * gets a fresh activity and view from the field initializers.
 */
package cn.jpush.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.jpush.android.ui.PushWebViewClient;
import cn.jpush.android.ui.WebViewCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichPushViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final RichPushView view = new RichPushView(activity, new RichPushCallback() {
	});

	@Test
	public void messageShowsItsWebPage() {
		activity.setContentView(view);
		// The view's first child holds three children: the header, a ScrollView around the body
		// column, and the button row. The tests reach them by index, so reordering the layout
		// breaks them.
		ViewGroup content = (ViewGroup) view.getChildAt(0);
		ViewGroup header = (ViewGroup) content.getChildAt(0);
		ViewGroup body = (ViewGroup) ((ScrollView) content.getChildAt(1)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) content.getChildAt(2);
		assertSame(view.iconView, header.getChildAt(0));
		// heading, info with its rating row, second heading, body text, image
		assertEquals(5, body.getChildCount());
		// Child 1 of the body is the info block, and its second child is the rating row.
		assertTrue(((ViewGroup) body.getChildAt(1)).getChildAt(1) instanceof LinearLayout);
		assertSame(view.imageView, ((ViewGroup) body.getChildAt(4)).getChildAt(0));
		assertEquals(2, buttons.getChildCount());

		// The third argument turns JavaScript on; the next test shows it off when that argument is
		// false.
		view.showWebPage("https://127.0.0.1/message.html", true, true);
		assertEquals(View.GONE, header.getVisibility());
		WebView web = (WebView) body.getChildAt(0);
		// After showWebPage, the body holds only the WebView and the header is hidden.
		assertEquals(1, body.getChildCount());
		assertEquals("https://127.0.0.1/message.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(web).getWebViewClient() instanceof PushWebViewClient);
		// The bridge is looked up under the empty name, which is the name it is registered under.
		assertTrue(shadowOf(web).getJavascriptInterface("") instanceof WebViewCallback);
		// The first button is hidden and the second, the one setActionClickListener drives, stays
		// visible.
		assertEquals(View.GONE, buttons.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, buttons.getChildAt(1).getVisibility());

		AtomicBoolean clicked = new AtomicBoolean();
		view.setActionClickListener(v -> clicked.set(true));
		((Button) buttons.getChildAt(1)).performClick();
		assertTrue(clicked.get());
	}

	@Test
	public void scriptsFollowTheFlagAndTheBridgeNeedsHttps() {
		ViewGroup body = (ViewGroup) ((ScrollView) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getChildAt(0);
		view.showWebPage("https://127.0.0.1/message.html", true, false);
		WebView web = (WebView) body.getChildAt(0);
		// With the script flag false, JavaScript stays off and no bridge is added, even over
		// https.
		assertFalse(web.getSettings().getJavaScriptEnabled());
		assertNull(shadowOf(web).getJavascriptInterface(""));

		view.showWebPage("http://127.0.0.1/message.html", true, true);
		// The body's child is read again after this call so the check applies to the WebView it
		// now holds. Over http the scripts run but no bridge is added.
		web = (WebView) body.getChildAt(0);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNull(shadowOf(web).getJavascriptInterface(""));
	}

	@Test
	public void updateMessagesSetTheDownloadedBitmaps() {
		view.iconBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		view.photoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Message 0 sets only the icon; the image shows photoBitmap only after message 1.
		view.updateHandler.sendEmptyMessage(0);
		// The handler posts to the main looper, so the looper is idled before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view.iconBitmap, bitmap(view.iconView));
		assertTrue(bitmap(view.imageView) != view.photoBitmap);

		view.updateHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view.photoBitmap, bitmap(view.imageView));
	}

	private static Bitmap bitmap(ImageView image) {
		// Returns null when there is no drawable or it is not a BitmapDrawable, so the asserts
		// fail instead of throwing.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
