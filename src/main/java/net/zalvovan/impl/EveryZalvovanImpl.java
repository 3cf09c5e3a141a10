/*
 * Signs a player into the EveryZalvovan channel and fetches the player's channel profile and
 * friend lists. Sign-in either sends a stored persistent token to an application sign-in request
 * or opens LoginActivity for a result, and both successful paths end in accessToServer, which
 * reports to a SignInCallback. Profile and friend requests first need a cipher key and IV from a
 * GMC2 lookup, kept in the shared option field, because their responses are decrypted with it
 * before the JSON is parsed. Friend lists take one more round trip to split buddies into those
 * with a player ID in this game and the rest. Each listener is answered through a responseRequest
 * method, on the UI thread when an activity exists.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.EveryZalvovan;
import net.zalvovan.Log;
import net.zalvovan.LoginActivity;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.SimpleCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance returns one lazily created instance, so the option and signInCallback fields are
 * shared by every caller that goes through it.
 */
public class EveryZalvovanImpl {
    static final String TAG = EveryZalvovanImpl.class.getName();
    /**
     * AES in CBC mode with PKCS7 padding. It is combined with the key and IV from getCipherOption
     * to build the CipherOption that decrypts profile and buddy responses.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * Null until getCipherOption succeeds. Once set, it is never cleared and is reused by every
     * later profile and friends request, so the security lookup runs only while this is still
     * null.
     */
    CipherOption option;
    /**
     * Request code passed to startActivityForResult whenever LoginActivity is shown; the answer
     * arrives through onActivityResult.
     */
    private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;

    /**
     * Reports only whether option was set; the caller then reads the option field itself.
     */
    interface GetCipherOptionListener {
        void onGetCipherOption(boolean isSucc);
    }

