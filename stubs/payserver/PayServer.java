/*
 * Stand-in for the pay server that PaymentHelper reports paid orders to, which can't be had here.
 * A small HTTP server on loopback: it checks each report's sign (upper-case MD5 of
 * orderid + coin + money + channel + key) and answers "ok", or "bad sign".
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class PayServer {
	/** The key that PaymentHelper signs its reports with. */
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	private final HttpServer server;
	private final String key;
	private int accepted;

	/** Starts the server on a free loopback port; reports must be signed with key. */
	public PayServer(String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::report);
		server.start();
	}

	/** The address to set as PaymentHelper.payCallbackUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/interface_v2.php?c=IShortMessage&m=saveThreeWebResult&";
	}

	public synchronized int accepted() {
		return accepted;
	}

	public void stop() {
		server.stop(0);
	}

	private void report(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String expected = md5(params.get("orderid") + params.get("coin") + params.get("money") + params.get("channel") + key);
		boolean ok = expected.equals(params.get("sign"));
		synchronized (this) {
			if (ok) {
				accepted++;
			}
		}
		System.out.println("pay server: report of order " + params.get("orderid") + " (" + params.get("itemname") + ", "
				+ params.get("money") + ") " + (ok ? "accepted" : "refused: bad sign"));
		byte[] body = (ok ? "ok" : "bad sign").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
