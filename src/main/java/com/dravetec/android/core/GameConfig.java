/*
 * Global mutable settings kept in static fields and shared by the payment classes: channel enable
 * flags, credentials and parallel product arrays indexed by payIndex. Callers set payIndex to the
 * product being bought. PayStarter reads that product's price and channel code. The result
 * listeners read coins, prices and productDescs at the same index when saving an order, so these
 * arrays must line up.
 */
package com.dravetec.android.core;

import android.app.Activity;

public final class GameConfig {
	public static Activity getActivity(){
		return PayManager.activity;
	}
	public static String packageName      = "";
	public static boolean unicomPayEnabled = false;
	/**
	 * SharedPreferences decide this value each time SplashManager shows the MM splash: it is true
	 * only when the flag key is missing, which doubles the splash delay to 6 seconds.
	 */
	public static boolean mmFirstRun          = false;
	public static String gameChannel;
	public static String aliPublicKey;
	public static String gameId;
	public static String gameTitle;
	public static String extraInfo        = "",
                         mmAppId,
                         mmAppKey;
	public static String serverUrl,
	                     aliSeller,
	                     gameName,
	                     payTitle,
	                     aliPrivateKey;
	public final static String cipherKey  = "YOUR_CIPHER_KEY",
	                     platform         = "android";
	public static int payIndex;
	/**
	 * Channel codes written into saved orders; the MM, egame and unicom listeners each pass their
	 * own.
	 */
	public final static int 
						ORDER_STATUS_OK = 1,
						ORDER_TYPE_MM       = 11, 
						ORDER_TYPE_EGAME    = 12, 
						ORDER_TYPE_UNICOM   = 13, 
						ORDER_TYPE_ALI      = 14; 
	public static String[] coins, productDescs, prices;
	public static String appVersion,
	                     aliPartner;
	public static boolean 
	                      aliEnabled     = true,
	                      unicomEnabled  = true,
	                      telecomEnabled = true,
	                      wxEnabled = true,
	                      mobileEnabled  = true;
	public static String[] unicomProductCodes,
	                       mmPayCodes,
	                       egameAliases,
	                       productIds;
	public static String channelId;
	public static String channelName;
	public static String channelKey;
	public static boolean mmEnabled=false;
	public static boolean egameEnabled=false;
}
