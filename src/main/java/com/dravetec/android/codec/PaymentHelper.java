/*
 * Drives the client side of order reporting. createOrderId makes an order number, saveOrder stores
 * the order as pending in OrderDatabase, and commitPendingOrders posts each pending row to the pay
 * callback URL, marking the row complete when the server answers ok. startCommit runs that
 * reporting on a background thread through CommitRetryTask, which repeats it up to three times.
 * Several helpers read device data through the activity in GameConfig, so that activity must be
 * set before they run.
 */
package com.dravetec.android.codec;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.dravetec.android.util.HashUtil;
import com.dravetec.android.core.GameConfig;

public final class PaymentHelper {
	/**
	 * payCallbackUrl already ends with '&', so query parameters are appended directly after it.
	 */
	public static String baseUrl = "http://www.sdk-server.example/gameSDK/";
	public static String payCallbackUrl = "http://i.pay-server.example/interface_v2.php?c=IShortMessage&m=saveThreeWebResult&";

	/**
	 * 客户端生成ORDERID
	 * 规格：(yyyyMMddHHmmss+随机数)截取前19位
	 * @return 订单号
	 */
	public static String createOrderId() {
		//时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// Example: a 14-digit timestamp plus a nextInt() of -123456789 gives 24 characters.
		// Cutting to 19 keeps the timestamp, the minus sign and four digits.
		String date = simpleDateFormat.format(new Date());

		//随机数
		Random oRandom = new Random();
		String arg = date + oRandom.nextInt();
		return arg.substring(0, 19);
	}

	private static String postRequest(String url) {
		HttpResponse httpResponse;
		String str = null;
		Log.d("sdkpaylog", "url=" + url);
		try {
			HttpPost httpRequest = new HttpPost(url);
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Connect and socket reads each time out after 5000 ms. The POST carries no body,
			// because all data travels in the URL query.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000 );
			HttpConnectionParams.setSoTimeout(httpParameters,5000);
			HttpClient client  =new DefaultHttpClient(httpParameters);
			httpResponse = client.execute(httpRequest);
			// Only status 200 yields a body. Any other status or exception returns null, which
			// commitPendingOrders treats as not accepted.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				str = EntityUtils.toString(httpResponse.getEntity());
			}else{
				Log.e("Connection", "Connection HttpResponse err!");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.e("Connection", "Connection err", e);
		}
		return str;
	}

