package net.zalvovan.m.billing.neptune.helper;

/**
 * Standard Base64 text without line breaks; also used by the raven NativeIAP.
 */
public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
