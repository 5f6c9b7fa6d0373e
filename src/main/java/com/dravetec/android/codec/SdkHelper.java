/*
 * Groups static helpers for the payment code: stream reading, key=value parsing, hex decoding and
 * date formatting. It also holds a prompt offering another payment method when a network is
 * connected, and copies settings from a map into GameConfig's static fields. The class keeps no
 * state of its own; loadConfig and promptAlternatePayment work through GameConfig.
 */
package com.dravetec.android.codec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.dravetec.android.core.GameConfig;

public final class SdkHelper {

	/**
	 * Expects uppercase hex. A letter maps from 'A' as 10, and anything below 'A' is read as a
	 * digit. Example: 'F','3' gives (15<<4)|3 = 0xF3, which casts to byte -13.
	 */
	private static byte hexPairToByte(final char high, final char low) {
		return (byte) ((( high >= 'A' ? (byte)(high - 'A' + 10) : (byte)(high - '0') ) << 4)
				| ( low >='A' ? (byte)(low - 'A' + 10) : (byte)(low - '0') ));
	}

	/**
	 * Joins the lines without separators, so line breaks are dropped, and decodes with the default
	 * charset. The input is closed even on error, and an IOException keeps whatever was read so
	 * far.
	 */
	public static String readStream(final InputStream input) {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		final StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private static String formatDate(final String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return simpleDateFormat.format(new Date());
	}

	private static String bytesToString(final byte[] data, final int length) {

		// Null data, or a length beyond the array, gives null. A length of zero or less gives "".
		// Otherwise the first length bytes are decoded with the default charset.
		if ((data == null)
			|| (0 + length > data.length)) {
			return null;
		}
		if (length <= 0) {
			return "";
		}

		String result = new String(data, 0, length);
		if (result.length() == 0) {
			result = "";
		}

		return result;
	}

	/**
	 * separator is a regular expression, as String.split takes it. The value is everything after
	 * the first '=', so "sign=a=b" maps sign to "a=b". A repeated key keeps its last value, and
	 * any exception returns what was parsed so far.
	 */
	public static JSONObject parseParams(String text, String separator) {
		JSONObject params = new JSONObject();

		try {
			String[] pairs = text.split(separator);

			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].indexOf('=') < 0) {
					continue;
				}
				String[] pair = pairs[i].split("=");
				params.put(pair[0], pairs[i].substring(pair[0].length() + 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private static void noOp() {

	}

	private static void showAlertDialog(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	public static void promptAlternatePayment(Context context) {
		// Does nothing unless GameConfig.aliEnabled is set and some network is connected. The
		// dialog is posted to the UI thread because this may be called from another thread.
		if (GameConfig.aliEnabled) {
			if (!PaymentHelper.isNetworkConnected(context)) {
				return;
			}
			PayFailureDialogTask task = new PayFailureDialogTask();
			GameConfig.getActivity().runOnUiThread(task);
		}
	}

	private static void loadConfig(Map<String, Object> config) {

		// Each key is cast into its GameConfig field. A missing key yields null, a value of the
		// wrong type throws ClassCastException, and a null map leaves GameConfig unchanged.
		if (config != null) {
			GameConfig.gameId = (String)config.get("GAMEID");
			GameConfig.gameTitle = (String)config.get("GAME_NAME");
			GameConfig.mobileEnabled = (Boolean)config.get("ISMMPAY");
			GameConfig.telecomEnabled = (Boolean)config.get("ISEGAMEPAY");
			GameConfig.unicomEnabled = (Boolean)config.get("ISUNICOMPAY");
			GameConfig.aliEnabled = (Boolean)config.get("ISALIPAY");
			GameConfig.coins = (String[])config.get("GOODS_NUM");
			GameConfig.productDescs = (String[])config.get("GOODS_NAME");
			GameConfig.prices = (String[])config.get("GOODS_PRICES");

			GameConfig.mmAppId = (String)config.get("MM_APPID");
			GameConfig.mmAppKey = (String)config.get("MM_APPKEY");
			GameConfig.mmPayCodes = (String[])config.get("MM_PAYCODE");

			GameConfig.egameAliases = (String[])config.get("EGAME_PAYCODE");

			GameConfig.unicomProductCodes = (String[])config.get("UNICOM_PAYCODE");

			GameConfig.aliPartner= (String)config.get("ALI_PARTNER");
			GameConfig.aliSeller = (String)config.get("ALI_SELLER");
			GameConfig.aliPrivateKey = (String)config.get("ALI_PRIVATE");
			GameConfig.aliPublicKey = (String)config.get("ALI_PUBLIC");
		}
	}

	private static void chmodFile(String mode, String path) {
		try {
			// Runtime.exec(String) splits the command on whitespace with no shell, so a path
			// containing spaces becomes several arguments. The process is not waited for.
			String command = "chmod " + mode + " " + path;
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//从HexString到byte[]的转换
	private static byte[] hexStringToBytes(String hexString) {
		// Null or empty input gives null. An odd length gets a leading 0, so "abc" becomes "0ABC"
		// and decodes to {0x0A, (byte)0xBC}.
		if (hexString == null || hexString.length() == 0) {
			return null;
		}

		hexString = hexString.toUpperCase(Locale.getDefault());

		if (hexString.length() % 2 == 1) {
			hexString = "0" + hexString;
		}

		byte[] ret = new byte[hexString.length() / 2];

		for (int i = 0; i < ret.length; i += 1) {
			ret[i] = hexPairToByte(hexString.charAt(2 * i), hexString.charAt(2 * i + 1));
		}

		return ret;
	}
}
