package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import net.zalvovan.Profile.Gender;
import net.zalvovan.impl.NaverImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.XMLParser;
import net.zalvovan.util.XMLParser.Element;

/**
 * This APIs provides Naver user's public profile.<br>
 * 
 */
public class Naver {
    /**
     * Tag for every log line this class writes.
     */
    private static final String TAG = "Naver";

    /**
     * When the request is completed, the RequestMyProfileListener will be called. <br>
     */
    public interface RequestMyProfileListener {
        /**
         * A server request results and setting events. <br>
         * 
         * @param result : Server request results.
         * @param profile : A requested profile information.
         */
        void onReceived(Result result, NaverProfile profile);
    }
    
    /**
     * This APIs provides Naver user's public profile. <br>
     * This API have to called after Session.createSession() called. <br>
     * 
     * @param listener : Server request event listener.
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled("void Naver.requestMyProfile()", parameter);
        Log.d(TAG, parameter);

        final RequestMyProfileListener l = listener;
        final Activity activity = SessionImpl.getInstance().getActivity();

        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // 196610 is the result code passed back when no session activity exists.
            final Result result = new Result(196610, "Activity is null");
            final NaverProfile profile = new NaverProfile();
            String result_callback = result + "\nprofile: " + profile;

            Log.d(TAG, "requestMyProfile_callback " + result_callback);
            Log.APICallback("void Naver.requestMyProfile()", result_callback);

            if (null != l) {
                // A fresh empty profile is handed to the listener; the one built above is only
                // used for logging.
                l.onReceived(result, new NaverProfile());
            }
        } else {
            NaverImpl.getInstance().requestMyProfile(new RequestMyProfileListener() {

                @Override
                public void onReceived(final Result result, final NaverProfile profile) {
                    String result_callback = result + "\nprofile: " + profile;

                    Log.d(TAG, "requestMyProfile_callback " + result_callback);
                    Log.APICallback("void Naver.requestMyProfile()", result_callback);

                    if (null != l) {
                        // The result may arrive off the main thread, so the listener is moved onto
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                l.onReceived(result, profile);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * A class that contains Naver profile information. <br>
     * 
     */
    public static class NaverProfile {
        private String resultCode;

        private String playerID;
        private String naverID;
        private String nickname;
        private String email;
        private String encryptID;
        private String profileImageURL;
        private Gender gender = Gender.OTHER;

        public NaverProfile() {
        }

        /**
         * Fills fields from an XML reply. Empty input or a parse failure leaves every field null
         * and gender OTHER.
         */
        public NaverProfile(String xmlString) {
            if (TextUtils.isEmpty(xmlString)) {
                Log.e(TAG, "xmlString is null or empty");
            } else {
                XMLParser parser = new XMLParser();
                Element parse = null;

                try {
                    parse = parser.parse(xmlString);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                resultCode = parse.search("resultcode").getValue();
                // An error reply (expired token: 024) has no response; its profile fields stay null.
                if (parse.search("response") == null) {
                    return;
                }
                // Each tag of the response must be present, because search()'s result is
                // dereferenced right away.
                encryptID = parse.search("enc_id").getValue();
                naverID = parse.search("id").getValue();
                email = parse.search("email").getValue();
                nickname = parse.search("nickname").getValue();
                profileImageURL = parse.search("profile_image").getValue();

                String genderStr = parse.search("gender").getValue();
                // A null gender value would throw inside Gender.getGender.
                gender = Gender.getGender(genderStr);
            }
        }

        public String getResultCode() {
            return resultCode;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * @return Game's user ID(String type).
         */
        public String getPlayerID() {
            return playerID;
        }

        public void setNaverID(String naverID) {
            this.naverID = naverID;
        }

        /**
         * @return Naver service's user ID(String type).
         */
        public String getNaverID() {
            return naverID;
        }

        public void setEncrytID(String encryptID) {
            this.encryptID = encryptID;
        }

        /**
         * @return Naver service's user encrypted ID(String type).
         */
        public String getEncryptID() {
            return encryptID;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * @return Naver service's user account email(String type).
         */
        public String getEmail() {
            return email;
        }

        /**
         * @return Naver service's user nickname(String type).
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * @return Naver service's user profile image url(String type).
         */
        public String getProfileImageURL() {
            return profileImageURL;
        }

        /**
         * @return Naver service's user gender.
         */
        public Gender getGender() {
            return gender;
        }

        /**
         * The result code is left out of this string.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("NaverProfile{");
            buffer.append("playerID=").append(playerID);
            buffer.append(",naverID=").append(naverID);
            buffer.append(",encryptID=").append(encryptID);
            buffer.append(",email=").append(email);
            buffer.append(",nickname=").append(nickname);
            buffer.append(",profileImageURL=").append(profileImageURL);
            buffer.append(",gender=").append(gender.getName());
            buffer.append("}");

            return buffer.toString();
        }
    }
}
