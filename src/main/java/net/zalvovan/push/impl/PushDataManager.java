/*
 * Persists push-registration state in one private SharedPreferences file whose name combines a
 * fixed prefix, a locale tag and the configured zone. Each value has a load method, which reads a
 * key with a default, and a save method, which writes the key and commits it synchronously. Local
 * notification IDs are kept as a JSON array string: saveUseLocalNotifications loads that string,
 * parses it, adds or updates one entry and writes the whole array back. When the preferences
 * object is null, every load returns its default and every save does nothing.
 */
package net.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import net.zalvovan.Configuration;
import net.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataManager {
    private final String TAG = "PushDataManager";
    /**
     * Opened once in the constructor and shared by every method; the null checks in each method
     * make loads fall back to defaults instead of throwing.
     */
    private SharedPreferences preference;

    public PushDataManager(Context context) {
        String preferenceKey = new StringBuilder(String.valueOf("marblePush.")).append("ko_Kr").toString();
        preferenceKey = new StringBuilder(String.valueOf(preferenceKey)).append(".").toString();
        // The file name is "marblePush.ko_Kr." followed by the zone, so each zone keeps its own
        // separate set of values; mode 0 makes the file private to the app.
        this.preference = context.getSharedPreferences(new StringBuilder(String.valueOf(preferenceKey)).append(Configuration.getZone()).toString(), 0);
    }

    public String loadUserKey() {
        return this.preference != null ? this.preference.getString("userKey", null) : null;
    }

    public void saveUserKey(String userKey) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            // A null key removes the entry, so a later loadUserKey returns null instead of the old
            // value; the registration ID and push version setters follow the same rule.
            if (userKey == null) {
                editor.remove("userKey");
            } else {
                editor.putString("userKey", userKey);
            }
            editor.commit();
        }
    }

    public String loadRegistrationId() {
        return this.preference != null ? this.preference.getString("registrationId", null) : null;
    }

    public void saveRegistrationId(String registrationId) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            if (registrationId == null) {
                editor.remove("registrationId");
            } else {
                editor.putString("registrationId", registrationId);
            }
            editor.commit();
        }
    }

    public boolean isFirstPushRegistration() {
        // Reads true until saveIsFirstPushRegistration stores a value, so a fresh install counts
        // as a first registration.
        return this.preference != null ? this.preference.getBoolean("isFirstPushRegistration", true) : true;
    }

    public void saveIsFirstPushRegistration(boolean isFirstPushRegistration) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putBoolean("isFirstPushRegistration", isFirstPushRegistration);
            editor.commit();
        }
    }

    public String loadPushVersion() {
        return this.preference != null ? this.preference.getString("pushVersion", null) : null;
    }

    public void savePushVersion(String pushVersion) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            if (pushVersion == null) {
                editor.remove("pushVersion");
            } else {
                editor.putString("pushVersion", pushVersion);
            }
            editor.commit();
        }
    }

    public int loadPushAllowFlag() {
        // Returns 2 when no flag has been saved.
        return this.preference != null ? this.preference.getInt("pushAllowFlag", 2) : 2;
    }

    public void savePushAllowFlag(int isPush) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putInt("pushAllowFlag", isPush);
            editor.commit();
        }
    }

    public String loadLocale() {
        return this.preference != null ? this.preference.getString("locale", null) : null;
    }

    public void saveLocale(String locale) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            // Unlike the user key, registration ID and push version setters, this setter and the
            // next three pass a null argument straight to putString instead of calling remove.
            editor.putString("locale", locale);
            editor.commit();
        }
    }

    public String loadAppversion() {
        return this.preference != null ? this.preference.getString("appVersion", null) : null;
    }

    public void saveAppversion(String appversion) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putString("appVersion", appversion);
            editor.commit();
        }
    }

    public String loadGeoLocation() {
        return this.preference != null ? this.preference.getString("geoLocation", null) : null;
    }

    public void saveGeoLocation(String geoLocation) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putString("geoLocation", geoLocation);
            editor.commit();
        }
    }

    public String loadRegion() {
        return this.preference != null ? this.preference.getString("region", null) : null;
    }

    public void saveRegion(String region) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putString("region", region);
            editor.commit();
        }
    }

    public int loadCurrentLocalNotificationID() {
        // Returns 0 when no ID has been stored.
        return this.preference != null ? this.preference.getInt("localNotificationID", 0) : 0;
    }

    public void saveCurrentLocalNotificationID(int localNotificationID) {
        if (this.preference != null) {
            Editor editor = this.preference.edit();
            editor.putInt("localNotificationID", localNotificationID);
            editor.commit();
        }
    }

    public String loadUseLocalNotifications() {
        // Returns the raw JSON array text, such as [{"isUse":true,"notificationID":3}], or null if
        // nothing has been saved.
        return this.preference != null ? this.preference.getString("useNotificationIDs", null) : null;
    }

    /**
     * Changes the given array in place and returns the same instance. The scan stops at the first
     * entry whose notificationID matches, so only that entry's isUse is rewritten; with no match,
     * a new object is appended. For example, on [{"isUse":true,"notificationID":3}], the arguments
     * (false, 3) flip that entry to false, while (true, 7) append
     * {"isUse":true,"notificationID":7}.
     */
    private JSONArray checkExistNotificationID(JSONArray notificationIDs, boolean isUse, int localNotificationID) {
        try {
            boolean isExist = false;
            for (int idx = 0; idx < notificationIDs.length(); idx++) {
                JSONObject notificationID = notificationIDs.getJSONObject(idx);
                if (notificationID.getInt("notificationID") == localNotificationID) {
                    isExist = true;
                    Log.v("PushDataManager", "Already saved notifitionID : " + localNotificationID);
                    // An equal flag needs no write, so the loop simply stops.
                    if (notificationID.getBoolean("isUse") == isUse) {
                        Log.v("PushDataManager", "Same value : " + isUse);
                        break;
                    }
                    notificationID.put("isUse", isUse);
                    break;
                }
            }
            if (!isExist) {
                JSONObject newNotification = new JSONObject();
                newNotification.put("isUse", isUse);
                newNotification.put("notificationID", localNotificationID);
                notificationIDs.put(newNotification);
                Log.v("PushDataManager", "New notificationID saved. notificationID : " + localNotificationID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notificationIDs;
    }

    private JSONArray makeJSonArray(String orgData) {
        JSONArray origin;
        // Null or empty text yields an empty array, which is the starting point for the first
        // save.
        if (TextUtils.isEmpty(orgData)) {
            return new JSONArray();
        }
        try {
            origin = new JSONArray(orgData);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PushDataManager", "wrong data format delete data");
            origin = new JSONArray();
        }
        return origin;
    }

    public void saveUseLocalNotifications(boolean isUse, int localNotificationID) {
        if (this.preference != null) {
            // The whole array is serialized again and stored on each call, so one call adds or
            // updates exactly one entry and keeps the rest.
            JSONArray origins = checkExistNotificationID(makeJSonArray(loadUseLocalNotifications()), isUse, localNotificationID);
            Editor editor = this.preference.edit();
            editor.putString("useNotificationIDs", origins.toString());
            editor.commit();
        }
    }
}
