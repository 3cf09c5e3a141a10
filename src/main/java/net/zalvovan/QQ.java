/*
 * Provides static entry points for asking for the player's own QQ profile and QQ friend lists,
 * with results delivered to a listener. Each request logs its parameters and then reads the
 * Activity held by SessionImpl. Without an Activity it builds an error Result with empty data and
 * calls the listener at once on the calling thread. With one, it hands MSDKImpl a wrapping
 * listener that logs the outcome and posts the caller's listener onto that Activity's UI thread.
 * QQProfile is the mutable holder for profile data, filled from a PersonInfo by parse or through
 * its setters.
 */
package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.remote.api.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

public class QQ {

    /**
     * Log tag shared by the static request methods and by QQProfile.parse; getSimpleName yields
     * the bare class name "QQ".
     */
    static final String TAG = QQ.class.getSimpleName();

    /**
     * Mutable profile record: parse copies every field except playerID from an MSDK PersonInfo,
     * and the setters let other code fill or override values one by one.
     */
    public static class QQProfile {

        /**
         * parse never writes this field, so it stays null unless setPlayerID is called.
         */
        private String playerID;

        /**
         * Filled from PersonInfo.openId by parse.
         */
        private String QQID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;

        private String province;
        private String gender;

        private String city;
        private String gpsCity;
        /**
         * Primitive, so a profile that was never parsed reports 0.0 here, as isFriend reports
         * false and timestamp 0.
         */
        private float distance;

        private boolean isFriend;
        private long timestamp;

        private String lang;
        private String country;

        /**
         * Logs the input first, then overwrites the fields only when it is non-null; a null
         * PersonInfo leaves the profile as it was (all defaults on a fresh instance) and throws
         * nothing.
         */
        public void parse(PersonInfo personInfo) {
            Log.v(TAG, "personInfo = " + personInfo);
            if (personInfo != null) {
                QQID = personInfo.openId;
                nickname = personInfo.nickName;
                // pictureLarge feeds the full-size image URL and pictureSmall the thumbnail URL.
                profileImageURL = personInfo.pictureLarge;
                profileThumbnailImageURL = personInfo.pictureSmall;

                province = personInfo.province;
                gender = personInfo.gender;

                city = personInfo.city;
                gpsCity = personInfo.gpsCity;
                distance = personInfo.distance;

                isFriend = personInfo.isFriend;
                timestamp = personInfo.timestamp;

                lang = personInfo.lang;
                country = personInfo.country;
            }
        }

        public String getProvince() {
            return province;
        }

        public String getGender() {
            return gender;
        }

        public String getCity() {
            return city;
        }

        public String getGpsCity() {
            return gpsCity;
        }

        public float getDistance() {
            return distance;
        }

