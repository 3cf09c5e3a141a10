/*
 * Handles the auth server response for a switch to a new player ID. A transport failure is passed
 * to the select listener as it is. A resultCode other than 200 becomes a 65538 result. On 200 it
 * reads the game token, cipher key list, HMAC info list and player. It then asks the session to
 * set the channel ID with a SessionImpl$49$1 listener, which applies those values only if that
 * connect succeeds. Sign-in logging on the thread pool, a push update and popup initialization
 * follow.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.popup.impl.PopupImpl;

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$49 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final Channel channel;
    private final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener;
    private final Session.ChannelConnectOption channelConnectOption;
    private final String newPlayerID;
    private final String newDeviceKey;

    SessionImpl$49(SessionImpl sessionImpl, Channel channel2, Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener2, Session.ChannelConnectOption channelConnectOption2, String newPlayerID2, String newDeviceKey2) {
        this.sessionImpl = sessionImpl;
        this.channel = channel2;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener2;
        this.channelConnectOption = channelConnectOption2;
        this.newPlayerID = newPlayerID2;
        this.newDeviceKey = newDeviceKey2;
    }

    public void onReceive(Result result, String data) {
        if (result.isSuccess()) {
            try {
                JSONObject resultJSONObject = new JSONObject(data);
                // optInt gives -1 when resultCode is missing or not a number, so such a response
                // is reported as a server failure rather than a parse error. resultMessage is
                // still required.
                int resultCode = resultJSONObject.optInt("resultCode", -1);
                String resultMessage = resultJSONObject.getString("resultMessage");
                if (200 != resultCode) {
                    this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, new Result(65538, "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage));
                    return;
                }
                // gameToken, cipherKeyList and hmacInfoList are read from resultData, but player
                // is read from the top level of the response.
                JSONObject resultData = resultJSONObject.getJSONObject("resultData");
                String gameToken = resultData.getString("gameToken");
                Log.d(SessionImpl.TAG, "gameToken received");
                JSONObject cipherKeyList = resultData.getJSONObject("cipherKeyList");
                Log.d(SessionImpl.TAG, "cipherKeyList received");
                JSONObject hmacInfoList = resultData.getJSONObject("hmacInfoList");
                Log.d(SessionImpl.TAG, "hmacInfoList received");
                JSONObject player = resultJSONObject.getJSONObject("player");
                Log.d(SessionImpl.TAG, "player : " + player);
                // The parsed values go to the listener and are not stored here, so the session
                // keeps its old token and keys until that connect reports success.
                this.sessionImpl.setChannelId(this.channel, this.channelConnectOption.getChannelID(), this.newPlayerID, gameToken, new SessionImpl$49$1(this, this.newPlayerID, this.newDeviceKey, gameToken, cipherKeyList, hmacInfoList, player, this.channel, this.selectChannelConnectOptionListener));
                // Logging, the push update and popup initialization use the new player ID and
                // token whatever result setChannelId gives its listener.
                this.sessionImpl.getThreadPool().execute(new SessionImpl$49$2(this));
                this.sessionImpl.updatePush(this.newPlayerID, gameToken);
                PopupImpl.getInstance().initialize();
            } catch (JSONException e) {
                e.printStackTrace();
                this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, new Result(196613, e.getMessage()));
                // Only this parse-failure path clears isCalledSignIn; the non-200 and
                // transport-failure paths leave it as it was.
                this.sessionImpl.isCalledSignIn = false;
            }
        } else {
            this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, result);
        }
    }
}
