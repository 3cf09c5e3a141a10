package net.zalvovan.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the option's algorithm; key and IV are the bytes of the option's texts (16 characters
 * for AES-128). The cipher text is Base64 (no line breaks) of the encrypted UTF-8 text.
 */
public class SimpleCrypto {

	public static String encrypt(String plainText, CipherOption option) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, option).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, CipherOption option) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, option).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, CipherOption option) throws GeneralSecurityException {
		String algorithm = option.getAlgorithm();
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(algorithm);
		} catch (GeneralSecurityException e) {
			// Providers without PKCS7Padding (the plain JVM) have PKCS5Padding, which pads AES
			// blocks the same way.
			if (!algorithm.endsWith("PKCS7Padding")) {
				throw e;
			}
			cipher = Cipher.getInstance(algorithm.replace("PKCS7Padding", "PKCS5Padding"));
		}
		SecretKeySpec key = new SecretKeySpec(option.getKey().getBytes(StandardCharsets.UTF_8), algorithm.split("/")[0]);
		cipher.init(mode, key, new IvParameterSpec(option.getIv().getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}
}
