/*
 * Holds a cipher type, key and IV, and encrypts or decrypts strings with RC4 or AES-CBC through
 * the util.crypto helpers. RC4 output is hex-encoded, and decrypt expects hex input. AES goes
 * through SimpleCrypto, using a CipherOption built from the fixed algorithm string. Errors are
 * printed and give null rather than propagating, and any other cipher type also yields null.
 */
package net.zalvovan;

import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.CryptoUtil;
import net.zalvovan.util.crypto.RC4;
import net.zalvovan.util.crypto.SimpleCrypto;

public class Cipher {
	private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";
	private CipherType cipherType;
	private String secretKey;
	private String aesInitialVector;

	public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
		this.cipherType = cipherType;
		this.secretKey = secretKey;
		this.aesInitialVector = aesInitialVector;
	}

	@Override
	public String toString() {
		return "Cipher{" +
				"CipherType=" + (cipherType != null ? cipherType.getValue() : "null") +
				", SecretKey=" + secretKey +
				", AESInitialVector=" + aesInitialVector +
				"}";
	}

	public CipherType getCipherType() {
		return cipherType;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getAESInitialVector() {
		return aesInitialVector;
	}
	
	/**
	 * getBytes() uses the platform default charset, and decrypt mirrors this with new
	 * String(bytes).
	 */
	public String encrypt(String plainText) {
		String cipherText = null;
		
		if (cipherType == CipherType.RC4_40) {
			RC4 rc4;
			try {
				rc4 = new RC4(secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return cipherText;
			}
			
			cipherText = CryptoUtil.bytes2Hex(rc4.rc4(plainText.getBytes()));
   
		} else if (cipherType == CipherType.AES_128_CBC) {
			CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
			
			try {
				cipherText = SimpleCrypto.encrypt(plainText, cipherOption);
			} catch (Exception e) {
				e.printStackTrace();
			}
       
		}
		
		return cipherText;
	}
	
	public String decrypt(String cipherText) {
		String decText = null;
		
		if (cipherType == CipherType.RC4_40) {
			RC4 rc4;
			try {
				rc4 = new RC4(secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return decText;
			}

			// Reverses encrypt: the hex string is turned back into bytes, then passed through the
			// same RC4 transform.
			byte[] plainBytes = rc4.rc4(CryptoUtil.hex2Bytes(cipherText));
      
			decText = new String(plainBytes);
   
		} else if (cipherType == CipherType.AES_128_CBC) {
			CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
			
			try {
				// A failure here leaves decText null.
				decText = SimpleCrypto.decrypt(cipherText, cipherOption);
			} catch (Exception e) {
				e.printStackTrace();
			}
       
		}
		
		return decText;
	}
}
