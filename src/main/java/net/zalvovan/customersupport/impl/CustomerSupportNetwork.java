/*
 * Sends the two good-review requests to baseUrl plus "/v2/goodReview". Both attach a gameToken
 * header and the same three parameters: channelCode fixed at "100", serviceCode from
 * Configuration.getGameCode(), and userKey. GET reads the user's state and POST claims the reward.
 * Both return at once, and the outcome reaches the caller's listener through HttpAsyncTask.
 */
package net.zalvovan.customersupport.impl;

import java.util.HashMap;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;

/**
 * Customer support network requests
 *
 */
class CustomerSupportNetwork {

	private static final String TAG = CustomerSupportNetwork.class.getName();
	
	/**
	 * Requests the good review state of the user (GET)
	 */
	public static void requestGoodReview(String baseUrl, String userKey, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(baseUrl)
        	.append("/v2/goodReview");
        Log.d(TAG, "requestGoodReview");

        HttpAsyncTask asyncTask = new HttpAsyncTask(url.toString(), "GET");
        asyncTask.addHeader("gameToken", gameToken);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        params.put("userKey", userKey);

        // Runs asynchronously; the listener receives the response.
        asyncTask.execute(params, listener);
	}

	/**
	 * Requests the good review reward for the user (POST)
	 */
	public static void requestRewardGoodReview(String baseUrl, String userKey, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(baseUrl)
        	.append("/v2/goodReview");
        Log.d(TAG, "requestRewardGoodReview");

        // Same path and parameters as requestGoodReview; only the method differs, and the server
        // tells them apart by it.
        HttpAsyncTask asyncTask = new HttpAsyncTask(url.toString(), "POST");
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userKey", userKey);
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        
        asyncTask.addHeader("gameToken", gameToken);
        asyncTask.execute(params, listener);
	}
}
