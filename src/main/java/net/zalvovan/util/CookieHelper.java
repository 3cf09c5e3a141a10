package net.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Map;

import net.zalvovan.Log;

/**
 * Puts cookies into the WebView cookie store, for the SDK's web pages.
 */
public class CookieHelper {
	private static final String TAG = CookieHelper.class.getName();

	/**
	 * Makes CookieSyncManager.getInstance() usable.
	 */
	public static void start(Context context) {
		CookieSyncManager.createInstance(context);
	}

	public static void setCookie(Context context, String domain, String key, String value) {
		start(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domain, key + "=" + value);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * @param domain a domain (".example.com") or a URL
	 * @param cookies cookie names and values
	 */
	public static void setCookies(Context context, String domain, Map<?, ?> cookies) {
		if (cookies == null) {
			Log.w(TAG, "setCookies. cookies is null : " + domain);
			return;
		}
		start(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<?, ?> cookie : cookies.entrySet()) {
			cookieManager.setCookie(domain, cookie.getKey() + "=" + cookie.getValue());
		}
		CookieSyncManager.getInstance().sync();
	}
}
