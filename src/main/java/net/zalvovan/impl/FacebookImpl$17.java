/*
 * Parses the server's JSON reply about inviters into FacebookProfile objects for the inviters
 * listener. A failed transport Result is passed on unchanged, and a resultCode other than 200
 * becomes code 65538 carrying the server's code and message. Bad JSON becomes code 196613. Names
 * are looked up in the map of Facebook names built from the app requests.
 */
package net.zalvovan.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$17
		implements HttpAsyncTask.HttpAsyncTaskListener
{
	final FacebookImpl facebookImpl;
	private final Facebook.RequestInvitersListener requestInvitersListener;
	/**
	 * Maps Facebook ID to name; a key missing from this map gives a profile with a null name.
	 */
	private final Map facebookNameMap;

	FacebookImpl$17(FacebookImpl facebookImpl, Facebook.RequestInvitersListener requestInvitersListener, Map facebookNameMap)
	{
		this.facebookImpl = facebookImpl;
		this.requestInvitersListener = requestInvitersListener;
		this.facebookNameMap = facebookNameMap;
	}

	public void onReceive(Result result, String response)
	{
		if (result.isSuccess())
		{
			try
			{
				JSONObject jsonObject = new JSONObject(response);
				// A missing resultCode defaults to -1 and so falls into the error branch, whereas
				// a missing resultMessage throws JSONException.
				int resultCode = jsonObject.optInt("resultCode", -1);
				String resultMessage = jsonObject.getString("resultMessage");

				if (200 == resultCode)
				{
					JSONObject resultData = jsonObject.getJSONObject("resultData");
					// count is only logged; the loop is driven by the array length, not by this
					// value.
					int playerCount = resultData.optInt("count", -1);
					Log.v(FacebookImpl.TAG, "player count : " + playerCount);
					JSONArray playerArray = resultData.getJSONArray("players");

					List<Facebook.FacebookProfile> facebookProfileList = new ArrayList();
					for (int i = 0; i < playerArray.length(); i++)
					{
						JSONObject player = playerArray.getJSONObject(i);
						String playerId = player.optString("playerId");
						String facebookKey = player.optString("facebookKey");
						// Entries missing either field are skipped, so the list can be shorter
						// than the players array; for example, three players with one blank
						// facebookKey yield two profiles.
						if ((!TextUtils.isEmpty(playerId)) && (!TextUtils.isEmpty(facebookKey)))
						{
							String name = null;
							if (facebookNameMap.containsKey(facebookKey)) {
								name = ((String)facebookNameMap.get(facebookKey));
							}
							facebookProfileList.add(new Facebook.FacebookProfile(playerId, facebookKey, name));
						}
					}

					Log.v(FacebookImpl.TAG, "facebookProfileList : " + facebookProfileList);
					ZalvovanLog.getInviterList(Channel.Facebook);
					requestInvitersListener.onReceived(new Result(0, "Success"), facebookProfileList);
				}
				else
				{
					requestInvitersListener.onReceived(new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage), null);
				}
			}
			catch (JSONException err)
			{
				err.printStackTrace();
				requestInvitersListener.onReceived(new Result(196613, err.getMessage()), null);
			}
		}
		else
		{
			requestInvitersListener.onReceived(result, null);
		}
	}
}
