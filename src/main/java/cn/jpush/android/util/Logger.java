package cn.jpush.android.util;

import android.util.Log;

/**
 * The no-argument forms stand where a message was written; none is left to write.
 */
public final class Logger {

	public static void verbose() {
	}

	public static void trace() {
	}

	public static void debug() {
	}

	public static void info() {
	}

	public static void error() {
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
}
