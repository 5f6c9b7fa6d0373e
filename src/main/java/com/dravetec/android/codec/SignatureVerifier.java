/*
 * Checks a bundled data asset against a detached signature, using the public key of a bundled
 * X.509 certificate. The signature algorithm is taken from the certificate's own signature
 * algorithm name, and all three inputs are read from the app's assets.
 */
package com.dravetec.android.codec;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureVerifier {
	public static final String certificateType = "X.509";

	private static Certificate loadCertificate(InputStream input) throws CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance(certificateType);
		return factory.generateCertificate(input);
	}

	private static final int bufferSize = 2048;

	public static boolean verifySignature(Context context)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
		boolean verified = false;
		// gameInfo is opened before the try, so a missing asset throws straight to the caller. The
		// open call throws rather than returning null.
		InputStream gameInfo = context.getAssets().open("dravetec/gameinfo.dat");
		InputStream certificate = null;
		try {
			certificate = context.getAssets().open("dravetec/gameinfo.jar");
			InputStream publicKey = context.getAssets().open("dravetec/gamesign");

			if ((gameInfo != null) && (certificate != null) && (publicKey != null)) {
				String gameKey = SdkHelper.readStream(publicKey);
				CertificateFactory certFactory = CertificateFactory.getInstance(certificateType);
				X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(certificate);
				PublicKey pk = x509.getPublicKey();
				Signature signature = Signature.getInstance(x509.getSigAlgName());
				signature.initVerify(pk);
				// The gamesign asset holds Base64 text of the signature bytes. The data asset is
				// fed to the verifier in 2048-byte chunks, and verify checks the result against
				// the decoded bytes.
				byte[] key = Base64.decode(gameKey);
				int read;
				byte[] buffer = new byte[bufferSize];
				while ((read = gameInfo.read(buffer)) != -1) {
					signature.update(buffer, 0, read);
				}
				verified = signature.verify(key);
			}
		} finally {
			// The publicKey stream is closed by readStream, so only the other two streams are
			// closed here.
			gameInfo.close();
			if (certificate != null) {
				certificate.close();
			}
		}
		return verified;
	}
}
