/*
 * Handles the auth server's reply to a sign-in request. A successful HTTP result is parsed as
 * JSON. A resultCode of 200 stores the game token, key lists and player object on the session,
 * updates the saved region and collects channel information. It then answers the listener and
 * starts follow-up work: channel auto sign-in checks, a pooled sign-in log, a push update and
 * popup initialization. Other codes, a missing resultData, a JSON error or a failed request each
 * answer the listener with an error Result instead.
 */
package net.zalvovan.impl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.popup.impl.PopupImpl;

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$18 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final Session.SignInListener listener;
    private final boolean isDeleteChannelInfo;
    private final boolean isNewPlayerId;

    SessionImpl$18(SessionImpl sessionImpl, Session.SignInListener signInListener, boolean deleteChannelInfo, boolean newPlayerId) {
        this.sessionImpl = sessionImpl;
        this.listener = signInListener;
        this.isDeleteChannelInfo = deleteChannelInfo;
        this.isNewPlayerId = newPlayerId;
    }

    public void onReceive(Result result, String response) {
        if (result.isSuccess()) {
            try {
                JSONObject responseObject = new JSONObject(response);
                // A missing resultCode defaults to -1 and so takes the non-200 branch. For
                // example, a body of {} gives the message errorCode : -1 with an empty
                // errorMessage.
                int resultCode = responseObject.optInt("resultCode", -1);
                String resultMessage = responseObject.optString("resultMessage");
                if (200 == resultCode) {
                    JSONObject resultData = responseObject.optJSONObject("resultData");
                    if (resultData == null) {
                        sessionImpl.responseOnSignIn(this.listener, new Result(65538, "resultData is null : " + responseObject.toString()), null);
                        return;
                    }
                    // A missing gameToken is stored as an empty string. The two key lists stay
                    // null when absent, and the log lines then report false.
                    sessionImpl.gameToken = resultData.optString("gameToken", "");
                    Log.d(SessionImpl.TAG, "gameToken received");
                    sessionImpl.cipherKeyList = resultData.optJSONObject("cipherKeyList");
                    Log.d(SessionImpl.TAG, "cipherKeyList received : " + (sessionImpl.cipherKeyList != null));
                    sessionImpl.hmacInfoList = resultData.optJSONObject("hmacInfoList");
                    Log.d(SessionImpl.TAG, "hmacInfoList received : " + (sessionImpl.hmacInfoList != null));
                    // player is read from the top-level response, not from resultData, and can be
                    // null here.
                    sessionImpl.player = responseObject.optJSONObject("player");
                    Log.d(SessionImpl.TAG, "player : " + String.valueOf(sessionImpl.player));
                    if (sessionImpl.player != null) {
                        String gameRegion = sessionImpl.player.optString("gameRegion");
                        // The region is saved only when the player carries a non-empty gameRegion;
                        // otherwise the stored region is left unchanged.
                        if (!TextUtils.isEmpty(gameRegion)) {
                            Log.d(SessionImpl.TAG, "update region");
                            SessionDataManager.setRegion(sessionImpl.getApplicationContext(), gameRegion);
                        }
                    }
                    List channelList = new ArrayList();
                    for (Channel channel : Channel.values()) {
                        // Each Channel value is checked against the player. Any non-null list,
                        // even an empty one, is merged into channelList and turns on
                        // isProceedAutoChannelSignIn, which this loop never turns off.
                        List checkChannelInformation = sessionImpl.checkChannelInformation(sessionImpl.player, channel, this.isDeleteChannelInfo);
                        if (checkChannelInformation != null) {
                            channelList.addAll(checkChannelInformation);
                            if (!sessionImpl.isProceedAutoChannelSignIn) {
                                Log.v(SessionImpl.TAG, "isProceedAutoChannelSignIn was set : true");
                                sessionImpl.isProceedAutoChannelSignIn = true;
                            }
                        }
                    }
                    // Choosing the reply: for a new player ID the plain result is sent whatever
                    // channels were found. Otherwise a non-empty channelList is reported as Result
                    // 327681, whose message is the list's toString and whose options are the list
                    // itself. For example, two collected entries give their bracketed text and a
                    // two-element list.
                    if (this.isNewPlayerId) {
                        sessionImpl.responseOnSignIn(this.listener, result, null);
                        sessionImpl.isCalledSignIn = false;
                    } else {
                        if (channelList.size() == 0) {
                            sessionImpl.responseOnSignIn(this.listener, result, null);
                            sessionImpl.isCalledSignIn = false;
                        } else {
                            sessionImpl.responseOnSignIn(this.listener, new Result(327681, channelList.toString()), channelList);
                            sessionImpl.isCalledSignIn = false;
                        }
                    }
                    // The follow-up steps run only after responseOnSignIn has been called. They
                    // run in this order: auto channel sign-in checks, the pooled sign-in log, the
                    // push update with the new game token, then popup initialization.
                    for (Channel checkChannelAutoSignIn : Channel.values()) {
                        sessionImpl.checkChannelAutoSignIn(sessionImpl.player, checkChannelAutoSignIn);
                    }
                    sessionImpl.getThreadPool().execute(new SessionImpl$18$1(this));
                    sessionImpl.updatePush(sessionImpl.playerID, sessionImpl.gameToken);
                    PopupImpl.getInstance().initialize();
                } else {
                    // Server-side failure: the code and message from the body are embedded in a
                    // 65538 Result.
                    sessionImpl.responseOnSignIn(this.listener, new Result(65538, "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage), null);
                    sessionImpl.isCalledSignIn = false;
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a valid JSON object ends here, with Result 196613 carrying
                // the parser message.
                sessionImpl.responseOnSignIn(this.listener, new Result(196613, e.getMessage()), null);
                sessionImpl.isCalledSignIn = false;
                return;
            }
        } else {
            sessionImpl.responseOnSignIn(this.listener, result, null);
            sessionImpl.isCalledSignIn = false;
        }
        // Reached after the 200 path finishes and after a failed HTTP result. The early returns
        // above skip this latency check.
        sessionImpl.checkGlobalLatency();
    }
}
