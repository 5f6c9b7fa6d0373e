package cn.jpush.android;

import android.content.Context;

/**
 * The host app's context and push app key; PushService sets the context when it is created.
 */
public final class AppInfo {
	public static Context context;
	public static String appKey = "";
}
