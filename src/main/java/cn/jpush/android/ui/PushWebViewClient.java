package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.data.RichPushCallback;

/**
 * The WebViewClient of a rich push message's page.
 */
public final class PushWebViewClient extends WebViewClient {
	private final RichPushCallback callback;

	public PushWebViewClient(RichPushCallback callback) {
		this.callback = callback;
	}
}
