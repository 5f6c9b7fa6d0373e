package cn.jpush.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A packet is a head of HEAD_LENGTH bytes, whose first two hold the whole packet's length
 * big-endian, then the body.
 */
public final class PacketParser {
	public static final int HEAD_LENGTH = 6;

	/** The type of the active network, or "none". */
	public static String getConnectionInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	public static int getHeadLength(byte[] packet) {
		return packet.length < HEAD_LENGTH ? 0 : HEAD_LENGTH;
	}

	public static int getBodyLength(byte[] packet) {
		if (packet.length < HEAD_LENGTH) {
			return 0;
		}
		return (((packet[0] & 0xff) << 8) | (packet[1] & 0xff)) - HEAD_LENGTH;
	}
}