    /**
     * Asks for the security GMC2 values for the given game code and zone and builds option from
     * their key and iv strings. The listener gets true only when the lookup succeeded and both
     * strings are non-empty. A failed lookup or a missing value leaves option as it was and
     * reports false.
     */
    private void getCipherOption(Context context, String gameCode, String zone, final GetCipherOptionListener l) {
        SessionNetwork.getGMC2(
                context, "security", "1.0.0", gameCode, zone,
                new SessionNetwork.GetGMC2Listener() {
                    @Override
                    public void onGetGMC2(Result result, Map values) {
                        if (result.isSuccess()) {
                            // A missing key yields null here, which TextUtils.isEmpty treats as
                            // empty, so the false branch handles it.
                            String key = (String)values.get("key");
                            String iv = (String)values.get("iv");
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
                                option = new CipherOption(CIPHER_ALGORITHM, key, iv);
                                l.onGetCipherOption(true);
                            } else {
                                l.onGetCipherOption(false);
                            }
                        } else {
                            l.onGetCipherOption(false);
                        }
                    }
                }, true);
    }

    /**
     * The auto sign-in failure paths pass null for both strings. accessToServer, however, forwards
     * the user key and token whatever its own result is, so a non-null channelId means the sign-in
     * step itself got through.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String channelId, String token);
    }

    /**
     * Holds the caller's callback while LoginActivity is open, so that onActivityResult can answer
     * it. Only one pending login is kept, and a later signIn that shows the login screen replaces
     * the earlier one.
     */
    SignInCallback signInCallback;
    /**
     * When no persistent token is stored, this method only logs and never calls its callback.
     * Otherwise it posts the token to the application sign-in URL. On errorCode 0 it stores the
     * returned persistent and public tokens, copies the session values into cookies and hands off
     * to accessToServer. The parameter shadows the signInCallback field, so this path never
     * touches the pending-login callback.
     */
    public void autoSignIn(final Activity activity, final SignInCallback signInCallback) {
        Log.d(TAG, "Try everyZalvovan auto signIn");

        String persistentToken = SessionDataManager.getPersistentToken(activity.getApplicationContext());
        if(!TextUtils.isEmpty(persistentToken)) {
            SessionImpl impl = SessionImpl.getInstance();
            String applicationSignUrl = impl.getUrl("applicationSignUrl");
            String appPkgName = Configuration.getGameCode();
            // Locale.toString gives a form such as en_US, which is sent along with the game code.
            String locale = Locale.getDefault().toString();

            SessionNetwork.applicationSignIn(applicationSignUrl, appPkgName, locale, persistentToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String response) {
                    if(result.isSuccess()) {
                        try {
                            // getJSONObject, getInt and getString throw on any missing key, and
                            // each such throw ends in the JSONException handler below.
                            JSONObject root = new JSONObject(response);
                            JSONObject resp = root.getJSONObject("response");

                            int errorCode = resp.getInt("errorCode");
                            String errorMessage = resp.getString("errorMessage");
                            // A non-zero errorCode means the stored token was rejected. Clearing
                            // it makes the next signIn go straight to the login screen instead of
                            // sending the same token again.
                            if (errorCode != 0) {
                                Log.d(TAG, "applicationSignIn errorCode : " + errorCode + ", errorMessage : " + errorMessage
                                        + "\napplicationSignIn fail. delete persistentToken");

                                // clear persistent token
                                SessionDataManager.setPersistentToken(activity.getApplicationContext(), null);

                                //ERROR RESULT
                                if(signInCallback != null) {
                                    // The server's errorCode reaches the caller only inside the
                                    // message text; the result code itself is fixed.
                                    Result errResult = new Result(65538, "errorCode:"+errorCode);
                                    signInCallback.onSignIn(errResult, null, null);
                                }
                                return;
                            }

                            JSONObject cookies = resp.getJSONObject("cookies");
                            String publicToken = cookies.getString("PublicToken");

                            // SecureToken is read with optJSONObject, so a response without it
                            // yields null here and an empty value is used instead.
                            JSONObject secureToken = cookies.optJSONObject("SecureToken");
                            String secureTokenVal = secureToken != null ? secureToken.optString("$") : "";

                            JSONObject clients = resp.getJSONObject("clients");
                            String cn = clients.getString("cn");
                            String displayCn = clients.getString("DisplayCn");
                            boolean mobileVerification = clients.getBoolean("MobileVerification");
                            // The token stored from this value replaces the one that was sent, so
                            // the next auto sign-in uses whatever the server returned.
                            String persistentSignToken = clients.getString("PersistentSignToken");

                            SessionDataManager.setPersistentToken(activity.getApplicationContext(), persistentSignToken);
                            SessionDataManager.setChannelToken(activity.getApplicationContext(), Channel.EveryZalvovan, publicToken);

                            // Name-to-value map for the cookies. MobileVerification is turned into
                            // the text true or false because every value is written as a string.
                            Map valueMap = new HashMap();
                            valueMap.put("PublicToken", publicToken);
                            valueMap.put("PersistentSignToken", persistentSignToken);
                            valueMap.put("cn", cn);
                            valueMap.put("DisplayCn", displayCn);
                            valueMap.put("MobileVerification", String.valueOf(mobileVerification));
                            valueMap.put("SecureToken", secureTokenVal);

                            // set cookies
                            CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.net", valueMap);
                            // Each of the three domains is written both bare and with a leading
                            // dot, so the same cookie values reach those hosts and their
                            // subdomains.
                            CookieHelper.setCookies(activity.getApplicationContext(), "." + "zalvovan.net", valueMap);
                            CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.com", valueMap);
                            CookieHelper.setCookies(activity.getApplicationContext(), "." + "zalvovan.com", valueMap);
                            CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.com.cn", valueMap);
                            CookieHelper.setCookies(activity.getApplicationContext(), "." + "zalvovan.com.cn", valueMap);

                            Log.d(TAG, "EveryZalvovan auto signIn success");
                            // cn becomes the user key and publicToken the access token that
                            // accessToServer passes to the callback.
                            accessToServer(signInCallback, cn, publicToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(signInCallback != null) {
                                Result err = new Result(196613, e.getMessage());
                                signInCallback.onSignIn(err, null, null);
                            }
                        }
                    } else {
                        // Like the other branches, this one checks signInCallback for null
                        // before calling it.
                        if(signInCallback != null) {
                            signInCallback.onSignIn(result, null, null);
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "EveryZalvovan persistentToken is null");
        }
    }

    /**
     * Chooses between the login screen and auto sign-in by whether a persistent token is stored.
     * If auto sign-in fails without a user key, the login screen is opened instead. The caller
     * therefore hears from either the auto path or from onActivityResult, never from both.
     */
    public void signIn(final Activity activity, final SignInCallback signInCallback) {
        Context context = activity.getApplicationContext();
        String persistentToken = SessionDataManager.getPersistentToken(context);
        if(TextUtils.isEmpty(persistentToken)) {
            // show login popup
            this.signInCallback = signInCallback;
            Intent intent = new Intent(context, LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
        } else {
            // auto sign-in
            autoSignIn(activity, new SignInCallback() {
                @Override
                public void onSignIn(Result result, String channelId, String token) {
                    // For example, if the access call fails after a good sign-in, channelId still
                    // carries cn. That result is passed on here instead of opening the login
                    // screen.
                    if(result.isSuccess() || channelId != null) {
                        // A successful auto sign-in has already called accessToServer once, and
                        // its result is passed on to the caller as is.
                        if(signInCallback != null) {
                            signInCallback.onSignIn(result, channelId, token);
                        }
                    } else {
                        // show lognIn popup
                        EveryZalvovanImpl.this.signInCallback = signInCallback;
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
                    }
                }
            });
        }
    }

    /**
     * Delivers a profile result to the listener. It posts the call to the session activity's UI
     * thread when one exists and otherwise calls the listener directly on the current thread. A
     * null listener is only logged.
     */
    final void responseRequestMyProfile(
            final EveryZalvovan.RequestMyProfileListener listener,
            final Result result, final EveryZalvovan.EveryZalvovanProfile profile) {
        if (listener == null) {
            Log.w(TAG, "listener is null");
            return;
        }

        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            listener.onReceived(result, profile);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }
    }

    /**
     * Uses the same delivery rule as responseRequestMyProfile, for two lists: buddies who play
     * this game first, plain buddies second.
     */
    final void responseRequestFriends(
            final net.zalvovan.EveryZalvovan.RequestFriendsListener listener,
            final Result result,
            final List channelProfileList,
            final List budyList) {
        if (listener == null) {
            Log.w(TAG, "listener is null");
            return;
        }

        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            listener.onReceived(result, channelProfileList, budyList);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        listener.onReceived(result, channelProfileList, budyList);
                }
            });
        }
    }

    /**
     * Requires a logged-in EveryZalvovan channel ID; without one, the listener gets a
     * not-logged-in error and a null profile.
     */
    public void requestMyProfile(final Context context, final net.zalvovan.EveryZalvovan.RequestMyProfileListener listener) {
        String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);
        if (TextUtils.isEmpty(everyZalvovanID)) {
            Log.i(TAG, "EveryZalvovan is not logined");
            responseRequestMyProfile(listener, new Result(196609, "EveryZalvovan is not logined"), null);
        } else if (null == option) {
            getCipherOption(
                    context,
                    Configuration.getGameCode(),
                    Configuration.getZone(),
                    new GetCipherOptionListener() {
                        @Override
                        public void onGetCipherOption(boolean isSucc) {
                            if (isSucc) {
                                requestGetProfile(listener);
                            } else {
                                Result r = new Result(65538, "Fail to get security values.");
                                responseRequestMyProfile(listener, r, new EveryZalvovan.EveryZalvovanProfile());
                            }
                        }
                    });
        } else {
            requestGetProfile(listener);
        }
    }

    /**
     * Makes the same three-way check as requestMyProfile. No channel ID gives a not-logged-in
     * error, a missing cipher option is fetched first, and otherwise the buddy list is requested
     * at once. Every error path in this chain hands the listener two new empty lists rather than
     * null.
     */
    public void requestFriends(Context context, final net.zalvovan.EveryZalvovan.RequestFriendsListener listener) {
        String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);
        if (TextUtils.isEmpty(everyZalvovanID)) {
            Log.i(TAG, "EveryZalvovan is not logined");
            responseRequestFriends(listener, new Result(196609, "EveryZalvovan is not logined"), new ArrayList(), new ArrayList());
        } else if (null == option) {
            getCipherOption(
                    context,
                    Configuration.getGameCode(),
                    Configuration.getZone(),
                    new GetCipherOptionListener() {
                        @Override
                        public void onGetCipherOption(boolean isSucc) {
                            if (isSucc)
                                requestGetBuddyList(listener);
                            else {
                                Result r = new Result(65538, "Fail to get security values.");
                                responseRequestFriends(listener, r, new ArrayList(), new ArrayList());
                            }

                        }
                    });
        } else {
            requestGetBuddyList(listener);
        }
    }

    /**
     * Calls the access endpoint at the profile URL with the public-token cookie. It then passes
     * that request's Result, with the given userKey and accessToken, to the callback. The response
     * body is not read, and a null callback is skipped.
     */
    final void accessToServer(final SignInCallback callback, final String userKey, final String accessToken) {
        SessionImpl impl = SessionImpl.getInstance();
        String apiUrl = impl.getUrl("profileUrl");
        EveryZalvovanNetwork.access(apiUrl, getRequestCookie(), Configuration.getGameCode(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if(callback != null) {
                            callback.onSignIn(result, userKey, accessToken);
                        }
                    }
                });
    }

    /**
     * Requests the signed-in user's profile using the cached option, decrypts the response and
     * takes the first entry of its profiles array. requestMyProfile calls this only once option
     * exists. The profile's player ID is then overwritten with the current session player ID.
     */
    final void requestGetProfile(final net.zalvovan.EveryZalvovan.RequestMyProfileListener listener) {
        SessionImpl impl = SessionImpl.getInstance();
        String apiUrl = impl.getUrl("profileUrl");
        List requestCookie = getRequestCookie();
        String userKey = impl.getChannelID(Channel.EveryZalvovan);

        EveryZalvovanNetwork.getProfiles(apiUrl, option, requestCookie, userKey,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (result.isSuccess()) {
                            String refinedResponse;
                            try {
                                refinedResponse = SimpleCrypto.decrypt(response, option);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Result r = new Result(65538, "Fail to decrypt: " + response);
                                responseRequestMyProfile(listener, r, new EveryZalvovan.EveryZalvovanProfile());
                                return;
                            }

                            List profiles = loadJson(refinedResponse, "profiles");
                            // Both a parse failure (null) and an empty array count as errors here.
                            // In the buddy list, by contrast, an empty array is a success.
                            if (null == profiles || 0 == profiles.size()) {
                                Result r = new Result(65538, "Fail to parse profile: " + refinedResponse);
                                responseRequestMyProfile(listener, r, new EveryZalvovan.EveryZalvovanProfile());
                            } else {
                                // Only the first profile is used; any further entries are ignored.
                                EveryZalvovan.EveryZalvovanProfile profile = (EveryZalvovan.EveryZalvovanProfile)profiles.get(0);
                                profile.setPlayerID(Session.getInstance().getPlayerID());
                                responseRequestMyProfile(listener, result, profile);
                            }
                        } else {
                            responseRequestMyProfile(listener, result, new EveryZalvovan.EveryZalvovanProfile());
                        }
                    }
                });
    }

    /**
     * Builds a single "PublicToken=<token>; " cookie header entry from the stored EveryZalvovan
     * channel token. A missing token is appended as the text "null".
     */
    private List getRequestCookie() {
        SessionImpl impl = SessionImpl.getInstance();
        List requestCookie = new ArrayList();
        String PublicToken = impl.getChannelToken(Channel.EveryZalvovan);
        StringBuilder sb = new StringBuilder();
        sb.append("PublicToken=").append(PublicToken).append("; ");
        requestCookie.add(sb.toString());
        return requestCookie;
    }

    /**
     * Parses jsonString and turns each object in the array under jsonRootName into an
     * EveryZalvovanProfile. It returns null when the text is not a JSON object or the array is
     * missing, and an empty list when the array holds no objects. Entries that are not objects are
     * skipped: with root buddies, {"buddies":[{...},5,{...}]} gives two profiles.
     */
    final List loadJson(String jsonString, String jsonRootName) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        List channelProfileList = new ArrayList();
        JSONArray profileArray = jsonObj.optJSONArray(jsonRootName);
        if (profileArray != null) {
            int arraySize = profileArray.length();
            for (int i = 0; i < arraySize; ++i) {
                JSONObject profileJsonObj = profileArray.optJSONObject(i);
                if (profileJsonObj != null)
                    channelProfileList.add(new EveryZalvovan.EveryZalvovanProfile(profileJsonObj));
            }

            return channelProfileList;
        }

        return null;
    }

    /**
     * Fetches the buddy list from the community URL, decrypts it with option and parses its
     * buddies array. An empty array ends in success with two empty lists. Otherwise the buddies
     * are keyed by channel ID and handed to requestProfiles, which finds the ones that play this
     * game.
     */
    final void requestGetBuddyList(final EveryZalvovan.RequestFriendsListener listener) {
        SessionImpl impl = SessionImpl.getInstance();
        String apiUrl = impl.getUrl("communityUrl");
        List requestCookie = getRequestCookie();

        EveryZalvovanNetwork.getBuddyList(
                apiUrl, option, requestCookie, Configuration.getGameCode(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (result.isSuccess()) {
                            String refinedResponse;
                            try {
                                refinedResponse = SimpleCrypto.decrypt(response, option);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Result r = new Result(65538, "Fail to decrypt: " + response);
                                responseRequestFriends(listener, r, new ArrayList(), new ArrayList());
                                return;
                            }

                            List buddies = loadJson(refinedResponse, "buddies");
                            if (buddies == null) {
                                Result r = new Result(65538, "Fail to parse profile list: " + refinedResponse);
                                responseRequestFriends(listener, r, new ArrayList(), new ArrayList());
                            } else if (buddies.size() == 0) {
                                // The incoming result is replaced, so the listener sees a fixed
                                // success code and message.
                                result = new Result(0, "Success");
                                List channelProfileList = new ArrayList();
                                List budyList = new ArrayList();
                                responseRequestFriends(listener, result, channelProfileList, budyList);
                            } else {
                                // Keyed by EveryZalvovan ID, so buddies that share an ID collapse
                                // into the last one read. The key set becomes the ID list that
                                // requestProfiles sends.
                                Map<String, EveryZalvovan.EveryZalvovanProfile> myBuddiesMap = new HashMap<String, EveryZalvovan.EveryZalvovanProfile>();
                                Iterator it = buddies.iterator();
                                while(it.hasNext()) {
                                    EveryZalvovan.EveryZalvovanProfile profile = (EveryZalvovan.EveryZalvovanProfile)it.next();
                                    myBuddiesMap.put(profile.getEveryZalvovanID(), profile);
                                }
                                requestProfiles(myBuddiesMap, listener);
                            }
                        } else {
                            responseRequestFriends(listener, result, new ArrayList(), new ArrayList());
                        }
                    }
                });
    }

    /**
     * Sends the buddy IDs to the auth server's profiles request, along with the device key, player
     * ID, channel code, game code and game token, and sorts the buddies by its answer. Only
     * resultCode 200 counts as success. Any other code, a transport failure or a JSON error
     * answers the listener with two empty lists. The session activity must be set, because its
     * application context is passed to the request.
     */
    final void requestProfiles(final Map<String, EveryZalvovan.EveryZalvovanProfile> myBuddiesMap, final EveryZalvovan.RequestFriendsListener listener) {
        SessionImpl impl = SessionImpl.getInstance();
        Activity activity = impl.getActivity();
        String authUrl = impl.getUrl("authUrl");
        String deviceKey = impl.getDeviceKey();
        String playerId = impl.getPlayerID();
        String channelCode = Channel.EveryZalvovan.getChannelCode();
        String gamecode = Configuration.getGameCode();
        String sign = impl.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener callback = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // optInt falls back to -1 when resultCode is missing or not a number,
                        // which leads to the error branch. A missing resultMessage, however,
                        // throws and ends in the JSONException handler.
                        int resultCode = root.optInt("resultCode", -1);
                        String resultMessage = root.getString("resultMessage");
                        if (200 == resultCode) {
                            JSONObject resultData = root.getJSONObject("resultData");
                            // count is only logged; the loop below uses the length of players
                            // instead.
                            int count = resultData.optInt("count", -1);
                            Log.i(TAG, "player count : " + count);
                            JSONArray players = resultData.getJSONArray("players");

                            List budyList = new ArrayList();
                            List everyZalvovanProfileList = new ArrayList();
                            Map<String, String> existBuddiesMap = new HashMap<String, String>();

                            JSONObject playerObj;
                            // Players lacking either a player ID or an EveryZalvovan ID are
                            // skipped. A repeated channel ID keeps the last player ID seen.
                            for(int i=0; i<players.length(); i++) {
                                playerObj = players.getJSONObject(i);
                                String playerId = playerObj.optString("playerId");
                                String everyZalvovanId = playerObj.optString(Channel.EveryZalvovan.getIdKey());
                                if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(everyZalvovanId)) { continue; }
                                existBuddiesMap.put(everyZalvovanId, playerId);
                            }

                            // buddies already playing this game get a player ID, the rest stay plain buddies
                            Set<String> keySet = myBuddiesMap.keySet();
                            // Worked example: take buddies A, B and C, with players mapping A to
                            // p1 and C to p3. A and C go to the first list with player IDs p1 and
                            // p3, and B goes to budyList. The order within each list follows
                            // HashMap key order.
                            Iterator<String> it = keySet.iterator();
                            String everyZalvovanId;
                            while(it.hasNext()) {
                                everyZalvovanId = it.next();
                                EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile = myBuddiesMap.get(everyZalvovanId);
                                if (existBuddiesMap.containsKey(everyZalvovanId)) {
                                    String playerId = existBuddiesMap.get(everyZalvovanId);
                                    everyZalvovanProfile.setPlayerID(playerId);
                                    everyZalvovanProfileList.add(everyZalvovanProfile);
                                } else {
                                    budyList.add(everyZalvovanProfile);
                                }
                            }

                            Log.i(TAG, "everyZalvovanProfileList : " + everyZalvovanProfileList + "\nbudyList: " + budyList);
                            ZalvovanLog.getBuddyList(budyList.size(), 0, Channel.EveryZalvovan);
                            result = new Result(0, "Success");
                            responseRequestFriends(listener, result, everyZalvovanProfileList, budyList);
                        } else {
                            result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseRequestFriends(listener, result, new ArrayList(), new ArrayList());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                        responseRequestFriends(listener, result, new ArrayList(), new ArrayList());
                    }
                } else {
                    responseRequestFriends(listener, result, new ArrayList(), new ArrayList());
                }
            }
        };

        // Copies the key set into a plain list of buddy IDs for the request; its order follows the
        // HashMap.
        List<String> channelIdList = new ArrayList<String>(myBuddiesMap.keySet());
        SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, playerId, channelCode, gamecode, channelIdList, sign, callback);
    }

    /**
     * Answers the callback that signIn stored once LoginActivity finishes. A cancel reports to
     * that callback and clears it. resultCode 0 reads the channel ID and token stored for this
     * channel and continues through accessToServer. Any other code reports an unknown error and
     * clears the callback. The requestCode is only logged.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);
        // 131073: login cancelled by the user
        if(131073 == resultCode) {
            Result result = new Result(131073, "User canceled EveryZalvovan logIn");
            signInCallback.onSignIn(result, null, null);
            signInCallback = null;
        } else if(resultCode == 0) {
            String channelId = SessionDataManager.getChannelID(context, Channel.EveryZalvovan);
            String accessToken = SessionDataManager.getChannelToken(context, Channel.EveryZalvovan);
            accessToServer(signInCallback, channelId, accessToken);
        } else {
            if(signInCallback != null) {
                Result result = new Result(65537, "UnKnown");
                signInCallback.onSignIn(result, null, null);
                signInCallback = null;
            }
        }
    }

    /**
     * Holder idiom: the JVM creates instance when this holder class is first initialised, which
     * happens on the first getInstance call. Class initialisation runs only once, even when
     * callers arrive at the same time.
     */
    private static class EveryZalvovanImplHolder {
        static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    /**
     * The constructor is public, so instances besides the one from getInstance can be made; each
     * keeps its own option and signInCallback.
     */
    public EveryZalvovanImpl() {}

}
