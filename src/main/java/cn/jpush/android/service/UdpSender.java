/*
 * Sends one UDP datagram holding a target name and payload to one of two endpoints set in
 * ServiceInterface. If building, resolving or sending fails with an IOException, the payload is
 * saved through MessageStore under the target instead. Each instance carries one message and is
 * run as a Runnable on whatever thread the caller picks.
 */
package cn.jpush.android.service;

import cn.jpush.android.AppInfo;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.ByteEncoder;
import cn.jpush.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class UdpSender implements Runnable {

	// Encoded string constants, decoded once when the class is loaded
	private static final String[] STRINGS = decode(new String[] { "", "" });

	final String target;
	final byte[] payload;

	UdpSender(String target, byte[] payload) {
		this.target = target;
		this.payload = payload;
	}

	private static String[] decode(String[] encoded) {
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0:
						key = 26;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 60;
						break;
					case 3:
						key = 4;
						break;
					default:
						key = 91;
						break;
				}
				chars[j] = (char) (key ^ chars[j]);
			}
			encoded[i] = new String(chars).intern();
		}
		return encoded;
	}

	@Override
	public void run() {
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();

			sock.setSoTimeout(20 * 1000);

			// Frame is a 2-byte length from ByteEncoder, then target bytes, then payload; a 5-byte
			// target and 10-byte payload give length 15 and a 17-byte datagram.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(target.getBytes());
			baos.write(payload);
			byte[] body = baos.toByteArray();

			baos = new ByteArrayOutputStream();
			baos.write(ByteEncoder.toBytes(body.length, 2));
			baos.write(body);

			byte[] buf = baos.toByteArray();

			String ip = null;
			int port = 0;
			// A target equal to STRINGS[0] selects the alternate host and port.
			if (STRINGS[0].equals(target)) {
				ip = ServiceInterface.altUdpHost;
				port = ServiceInterface.altUdpPort;
			} else {
				ip = ServiceInterface.udpHost;
				port = ServiceInterface.udpPort;
			}
			InetAddress addr = InetAddress.getByName(ip);

			DatagramPacket dp = new DatagramPacket(buf, buf.length, addr,
					port);
			sock.send(dp);
		} catch (IOException e) {
			Logger.error();
			// keep the data that could not be sent
			String data = new String(payload);
			new StringBuilder(STRINGS[1]).append(data).toString();
			Logger.debug();
			MessageStore.save(AppInfo.context, target, data);
		} finally {
			// The socket is closed on every path where it was created.
			if (sock != null) {
				sock.close();
			}
		}
	}

}
