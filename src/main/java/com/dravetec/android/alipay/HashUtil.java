package com.dravetec.android.alipay;

import android.util.Log;

import com.dravetec.android.codec.Base64;
import com.dravetec.android.core.PayManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class HashUtil {

	/**
	 * SHA1withRSA signature of the order text in Base64; privateKey is a PKCS#8 RSA key in Base64.
	 * Returns null when the key can't be used.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			Log.e(PayManager.LOG_TAG, "sign failed", e);
			return null;
		}
	}
}
