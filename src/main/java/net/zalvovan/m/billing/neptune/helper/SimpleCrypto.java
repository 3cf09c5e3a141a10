package net.zalvovan.m.billing.neptune.helper;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of values sent to payment pages (CayenneIAP). The key's first 8 UTF-8 bytes are
 * the DES key; the result is lowercase hex, so it can stand in a URL as it is.
 */
public class SimpleCrypto {
	public static String DESEncrypt(String key, String text) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		StringBuilder sb = new StringBuilder(encrypted.length * 2);
		for (byte b : encrypted) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