        public boolean isFriend() {
            return isFriend;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getLang() {
            return lang;
        }

        public String getCountry() {
            return country;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setGpsCity(String gpsCity) {
            this.gpsCity = gpsCity;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public void setFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setQQID(String QQID) {
            this.QQID = QQID;
        }

        public String getQQID() {
            return QQID;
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

        public void setProfileThumbnailImageURL(
                String profileThumbnailImageURL) {
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }

        /**
         * Builds a single-line "QQProfile{key=value,...}" string in field order, with null fields
         * printed as "null"; the request methods embed this text in their callback log lines.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("QQProfile{");

            sb.append("playerID=");
            sb.append(playerID);
            sb.append(",");

            sb.append("QQID=");
            sb.append(QQID);
            sb.append(",");

            sb.append("nickname=");
            sb.append(nickname);
            sb.append(",");

            sb.append("profileImageURL=");
            sb.append(profileImageURL);
            sb.append(",");

            sb.append("profileThumbnailImageURL=");
            sb.append(profileThumbnailImageURL);
            sb.append(",");

            sb.append("province=");
            sb.append(province);
            sb.append(",");

            sb.append("gender=");
            sb.append(gender);
            sb.append(",");

            sb.append("city=");
            sb.append(city);
            sb.append(",");

            sb.append("gpsCity=");
            sb.append(gpsCity);
            sb.append(",");

            sb.append("distance=");
            sb.append(distance);
            sb.append(",");

            sb.append("isFriend=");
            sb.append(isFriend);
            sb.append(",");

            sb.append("timestamp=");
            sb.append(timestamp);
            sb.append(",");

            sb.append("lang=");
            sb.append(lang);
            sb.append(",");

            sb.append("country=");
            sb.append(country);
            sb.append("}");

            return sb.toString();
        }

    }

    /**
     * An interface for an object that receives the result for
     * {@link QQ#requestMyProfile}.
     */
    public interface RequestMyProfileListener {
        /**
         * Notifies that request my profile of QQ process completes.
         *
         * @param result the result of Request My Profil Completion
         * @param profile the QQ Profile of me
         *
         */
        public void onReceived(Result result, QQ.QQProfile profile);
    }

    /**
     * An interface for an object that receives the result for
     * {@link QQ#requestFriends}.
     */
    public interface RequestFriendsListener {
        /**
         * Notifies that request friends of QQ process completes.
         *
         * @param result the result of Request Friends Completion
         * @param appBuddyList the app buddy List
         * @param buddyList the buddy List
         *
         */
        public void onReceived(Result result, List appBuddyList, List buddyList);

    }

    /**
     * Request my profile information of QQ.
     *
     * @param listener the request my profile listener
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {

        // The listener's own toString goes into this text, which is sent both to the API-call log
        // and to the debug log.
        final String paramString = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void QQ.requestMyProfile()", paramString);

        Log.d(TAG, paramString);

        // A null Activity here is treated as the session never having been created, which the
        // error message below states.
        final Activity activity = SessionImpl.getInstance().getActivity();

        if (activity == null) {
            final String TAG_SUFFIX = "Session.createSession(Activity activity) not called";

            Log.e(TAG, TAG_SUFFIX);
            // Error path: code 196610 with the message "Activity is null", paired with a fresh
            // QQProfile whose fields are all null or zero.
            Result result = new Result(196610, "Activity is null");
            QQ.QQProfile qqProfile = new QQ.QQProfile();

            String callbackString = result + "\n" + "profile : "
                    + qqProfile;

            Log.d(TAG, "requestMyProfile_callback " + callbackString);
            Log.APICallback("void QQ.requestMyProfile()", callbackString);

            // The listener runs right away on the calling thread, because without an Activity
            // there is no runOnUiThread to post through; with a null listener the result is only
            // logged.
            if (listener != null) {
                listener.onReceived(result, qqProfile);
            }
        } else {
            // MSDKImpl gets a wrapper rather than the caller's listener, so every result is logged
            // and then moved onto the UI thread before the caller sees it.
            MSDKImpl.getInstance().requestMyQQProfile(
                    new RequestMyProfileListener() {

                        // Parameters are final so the Runnable below can capture them.
                        public void onReceived(final Result result, final QQ.QQProfile profile) {

                            String callbackString = result + "\n" + "profile : "
                                    + profile;

                            Log.d(TAG, "requestMyProfile_callback " + callbackString);
                            Log.APICallback("void QQ.requestMyProfile()", callbackString);

                            if (listener != null) {
                                // Uses the Activity read when the request started, not whatever
                                // SessionImpl holds when the result arrives.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onReceived(result, profile);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Request friends of QQ.
     *
     * @param listener the request friends listener
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        // Same logging steps as requestMyProfile, under the requestFriends API name.
        final String paramString = "Parameters\n"
                + "listener : " + listener;
        Log.APICalled("void QQ.requestFriends()", paramString);

        Log.d(TAG, paramString);

        final Activity activity = SessionImpl.getInstance().getActivity();

        if (activity == null) {
            final String TAG_SUFFIX = "Session.createSession(Activity activity) not called";

            Log.e(TAG, TAG_SUFFIX);
            // Same error code and message as the profile request's missing-Activity path.
            Result result = new Result(196610, "Activity is null");

            // These two empty lists only feed the log text; the listener gets two other, equally
            // empty, new lists.
            List appBuddyList = new ArrayList();
            List buddyList = new ArrayList();

            // Produces text such as the Result string, then "appBuddyList : []" and "buddyList :
            // []" on their own lines.
            String callbackString = result + "\n" + "appBuddyList : "
                    + appBuddyList + "\n" + "" + "buddyList : " + buddyList;

            Log.d(TAG, "requestFriends_callback " + callbackString);
            Log.APICallback("void QQ.requestFriends()", callbackString);

            if (listener != null) {
                // Called directly on the calling thread, as in requestMyProfile's error path; a
                // null listener means the result is only logged.
                listener.onReceived(result, new ArrayList(), new ArrayList());
            }
        } else {
            // Wraps the caller's listener exactly as requestMyProfile does: log in the wrapper,
            // then post delivery to the UI thread.
            MSDKImpl.getInstance().requestQQFriends(
                    new RequestFriendsListener() {

                        public void onReceived(final Result result,
                                               final List appBuddyList, final List buddyList) {

                            // The lists are printed through their own toString, so an entry's text
                            // depends on its element type.
                            String callbackString = result + "\n" + "appBuddyList : "
                                    + appBuddyList + "\n" + "" + "buddyList : "
                                    + buddyList;

                            Log.d(TAG, "requestFriends_callback " + callbackString);
                            Log.APICallback("void QQ.requestFriends()", callbackString);

                            if (listener != null) {
                                // Delivery is posted to the Activity captured at request time; the
                                // caller's listener never runs on the thread MSDKImpl calls back
                                // on.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onReceived(result, appBuddyList, buddyList);
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