	/**
	 * Parses the bytes as an X.509 certificate and passes its encoded public key to HashUtil.md5,
	 * after turning the key into a String with the default charset. A null input or a parse
	 * failure gives null.
	 */
	private static String md5OfPublicKey(byte[] certificate) {
		if (certificate != null) {
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance(SignatureVerifier.certificateType);
				X509Certificate x509 = (X509Certificate) certificateFactory
						.generateCertificate(new ByteArrayInputStream(certificate));
				PublicKey publicKey = x509.getPublicKey();

				final String keyText = new String(publicKey.getEncoded());
				final String md5Final = HashUtil.md5(keyText);

				Log.e("TRACK  MD5", md5Final);
				return md5Final;
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * coin and money arrive as text and are parsed before the database opens, so a non-numeric
	 * value throws NumberFormatException to the caller. The row is stored pending with currency
	 * set to 1, and insert errors are only logged.
	 */
	public static void saveOrder(String orderId,String coin,String money,String itemName,int payflat,String serialNo) {
		OrderDatabase mdb = new OrderDatabase();
		int coin2 = Integer.parseInt(coin);
		float money2 = Float.parseFloat(money);
		SQLiteDatabase db = mdb.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("orderid", orderId);
			values.put("coin", coin2);
			values.put("money", money2);
			values.put("itemname", itemName);
			values.put("complete", 0);
			values.put("payflat", payflat);
			values.put("currency", 1);
			values.put("serialNo", serialNo);
			db.insert(OrderDatabase.orderTableName, null, values) ;
		}
		catch(Exception e){
			Log.v(mdb.getClass().getName(), "err", e);
		}
		finally{
			db.close();
		}

	}

	/**
	 * Returns true as soon as any network listed by getAllNetworkInfo reports CONNECTED, not just
	 * the active one.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mg= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//"connectivity"
		if(mg!=null )
		{
			NetworkInfo[] ni =  mg.getAllNetworkInfo();

			if(ni != null )
			{
				for(int i=0;i<ni.length;i++)
				{
					if(ni[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;

	}

	/**
	 * flags is overwritten for each order. The result is 0 when there are no pending orders or
	 * when the last order processed threw nothing, and -1 when the last one threw. A reply other
	 * than ok still sets 0 and leaves that row pending for a later pass.
	 */
	static int commitPendingOrders(int payType) {
		int flags = -1;
		OrderDatabase myDatabase = new OrderDatabase();
		ArrayList orders = myDatabase.getPendingOrders();
		if (orders.size() > 0) {
			for (int i = 0; i < orders.size(); i++) {
				try {
					PendingOrder item = (PendingOrder) orders.get(i);
					int id = item.getOid();
					String orderId = item.getOrderId();
					int coin = item.getCoin();
					float money = item.getMoney();
					String itemName = item.getItemName();
					int payFlat = item.getPayFlat();
					int currency = item.getCurrency();
					String serial = item.getSerialNo();
					String orderTime = item.getOrderTime();
					StringBuffer sb = new StringBuffer(payCallbackUrl);
					// itemname and orderTime are URL-encoded as UTF-8 because they can hold
					// non-ASCII text or the space in the datetime value.
					sb.append("orderid=").append(orderId).
					append("&money=").append(money).
					append("&coin=").append(coin).
					append("&channel=").append(GameConfig.gameChannel).
					append("&appid=").append(GameConfig.gameId).
					append("&itemname=").
					append(URLEncoder.encode(itemName, "utf-8")).
					append("&sign=");
					Log.i("sdkpaylog", orderId+coin+money+GameConfig.gameChannel);
					// The sign is the uppercased hash of orderId, coin, money and channel followed
					// by a fixed suffix, the same fields logged above. money is a float, so it
					// appears as text like 6.0 in both the query and the signed string.
					sb.append(HashUtil.md5(orderId+coin+money+GameConfig.gameChannel+"SIGN_KEY_PLACEHOLDER").toUpperCase(Locale.getDefault()));
					sb.append("&paytype=").append(payType).
					append("&payflat=").append(payFlat).
					append("&currency=").append(currency).
					append("&serialNo=").append(serial).
					append("&orderTime=").append(URLEncoder.encode(orderTime, "utf-8")).
					append("&ver=").append(GameConfig.appVersion).
					append("&imei=").append(getImei());

					String str_comm = sb.toString();
					str_comm = postRequest(str_comm);
					// Only a body of exactly ok marks the row complete. The update is keyed on the
					// local oid, not on orderid.
					if (str_comm != null && str_comm.equals("ok")) {
						Log.e("post", str_comm);
						OrderDatabase mdb = new OrderDatabase();
						SQLiteDatabase db = mdb.getWritableDatabase();
						try {
							String where  = "oid="+id;
							ContentValues values = new ContentValues();
							values.put("complete", 1);
							db.update(OrderDatabase.orderTableName, values,where,null) ;
						}
						catch(Exception e){
							Log.v(mdb.getClass().getName(), "err", e);
						}
						finally{
							db.close();
						}
					}
					flags = 0;
					Log.e("str",str_comm);
				} catch (Exception e) {
					e.printStackTrace();
					flags = -1;
				}
			}
		} else {
			// 没有未提交的订单，直接返回0
			flags = 0;
		}

		return flags;
	}

	@SuppressWarnings("unused")
	private static String getMacAddress(Context context) {
		String macAddress = null;
		WifiManager wifiMgr;
		WifiInfo wifiInfo;
		// Returns distinct markers for two cases: no Wi-Fi connection info at all, and info whose
		// address is null.
		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = (wifiMgr == null ? null : wifiMgr
				.getConnectionInfo());

		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
			if (macAddress == null) {
				macAddress = "CannotGetAddr";
			}
		} else {
			macAddress = "CantGetAddr";
		}
		Log.d("hardware*********************************** ::", "mac address :" + macAddress);

		return macAddress;
	}

	public static void startCommit() {
		// Runs on a new plain thread because the work makes blocking HTTP and database calls.
		// Nothing waits on the thread or receives its outcome.
		CommitRetryTask task = new CommitRetryTask();
		Thread thread = new Thread(task);
		thread.start();
	}

	public static String getImei() {
		TelephonyManager tm = (TelephonyManager)GameConfig.getActivity().
				getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID becomes "none", so the imei parameter in the commit URL still gets a
		// value.
		String imei = tm.getDeviceId();
		if (imei == null) imei = "none";
		Log.e("imei", imei);
		return imei;
	}

	private static byte[] getSignature(Context context) {
		// Returns the bytes of the first signature of the package named GameConfig.packageName, or
		// null when that package is not installed.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(GameConfig.packageName)) {
				return packageInfo.signatures[0].toByteArray();
			}
		}
		return null;
	}
}
