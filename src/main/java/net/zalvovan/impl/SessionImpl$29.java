/*
 * Handles the /me/ids_for_business reply during Facebook auto sign-in and reports every outcome
 * through responseChannelSignIn for Channel.Facebook. The reply is checked in this order: null
 * response, neither graph object nor error, a request error, missing inner JSON, then the data
 * array. A matching app entry stores its id and the session's access token, then reports success.
 * There is no player lookup and no /me fallback here, so a missing match is itself a failure.
 */
package net.zalvovan.impl;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$29 implements Request.Callback {
    final SessionImpl sessionImpl;
    private final Session session;

    SessionImpl$29(SessionImpl sessionImpl, Session session) {
        this.sessionImpl = sessionImpl;
        this.session = session;
    }

        @Override
        public void onCompleted(Response response) {
            Log.d(SessionImpl.TAG, "/me/ids_for_business callback " + response);

            if (response == null) {
                Log.d(SessionImpl.TAG, "facebook autoSignIn fail");
                Result result = new Result(65538, "Facebook(/me/ids_for_business) response is null");
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                return;
            }

            GraphObject graphObject = response.getGraphObject();
            FacebookRequestError requestError = response.getError();
            // Both null is a distinct failure. An error takes precedence even if a graph object is
            // also present.
            if (graphObject == null && requestError == null) {
                Log.d(SessionImpl.TAG, "facebook autoSignIn fail");
                Result result = new Result(65538, "Facebook(/me/ids_for_business) GraphObject &  FacebookRequestError is null");
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                return;
            } else if (requestError != null) {
                // 190: invalid access token
                if (190 == requestError.getErrorCode()) {
                    Log.v(SessionImpl.TAG, "facebook errorCode is EC_INVALID_TOKEN(190). facebook logout");
                    // Only error code 190 logs the Facebook channel out. Every other error code
                    // reports the same kind of failure without logging out.
                    sessionImpl.facebookChannelLogout(null);
                }

                Log.d(SessionImpl.TAG, "facebook autoSignIn fail");
                // The message is the error's toString, so the caller sees the Graph error text
                // rather than a fixed string.
                Result result = new Result(65538, response.getError().toString());
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                return;
            }

            // graphObject is non-null here, because the first branch caught the both-null case and
            // the second caught any error.
            JSONObject jsonObject = graphObject.getInnerJSONObject();
            if (jsonObject == null) {
                Log.d(SessionImpl.TAG, "facebook autoSignIn fail");
                Result result = new Result(65538, "Facebook(/me/ids_for_business) innerJSONObject is null");
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                return;
            }

            String appId = session.getApplicationId();
            try {
                if (jsonObject.has("data")) {
                    JSONArray dataArr = jsonObject.getJSONArray("data");

                    // find the entry that belongs to this application
                    for(int i = 0; i < dataArr.length(); i++) {
                        JSONObject objIfd = dataArr.getJSONObject(i);
                        // An entry without an app object or app id throws JSONException and ends
                        // the scan with that exception's message.
                        JSONObject objApp = objIfd.getJSONObject("app");
                        String app_id = objApp.getString("id");

                        if (appId.equals(app_id) == false) {
                            continue;
                        }

                        // The matching entry's id is stored as the channel ID, paired with the
                        // session's current access token.
                        String channelID = objIfd.getString("id");
                        String channelToken = session.getAccessToken();
                        StringBuffer logSB = new StringBuffer();
                        logSB.append("Facebook");
                        logSB.append("\n");
                        logSB.append("channelID : ").append(channelID);
                        Log.d(SessionImpl.TAG, logSB.toString());

                        SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.Facebook, channelID);
                        SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.Facebook, channelToken);

                        Log.d(SessionImpl.TAG, "facebook autoSignIn success");
                        // Credentials are saved before success is reported. The return stops at
                        // the first matching entry.
                        Result result = new Result(0, "Success");
                        sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                        return;
                    }

                    // This is reached after the loop finds no match, including for an empty data
                    // array. Unlike the connect flow, there is no retry; the log and the result
                    // carry the same setup hint.
                    Log.e(SessionImpl.TAG, "Your application is not set 'Business API'\ncheck 'App-Scoped User ID Sharing'");
                    Result result = new Result(65538, "Your application is not set 'Business API'\ncheck 'App-Scoped User ID Sharing'");
                    sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                } else {
                    Log.e(SessionImpl.TAG, "Facebook error \"data\" is empty");
                    Result result = new Result(65538, "Facebook error \"data\" is empty");
                    sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception's own message becomes the result text, unlike the connect
                // handlers' fixed "Fail to JSONException".
                Result result = new Result(196613, e.getMessage());
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
            }
        }
}
