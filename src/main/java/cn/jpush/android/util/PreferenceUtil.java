/*
 * Writes one long to the preferences file named PREFS_NAME with a synchronous commit;
 * PushPreferences and PushService use the same file.
 */
package cn.jpush.android.util;

import android.content.Context;

public final class PreferenceUtil {
	public static final String PREFS_NAME = "cn.jpush.preferences";

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
}
