/*
 * Handles the auth server's lookup for a channel ID being connected to the current player, and
 * routes to the matching resolution. A 200 reply's resultData array is scanned: the entry typed
 * playerId describes the current player, and any other entry describes a player already holding
 * the channel ID. Three flags built from that scan select one of six branches. These save the
 * channel ID, report an inconsistency, confirm the link already exists, or pass conflicts to the
 * session's mapping methods with the collected IDs and regions. Non-200 codes, JSON errors and
 * failed requests answer the listener directly.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$24 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final String finalChannelKey;
    private final String channelID;
    private final Channel channel;
    private final Session.ConnectToChannelListener connectToChannelListener;

    SessionImpl$24(SessionImpl sessionImpl, Channel channel, Session.ConnectToChannelListener connectToChannelListener, String finalChannelKey, String channelID) {
        this.sessionImpl = sessionImpl;
        this.channel = channel;
        this.connectToChannelListener = connectToChannelListener;
        this.finalChannelKey = finalChannelKey;
        this.channelID = channelID;
    }

    public void onReceive(Result result, String response) {
        if (result.isSuccess()) {
            try {
                JSONObject responseObject = new JSONObject(response);
                // These are strict getters. A reply missing resultCode, resultMessage or
                // errorCode, or a 200 reply with no resultData array, throws and ends in Result
                // 196613 with the parser message.
                int resultCode = responseObject.getInt("resultCode");
                String resultMessage = responseObject.getString("resultMessage");
                int errorCode = responseObject.getInt("errorCode");
                if (200 == resultCode) {
                    JSONArray resultData = responseObject.getJSONArray("resultData");
                    // channel key found on the current player
                    boolean hasChannelKey = false;
                    // that key holds the channel ID being connected
                    boolean isSameChannelID = false;
                    // the channel ID is already mapped to some player
                    boolean hasChannelPlayer = false;
                    // These start as new empty strings and keep that value when no entry supplies
                    // them; they are passed on as they are to the mapping methods.
                    String mappedChannelID = new String();
                    String channelPlayerID = new String();
                    String gameRegionAtPlayerID = new String();
                    String gameRegionAtChannel = new String();
                    // When several entries of the same kind appear, later ones overwrite the
                    // strings and isSameChannelID set by earlier ones.
                    for (int index = 0; index < resultData.length(); index++) {
                        JSONObject item = resultData.getJSONObject(index);
                        // type is compared ignoring case, so PlayerId also matches. A missing type
                        // or player object throws JSONException.
                        if (item.getString("type").equalsIgnoreCase("playerId")) {
                            JSONObject player = item.getJSONObject("player");
                            Log.d(SessionImpl.TAG, "player: " + player.toString());
                            if (player.has("gameRegion")) {
                                gameRegionAtPlayerID = player.optString("gameRegion");
                                Log.v(SessionImpl.TAG, "gameRegionAtPlayerID: " + gameRegionAtPlayerID);
                            }
                            // The player's stored value under finalChannelKey is compared with the
                            // requested channelID. For example, stored abc against requested abc
                            // sets both flags, while stored abc against requested xyz keeps abc as
                            // mappedChannelID.
                            if (player.has(this.finalChannelKey)) {
                                String savedChannelID = player.optString(this.finalChannelKey);
                                if (savedChannelID.equals(this.channelID)) {
                                    hasChannelKey = true;
                                    isSameChannelID = true;
                                } else {
                                    mappedChannelID = savedChannelID;
                                    isSameChannelID = false;
                                    hasChannelKey = true;
                                }
                            }
                        } else {
                            // Any entry not typed playerId is treated as the player mapped to the
                            // channel ID. Its presence alone sets hasChannelPlayer, even when it
                            // has no playerId field.
                            JSONObject player = item.getJSONObject("player");
                            if (player.has("gameRegion")) {
                                gameRegionAtChannel = player.optString("gameRegion");
                                Log.v(SessionImpl.TAG, "gameRegionAtChannel: " + gameRegionAtChannel);
                            }
                            if (player.has("playerId")) {
                                channelPlayerID = player.optString("playerId");
                            }
                            hasChannelPlayer = true;
                        }
                    }
                    // isSameChannelID is only ever true together with hasChannelKey, so these six
                    // branches cover every reachable flag combination. In this first branch
                    // neither side is mapped, so the channel ID is saved to the current player.
                    if (!hasChannelKey && !hasChannelPlayer) {
                        Log.d(SessionImpl.TAG, "ZalvovanS.Auth server info : channelID not exist");
                        sessionImpl.setChannelId(this.channel, this.channelID, sessionImpl.playerID, sessionImpl.gameToken, this.connectToChannelListener);
                    } else if (!hasChannelKey && hasChannelPlayer) {
                        sessionImpl.channelIDMappedAnotherPlayerID(this.channel, sessionImpl.playerID, this.channelID, channelPlayerID, gameRegionAtPlayerID, gameRegionAtChannel, this.connectToChannelListener);
                    } else if (hasChannelKey && isSameChannelID && !hasChannelPlayer) {
                        Log.e(SessionImpl.TAG, "Exception ouccure.");
                        sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(65537, "Current playerID has mapped the authenticated channelID, but this channelID has no mapped playerID. Check authenticate server."), new ArrayList());
                    } else if (hasChannelKey && isSameChannelID && hasChannelPlayer) {
                        Log.d(SessionImpl.TAG, "ZalvovanS.Auth server info : already channelID saved");
                        sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, result, new ArrayList());
                    } else if (hasChannelKey && !isSameChannelID && !hasChannelPlayer) {
                        sessionImpl.channelIDMappedNoPlayerID(this.channel, sessionImpl.playerID, this.channelID, mappedChannelID, gameRegionAtPlayerID, gameRegionAtChannel, this.connectToChannelListener);
                    } else if (hasChannelKey && !isSameChannelID && hasChannelPlayer) {
                        sessionImpl.bothChannelIDsMappedPlayerIDs(this.channel, sessionImpl.playerID, this.channelID, channelPlayerID, mappedChannelID, gameRegionAtPlayerID, gameRegionAtChannel, this.connectToChannelListener);
                    }
                } else {
                    // Non-200 replies embed errorCode, resultCode and resultMessage in a 65538
                    // Result.
                    sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage), new ArrayList());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(196613, e.getMessage()), new ArrayList());
            }
        } else {
            // A failed request forwards the transport Result unchanged.
            sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, result, new ArrayList());
        }
    }
}
