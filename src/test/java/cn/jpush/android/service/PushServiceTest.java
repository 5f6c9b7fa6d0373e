/*
 * Runs PushService against sockets on the loopback address: a TCP ServerSocket plays the push
 * server and a UDP socket receives the registration request. Both use free ports that setUp writes
 * into PushService and ServiceInterface. setUp also clears the static registration fields. The
 * tests check the registration packet, that only one ConnectionThread runs, that an unsendable
 * request is kept, and that a registered service logs in once per start. await and
 * connectionThreads poll for the effects of the background thread.
 */
package cn.jpush.android.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jpush.android.AppInfo;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.PreferenceUtil;
import cn.jpush.android.util.PushPreferences;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private ServerSocket server;
	private DatagramSocket udp;

	@Before
	public void setUp() throws Exception {
		// These fields are static and outlive each test, so a uid or password left by an earlier
		// test would switch the service to the login path.
		PushService.registered = false;
		PushService.uid = 0L;
		PushService.password = null;
		AppInfo.appKey = "app-key-1";
		// Port 0 picks a free port, and a backlog of 1 is enough for the single connection each
		// test expects.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// The timeout bounds udp.receive, so a packet that never comes fails the test instead of
		// hanging it.
		udp.setSoTimeout(5000);
		PushService.serverHost = "127.0.0.1";
		PushService.serverPort = server.getLocalPort();
		ServiceInterface.udpHost = "127.0.0.1";
		ServiceInterface.udpPort = udp.getLocalPort();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		udp.close();
	}

	@Test
	public void unregisteredServiceSendsItsRegistrationRequestAndClosesTheConnection() throws Exception {
		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		Socket connection = server.accept();

		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		udp.receive(packet);
		byte[] data = packet.getData();
		// The first two bytes hold the payload length big-endian. For example, the 17 bytes of
		// "registerapp-key-1" make a 19-byte packet that starts 00 11.
		assertEquals(packet.getLength() - 2, ((data[0] & 0xff) << 8) | (data[1] & 0xff));
		assertEquals("registerapp-key-1", new String(data, 2, packet.getLength() - 2, UTF_8));

		connection.setSoTimeout(5000);
		// A read of -1 means the service closed its end of the TCP connection.
		assertEquals(-1, connection.getInputStream().read());
		await(() -> "closed: 0".equals(service.stateInfo));
	}

	@Test
	public void oneThreadRunsAndAFailedConnectionCloses() throws Exception {
		HeldService.release = new CountDownLatch(1);
		ServiceController<HeldService> controller = Robolectric.buildService(HeldService.class).create();
		// Both starts happen while the first thread is held in prepareConnection, so the second
		// start finds that thread alive and starts no other.
		controller.startCommand(0, 1);
		controller.startCommand(0, 2);
		await(() -> connectionThreads() == 1);
		assertEquals(1, connectionThreads());

		// The server is closed before the thread is released, so the held thread's connection
		// fails.
		server.close();
		HeldService.release.countDown();
		await(() -> "closed: 0".equals(controller.get().stateInfo));
		// Here the receive is expected to time out, because no registration may be sent after the
		// connection failed; 300 ms keeps that wait short.
		udp.setSoTimeout(300);
		try {
			udp.receive(new DatagramPacket(new byte[256], 256));
			throw new AssertionError("registered without a connection");
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void requestThatCannotBeSentIsKept() throws Exception {
		// With port 0 as the UDP target, the request can't be sent, and the service is expected to
		// store it in MessageStore under the "register" key.
		ServiceInterface.udpPort = 0;
		PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
		await(() -> "closed: 0".equals(service.stateInfo));
		assertEquals("app-key-1", service.getSharedPreferences(MessageStore.PREFS_NAME, Context.MODE_PRIVATE).getString("register", null));
	}

	@Test
	public void registeredServiceTriesToLogIn() throws Exception {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		// The credentials are written before onStartCommand, so checkRegistered finds uid 42 and a
		// password and the thread takes the login path.
		service.getSharedPreferences(PreferenceUtil.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong(PushService.UID, 42L).putString(PushService.PASSWORD, "secret").commit();
		service.onStartCommand(null, 0, 1);
		await(() -> PushPreferences.getLoginCount(service) == 1 && connectionThreads() == 0);
		assertEquals(42L, PushService.uid);

		// the login ends at the blank digest name; the service starts again
		service.onStartCommand(null, 0, 2);
		await(() -> PushPreferences.getLoginCount(service) == 2 && connectionThreads() == 0);
	}

	private static long connectionThreads() {
		// Counts live ConnectionThread instances by scanning every thread in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ConnectionThread && t.isAlive()).count();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for at most 500 tries, about five seconds, before failing with "timed
		// out".
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
		}
	}

	/** Holds its connection thread until the test releases it. */
	public static class HeldService extends PushService {
		static CountDownLatch release;

		@Override
		void prepareConnection() {
			try {
				// Blocks the connection thread before it prepares, so the thread stays alive while
				// the test starts the service a second time.
				release.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			super.prepareConnection();
		}
	}
}
