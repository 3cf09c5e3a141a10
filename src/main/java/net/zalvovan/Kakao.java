/*
 * Offers a static entry point over KakaoImpl for profile, friend-list, message, story and
 * unregister requests, along with data holders filled from JSON responses and the listener
 * interfaces that receive results. Each asynchronous request first logs its parameters, then reads
 * the current Activity from the SessionImpl singleton. If there is no activity, it reports a
 * Result with code 196610 to the listener at once and stops. Otherwise it wraps the caller's
 * listener in a callback, which logs the outcome and moves delivery onto that activity's UI
 * thread, and passes the callback to the matching KakaoImpl method. A session activity must
 * therefore exist before any of these requests is made.
 */
package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import net.zalvovan.impl.KakaoImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * Abstract and made only of static methods and nested types, so callers use it without creating an
 * instance.
 */
public abstract class Kakao {
    /**
     * Shared by the outer static methods and by the nested data classes when they log the JSON
     * they are built from.
     */
    private final static String TAG = "Kakao";

    /**
     * Gets the current user's profile asynchronously. The listener may be null, in which case
     * results are only logged.
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        String logString = "Parameters";
        logString += "\nlistener : " + listener;

        Log.APICalled("void Kakao.requestMyProfile()", logString);
        Log.d(TAG, logString);

        // The activity is needed for two things: its application context for KakaoImpl and its UI
        // thread for delivering the result. Without it, neither step is possible.
        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // Failure path: the listener runs synchronously on the calling thread, before this
            // method returns. The success path instead delivers on the UI thread.
            Result result = new Result(196610, "Activity is null");
            KakaoProfile profile = new KakaoProfile();
            logString = result + "\nprofile : " + profile;

            Log.d(TAG, "requestMyProfile_callback " + logString);
            Log.APICallback("void Kakao.requestMyProfile()", logString);

            if(listener != null)
                listener.onReceived(result, new KakaoProfile());

            // Returning here keeps activity.getApplicationContext() from being called on null,
            // which would throw a NullPointerException.
            return;
        }

        // The anonymous classes below can only capture final locals, so the activity and listener
        // are copied into final variables.
        final Activity _activity = activity;
        final RequestMyProfileListener _listener = listener;
        // Sits between KakaoImpl and the caller: it logs every result it is handed, then forwards
        // that result to the caller's listener.
        RequestMyProfileListener callback = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final KakaoProfile profile) {
                String logString = result + "\nprofile : " + profile;

                Log.d(TAG, "requestMyProfile_callback " + logString);
                Log.APICallback("void Kakao.requestMyProfile()", logString);

                if(_listener != null) {
                    // runOnUiThread runs the Runnable at once if this is already the UI thread,
                    // and otherwise posts it there. Either way, the listener may update views
                    // directly.
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };
        // Passes the application context rather than the activity. The callback still holds
        // _activity until it fires, because it needs it to reach the UI thread.
        KakaoImpl.getInstance().requestMyProfile(activity.getApplicationContext(), callback);
    }

    /**
     * Gets two friend lists asynchronously and reports both in a single listener call. Session
     * handling and thread delivery follow the same pattern as requestMyProfile.
     */
    public static void requestFriends(RequestFriendsListener listener) {
        String logString = "Parameters";
        logString += "\nlistener : " + listener;

        Log.APICalled("void Kakao.requestFriends()", logString);
        Log.d(TAG, logString);

        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            // The failure path hands over empty lists rather than null, so a listener can iterate
            // without a null check even when the result is an error.
            List<KakaoProfile> appBuddyList = new ArrayList<KakaoProfile>();
            List<KakaoProfile> buddyList = new ArrayList<KakaoProfile>();
            logString = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;

            Log.d(TAG, "requestFriends_callback " + logString);
            Log.APICallback("void Kakao.requestFriends()", logString);

            if (listener != null)
                listener.onReceived(result, appBuddyList, buddyList);

            return;
        }

