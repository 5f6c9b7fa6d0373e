package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jpush.android.AppInfo;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PacketParser;
import cn.jpush.android.util.PreferenceUtil;

/**
 * Keeps the push connection: each start runs a ConnectionThread unless one is running.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";
	/** SharedPreferences keys (PreferenceUtil.PREFS_NAME) of the registration. */
	public static final String UID = "uid";
	public static final String PASSWORD = "password";
	/** UdpSender target of the registration request. */
	static final String REGISTER = "register";

	/** The push server: settings, with no address written in; runs point them at this machine. */
	public static String serverHost;
	public static String serverIp;
	public static int serverPort;

	static boolean registered;
	static long uid;
	static String password;
	static boolean activityCheck = true;
	static long sessionKey;
	static long sessionKeyTime;
	/** Length of a statistics period, in seconds (the unit of sessionKeyTime). */
	static long statPeriod = 86400;
	static int loginRetries;
	private static ConnectionThread thread;

	long connHandle;
	byte[] recvBuffer;
	int state;
	String stateInfo;
	long lastActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		AppInfo.context = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (thread == null || !thread.isAlive()) {
			thread = new ConnectionThread(this);
			thread.start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The previous session ends with its connection. */
	static void close() {
		sessionKey = 0L;
		sessionKeyTime = 0L;
	}

	void prepareConnection() {
		if (recvBuffer == null) {
			recvBuffer = new byte[8192];
		}
		setState(0, "connecting");
	}

	/** Loads the saved uid and password; true when both are there. */
	static boolean checkRegistered(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE);
		uid = prefs.getLong(UID, 0L);
		password = prefs.getString(PASSWORD, null);
		return uid != 0L && password != null;
	}

	/** Sends the registration request; what can't be sent is kept in MessageStore. */
	void requestToken() {
		new UdpSender(REGISTER, AppInfo.appKey.getBytes()).run();
	}

	static void onLoginSuccess(PushService service, int retries) {
		registered = true;
		loginRetries = retries;
	}

	void onActivity() {
		lastActivity = System.currentTimeMillis();
	}

	void onConnected() {
		Logger.info(TAG, "connected to " + serverIp + ":" + serverPort);
	}

	/** Starts the service again after delay ms, which runs a new ConnectionThread if this one ended. */
	static void scheduleDelayed(final PushService service, int delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				service.startService(new Intent(service, PushService.class));
			}
		}, delay);
	}

	void setState(int state, String info) {
		this.state = state;
		this.stateInfo = info;
		Logger.info(TAG, info);
	}

	void onReceived(int length) {
		Logger.info(TAG, "received " + length + " bytes: " + describeBody(recvBuffer, PacketParser.getBodyLength(recvBuffer)));
	}

	void onLoginError() {
		loginRetries++;
	}

	/** The server refused the uid: it is replaced, and the next connection registers anew. */
	static void onLoginRejected(PushService service, long newUid) {
		uid = newUid;
		password = null;
		registered = false;
	}

	void onConnectionClosed(int result) {
		setState(0, "closed: " + result);
	}

	/** The body of a packet in hex. */
	static String describeBody(byte[] packet, int length) {
		StringBuilder sb = new StringBuilder();
		int head = PacketParser.getHeadLength(packet);
		for (int i = head; i < head + length && i < packet.length; i++) {
			sb.append(String.format("%02x", packet[i]));
		}
		return sb.toString();
	}
}
