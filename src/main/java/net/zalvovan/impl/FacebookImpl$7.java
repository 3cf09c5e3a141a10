/*
 * Handles the HTTP reply to a friend-list request. When the transport succeeded, it parses the
 * JSON body and checks the server's resultCode. It then builds FacebookProfile entries from the
 * players array, taking names from the request's key-to-name map. Each branch ends in one call to
 * the owning FacebookImpl's responseRequestFriends with the captured listener, and only the
 * success branch passes a list. Transport failures are forwarded as received, and JSON errors
 * become a Result carrying the exception message.
 */
package net.zalvovan.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$7 implements HttpAsyncTask.HttpAsyncTaskListener {
    final /* synthetic */ FacebookImpl this$0;
    private final /* synthetic */ Facebook.RequestFriendsListener val$reqListener;
    private final /* synthetic */ Map val$reqfacebookNameMap;

    FacebookImpl$7(final FacebookImpl this$0, final Facebook.RequestFriendsListener val$reqListener, final Map val$reqfacebookNameMap) {
        this.this$0 = this$0;
        this.val$reqListener = val$reqListener;
        this.val$reqfacebookNameMap = val$reqfacebookNameMap;
    }

    @Override
    public void onReceive(Result result, final String s) {
        if (result.isSuccess()) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                // A missing resultCode defaults to -1, so it takes the error branch below.
                final int optInt = jsonObject.optInt("resultCode", -1);
                // getString throws when resultMessage is absent, which is handled by the catch
                // below rather than by the resultCode check.
                final String string = jsonObject.getString("resultMessage");
                if (200 != optInt) {
                    result = new Result(65538, "auth server error. resultCode : " + optInt + ", resultMessage : " + string);
                    this.this$0.responseRequestFriends(this.val$reqListener, result, null);
                    return;
                }
                final JSONObject jsonObject2 = jsonObject.getJSONObject("resultData");
                // The count is only logged; the profile list is built from the players array
                // itself.
                final int optInt2 = jsonObject2.optInt("count", -1);
                Log.v(FacebookImpl.TAG, "player count : " + optInt2);
                final JSONArray jsonArray = jsonObject2.getJSONArray("players");
                final ArrayList<Facebook.FacebookProfile> list = new ArrayList<Facebook.FacebookProfile>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                    final String optString = jsonObject3.optString("playerId");
                    final String optString2 = jsonObject3.optString("facebookKey");
                    // Entries missing either playerId or facebookKey are silently dropped, so the
                    // list can be shorter than the array.
                    if (!TextUtils.isEmpty(optString) && !TextUtils.isEmpty(optString2)) {
                        String s2 = null;
                        // The name stays null when the key is not in the request map.
                        if (this.val$reqfacebookNameMap.containsKey(optString2)) {
                            s2 = (String) this.val$reqfacebookNameMap.get(optString2);
                        }
                        list.add(new Facebook.FacebookProfile(optString, optString2, s2));
                    }
                }
                Log.v(FacebookImpl.TAG, "facebookProfileList : " + list);
                // Reports the number of profiles kept, not the number of players received.
                ZalvovanLog.getBuddyList(list.size(), 0, Channel.Facebook);
                final Result result2 = new Result(0, "Success");
                this.this$0.responseRequestFriends(this.val$reqListener, result2, list);
            } catch (JSONException ex) {
                ex.printStackTrace();
                final Result result3 = new Result(196613, ex.getMessage());
                this.this$0.responseRequestFriends(this.val$reqListener, result3, null);
            }
            return;
        }
        this.this$0.responseRequestFriends(this.val$reqListener, result, null);
    }
}
