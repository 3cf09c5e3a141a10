package com.minelor.spartanwar.utils.common;

import java.util.Locale;

/**
 * The game's scripts use iOS language codes. Java still reports some languages under their old
 * ISO codes, and tells the Chinese scripts apart only by country.
 */
public class LocaleUitls {
	public static String getIOSLanguageCodeFromJava(String javaLang) {
		if ("in".equals(javaLang)) {
			return "id";
		}
		if ("iw".equals(javaLang)) {
			return "he";
		}
		if ("ji".equals(javaLang)) {
			return "yi";
		}
		if ("zh".equals(javaLang)) {
			String country = Locale.getDefault().getCountry();
			// Taiwan, Hong Kong and Macau write Traditional Chinese; everyone else Simplified.
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return "zh-Hant";
			}
			return "zh-Hans";
		}
		return javaLang;
	}
}
