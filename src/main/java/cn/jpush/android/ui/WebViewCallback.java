package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.data.RichPushCallback;

/**
 * The JavaScript interface object of a rich push message's page.
 */
public final class WebViewCallback {
	private final Context context;
	private final RichPushCallback callback;

	public WebViewCallback(Context context, RichPushCallback callback) {
		this.context = context;
		this.callback = callback;
	}
}
