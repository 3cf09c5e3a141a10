package net.zalvovan.util.crypto;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher keyed with the bytes of the key text. Each rc4() call starts from the key,
 * so the same call encrypts and decrypts.
 */
public class RC4 {
	private final byte[] key;

	public RC4(String key) throws Exception {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("RC4 key is empty");
		}
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] rc4(byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
