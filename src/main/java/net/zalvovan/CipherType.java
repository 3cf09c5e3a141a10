package net.zalvovan;

/**
 * Cipher kinds the auth server hands out in cipherKeyList.keyInfos[].cipherType; getValue() is
 * the text matched there.
 */
public enum CipherType {
	RC4_40("RC4_40"),
	AES_128_CBC("AES_128_CBC");

	private final String value;

	CipherType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
