/*
 * Returns true for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package com.kakao.api.util;

public class KakaoTextUtils {

	public static boolean isEmpty(final String target) {
		return target == null || target.length() == 0;
	}
}
