package com.welletec.fatappframework.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on purchase data.
 */
public class Security {
	/**
	 * base64PublicKey is the app's RSA public key (X.509, base64). Gives false when anything is
	 * empty or the signature does not match signedData; throws when the key cannot be read.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}

		PublicKey key;
		try {
			byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
			key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new IOException("Invalid public key", e);
		}

		try {
			byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signatureBytes);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return false;
		}
	}
}
