/*
 * Tells a push server over HTTP when a device enables or disables push notifications, sending JSON
 * requests to the URL chosen by setServerEnvironment. registerDevice builds a default payload from
 * the current Session when none is passed and posts it up to ten times with exponential backoff.
 * On status 200 it marks the device registered with GCMRegistrar and reports the status to
 * NmCommonUtils. unregisterDevice posts once and clears that flag. Both go through postRequest,
 * and registerDevice sleeps between attempts, so it blocks the thread that calls it.
 */
package com.minelor.spartanwar.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.thirdparty.nm.NmCommonUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import net.zalvovan.Configuration;
import net.zalvovan.Session;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GcmServerUtils {
	private static String serverUrl = "https://dev-push.example";
	/**
	 * Read from GameActivity.instance during class initialization, so that instance must already
	 * be set when this class is first touched.
	 */
	public final static String gcmSenderId = GameActivity.instance.getString(R.string.gcm_sender_id);
	
	private static final Random random = new Random();
	private static AsyncTask pendingTask = null;
	private static Context appContext = null;
	
	/**
	 * Only the exact string "real" selects the production host; every other value falls back to
	 * the dev host, and a null env throws NullPointerException.
	 */
	public static void setServerEnvironment(String env) {
		if (env.equals("real")) {
			serverUrl = "https://push.example";
		} else {
			serverUrl = "https://dev-push.example";
		}
	}
	
	public static boolean registerDevice(Context context, final String regId, JSONObject json) {
		DebugUtil.LogInfo("GCMUtils", "registering device (regId = " + regId + ")");
		String url = serverUrl + "/v1/push/allow";
		
		Session session = Session.getInstance();
		if (session == null) {
			DebugUtil.LogErr("GCMUtils", "Session.getInstance() is null");
			return false;
		}
		// A JSONException here is only logged, so a partly filled payload is still sent.
		if (json == null) {
			json = new JSONObject();
			try {
				json.put("userKey", session.getPlayerID());
				json.put("serviceCode", Configuration.getGameCode());
				json.put("registrationId", regId);
				json.put("allowNoticePush", Boolean.TRUE);
				json.put("allowGamePush", Boolean.TRUE);
				json.put("allowNightNoticePush", Boolean.TRUE);
			} catch (JSONException e) {
				DebugUtil.LogErr("GCMUtils", "format json err");
				e.printStackTrace();
			}
		}
		
		// Once GCM returns a registration id, we need to register on our server
		// As the server might be down, we will retry it a couple
		// times.
		int statusCode = 0;
		// Starts between 2000 and 2999 ms and doubles after each failed attempt, with nine sleeps
		// at most; starting at 2500 the waits run 2500, 5000 … 640000 ms, about 21 minutes in
		// total.
		long backoff = 2000 + random.nextInt(1000);
		for (int i = 1; i <= 10; i++) {
			DebugUtil.LogDebug("GCMUtils", "Attempt #" + i + " to register");
			try {
				statusCode = postRequest(url, json);
			} catch (IOException e) {
				// Here we are simplifying and retrying on any error.
				DebugUtil.LogErr("GCMUtils", "Failed to register on attempt " + i);
				DebugUtil.LogException("GCMUtils", e);
				// Network errors are logged with status 0 and then retried like any non-200 reply.
				statusCode = 0;
			}
			if (statusCode == 200) {
				DebugUtil.LogDebug("GCMUtils", "Register on server successfully");
				GCMRegistrar.setRegisteredOnServer(context, true);
				NmCommonUtils.pushAllowCallBack(statusCode);
				return true;
			}
			DebugUtil.LogErr("GCMUtils", String.format("Failed to register on attemp %d, statusCode: %d", i, statusCode));
			// No sleep follows the tenth attempt; the loop ends and false is returned.
			if (i == 10)
				break;
			try {
				DebugUtil.LogDebug("GCMUtils", "Sleeping for " + backoff + " ms before retry");
				Thread.sleep(backoff);
				backoff *= 2;
			} catch (InterruptedException e1) {
				// Interrupted: stop retrying.
				DebugUtil.LogDebug("GCMUtils", "Thread interrupted: abort remaining retries!");
				// Restores the interrupt flag that Thread.sleep cleared, so the caller can still
				// see the interruption.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
	
	public static void unregisterDevice(Context context, final String regId) {
		DebugUtil.LogInfo("GCMUtils", "unregistering device (regId = " + regId + ")");
		String url = serverUrl + "/v1/push/allow";
		JSONObject json = new JSONObject();
		try {
			json.put("serviceCode", Configuration.getGameCode());
			json.put("registrationId", regId);
		} catch (JSONException e) {
			DebugUtil.LogErr("GCMUtils", "format json err");
			e.printStackTrace();
		}
		try {
			int statusCode = postRequest(url, json);
			if (statusCode == 200) {
				DebugUtil.LogDebug("GCMUtils", "unregister on our server successfully");
			}
			// Runs for any returned status, including non-200; only an IOException leaves the
			// registered flag unchanged.
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			DebugUtil.LogException("GCMUtils", e);
		}
	}
	
	/**
	 * Sends POST with a JSON body when json is non-null, otherwise DELETE with no body, and
	 * returns the HTTP status code. A malformed URL becomes an unchecked IllegalArgumentException,
	 * which the IOException handlers in the callers do not catch. The connection is disconnected
	 * in every case.
	 */
	private static int postRequest(String url, JSONObject json) throws IOException {
		URL urlObj;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");
			if (json != null) {
				byte[] postData = serializeJson(json);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Fixed-length streaming needs exactly postData.length bytes written before the
				// response is read.
				conn.setFixedLengthStreamingMode(postData.length);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(postData);
				out.close();
			} else {
				conn.setRequestMethod("DELETE");
			}
			
			int status = conn.getResponseCode();
			DebugUtil.LogDebug("GCMUtils", String.format("connect to url: %s, return statusCode: %d", url, status));
			return status;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	private static byte[] serializeJson(JSONObject json) {
		String output = json.toString();
		DebugUtil.LogVerbose("GCMUtils", "Posting: " + output);
		// Uses the platform default charset; the length passed to setFixedLengthStreamingMode
		// comes from these same bytes.
		return output.getBytes();
	}
	
}
