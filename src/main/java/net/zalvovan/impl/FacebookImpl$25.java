/*
 * Handles the auth server's answer in the invitation-deletion flow. It parses the JSON body,
 * collects the facebookKey of each listed player, and passes those keys to the outer instance's
 * requestAppRequests to continue with Facebook. Each way this can stop early (transport failure,
 * non-200 code, bad JSON, no keys) is reported to the listener through a runnable on the
 * activity's UI thread, and nothing is reported when the listener is null.
 */
package net.zalvovan.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$25 implements HttpAsyncTask.HttpAsyncTaskListener {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Activity activity;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$25(final FacebookImpl this$0, final Facebook.DeleteInvitersListener deleteInvitersListener, final Activity activity) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Result result, final String s) {
        if (result.isSuccess()) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                // A missing resultCode becomes -1, which is not 200 and so is reported as a server
                // error; a missing resultMessage instead throws and goes to the catch.
                final int optInt = jsonObject.optInt("resultCode", -1);
                final String string = jsonObject.getString("resultMessage");
                if (200 == optInt) {
                    final JSONObject jsonObject2 = jsonObject.getJSONObject("resultData");
                    // count is only logged; the loop relies on the length of the players array
                    // instead.
                    final int optInt2 = jsonObject2.optInt("count", -1);
                    Log.v(FacebookImpl.TAG, "player count : " + optInt2);
                    final JSONArray jsonArray = jsonObject2.getJSONArray("players");
                    final List list = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        // Players without a facebookKey are skipped, so players
                        // [{facebookKey:"k1"}, {}, {facebookKey:"k2"}] give the list [k1, k2].
                        if (jsonObject3.has("facebookKey")) {
                            list.add(jsonObject3.getString("facebookKey"));
                        }
                    }
                    Log.v(FacebookImpl.TAG, "facebookKeyList : " + list);
                    if (list.size() == 0) {
                        ZalvovanLog.deleteInviters(Channel.Facebook);
                        if (this.deleteInvitersListener != null) {
                            this.activity.runOnUiThread(new FacebookImpl$25$2(this, this.deleteInvitersListener));
                        }
                        return;
                    }
                    // Reporting now belongs to requestAppRequests; on this path this method sends
                    // nothing more to the listener.
                    this.this$0.requestAppRequests(list, this.deleteInvitersListener);
                }
                else if (this.deleteInvitersListener != null) {
                    this.activity.runOnUiThread(new FacebookImpl$25$1(this, optInt, string, this.deleteInvitersListener));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                if (this.deleteInvitersListener != null) {
                    this.activity.runOnUiThread(new FacebookImpl$25$3(this, e, this.deleteInvitersListener));
                }
            }
        }
        else if (this.deleteInvitersListener != null) {
            this.activity.runOnUiThread(new FacebookImpl$25$4(this, this.deleteInvitersListener, result));
        }
    }
}
