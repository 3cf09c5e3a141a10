/*
 * Builds the URLs for two popup-related server requests and hands each to an HttpAsyncTask with
 * the caller's listener. Results therefore arrive asynchronously through that listener, not as
 * return values.
 */
package net.zalvovan.popup.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.Utils;

class PopupNetwork {
	private final static String TAG = PopupNetwork.class.getName();
	
	public static void requestMarblePopInfo(Context context, String popupURL, String userId,
			HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request popupInfo");

		StringBuffer sb = new StringBuffer();
		sb.append(popupURL).append("?gameCode=").append(Configuration.getGameCode())
				.append("&version=").append(Utils.getAppVersion(context)).append("&market=")
				.append(Configuration.getMarket()).append("&userId=").append(userId)
				.append("&platform=NMP");
		String url = sb.toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		// This is a GET request, so every value travels in the query string built above and the
		// parameter map is left empty.
		task.execute(new HashMap<String, String>(), listener);
	}

	public static void getNoticeCount(String mobileNoticeCountURL, String gameCode, String marketType,
			HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request noticeCount");

		StringBuffer sb = new StringBuffer();
		// Here the game code goes into the path rather than the query, and marketType is the only
		// POST parameter.
		sb.append(mobileNoticeCountURL).append("/mobileNotice/").append(gameCode).append("/getNoticeCount");
		String url = sb.toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("marketType", marketType);
		task.execute(parameters, listener);
	}
}
