package net.zalvovan.util.crypto;

/**
 * Algorithm ("AES/CBC/PKCS7Padding"), key text and IV text for SimpleCrypto.
 */
public class CipherOption {
	private final String algorithm;
	private final String key;
	private final String iv;

	public CipherOption(String algorithm, String key, String iv) {
		this.algorithm = algorithm;
		this.key = key;
		this.iv = iv;
	}

	String getAlgorithm() {
		return algorithm;
	}

	String getKey() {
		return key;
	}

	String getIv() {
		return iv;
	}
}
