package cn.jpush.android.data;

import android.content.Context;

/**
 * Keeps the data that could not be sent, by target, until it can be sent again.
 */
public final class MessageStore {
	public static final String PREFS_NAME = "cn.jpush.messages";

	public static void save(Context context, String target, String data) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(target, data).commit();
	}
}
