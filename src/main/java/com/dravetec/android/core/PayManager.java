/*
 * Sets up carrier and Alipay billing for a game and starts purchases. init verifies the app
 * signature, decodes a hex-encoded XML asset into GameConfig fields through parseGameInfo, and may
 * pick a carrier channel from the SIM's subscriber id. It then initializes each enabled billing
 * SDK, creates the local order table if it is missing, and starts order commits when a network is
 * available. All of this shares the static activity and GameConfig, so init must run before
 * startPay. startPay must also store GameConfig.payIndex before requestAliPay or
 * notifyBillingFinish reads it. Each callback is kept from the first init call that supplies it.
 */
package com.dravetec.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.h;
import com.unicom.dcLoader.i;
import com.dravetec.android.alipay.ChannelConfig;
import com.dravetec.android.alipay.HashUtil;
import com.dravetec.android.callbacks.IapListener;
import com.dravetec.android.callbacks.MessageHandler;
import com.dravetec.android.codec.Base64;
import com.dravetec.android.codec.OrderDatabase;
import com.dravetec.android.codec.PaymentHelper;
import com.dravetec.android.codec.SdkHelper;
import com.dravetec.android.codec.SignatureVerifier;
import com.dravetec.android.egame.EgamePayListener2;
import com.dravetec.android.sdk.You2PayCallBackListener;
import com.dravetec.android.sdk.You2SplashCallBackListener;
import com.dravetec.android.unicom.UnipayListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mm.purchasesdk.Purchase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PayManager {

    public static final String LOG_TAG = "acmebilling";
	private static PayManager instance;
    /**
     * Static and overwritten by every init call, so all helpers use the Activity passed last; init
     * casts its Context to Activity, so a non-Activity Context throws ClassCastException there.
     */
    public static Activity activity; 
	/**
	 * These four SDK fields are only assigned when the matching channel flag is true during setup;
	 * otherwise they stay null.
	 */
	IapListener purchaseListener;
    Purchase purchase;
    EgamePayListener egameChannel;
    i unicomChannel;
    
    /**
     * Replaced with a new ChannelConfig on every init or initPayChannels run.
     */
    static ChannelConfig  channelConfig;
        
    /**
     * Both callbacks are only assigned while still null, so later init calls cannot replace them.
     */
    private static You2PayCallBackListener payCallback;
    private static You2SplashCallBackListener splashCallback;
	
	
    private PayManager() {}
    
    /**
     * Creates the singleton on the first call but reruns the whole setup on every call. Order
     * matters: loadPayConfig must fill GameConfig before detectPayChannel reads the per-carrier
     * flags, and detection must come before the mmEnabled, egameEnabled and unicomPayEnabled
     * checks because it is what may turn them on.
     */
    public static synchronized PayManager init(Context context, You2PayCallBackListener callback) { 
        if (instance == null) {
            instance = new PayManager();
        }
        activity = (Activity)context;
        
        loadPayConfig();
               
        if (GameConfig.wxEnabled) {
            detectPayChannel();
        }
    
        // Non-null only when the three-argument overload ran first, in this or an earlier call.
        if (splashCallback != null) {
            new SplashManager(activity).showSplash();
        }
        
        // setAppInfo uses the MM app id and key decoded by loadPayConfig, so this block depends on
        // config loading first; the two SDK calls are caught separately, so a failing setAppInfo
        // still lets init be attempted.
        if (GameConfig.mmEnabled) {
            MessageHandler handler = new MessageHandler(activity);
            instance.purchaseListener = new IapListener(activity, handler);
            instance.purchase = Purchase.getInstance();
            try {
                instance.purchase.setAppInfo(GameConfig.mmAppId, GameConfig.mmAppKey);
            } 
            catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                instance.purchase.init(activity, instance.purchaseListener);
            } 
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        
        // create the order table
        OrderDatabase db = new OrderDatabase();
        // The table is created only once; on later launches tableExists skips this block, so
        // stored orders are kept.
        if(!db.tableExists(OrderDatabase.orderTableName)){
            SQLiteDatabase database = db.getWritableDatabase();
            try {
                database.execSQL("CREATE TABLE  " + OrderDatabase.orderTableName +
                        "  " +
                        "(oid INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "orderid varchar(255) ," +
                        "coin INTEGER , " +
                        "money float(5,2)," +
                        "itemname varchar(20) ," +
                        "complete INTEGER," +
                        "payflat INTEGER," +
                        "currency INTEGER, " +
                        "serialNo varchar(32), " +
                        "orderTime DATETIME DEFAULT CURRENT_TIMESTAMP)");
                database.close();
             }
            catch (Exception e) {
                  e.printStackTrace();
            }
            finally {
                if (database != null) database.close();
            }
        }
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            String version = pi.versionName;
            String packageName = pi.packageName;
            Log.i("JgetVersion", "version :" + version);
            Log.i("pakageName", "pakageName :" + packageName);
            GameConfig.appVersion = version;
            GameConfig.packageName = packageName;
        } 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GameConfig.appVersion = "";
        }
                
        if (GameConfig.egameEnabled) {
            // 初始化电信支付
            EgamePay.init(activity);
            instance.egameChannel = new EgamePayListener2(activity);            
        }
        
        if (GameConfig.unicomPayEnabled) {
            // 初始化联通支付
            h.a().a(activity, 1);
            instance.unicomChannel = new UnipayListener(activity);
        }
        
        channelConfig = new ChannelConfig();
        
        // 启动提交
        if (PaymentHelper.isNetworkConnected(activity)) {
            // Commits start only if a network connection exists at this moment; nothing in this
            // method retries later.
            PaymentHelper.startCommit();
        }
        
        // Keeps the first non-null callback; callbacks passed to later calls are ignored.
        if (payCallback == null) {
            payCallback = callback;
        }
        return instance;
    }
    
    /**
     * Stores the splash callback before delegating so that the two-argument init sees it and shows
     * the splash screen.
     */
    public static synchronized PayManager init(Context context, You2PayCallBackListener callback, You2SplashCallBackListener splashCallback) {  
        if (PayManager.splashCallback == null) {
            PayManager.splashCallback = splashCallback;
        }
        return PayManager.init(context, callback);
    }
    
    /**
     * Runs in two stages. A failed or throwing signature check returns before any asset is read,
     * so no GameConfig field is filled here. Otherwise the asset is read as hex text, turned into
     * bytes, then into a String that parseGameInfo turns into a map.
     */
    private static void loadPayConfig() {
        try {
            if (!SignatureVerifier.verifySignature(activity)) {
                Log.i(LOG_TAG, "初始化支付配置文件失败");
                Toast.makeText(activity, "初始化支付配置文件失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                Log.i(LOG_TAG, "初始化支付配置文件成功");
                Toast.makeText(activity, "初始化支付配置文件成功！", Toast.LENGTH_SHORT).show();
            }
        } 
        catch (Exception e) {
            Log.i(LOG_TAG, "初始化艾克米支付配置文件失败");
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // load game info
            String filePath = "dravetec/gameinfo.dat"; //资源文件相对于assets的路径(assets文件夹下的目录)
            InputStream is = activity.getAssets().open(filePath);
            String gameInfo = SdkHelper.readStream(is);
            
            byte[] configBytes = null;
            
            int offset = 0;

            if (gameInfo == null || gameInfo.length() == 0) {
            }
            else {
                // Uppercasing lets lowercase hex letters go through the 'A' branches below. An
                // odd-length string gets a leading zero so every byte has two digits: "ABC"
                // becomes "0ABC" and yields the bytes 0x0A and 0xBC.
                String source = gameInfo.toUpperCase(Locale.getDefault());
                byte[] sourceBytes = null;
                if (source.length() % 2 == 1) {
                    source = "0" + source; // 保证2的整数倍
                }
                int len = source.length();
                int dest = len / 2;
                sourceBytes = new byte[dest];
                for (int k = 0; k < dest; k++) {
                    char hc = source.charAt(2 * k);
                    char lc = source.charAt(2 * k + 1);
                    byte hb;
                    byte lb;
                    // Only two character ranges are told apart: anything at or above 'A' is
                    // treated as a letter. Example: the pair "4A" gives hb 4 and lb 10, so the
                    // byte is (10 | 4 << 4) = 0x4A = 74.
                    if (hc >= 'A') {
                        hb = (byte) (hc - 'A' + 10);
                    }
                    else {
                        hb = (byte) (hc - '0');
                    }
                    if (lc >= 'A') {
                        lb = (byte) (lc - 'A' + 10);
                    }
                    else {
                        lb = (byte) (lc - '0');
                    }
                    sourceBytes[k] = (byte) (lb | hb << 4);
                }
                configBytes = sourceBytes;
            }
            // offset stays 0 and byteCount is the whole array, so all decoded bytes become one
            // String in the platform default charset.
            int byteCount = configBytes.length;
            if (configBytes == null || ((offset + byteCount) > configBytes.length)) {
            }
            else {
                if (byteCount <= 0) {
                    gameInfo = "";
                }
                else {
                    gameInfo = new String(configBytes, offset, byteCount);
                    if (gameInfo.length() == 0) {
                        gameInfo = "";
                    }
                }
            }
            Log.i("GoGame", "gameInfoStr=" + gameInfo);
            
            // parseGameInfo returns null on any parse error; the GameConfig fields below then keep
            // their earlier values, while the channel id is still read afterwards.
            Map map = parseGameInfo(gameInfo);
            Log.i("GoGame", "map=" + map);
            
            if (map != null) {
                GameConfig.gameId = (String) map.get("GAMEID");
                GameConfig.gameTitle= (String) map.get("GAME_NAME");
                
                // These four flags only record which carriers the config allows; detectPayChannel
                // turns one of them into the matching active channel flag.
                GameConfig.mobileEnabled  = (Boolean) map.get("ISMMPAY");
                GameConfig.telecomEnabled = (Boolean) map.get("ISEGAMEPAY");
                GameConfig.unicomEnabled  = (Boolean) map.get("ISUNICOMPAY");
                GameConfig.aliEnabled     = (Boolean) map.get("ISALIPAY");
                                        
                // These arrays come from isarray="0" elements. requestAliPay indexes productDescs
                // and prices with the same payIndex, so entries at the same position belong to one
                // product.
                GameConfig.coins = (String[]) map.get("GOODS_NUM");
                GameConfig.productDescs = (String[]) map.get("GOODS_NAME");
                GameConfig.prices = (String[]) map.get("GOODS_PRICES");
                
                GameConfig.mmAppId = (String) map.get("MM_APPID");
                GameConfig.mmAppKey= (String) map.get("MM_APPKEY");
                GameConfig.mmPayCodes = (String[]) map.get("MM_PAYCODE");
                  
                GameConfig.egameAliases = (String[]) map.get("EGAME_PAYCODE");
                
                GameConfig.unicomProductCodes = (String[]) map.get("UNICOM_PAYCODE");
                
                GameConfig.aliPartner = (String) map.get("ALI_PARTNER");
                GameConfig.aliSeller = (String) map.get("ALI_SELLER");
                GameConfig.aliPrivateKey = (String) map.get("ALI_PRIVATE");
                GameConfig.aliPublicKey = (String) map.get("ALI_PUBLIC");
            }
        
            // load channelId
            String channelFilePath = "dravetec/gamechannel"; // 资源文件相对于assets的路径(assets文件夹下的目录)
            InputStream channelStream = activity.getAssets().open(channelFilePath); // 打开gamechannel文件,得到输入流
            // If either asset fails to open, control goes to the catch below, which only logs and
            // shows a Toast; fields assigned before the failure stay set.
            GameConfig.gameChannel = SdkHelper.readStream(channelStream);
        } 
        catch (Exception e) {
            Log.i(LOG_TAG, "初始化艾克米支付配置文件失败");
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
        }
    }

    // Same setup as init(), without registering the pay callback
    private void initPayChannels() {
        // Works on this object's fields rather than through instance, and never touches
        // payCallback. The channel flags still depend on the same order as in init: loadPayConfig
        // first, then detectPayChannel.
        loadPayConfig();

        if (GameConfig.wxEnabled) {
            detectPayChannel();
        }

        if (splashCallback != null) {
            new SplashManager(activity).showSplash();
        }

        if (GameConfig.mmEnabled) {
            MessageHandler handler = new MessageHandler(activity);
            purchaseListener = new IapListener(activity, handler);
            purchase = Purchase.getInstance();
            try {
                purchase.setAppInfo(GameConfig.mmAppId, GameConfig.mmAppKey);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                purchase.init(activity, purchaseListener);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // create the order table
        OrderDatabase db = new OrderDatabase();
        if(!db.tableExists(OrderDatabase.orderTableName)){
            SQLiteDatabase database = db.getWritableDatabase();
            try {
                database.execSQL("CREATE TABLE  " + OrderDatabase.orderTableName +
                        "  " +
                        "(oid INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "orderid varchar(255) ," +
                        "coin INTEGER , " +
                        "money float(5,2)," +
                        "itemname varchar(20) ," +
                        "complete INTEGER," +
                        "payflat INTEGER," +
                        "currency INTEGER, " +
                        "serialNo varchar(32), " +
                        "orderTime DATETIME DEFAULT CURRENT_TIMESTAMP)");
                database.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (database != null) database.close();
            }
        }
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            String version = pi.versionName;
            String packageName = pi.packageName;
            Log.i("JgetVersion", "version :" + version);
            Log.i("pakageName", "pakageName :" + packageName);
            GameConfig.appVersion = version;
            GameConfig.packageName = packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GameConfig.appVersion = "";
        }

        if (GameConfig.egameEnabled) {
            // 初始化电信支付
            EgamePay.init(activity);
            egameChannel = new EgamePayListener2(activity);
        }

        if (GameConfig.unicomPayEnabled) {
            // 初始化联通支付
            h.a().a(activity, 1);
            unicomChannel = new UnipayListener(activity);
        }

        channelConfig = new ChannelConfig();

        // 启动提交
        if (PaymentHelper.isNetworkConnected(activity)) {
            PaymentHelper.startCommit();
        }
    }

    private static Activity getActivity() {
        return activity;
    }
    
    private static String getGoodsPrice() {
        // Reads the index stored by startPay; an index outside the prices array throws
        // ArrayIndexOutOfBoundsException.
        return GameConfig.prices[GameConfig.payIndex];
    }
    
    private static String getGameChannel() {
        return GameConfig.gameChannel;
    }
    
    public static void notifyInitFinish() {
        // Call only after the three-argument init has supplied a splash callback; otherwise
        // splashCallback is null here.
        splashCallback.onInitFinish();
    }
    
    public static void notifyBillingFinish(int payIndex, int code) {
        // The first argument is the index stored by startPay, as a string, while the int parameter
        // is passed through second; code is forwarded unchanged.
        payCallback.onBillingFinish(String.valueOf(GameConfig.payIndex), payIndex, code);
    }
    
    // 根据sim卡，确定支付渠道
    private static void detectPayChannel() {
        // getSubscriberId gives the SIM's IMSI, or null when it is unavailable, in which case no
        // flag changes. Prefixes are grouped per carrier as the branch comments mark. A match only
        // enables a channel if the loaded config allows that carrier, unmatched prefixes enable
        // nothing, and flags that are already true stay true.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSubscriberId();
        if (operator == null) {
        }
        else if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
            // 移动
            if (GameConfig.mobileEnabled) {
                GameConfig.mmEnabled = true;
            }
        }
        else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            // 联通
            if (GameConfig.unicomEnabled) {
                GameConfig.unicomPayEnabled = true;
            }
        }
        else if (operator.startsWith("46003") || operator.startsWith("46005")) {
            // 电信
            if (GameConfig.telecomEnabled) {
                GameConfig.egameEnabled = true;
            }
        }
    }
    
    /**
     * Expects a root element named data with one level of child elements, each read as text and
     * stored by tag name. Credential keys are Base64-decoded, ISxxx flags become Booleans, and
     * other elements become either a trimmed comma-split String[] (when isarray="0") or the
     * trimmed text. Example: <GOODS_PRICES isarray="0">1, 2 ,5</GOODS_PRICES> maps to
     * {"1","2","5"}. Any exception discards the partial map and returns null.
     */
    private static Map parseGameInfo(String gameInfoStr) {
        Map data = new HashMap();
        String[] keysNeedDecode  = new String[]{"MM_APPID","MM_APPKEY", "ALI_PARTNER", "ALI_SELLER", "ALI_PRIVATE", "ALI_PUBLIC"};
        String[] keysNeedBoolean = new String[]{"ISMMPAY","ISEGAMEPAY","ISUNICOMPAY", "ISALIPAY"};
        try {
            // 获得pull解析器对象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // 指定解析的文件和解析的字符编码
            InputStream is = new ByteArrayInputStream(gameInfoStr.getBytes());
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            // 一直循环，直到文档结束跳出循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // 文档开始事件
                case XmlPullParser.START_DOCUMENT:
                    Log.d("GoGame", "XmlPullParser.START_DOCUMENT");
                    break;
                // 开始元素事件
                case XmlPullParser.START_TAG:
                    Log.d("GoGame", "XmlPullParser.START_TAG");
                    // 得到标签的名字
                    String name = parser.getName();
                    Log.d("GoGame", "tag=" + name);
                    if ("data".equals(name)) {
                        // Advances one extra event past the root tag; the loop's own next() then
                        // moves on again.
                        parser.next();
                    }
                    else {
                        String isArray = "";
                        if (parser.getAttributeCount() > 0) {
                            isArray = parser.getAttributeValue(null, "isarray");
                        }
                        // nextText leaves the parser on the element's END_TAG, so the loop's
                        // next() continues with the following sibling. An element that has child
                        // elements makes nextText throw, and the whole parse then returns null.
                        String value = parser.nextText().trim();
                        if (Arrays.asList(keysNeedDecode).contains(name)) {
                            data.put(name, Base64.decodeToString(value));
                        }
                        else if (Arrays.asList(keysNeedBoolean).contains(name)) {
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text, including empty text, gives false.
                            data.put(name, Boolean.valueOf(value));
                        }
                        else {
                            // Only the exact attribute value "0" selects the array form; without
                            // the attribute, isArray is empty or null and the value stays a single
                            // String.
                            if ("0".equals(isArray)) {
                                String[] values = value.split(",");
                                for (int i = 0; i < values.length; i++) {
                                    values[i] = values[i].trim();
                                }
                                data.put(name, values);
                            }
                            else {
                                data.put(name, value);
                            }
                        }
                    }
                    break;
                // 结束元素事件
                case XmlPullParser.END_TAG:
                    Log.d("GoGame", "XmlPullParser.END_TAG");
                    break;
                default:
                    break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        }
        catch (Exception e) {
            Log.d("GoGame", "XmlPullParser Exception!" + e.getMessage());
            return null;
        }
        return data;
    }

	public final void startPay(String payIndex) {
	    Log.i("支付::::", "java支付接口被调用,标识号:"+payIndex+"");
	    Log.i("AcmeBilling-startPay", "activity:" + activity.getClass().getSimpleName());
		// A non-numeric payIndex throws NumberFormatException before anything is stored. The
		// stored index is then read by PayStarter's work and requestAliPay, and this method
		// returns before the payment itself starts.
		int index = Integer.valueOf(payIndex);
		GameConfig.payIndex = index;
		PayStarter starter = new PayStarter(this);

        // 一定要在ui线程来调用
		activity.runOnUiThread(starter);
	}
	
	/**
	 * Builds the order as key="value" pairs joined by &. payIndex is read once, so productDescs
	 * and prices must both have an entry at that index. A fresh random UUID is used as the trade
	 * number, so each call produces a new order id.
	 */
	public static void requestAliPay() {
	    int payIndex = GameConfig.payIndex;
        // 生成订单信息
        StringBuilder info = new StringBuilder();
        info.append("partner=");
        info.append("\"");
        info.append(GameConfig.aliPartner);
        info.append("\"");

        // 商户网站唯一订单号
        info.append("&out_trade_no=");
        info.append("\"");
        String outTradeNo = UUID.randomUUID().toString();
        Log.d("acmebilling-order", "outTradeNo: " + outTradeNo);
        info.append(outTradeNo);
        info.append("\"");

        // 商品名称
        info.append("&subject=");
        info.append("\"");
        info.append(GameConfig.gameTitle + "购买" + GameConfig.productDescs[payIndex]);
        info.append("\"");

        // 商品详情
        info.append("&body=");
        info.append("\"");
        info.append(GameConfig.gameTitle + "购买" + GameConfig.productDescs[payIndex]);
        info.append("\"");

        // 商品金额
        info.append("&total_fee=");
        info.append("\"");
        info.append(GameConfig.prices[payIndex]);
        info.append("\"");

        // 服务器异步通知页面路径
        info.append("&notify_url=");
        info.append("\"");
        // The one-argument URLEncoder.encode uses the platform default charset.
        info.append(URLEncoder.encode(PaymentHelper.baseUrl + "aliPayBack.do"));
        info.append("\"");

        // 服务接口名称， 固定值
        info.append("&service=");
        info.append("\"mobile.securitypay.pay");
        info.append("\"");

        info.append("&_input_charset=");
        info.append("\"UTF-8");
        info.append("\"");

        // 支付類型， 固定值
        info.append("&payment_type=");
        info.append("\"1");
        info.append("\"");

        info.append("&seller_id=");
        info.append("\"" + GameConfig.aliSeller);
        info.append("\"");

        info.append("&it_b_pay=\"1m");
        info.append("\"");

        String orderInfo = new String(info);

        // The signature covers everything appended so far; sign and sign_type are added afterwards
        // and are not part of the signed text.
        String sign1 = HashUtil.sign(orderInfo, GameConfig.aliPrivateKey);
        
        String sign2 = URLEncoder.encode(sign1);

        // 仅需对sign 做URL编码
        info.append("&sign=");
        info.append("\"");
        info.append(sign2);
        info.append("\"");

        info.append("&sign_type=");
        info.append("\"RSA\"");

        // info2 is the signed order plus the sign and sign_type pairs, and it is the only data
        // handed to AlipayTask.
        String info2 = new String(info);

        Log.i("ExternalPartner", "start pay");
        Log.i(LOG_TAG, "info = " + info2);

        // start the pay.
        new AlipayTask(info2).start();
    }
}
