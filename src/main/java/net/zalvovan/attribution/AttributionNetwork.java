/*
 * Builds attribution tracking requests and sends them as HTTP GET calls through HttpAsyncTask,
 * with the result delivered to the caller's listener. Both calls read the same AttributionData
 * holder and differ only in endpoint path and query fields.
 */
package net.zalvovan.attribution;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;

public class AttributionNetwork
{
	private static final String TAG			= "Attribution";
	
	/**
	 * Each path is appended straight after the caller's base url, with the query following it.
	 */
	private static String APP_CLICK			= "/ver1/app/click";
	private static String LAUNCH			= "/ver1/launch";
	
	/**
	 * Plain field holder. Every field goes into the query as-is through StringBuffer.append, so a
	 * null String field appears as the text "null".
	 */
	public static class AttributionData
	{
		public String gameCode; 
		public int adKey;
		public String deviceKey;
		public String platformAdId;
		public String channelUserId;
	}
	
	public static void appClick(Context context, String url, AttributionData attributionData, HttpAsyncTaskListener listener)
	{
		StringBuffer sb = new StringBuffer(); 
		sb.append(url)
			.append(APP_CLICK)
			.append("?").append("targetGameCode=").append(attributionData.gameCode)
			.append("&").append("adKey=").append(attributionData.adKey)
			.append("&").append("deviceKey=").append(attributionData.deviceKey)
			.append("&").append("platformAdId=").append(attributionData.platformAdId)
			.append("&").append("channelUserId=").append(attributionData.channelUserId)
			;

		HttpAsyncTask https = new HttpAsyncTask(sb.toString(), "GET");
		// The whole query travels in the URL, so the params map passed to execute stays empty.
		Map<String, String> params = new HashMap<String, String>();

		Log.v(TAG, "appClick");
		https.execute(params, listener);
	}

	public static void launch(Context context, String url, AttributionData attributionData, HttpAsyncTaskListener listener)
	{
		StringBuffer sb = new StringBuffer(); 
		// Unlike appClick, launch sends channelUserId twice, once as userId and once as
		// channelUserId, with platformAdId between them.
		sb.append(url)
			.append(LAUNCH)
			.append("?").append("targetGameCode=").append(attributionData.gameCode)
			.append("&").append("adKey=").append(attributionData.adKey)
			.append("&").append("deviceKey=").append(attributionData.deviceKey)
			
			.append("&").append("userId=").append(attributionData.channelUserId)
			.append("&").append("platformAdId=").append(attributionData.platformAdId)
			.append("&").append("channelUserId=").append(attributionData.channelUserId)
			;

		HttpAsyncTask https = new HttpAsyncTask(sb.toString(), "GET");
		Map<String, String> params = new HashMap<String, String>();

		Log.d(TAG, "launch");
		https.execute(params, listener);
	}
	
}
