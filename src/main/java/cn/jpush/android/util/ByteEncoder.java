package cn.jpush.android.util;

public final class ByteEncoder {

	/** The value big-endian in length bytes. */
	public static byte[] toBytes(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}
}
