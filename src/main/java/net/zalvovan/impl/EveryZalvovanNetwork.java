/*
 * Builds and starts asynchronous HTTP requests against a domain given by the caller, with a fixed
 * API version segment at the start of each path. Every method formats a URL, creates an
 * HttpAsyncTask, adds a Cookie header built from the caller's cookie list, then executes the task
 * with the caller's listener. getProfiles encrypts cn first; if encryption throws, it reports a
 * failure Result to the listener instead.
 */
package net.zalvovan.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.SimpleCrypto;

public class EveryZalvovanNetwork {

	private static final String TAG = "EveryZalvovanNetwork";
	/**
	 * Path segment used by the access and profiles endpoints; buddies uses the community segment.
	 */
	private static final String PROFILE_VERSION = "v2-2";
	private static final String COMMUNITY_VERSION = "v2-3";
	
	public static String getCookieString(List<String> cookieList) {
		StringBuilder stringBuilder = new StringBuilder();
		
		// Each cookie gets a trailing "; ", so ["a=1","b=2"] yields "a=1; b=2; " and an empty list
		// yields "".
		for (String cookie : cookieList) {
			stringBuilder.append(cookie + "; ");
		}
		
		return stringBuilder.toString();
	}
	
	public static void access(String domain, List<String> cookie, String cn, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request access");
		
		String url = String.format("%s/%s/access/%s", domain, PROFILE_VERSION, cn);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "PUT");
		task.addHeader("Accept", "*/*");
		task.addHeader("Cookie", getCookieString(cookie));
		// Passes an empty parameter map, so the request carries only its path and headers.
		task.execute(new HashMap<String, String>(), listener);
	}
	
	public static void getProfiles(String domain, CipherOption cipherOption, List<String> cookie, String cn, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request getProfiles");
		
		String url = String.format("%s/%s/profiles", domain, PROFILE_VERSION);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Accept", "*/*");
		task.addHeader("Cookie", getCookieString(cookie));
		
		String enCN;
		try {
			enCN = SimpleCrypto.encrypt(cn, cipherOption);
		} catch (Exception e) {
			e.printStackTrace();
			// The listener gets this Result with a null second argument, and the return stops the
			// request from being sent.
			listener.onReceive(new Result(196610, "Fail to encrypt 'cn', Check your parameter."), null);
			return;
		}
		
		Map<String, String> requestParamMap = new HashMap<String, String>();
		requestParamMap.put("cn", enCN);
		task.execute(requestParamMap, listener);
	}
	
	public static void getBuddyList(String domain, CipherOption cipherOption, List<String> cookie, String cn, HttpAsyncTaskListener listener) {
		Log.v(TAG, "Request getBuddyList");
		String url = String.format("%s/%s/buddies", domain, COMMUNITY_VERSION);
		
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Content-type", "text/plain");
		task.addHeader("Cookie", getCookieString(cookie));
		// cn is sent as the plain-text request body
		task.execute(cn, listener);
	}

}
