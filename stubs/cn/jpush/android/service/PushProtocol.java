/*
 * Stand-in for the push SDK's native protocol library and its push server, which can't be had here.
 * A connection is a plain TCP socket to the server address given; a packet is framed as
 * PacketParser reads it: a head of PacketParser.HEAD_LENGTH bytes whose first two hold the
 * packet's length, then the body.
 */
package cn.jpush.android.service;

import cn.jpush.android.util.ByteEncoder;
import cn.jpush.android.util.PacketParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PushProtocol {
	static final int TIMED_OUT = -994;
	private static final int LOGIN = 1;

	private static final AtomicLong handles = new AtomicLong();
	private static final Map<Long, Socket> sockets = new ConcurrentHashMap<Long, Socket>();
	private static final Map<Long, String> errors = new ConcurrentHashMap<Long, String>();

	static long InitConn() {
		long handle = handles.incrementAndGet();
		sockets.put(handle, new Socket());
		return handle;
	}

	/** 0 when connected, -1 when not. */
	static int InitPush(long handle, String ip, int port) {
		try {
			sockets.get(handle).connect(new InetSocketAddress(ip, port), 10000);
			return 0;
		} catch (Exception e) {
			errors.put(handle, String.valueOf(e));
			return -1;
		}
	}

	/** Sends the login and reads the server's answer into response; 0 when answered. */
	static int LogPushWithBack(long handle, byte[] response, long uid, String password, String appKey, int version) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeLong(uid);
			out.writeInt(version);
			out.writeUTF(password);
			out.writeUTF(appKey);
			Socket socket = sockets.get(handle);
			DataOutputStream packet = new DataOutputStream(socket.getOutputStream());
			packet.write(ByteEncoder.toBytes(PacketParser.HEAD_LENGTH + body.size(), 2));
			packet.write(new byte[] { 1, LOGIN, 0, 0 });
			body.writeTo(packet);
			packet.flush();
			return read(socket, response) > 0 ? 0 : -1;
		} catch (IOException e) {
			errors.put(handle, String.valueOf(e));
			return -1;
		}
	}

	/** Reads one packet into buffer: its length, TIMED_OUT when none came in time, -1 when closed. */
	static int RecvPush(long handle, byte[] buffer, int timeoutSeconds) {
		try {
			Socket socket = sockets.get(handle);
			socket.setSoTimeout(timeoutSeconds * 1000);
			return read(socket, buffer);
		} catch (SocketTimeoutException e) {
			return TIMED_OUT;
		} catch (IOException e) {
			errors.put(handle, String.valueOf(e));
			return -1;
		}
	}

	/** The last error of the connection. */
	static String GetEsg(long handle) {
		String error = errors.get(handle);
		return error == null ? "" : error;
	}

	static int Close(long handle) {
		errors.remove(handle);
		Socket socket = sockets.remove(handle);
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		return 0;
	}

	private static int read(Socket socket, byte[] buffer) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length = in.readUnsignedShort();
		buffer[0] = (byte) (length >> 8);
		buffer[1] = (byte) length;
		int rest = Math.min(length, buffer.length) - 2;
		in.readFully(buffer, 2, rest);
		in.skipBytes(length - 2 - rest);
		return length;
	}
}
