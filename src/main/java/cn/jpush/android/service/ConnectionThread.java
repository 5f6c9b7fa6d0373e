/*
 * Runs one connection session for the push service on its own thread. It frees any earlier native
 * connection handle, opens a new one through PushProtocol, logs in, then reads incoming data until
 * the session ends. State is shared through the PushService instance (connHandle, recvBuffer) and
 * PushService statics (server address, uid, password, session key). login parses the fixed-offset
 * login reply and stores the session key and login statistics in preferences. After InitPush or
 * the session ends, the handle is closed before the result goes back through onConnectionClosed.
 */
package cn.jpush.android.service;

import cn.jpush.android.AppInfo;
import cn.jpush.android.util.PacketParser;
import cn.jpush.android.util.PreferenceUtil;
import cn.jpush.android.util.PushPreferences;
import cn.jpush.android.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ConnectionThread extends Thread {

	// Encoded string constants, decoded once when the class is loaded
	private static final String[] STRINGS = decode(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "" });

	/**
	 * Owning service; this thread reads and replaces its connHandle and hands it data through
	 * onReceived.
	 */
	final PushService service;

	/**
	 * Cleared only after the receive loop of a logged-in session ends.
	 */
	boolean running = true;
	/**
	 * Checked before each receive; volatile so a write from another thread stops the loop at its
	 * next pass.
	 */
	private volatile boolean closed = false;

	public ConnectionThread(PushService service) {
		super();
		this.service = service;
	}

	/**
	 * Works in place: each char is XORed with one of five keys picked by its index modulo 5, so
	 * indexes 0, 5 and 10 share key 102. Results are interned and the same array is returned.
	 */
	private static String[] decode(String[] encoded) {
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0:
						key = 102;
						break;
					case 1:
						key = 62;
						break;
					case 2:
						key = 115;
						break;
					case 3:
						key = 56;
						break;
					default:
						key = 31;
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
		new StringBuilder(STRINGS[28]).append(this.getId()).toString();
		Logger.trace();

		// Ends the previous session and closes any stale handle before a new one is made, so an
		// old native connection is not left open; a failing close is only logged.
		PushService.close();
		try {

			if (service.connHandle != 0l) {
				service.connHandle = PushProtocol.Close(service.connHandle);
			}
		} catch (Exception e) {
			Logger.debug();
		}
		try {

			service.prepareConnection();
			service.connHandle = PushProtocol.InitConn();
			// The host name is resolved again on each attempt; on lookup failure the previously
			// stored serverIp is kept.
			if (PushService.serverHost != null) {
				try {
					PushService.serverIp = InetAddress.getByName(PushService.serverHost)
							.getHostAddress();
					new StringBuilder(STRINGS[32]).append(PushService.serverIp).toString();
					Logger.debug();
				} catch (UnknownHostException e) {
				}
			}

			new StringBuilder(STRINGS[29]).append(PushService.serverIp)
					.append(STRINGS[25]).append(PushService.serverPort).toString();
			Logger.debug();

			int result = PushProtocol.InitPush(service.connHandle, PushService.serverIp,
					PushService.serverPort);
			// A nonzero InitPush result skips login: the handle is closed and the service is told
			// with code 0.
			if (result != 0) {

				new StringBuilder(STRINGS[31]).append(this.getId()).toString();
				Logger.debug();

				if (service.connHandle != 0l) {
					service.connHandle = PushProtocol.Close(service.connHandle);
				}
				service.onConnectionClosed(0);
			} else {
				String.format(STRINGS[30], result);
				Logger.debug();
				// Registration is re-read only while still false; a token is requested if not
				// registered or if uid or password is missing.
				if (!PushService.registered) {
					PushService.registered = PushService.checkRegistered(service
							.getApplicationContext());
				}

				if ((!PushService.registered)
						|| (PushService.uid == 0L || PushService.password == null)) {
					service.requestToken();
				}
				// With uid still 0 no login runs, and the InitPush result 0 is what
				// onConnectionClosed receives.
				if (PushService.uid != 0L) {
					result = login();
					// Both 0 and 9999 count as success; 9999 also triggers scheduleDelayed with
					// 6000 after connecting.
					if (result == 0 || result == 9999) {

						Logger.info(STRINGS[13], STRINGS[35]
								+ PacketParser.getConnectionInfo(service.getApplicationContext()));

						PushService.onLoginSuccess(service, 0);
						if (PushService.activityCheck) {
							service.onActivity();
						}

						// Errors from onConnected are dropped so they cannot stop the receive loop
						// from starting.
						try {
							service.onConnected();
						} catch (Exception e) {
						}
						if (result == 9999) {

							PushService.scheduleDelayed(service, 6000);
						}

						service.setState(1, STRINGS[34]);

						// A positive result goes to onReceived; -994 keeps looping; zero or any
						// other negative ends the session. Each pass sleeps 100 ms, and an
						// interrupt also ends it.
						while (!closed) {
							result = PushProtocol.RecvPush(service.connHandle,
									service.recvBuffer, 86400);

							String.format(STRINGS[27], result);
							Logger.debug();
							if (result > 0) {
								if (PushService.activityCheck) {
									service.onActivity();
								}
								service.onReceived(result);
							} else if (result != -994) {
								// any other non-positive result ends the receive loop
								break;
							}

							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {

								Logger.error();
								break;
							}

						}

						running = false;

						new StringBuilder(STRINGS[36]).append(this.getId()).toString();
						Logger.info();

					} else {

						Logger.info(STRINGS[13], STRINGS[33]
								+ PushProtocol.GetEsg(service.connHandle));
						// Here result is neither 0 nor 9999: positive codes mean onLoginError,
						// negative codes onLoginRejected.
						if (result > 0) {
							service.onLoginError();
						} else if (result < 0) {
							PushService.onLoginRejected(service, 0L);
						}
					}
				} else {
					Logger.info(STRINGS[13], STRINGS[26] + this.getId());
				}
				// Reached after the receive loop, after a failed login, or with uid 0; the last
				// RecvPush, login or InitPush code is passed on.
				if (service.connHandle != 0l) {
					service.connHandle = PushProtocol.Close(service.connHandle);
				}
				service.onConnectionClosed(result);
			}
		} catch (Exception e) {
			Logger.error();
		}
	}

	/**
	 * Returns the LogPushWithBack result, or -1 when there is no handle; a missing digest
	 * algorithm throws to run, which only logs it.
	 */
	private int login() throws NoSuchAlgorithmException {
		int result = -1;
		Logger.debug();
		// 开始生命周期内登录次数
		PushPreferences.setLoginCount(service.getApplicationContext(), PushPreferences.getLoginCount(service.getApplicationContext()) + 1);

		// The password is hashed with the algorithm named by STRINGS[1], and each digest byte is
		// formatted with STRINGS[21].
		MessageDigest digest = MessageDigest.getInstance(STRINGS[1]);
		byte[] pwd = digest.digest(PushService.password.getBytes());

		StringBuilder sb = new StringBuilder(pwd.length * 2);
		for (byte b : pwd)
			sb.append(String.format(STRINGS[21], b));
		final String password = sb.toString();

		String.format(STRINGS[14], PushService.uid, password);


		// 获取版本号
		Logger.debug();
		// Packs three numeric parts as a<<16 + b<<8 + c, e.g. 1, 2, 3 gives 65536 + 512 + 3 =
		// 66051; fewer parts or non-numbers throw.
		final String[] versions = STRINGS[15].split(STRINGS[18]);
		final int versionNum = (Integer.parseInt(versions[0]) << 16)
				+ (Integer.parseInt(versions[1]) << 8)
				+ Integer.parseInt(versions[2]);

		//获取APP_KEY
		final String appKey = (new StringBuilder(AppInfo.appKey.length())).append(AppInfo.appKey).toString();

		if (service.connHandle != 0l) {
			// Fixed 128-byte reply; the time around the call is saved as login cost only when the
			// response code is 0.
			byte[] response = new byte[128];
			long t = System.currentTimeMillis();
			result = PushProtocol.LogPushWithBack(service.connHandle, response,
					PushService.uid, password, appKey, versionNum);

			long tempTime = System.currentTimeMillis();

			new StringBuilder(STRINGS[9]).append(tempTime).append(STRINGS[17])
					.append(t).append(STRINGS[2]).append(tempTime - t).toString();

			Logger.debug();

			if (result == 0 || result == 9999) {
				int headLength = PacketParser.getHeadLength(response);
				int bodyLength = PacketParser.getBodyLength(response);
				new StringBuilder(STRINGS[12]).append(result).append(STRINGS[16])
						.append(headLength).append(STRINGS[4]).append(bodyLength).toString();
				Logger.trace();
				// ACK Response Code
				int responseCode = 0;
				// Bytes 6 and 7 read big-endian; & 0xff stops sign extension, e.g. 0x01, 0x2C
				// gives 300.
				for (int i = 0; i < 2; i++) {
					responseCode = (responseCode << 8)
							+ (response[i + 6] & 0xff);
				}

				new StringBuilder(STRINGS[8]).append(PushService.describeBody(response, bodyLength)).toString();
				Logger.trace();
				// A body under 20 bytes is counted as a failed login, yet parsing still continues.
				if (bodyLength < 20)
				{
					PushPreferences.setLoginFailCount(service.getApplicationContext(), PushPreferences.getLoginFailCount(service.getApplicationContext()) + 1);
					Logger.warn(STRINGS[13],
							STRINGS[10] + bodyLength + STRINGS[11]);
				}

				// Only response code 0 reads further: a 4-byte code at 8-11, a 2-byte value at
				// 12-13, a message length at 14-15.
				if (responseCode == 0) {
					PushPreferences.setLoginCostTime(service.getApplicationContext(), tempTime - t);
					// 服务器端认证响应码
					long code = 0l;
					for (int i = 0; i < 4; i++) {
						code = (code << 8) + (response[i + 8] & 0xff);
					}
					new StringBuilder(STRINGS[5]).append(code).toString();
					Logger.trace();
					int sendNotiResult = 0;
					for (int i = 0; i < 2; i++) {
						sendNotiResult = (sendNotiResult << 8)
								+ (response[i + 12] & 0xff);
					}
					new StringBuilder(STRINGS[19]).append(sendNotiResult).toString();
					Logger.trace();
					// Error Message Length
					int messageLength = 0;
					for (int i = 0; i < 2; i++) {
						messageLength = (messageLength << 8)
								+ (response[i + 14] & 0xff);
					}
					// Keeps the message (from byte 16) plus the 4-byte key inside 128 bytes:
					// length 108 puts the key at 124-127; more is counted as failure.
					if (messageLength > response.length - 20) {
						PushPreferences.setLoginFailCount(service.getApplicationContext(), PushPreferences.getLoginFailCount(service.getApplicationContext()) + 1);
						Logger.warn(STRINGS[13],
								STRINGS[10] + bodyLength + STRINGS[11]);
					} else {
						// Error Message
						byte[] error = new byte[messageLength];
						for (int i = 0; i < error.length; i++) {
							error[i] = (byte) (response[i + 16] & 0xff);
						}
						String message = new String(error);
						new StringBuilder(STRINGS[20]).append(message).toString();
						Logger.trace();

						// The key follows the message directly, e.g. length 0 reads bytes 16-19.
						int pos = 16 + messageLength;
						long sessionkey = 0;
						for (int i = 0; i < 4; i++) {
							sessionkey = (sessionkey << 8)
									+ (response[pos + i] & 0xff);
						}

						//记录sessionKey
						PushService.sessionKey = sessionkey;
						// Time kept in seconds and written with the key to preferences under
						// STRINGS[22] and STRINGS[23].
						PushService.sessionKeyTime = System.currentTimeMillis() / 1000;

						Logger.debug(STRINGS[13], STRINGS[24] + sessionkey);

						new StringBuilder(STRINGS[6]).append(PushService.sessionKey)
								.append(STRINGS[0]).append(PushService.sessionKeyTime).toString();

						Logger.debug();

						PreferenceUtil.putLong(service.getApplicationContext(), STRINGS[22], PushService.sessionKey);
						PreferenceUtil.putLong(service.getApplicationContext(), STRINGS[23], PushService.sessionKeyTime);

						// The first successful login starts the statistics period; later ones
						// reset its start and counts once more than statPeriod has passed in
						// sessionKeyTime units.
						if (0L == PushPreferences.getPeriodStart(service.getApplicationContext())) {
							PushPreferences.setPeriodStart(service.getApplicationContext(), PushService.sessionKeyTime);
						} else {
							Logger.verbose();
							if (PushService.sessionKeyTime - PushPreferences.getPeriodStart(service.getApplicationContext()) > PushService.statPeriod)
							{
								PushPreferences.resetPeriodStart(service.getApplicationContext());
								Logger.debug();
								// 重置统计周期内的计数
								PushPreferences.resetPeriodCounts(service.getApplicationContext());
							}
						}
					}
				}

			} else {
				// Any other protocol result is counted as a failed login.
				PushPreferences.setLoginFailCount(service.getApplicationContext(), PushPreferences.getLoginFailCount(service.getApplicationContext()) + 1);
				Logger.warn(STRINGS[13], STRINGS[7] + result);
			}
		}

		String.format(STRINGS[3], result);
		Logger.debug();
		return result;
	}
}