        final Activity  _activity = activity;
        final RequestFriendsListener _listener = listener;
        RequestFriendsListener callback = new RequestFriendsListener() {
            @Override
            public void onReceived(final Result result, final List<KakaoProfile> appBuddyList, final List<KakaoProfile> buddyList) {
                // Both lists are concatenated into one log string. Their toString output includes
                // every KakaoProfile, so a long list produces a long entry.
                String logString = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;

                Log.d(TAG, "requestFriends_callback " + logString);
                Log.APICallback("void Kakao.requestFriends()", logString);

                if (_listener != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lists are passed exactly as KakaoImpl supplied them, with no
                            // copy, so the listener and KakaoImpl share the same list objects.
                            _listener.onReceived(result, appBuddyList, buddyList);
                        }
                    });
                }
            }
        };
        KakaoImpl.getInstance().requestFriends(activity.getApplicationContext(), callback);
    }

    /**
     * The variant without an image. It delegates to the same KakaoImpl.sendMessage as the Bitmap
     * overload, with the image argument set to null.
     */
    public static void sendMessage(KakaoProfile receiver, String templateID, String executeUrl, Map<String, String> tags, SendMessageListener listener) {
        String logString = "Parameters";
        logString += "\nreceiver : " + receiver;
        logString += "\ntemplateID : " + templateID;
        logString += "\nexecuteUrl : " + executeUrl;
        logString += "\ntags : " + tags;
        logString += "\nlistener: " + listener;

        Log.APICalled("void Kakao.sendMessage()", logString);
        Log.d(TAG, logString);

        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // Same error code and message as the other requests. A listener cannot use the Result
            // to tell which API failed for lack of an activity.
            Result result = new Result(196610, "Activity is null");
            logString = result.toString();

            Log.d(TAG, "sendMessage_callback " + logString);
            Log.APICallback("void Kakao.sendMessage()", logString);

            if(listener != null)
                listener.onSend(result);

            return;
        }

        final Activity _activity = activity;
        final SendMessageListener _listener = listener;
        SendMessageListener callback = new SendMessageListener() {
            @Override
            public void onSend(final Result result) {
                String logString = result.toString();

                Log.d(TAG, "sendMessage_callback " + logString);
                Log.APICallback("void Kakao.sendMessage()", logString);

                if(_listener != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onSend(result);
                        }
                    });
                }
            }
        };
        // The null in the fourth position is the image slot of KakaoImpl.sendMessage. That is the
        // only difference from the Bitmap overload's call below.
        KakaoImpl.getInstance().sendMessage(activity.getApplicationContext(), receiver, templateID, null, executeUrl, tags, callback);
    }

    /**
     * Same as the overload above, except that the caller's Bitmap is logged and forwarded as the
     * image. The image is passed as given.
     */
    public static void sendMessage(KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, String> tags, SendMessageListener listener) {
        String logString = "Parameters";
        logString += "\nreceiver : " + receiver;
        logString += "\ntemplateID : " + templateID;
        logString += "\nimage : " + image;
        logString += "\nexecuteUrl : " + executeUrl;
        logString += "\ntags : " + tags;
        logString += "\nlistener: " + listener;

        Log.APICalled("void Kakao.sendMessage()", logString);
        Log.d(TAG, logString);

        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            logString = result.toString();

            Log.d(TAG, "sendMessage_callback " + logString);
            Log.APICallback("void Kakao.sendMessage()", logString);

            if(listener != null)
                listener.onSend(result);

            return;
        }

        final Activity _activity = activity;
        final SendMessageListener _listener = listener;
        SendMessageListener callback = new SendMessageListener() {
            @Override
            public void onSend(final Result result) {
                String logString = result.toString();

                Log.d(TAG, "sendMessage_callback " + logString);
                Log.APICallback("void Kakao.sendMessage()", logString);

                if(_listener != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onSend(result);
                        }
                    });
                }
            }
        };
        // Argument order matches the image-less call exactly: context, receiver, template ID,
        // image, execute URL, tags, callback.
        KakaoImpl.getInstance().sendMessage(activity.getApplicationContext(), receiver, templateID, image, executeUrl, tags, callback);
    }

    /**
     * Posts an image and message asynchronously, with the same session check and UI-thread
     * delivery as the other requests.
     */
    public static void postStory(Bitmap image, String message, String executeUrl, PostStoryListener listener) {
        String logString = "Parameters";
        logString += "\nimage : " + image;
        logString += "\nmessage : " + message;
        logString += "\nexecuteUrl: " + executeUrl;
        logString += "\nlistener: " + listener;

        Log.APICalled("void Kakao.postStory()", logString);
        Log.d(TAG, logString);

        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            logString = result.toString();

            Log.d(TAG, "postStory_callback " + logString);
            Log.APICallback("void Kakao.postStory()", logString);

            if(listener != null)
                listener.onPost(result);

            return;
        }

        final Activity _activity = activity;
        final PostStoryListener _listener = listener;
        PostStoryListener callback = new PostStoryListener() {
            @Override
            public void onPost(final Result result) {
                String logString = result.toString();

                Log.d(TAG, "postStory_callback " + logString);
                Log.APICallback("void Kakao.postStory()", logString);

                if(_listener != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onPost(result);
                        }
                    });
                }
            }
        };

        // Unlike every other request here, this one hands KakaoImpl the activity itself rather
        // than its application context.
        KakaoImpl.getInstance().postStory(activity, image, message, executeUrl, callback);
    }

    /**
     * Synchronous: no session activity is required, there is no listener, and the value from
     * KakaoImpl is returned unchanged once it has been logged.
     */
    public static String getExecuteUrl() {
        Log.APICalled("String Kakao.getExecuteUrl()", null);

        String executeUrl = KakaoImpl.getInstance().getExecuteUrl();
        Log.d(TAG, "executeUrl : " + executeUrl);
        Log.APIReturn("String Kakao.getExecuteUrl()", "executeUrl : " + executeUrl);

        return executeUrl;
    }

    /**
     * Unregisters asynchronously and reports only a Result, using the same null-activity shortcut
     * and UI-thread delivery as the other requests.
     */
    public static void unregister(UnregisterListener listener) {
        String logString = "Parameters";
        logString += "\nlistener : " + listener;

        Log.APICalled("void Kakao.unregister()", logString);
        Log.d(TAG, logString);

        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            logString = result.toString();

            Log.d(TAG, "unregister_callback " + logString);
            Log.APICallback("void Kakao.unregister()", logString);

            if(listener != null)
                listener.onUnregister(result);

            return;
        }

        final Activity _activity = activity;
        final UnregisterListener _listener = listener;
        UnregisterListener callback = new UnregisterListener() {
            @Override
            public void onUnregister(final Result result) {
                String logString = result.toString();

                Log.d(TAG, "unregister_callback " + logString);
                Log.APICallback("void Kakao.unregister()", logString);

                if(_listener != null) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.onUnregister(result);
                        }
                    });
                }
            }
        };
        KakaoImpl.getInstance().unregister(activity.getApplicationContext(), callback);
    }

    /**
     * Returns whatever KakaoImpl.getKakao() yields, with no logging and no session check.
     */
    public static com.kakao.api.Kakao getKakao(){
        return KakaoImpl.getKakao();
    }

    /**
     * Profile value object. It is either filled from a JSON object or left at its defaults by the
     * no-argument constructor.
     */
    public static class KakaoProfile {
        /**
         * Never read from JSON. It stays null unless setPlayerID is called.
         */
        private String playerID;
        private String kakaoID;
        private String nickname;
        private String profileImageURL;
        private String hashedUserKey;
        /**
         * Defaults apply to both constructors. A no-argument profile reports messages as not
         * blocked and the device as supported.
         */
        private boolean messageBlocked = false;
        private boolean supportedDevice = true;

        public KakaoProfile() {}
        /**
         * Dereferences the JSON object at once, so a null argument throws. Missing string keys
         * become empty strings through optString, not null.
         */
        public KakaoProfile(JSONObject JsonObject) {
            Log.v(TAG, "json = " + JsonObject.toString());
            // optLong returns 0 when "user_id" is absent or not numeric, so the ID then becomes
            // the string "0" rather than null.
            kakaoID = Long.toString(JsonObject.optLong("user_id"));
            nickname = JsonObject.optString("nickname");
            profileImageURL = JsonObject.optString("profile_image_url");
            hashedUserKey = JsonObject.optString("hashed_talk_user_id");
            // Explicit fallbacks keep missing keys consistent with the field defaults: false for
            // message_blocked and true for supported_device.
            messageBlocked = JsonObject.optBoolean("message_blocked", false);
            supportedDevice = JsonObject.optBoolean("supported_device", true);
        }

        public void setPlayerID(String _playerID) {
            playerID = _playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setKakaoID(String _kakaoID) {
            this.kakaoID = _kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getHashedUserKey() { return hashedUserKey; }

        public boolean getMessageBlocked() {
            return messageBlocked;
        }

        public boolean getSupportedDevice() {
            return supportedDevice;
        }

        @Override
        public String toString() {
            // Appending a null field writes the text "null". A default-constructed profile
            // therefore prints playerID=null, kakaoUserID=null and so on.
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("playerID=").append(playerID);
            buffer.append(",kakaoUserID=").append(kakaoID);
            buffer.append(",nickname=").append(nickname);
            buffer.append(",profileImageUrl=").append(profileImageURL);
            buffer.append(",hashedUserKey=").append(hashedUserKey);
            buffer.append(",messageBlocked=").append(messageBlocked ? "true" : "false");
            buffer.append(",supportedDevice=").append(supportedDevice ? "true" : "false");
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Data for an inviter, parsed partly from a nested invitation_event object and partly from
     * top-level keys.
     */
    public static class Inviter {
        private String eventID;
        private String receiverReward;
        private String invitationURL;
        private String kakaoID;
        private String nickname;
        private String profileImageURL;
        private int totalReceiversCount;

        public Inviter() {}
        public Inviter(JSONObject json) {
            Log.d(TAG, "json = " + json.toString());

            // The nested object is optional. optJSONObject returns null when it is missing or not
            // an object.
            JSONObject invitationEventJSON = json.optJSONObject("invitation_event");

            // When invitation_event is absent, eventID and receiverReward stay null, while the
            // other string fields still become empty strings.
            if(invitationEventJSON != null) {
                eventID = invitationEventJSON.optString("id");
                receiverReward = invitationEventJSON.optString("receiver_reward");
            }

            invitationURL = json.optString("invitation_url");
            // As in KakaoProfile, a missing user_id gives "0".
            kakaoID = Long.toString(json.optLong("user_id"));
            nickname = json.optString("nickname");
            profileImageURL = json.optString("profile_image_url");
            // Defaults to 0 when the key is missing or not an int.
            totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public String getEventID() {
            return eventID;
        }

        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        public String getReceiverReward() {
            return receiverReward;
        }

        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        public String getInvitationURL() {
            return invitationURL;
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setTotalReceiversCount(int totalReceiversCount) {
            this.totalReceiversCount = totalReceiversCount;
        }

        public int getTotalReceiversCount() {
            return totalReceiversCount;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("kakaoUserID=").append(kakaoID);
            buffer.append(",nickname=").append(nickname);
            buffer.append(",profileImageUrl=").append(profileImageURL);
            buffer.append(",eventID=").append(eventID);
            buffer.append(",receiverReward=").append(receiverReward);
            buffer.append(",invitationURL=").append(invitationURL);
            buffer.append(",totalReceiversCount=").append(totalReceiversCount);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Data for one invitation event. The start and end times are kept as the raw strings from JSON
     * and are not parsed.
     */
    public static class InvitationEvent {
        private String eventID;
        private int maxSenderRewardCount;
        private String startsAt;
        private String endsAt;
        private String senderReward;
        private String receiverReward;

        public InvitationEvent() {}
        public InvitationEvent(JSONObject json) {
            Log.v(TAG, "json = " + json.toString());

            eventID = json.optString("id");
            // The JSON key is max_sender_rewards_count, with "rewards" in the plural, even though
            // the field name uses the singular. Missing values give 0.
            maxSenderRewardCount = json.optInt("max_sender_rewards_count", 0);
            // A missing starts_at or ends_at yields an empty string, so code that parses these
            // must handle "".
            startsAt = json.optString("starts_at");
            endsAt = json.optString("ends_at");
            senderReward = json.optString("sender_reward");
            receiverReward = json.optString("receiver_reward");
        }

        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public String getEventID() {
            return eventID;
        }

        public void setMaxSenderRewardCount(int maxSenderRewardCount) {
            this.maxSenderRewardCount = maxSenderRewardCount;
        }

        public int getMaxSenderRewardCount() {
            return maxSenderRewardCount;
        }

        public void setStartsAt(String startsAt) {
            this.startsAt = startsAt;
        }

        public String getStartsAt() {
            return startsAt;
        }

        public void setEndsAt(String endsAt) {
            this.endsAt = endsAt;
        }

        public String getEndsAt() {
            return endsAt;
        }

        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        public String getSenderReward() {
            return senderReward;
        }

        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        public String getReceiverReward() {
            return receiverReward;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("eventID=").append(eventID);
            buffer.append(",maxSenderRewardCount=").append(maxSenderRewardCount);
            buffer.append(",startsAt=").append(startsAt);
            buffer.append(",endsAt=").append(endsAt);
            buffer.append(",senderReward=").append(senderReward);
            buffer.append(",receiverReward=").append(receiverReward);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Holds the sender's invitation URL and total receiver count, and is passed alongside the
     * event list in RequestInvitationEventListListener.
     */
    public static class InvitationSender {
        private String invitationURL;
        private int totalReceiversCount;

        public InvitationSender() {}
        public InvitationSender(JSONObject json) {
            Log.v(TAG, "json = " + json.toString());

            invitationURL = json.optString("invitation_url");
            // A missing total_receivers_count gives 0, the same as the int field's own default in
            // the no-argument constructor.
            totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        public String getInvitationURL() {
            return invitationURL;
        }

        public void setTotalReceiversCount(int totalReceiversCount) {
            this.totalReceiversCount = totalReceiversCount;
        }

        public int getTotalReceiversCount() {
            return totalReceiversCount;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("invitationURL=").append(invitationURL);
            buffer.append(",totalReceiversCount=").append(totalReceiversCount);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Data for one accepted invitee. Every field is a string, including the ID converted from
     * user_id.
     */
    public static class Invitee {
        private String kakaoID;
        private String nickname;
        private String profileImageURL;
        private String senderRewardState;
        private String receiverRewardState;
        private String senderReward;
        private String createAt;

        public Invitee() {}
        public Invitee(JSONObject json) {
            Log.d(TAG, "json = " + json.toString());

            // A missing user_id gives "0". The reward-state and reward fields below are stored as
            // given, with no checking of their values.
            kakaoID = Long.toString(json.optLong("user_id"));
            nickname = json.optString("nickname");
            profileImageURL = json.optString("profile_image_url");
            senderRewardState = json.optString("sender_reward_state");
            receiverRewardState = json.optString("receiver_reward_state");
            senderReward = json.optString("sender_reward");
            // Read from the JSON key created_at into the field spelled createAt, which is also the
            // name its getter and setter use.
            createAt = json.optString("created_at");
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setSenderRewardState(String senderRewardState) {
            this.senderRewardState = senderRewardState;
        }

        public String getSenderRewardState() {
            return senderRewardState;
        }

        public void setReceiverRewardState(String receiverRewardState) {
            this.receiverRewardState = receiverRewardState;
        }

        public String getReceiverRewardState() {
            return receiverRewardState;
        }

        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        public String getSenderReward() {
            return senderReward;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        public String getCreateAt() {
            return createAt;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("kakaoUserID=").append(kakaoID);
            buffer.append(",nickname=").append(nickname);
            buffer.append(",profileImageURL=").append(profileImageURL);
            buffer.append(",senderRewardState=").append(senderRewardState);
            buffer.append(",receiverRewardState=").append(receiverRewardState);
            buffer.append(",senderReward=").append(senderReward);
            buffer.append(",createAt=").append(createAt);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Has no methods. Some listener interfaces extend it, but RequestMyProfileListener and
     * RequestFriendsListener do not.
     */
    public interface ResponseListener {}
    /**
     * Called once per requestMyProfile call. The result always comes with a non-null profile,
     * which is empty on the no-activity failure.
     */
    public interface RequestMyProfileListener {
        void onReceived(Result result, KakaoProfile profile);
    }

    /**
     * Receives both lists together. On the no-activity failure, both are empty ArrayLists.
     */
    public interface RequestFriendsListener {
        void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
    }

    /**
     * Used by both sendMessage overloads. Only a Result is passed back.
     */
    public interface SendMessageListener extends ResponseListener {
        void onSend(Result result);
    }

    /**
     * Called once per postStory call, either synchronously on failure or on the UI thread
     * otherwise.
     */
    public interface PostStoryListener extends ResponseListener {
        void onPost(Result result);
    }

    /**
     * The final modifier on the parameter has no effect on implementers, who may declare it as
     * they wish.
     */
    public interface UnregisterListener extends ResponseListener {
        void onUnregister(final Result result);
    }

    /* For Invite */
    public interface RequestInviterListener extends ResponseListener {
        /**
         * Delivers an Inviter, whose eventID and receiverReward may be null, as described in its
         * constructor.
         */
        void onReceived(Result result, Inviter inviter);
    }

    /**
     * Delivers a Result and a list of Invitee objects.
     */
    public interface RequestAcceptedInviteesListener extends ResponseListener {
        void onReceived(Result result, List<Invitee> invitees);
    }

    /**
     * Delivers a single InvitationSender together with the list of InvitationEvent objects in one
     * call.
     */
    public interface RequestInvitationEventListListener extends ResponseListener {
        void onReceived(Result result, InvitationSender sender, List<InvitationEvent> events);
    }
}
