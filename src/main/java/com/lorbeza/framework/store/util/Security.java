/*
 * Verifies store purchase data against an RSA signature, using a Base64-encoded X.509 public key.
 * verifyPurchase rejects null data, builds the key through generatePublicKey, then checks the
 * SHA1withRSA signature through verify. Most failures are logged with Application.trace and
 * returned as false. A malformed key spec instead raises IllegalArgumentException, and a missing
 * RSA provider raises RuntimeException. All methods are static and keep no state.
 */
package com.lorbeza.framework.store.util;

import android.text.TextUtils;
import android.util.Base64;

import com.lorbeza.engine.application.Application;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature verification helpers for store purchases.
 */
public class Security {
	private static final String	TAG = "IABUtil/Security";
	private static final String	KEY_FACTORY_ALGORITHM = "RSA";
	private static final String	SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * Checks that the signature matches the computed signature on the data.
	 * An empty signature is only accepted in debug builds.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (signedData == null) {
			Application.trace("Security : verifyPurchase - data is null");
			return false;
		}
		boolean verified = false;
		if (!TextUtils.isEmpty(signature)) {
			// A malformed key throws from generatePublicKey, so that failure propagates out of
			// verifyPurchase instead of returning false.
			PublicKey key = Security.generatePublicKey(base64PublicKey);
			verified = Security.verify(key, signedData, signature);
			if (!verified) {
				Application.trace("Security : verifyPurchase - signature does not match data.");
				return false;
			}
		} else if (!Application.isDebug()) {
			return false;
		}
		return true;
	}

	/**
	 * Generates a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 *
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			// Only the two checked exceptions below are caught; an IllegalArgumentException from
			// Base64.decode on malformed input propagates unchanged to the caller.
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			// Without an RSA key factory no verification is possible, so this is raised as an
			// unchecked error rather than logged.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			Application.trace("Security : generatePublicKey - Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Verifies that the signature matches the computed signature on the data.
	 * Returns true if the data is correctly signed.
	 *
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		byte[] signatureBytes;
		try {
			// Unlike key decoding, a signature that is not valid Base64 is reported as a plain
			// false.
			signatureBytes = Base64.decode(signature, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			Application.trace("Security : verify - Base64 decoding failed.");
			return false;
		}
		try {
			Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
			signatureAlgorithm.initVerify(publicKey);
			// getBytes() uses the platform default charset, which is UTF-8 on Android; these bytes
			// must match exactly what was signed.
			signatureAlgorithm.update(signedData.getBytes());
			if (!signatureAlgorithm.verify(signatureBytes)) {
				Application.trace("Security : verify - Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			Application.trace("Security : verify - NoSuchAlgorithmException.");
		} catch (InvalidKeyException e) {
			Application.trace("Security : verify - Invalid key specification.");
		} catch (SignatureException e) {
			Application.trace("Security : verify - Signature exception.");
		}
		// Reached only after one of the three caught exceptions; each has already been traced.
		return false;
	}
}
