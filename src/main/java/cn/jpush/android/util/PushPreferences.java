/*
 * Login statistics live in the same preferences file as PushService's uid and password. Each
 * setter commits at once. Missing counts read as 0, and a missing period start reads as 0L, the
 * same value resetPeriodStart writes.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login statistics kept in SharedPreferences for the current statistics period.
 */
public final class PushPreferences {
	private static final String LOGIN_COUNT = "login_count";
	private static final String LOGIN_FAIL_COUNT = "login_fail_count";
	private static final String LOGIN_COST_TIME = "login_cost_time";
	private static final String PERIOD_START = "period_start";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getLoginCount(Context context) {
		return prefs(context).getInt(LOGIN_COUNT, 0);
	}

	public static void setLoginCount(Context context, int count) {
		prefs(context).edit().putInt(LOGIN_COUNT, count).commit();
	}

	public static int getLoginFailCount(Context context) {
		return prefs(context).getInt(LOGIN_FAIL_COUNT, 0);
	}

	public static void setLoginFailCount(Context context, int count) {
		prefs(context).edit().putInt(LOGIN_FAIL_COUNT, count).commit();
	}

	public static void setLoginCostTime(Context context, long millis) {
		// Goes through PreferenceUtil.putLong, which writes the same file that prefs opens, so
		// values written here are read back from that file.
		PreferenceUtil.putLong(context, LOGIN_COST_TIME, millis);
	}

	/**
	 * Returns 0L both when no period was ever started and after resetPeriodStart, so callers can't
	 * tell those two cases apart.
	 */
	public static long getPeriodStart(Context context) {
		return prefs(context).getLong(PERIOD_START, 0L);
	}

	public static void setPeriodStart(Context context, long start) {
		PreferenceUtil.putLong(context, PERIOD_START, start);
	}

	/** The next login starts a new period. */
	public static void resetPeriodStart(Context context) {
		setPeriodStart(context, 0L);
	}

	public static void resetPeriodCounts(Context context) {
		// Clears both counts in a single commit, so no reader sees one count reset without the
		// other. Cost time and period start are left as they are.
		prefs(context).edit().putInt(LOGIN_COUNT, 0).putInt(LOGIN_FAIL_COUNT, 0).commit();
	}
}
