/*
 * Handles the Graph /me/apprequests GET by collecting the distinct senders of pending requests and
 * passing them with their names to facebookImpl.requestProfiles. A response without a graph object
 * becomes code 65538. A JSON failure and an empty sender list are both posted to the activity's UI
 * thread, while requestProfiles is called straight from this callback.
 */
package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$21
		implements Request.Callback
{
	final FacebookImpl facebookImpl;
	private final Facebook.RequestInvitersListener requestInvitersListener;
	private final Activity activity;

	FacebookImpl$21(FacebookImpl facebookImpl, Facebook.RequestInvitersListener requestInvitersListener, Activity activity)
	{
		this.facebookImpl = facebookImpl;
		this.requestInvitersListener = requestInvitersListener;
		this.activity = activity;
	}

	public void onCompleted(Response response)
	{
		Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback" + response);
		if (response.getGraphObject() == null)
		{
			// This failure calls the listener directly, not through runOnUiThread as the other
			// outcomes do.
			Result result = new Result(65538, "facebook error" + response);
			requestInvitersListener.onReceived(result, null);
		}
		else
		{
			JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
			List inviterFacebbokIDList = new ArrayList();
			final Map inviterFacebbokIDNameMap = new HashMap();
			try
			{
				JSONArray dataArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++)
				{
					JSONObject data = dataArray.getJSONObject(i);
					JSONObject from = data.getJSONObject("from");
					String id = from.getString("id");
					// Repeat senders are added once: requests from A, B, A give the list [A, B],
					// and the name map keeps the first name seen for each ID.
					if (!inviterFacebbokIDList.contains(id))
					{
						inviterFacebbokIDList.add(id);
						inviterFacebbokIDNameMap.put(id, from.optString("name"));
					}
				}

				Log.v(FacebookImpl.TAG, "inviterFacebbokIDList : " + inviterFacebbokIDList);
				if (inviterFacebbokIDList.size() == 0) {
					activity.runOnUiThread(new FacebookImpl$21$1(this, requestInvitersListener));
				} else {
					facebookImpl.requestProfiles(inviterFacebbokIDList, inviterFacebbokIDNameMap, requestInvitersListener);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				activity.runOnUiThread(new FacebookImpl$21$2(this, e, requestInvitersListener));
			}
		}
	}
}
