// Stand-in for the Facebook Android SDK 3.x com.facebook.Session: logs in a local test user, no network.
// A test or the start sets the account with setTestAccount, a user cancel with setUserCancels and
// refused permissions with setDeclinedPermissions; expireAccessToken makes the Graph stand-in refuse the token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    // The local test account: /me gives id and name, /me/friends the friends ([{"id","name"}]),
    // /me/apprequests the received requests ([{"id","from":{"id","name"}}]).
    static String userId = "100000000000001";
    static String userName = "Test User";
    static JSONArray friends = new JSONArray();
    static JSONArray appRequests = new JSONArray();
    static boolean userCancels;
    private static List<String> declinedPermissions = new ArrayList<String>();
    // The token the Graph stand-in accepts, and the token cache that reopens a session without login UI.
    static String liveToken;
    private static String cachedToken;
    private static List<String> cachedPermissions;
    private static int idCount;
    private static Session activeSession;

    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CLOSED;
    private String accessToken;

    public static void setTestAccount(String id, String name, JSONArray friendList, JSONArray requests) {
        userId = id;
        userName = name;
        friends = friendList == null ? new JSONArray() : friendList;
        appRequests = requests == null ? new JSONArray() : requests;
    }

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    public static void setDeclinedPermissions(String... permissions) {
        declinedPermissions = Arrays.asList(permissions);
    }

    public static void expireAccessToken() {
        liveToken = null;
    }

    static String newId() {
        return String.valueOf(++idCount);
    }

    private Session(Activity activity) {
        String id = null;
        try {
            id = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception e) {
            android.util.Log.w("Session", "no com.facebook.sdk.ApplicationId meta-data: " + e);
        }
        applicationId = id;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, new ArrayList<String>(), callback);
    }

    /** Without login UI only a cached token opens the session; with it the test user logs in (or cancels). */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        if (cachedToken == null && !allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        activeSession = session;
        session.addCallback(callback);
        if (cachedToken != null) {
            session.open(cachedToken, cachedPermissions);
        } else if (userCancels) {
            session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
        } else {
            liveToken = "fb" + userId + "t" + newId();
            List<String> granted = new ArrayList<String>();
            granted.add("public_profile");
            session.open(liveToken, grant(granted, permissions));
        }
        return session;
    }

    private static List<String> grant(List<String> granted, List<String> requested) {
        for (String permission : requested) {
            if (!declinedPermissions.contains(permission) && !granted.contains(permission)) {
                granted.add(permission);
            }
        }
        return granted;
    }

    private void open(String token, List<String> granted) {
        accessToken = cachedToken = token;
        permissions.clear();
        permissions.addAll(granted);
        cachedPermissions = new ArrayList<String>(granted);
        change(SessionState.OPENED, null);
    }

    /** Sets the state now and tells the callbacks on the main thread, as the SDK does after its login activity. */
    private void change(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public final String getApplicationId() {
        return applicationId;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
        }
        if (userCancels) {
            change(state, new FacebookOperationCanceledException("User canceled the permission request."));
        } else {
            open(accessToken, grant(new ArrayList<String>(permissions), request.permissions));
        }
    }

    public final void closeAndClearTokenInformation() {
        cachedToken = null;
        cachedPermissions = null;
        accessToken = null;
        permissions.clear();
        change(SessionState.CLOSED, null);
    }

    /** The stand-in's login needs no activity result, so none is this session's. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String toString() {
        return "{Session state: " + state + ", permissions: " + permissions + ", applicationId: " + applicationId + "}";
    }
}
