/*
 * Keeps one shared push-notification state for the app and connects it to cloud messaging
 * registration, a push server, and alarm-driven local notifications. Initialization checks the
 * manifest permissions, resolves the sender ID and the push URL, and starts device registration;
 * every server call afterwards is refused until that URL is set. Device info is re-posted to the
 * server only when one of several saved values no longer matches the current one, and matching
 * values are written back after a successful reply. Local notifications become AlarmManager alarms
 * that start LocalPushService, each with a freshly generated ID. Per-ID enable flags and the
 * global allow flag, stored through PushDataManager, decide whether an alarm may be scheduled.
 */
package net.zalvovan.push.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Push;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.LocalPushService;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PushImpl {
	private static final int PUSH_CONFIG_OFF = 1;



	public static final String TAG = "ZalvovanS.Push";

	/**
	 * When true, updatePushInfo skips its unchanged-data shortcut and always posts to the server.
	 */
	private boolean isForceUpdate = false;
	/**
	 * Only stored and returned here, through setIsUsePushUi and getIsUsePushUi.
	 */
	private boolean isUsePushUi = true;

	/**
	 * Filled by setSenderId, by init from the manifest meta-data, or lazily by getSenderID; once
	 * non-empty, the meta-data is not read again.
	 */
	private String senderId;

	/**
	 * Clears the stored listener to null rather than installing a default one.
	 */
	public void setDefaultInitializeListener(){
		this.initializeListener = null;
	}

	public InitializeListener getInitializeListener(){
		return initializeListener;
	}

	/**
	 * Set by init; on success init itself makes no callback, so the listener stays readable here
	 * through getInitializeListener.
	 */
	private InitializeListener initializeListener;
	/**
	 * Range 0..24, enforced by setIgnoreTime; this class only stores the two hours.
	 */
	private int ignoreStartHour = 0;
	private int ignoreEndHour = 0;

	/**
	 * Current registration ID, set from outside through setRegistrationId and compared against the
	 * saved copy in updatePushInfo.
	 */
	String registrationId;
	
	/**
	 * Set only in init from the session; isExistPushUrl uses it as the "initialized" test for
	 * every server API.
	 */
	private String pushUrl;

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe without locks.
	 */
	private static class PushImplHolder {
		static final PushImpl instance = new PushImpl();
	}
	PushImpl() {
	}
	public static PushImpl getInstance() {
		return PushImplHolder.instance;
	}

	/**
	 * Fails fast on each missing prerequisite in order (application info, sender ID, push URL) and
	 * reports through the listener; only when all are present does it start registration.
	 */
	private void init(final Context context, InitializeListener initializeListener) {

		// Stored before any check, so even a failed init leaves this listener as the current one.
		this.initializeListener = initializeListener;

		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo =
					context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Lookup of our own package name should not fail, but the null check keeps the next
		// dereference from throwing.
		if (applicationInfo == null) {
			initializeListener.onInitialized(new Result(65537, "applicationInfo is null"));
			return;
		}

		// A sender ID given earlier through setSenderId wins; the manifest is consulted only when
		// none was set.
		if (TextUtils.isEmpty(senderId)) {
			// metaData is null when the manifest has no meta-data at all, so it is guarded before
			// getString.
			senderId = (applicationInfo.metaData != null) ? applicationInfo.metaData.getString("net.zalvovan.push.senderId") : null;
			if (TextUtils.isEmpty(senderId)) {
				StringBuffer sb = new StringBuffer();
				sb.append("senderId is null\n");
				sb.append("please check your AndroidManifest.xml\n");
				sb.append("<meta-data\n");
				sb.append("android:name=\"net.zalvovan.push.senderId\"\n");
				sb.append("android:value=\"@string/senderId\"/>\n");
				Log.e(TAG, sb.toString());
				initializeListener.onInitialized(new Result(65537, "Initialize failure - senderId is null"));
				return;
			}
		}

		// The URL is stored before registration runs, so pushUrl stays set even if the
		// registration calls below throw.
		pushUrl = SessionImpl.getInstance().getUrl("pushUrl");
		if (TextUtils.isEmpty(pushUrl)) {
			initializeListener.onInitialized(new Result(65537, "push_url is null"));
			return;
		}
		// The two checks run before register and throw for an unsupported device or a bad
		// manifest; both exception types map to result code 65538.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(context);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(context);
			// Registration completes asynchronously, so no success callback is made from here.
			GCMRegistrar.register(context, senderId);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			initializeListener.onInitialized(new Result(65538, e.getMessage()));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			initializeListener.onInitialized(new Result(65538, e.getMessage()));
		}
	}

	/**
	 * Collects every missing permission into one log message instead of stopping at the first.
	 */
	private boolean checkPermission(Context context) {

		boolean ret = true;

		StringBuffer sb = new StringBuffer();
		sb.append("You are not setting uses-permission\n");
		sb.append("please check your AndroidManifest.xml\n");

		if (!Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			sb.append("<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
			ret = false;
		}		
		if (!Utils.checkPermission(context, "android.permission.INTERNET")) {
			sb.append("<uses-permission android:name=\"android.permission.INTERNET\" />\n");
			ret = false;
		}		
		if (!Utils.checkPermission(context, "android.permission.WAKE_LOCK")) {
			sb.append("<uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
			ret = false;
		}
		// SYSTEM_ALERT_WINDOW is only added to the log text; it does not set ret to false, so a
		// missing entry alone never fails the check.
		if (!Utils.checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
			sb.append("<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
		}
		if (!Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
			sb.append("<uses-permission android:name=\"com.google.android.c2dm.permission.RECEIVE\" />\n");
			ret = false;
		}

		String packageName = context.getPackageName();
		// The C2D_MESSAGE permission name depends on the package, e.g. package a.b gives
		// a.b.permission.C2D_MESSAGE.
		String permission = packageName + ".permission.C2D_MESSAGE";
		if (!Utils.checkPermission(context, permission)) {

			sb.append("<uses-permission android:name=\"");
			sb.append(packageName);
			sb.append(".permission.C2D_MESSAGE\" />\n");

			ret = false;
		}

		// The message is logged only when a required permission is missing, so a missing
		// SYSTEM_ALERT_WINDOW alone is never reported.
		if (!ret)
			Log.e(TAG, sb.toString());

		return ret;
	}

	/**
	 * Public entry point: validates the arguments and permissions, then hands off to init.
	 */
	public void initialize(final Context context, final InitializeListener initializeListener) {

		if (null == context) {
			Log.e(TAG, "Context is null");
			if (null != initializeListener)
				initializeListener.onInitialized(new Result(196610, "Context is null"));
			return;
		}

		// Without a listener there is nowhere to report, so it returns after logging and
		// initialization never starts.
		if (null == initializeListener) {
			Log.e(TAG, "initializeListener is null");
			return;
		}
		// The listener is already known to be non-null here, so the inner null test always passes.
		if (!checkPermission(context)) {
			Log.e(TAG, "Permission is required");
			if (null != initializeListener)
				initializeListener.onInitialized(new Result(196612, "Permission is required"));
			return;
		}
		init(context, initializeListener);
	}

	/**
	 * Any exception from the registrar is printed and swallowed, so destroy never throws.
	 */
	public void destroy(Context context) {
		try{
			if (GCMRegistrar.isRegistered(context)) {
				GCMRegistrar.onDestroy(context);
			}
		} catch(Exception e){
			e.printStackTrace();
		}		
	}

	/**
	 * Delivers the result on the UI thread of the session's current activity when one exists,
	 * otherwise directly on the calling thread; a null listener is ignored.
	 */
	final void responseOnUpdate(final UpdatePushListener listener, final Result result) {
		if (null != listener) {
			Activity activity = SessionImpl.getInstance().getActivity();
			if (activity == null) {
				Log.e(TAG, "activity is null");
				listener.onUpdated(result);
				return;
			}
			// runOnUiThread runs the callback at once if already on the UI thread, otherwise posts
			// it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onUpdated(result);
				}
			});
		}
	}

	/**
	 * Compares eight saved values with the current ones and returns success without any network
	 * call when all match and no forced update is set; otherwise it posts the device info and
	 * saves the new values only on a server errorCode of 0.
	 */
	public void updatePushInfo(final Context context, final List useLocalNotifications, final String userKey, final boolean bPush, final String services, final String access_token, final UpdatePushListener listener) {

		if (!Configuration.getUsePush()){
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			responseOnUpdate(listener,  new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		} else if (!isExistPushUrl()) {
			Log.e(TAG, "Not initialized");
			responseOnUpdate(listener, new Result(65537, "Not initialized"));
			return;
		} else if (context == null) {
			Log.e(TAG, "Context is null");
			responseOnUpdate(listener,  new Result(196610, "Context is null"));
			return;
		}
		
		// The application context is used so the manager does not keep a reference to an activity.
		final PushDataManager manager = new PushDataManager(context.getApplicationContext());

		/* check local data */
		// check SDK version
		String savedVersion = manager.loadPushVersion();
		// A null saved version (for example after deletePushInfo) always counts as changed.
		boolean bSameVersion = (savedVersion != null && savedVersion.equals(Configuration.getSDKVersion()) ? true : false);

		// check userKey
		String savedUserKey = manager.loadUserKey();
		boolean bSameUserKey = false;
		// Two null user keys count as equal; one null and one non-null count as changed.
		if (savedUserKey != null && userKey != null) {
			bSameUserKey = savedUserKey.equals(userKey);
		} else if (savedUserKey == null && userKey == null) {
			bSameUserKey = true;
		} else {
			bSameUserKey = false;
		}

		// check registrationId
		String savedRegistrationId = manager.loadRegistrationId();
		boolean bSameRegistrationId = false;
		// A saved null with a non-null current ID falls through to false and forces an update.
		if (savedRegistrationId != null && registrationId != null) {
			bSameRegistrationId = savedRegistrationId.equals(registrationId);
		} else if (registrationId == null) {
			/* token 이 null 이면 game 코드 상에서 푸시를 받을수 없는 상황이 제외 적으로 인정됨 */
			bSameRegistrationId = true;
		}

		// check push allow (saved flag: 0 = allowed, 1 = denied)
		int savedPushAllow = manager.loadPushAllowFlag();
		// Example: bPush true expects saved flag 0; saved flag 2, written by deletePushInfo, never
		// matches either case, so it forces an update.
		boolean bSamePushAllow = (savedPushAllow == (!bPush ? 1 : 0) ? true: false);

		// check locale
		String savedLocale = manager.loadLocale();
		final String locale = java.util.Locale.getDefault().toString();
		// Any null side counts as changed, so a first run with nothing saved always posts.
		boolean bSameLocale = (savedLocale != null && locale != null && savedLocale.equals(locale) ? true : false);

		// check AppVersion
		String savedAppVersion = manager.loadAppversion();
		final String version = Utils.getAppVersion(context);
		boolean bSameAppVersion = (savedAppVersion != null && version != null && savedAppVersion.equals(version) ? true : false);

        // Geo check: the saved geo location is compared with the current country code
        boolean bSameGeo = false;
        String savedGeoLocation = manager.loadGeoLocation();
        final String countryCode = SessionImpl.getInstance().getCountryCode();
        // If either value is null, bSameGeo stays false, so an unknown country code forces an
        // update every time.
        if (savedGeoLocation != null && countryCode != null) {
            bSameGeo = savedGeoLocation.equals(countryCode);
        }

        // region check: a missing saved or current region counts as unchanged
        String savedRegion = manager.loadRegion();
        String region = SessionImpl.getInstance().getRegion();
        boolean bSameRegion = true;
        if (savedRegion != null && region != null) {
            bSameRegion = savedRegion.equals(region);
        }


		// All nine conditions must hold for the shortcut; any single difference sends the full
		// update.
		if (!isForceUpdate && bSamePushAllow && bSameRegistrationId && bSameUserKey && bSameVersion && bSameLocale && bSameAppVersion && bSameGeo && bSameRegion) {
			StringBuffer sb = new StringBuffer();
			sb.append("savedRegistrationId : ").append(savedRegistrationId).append("\n");
			sb.append("savedVersion : ").append(savedVersion).append("\n");
			sb.append("savedUserKey : ").append(savedUserKey).append("\n");
			sb.append("savedPushAllowFlag : ").append(savedPushAllow).append("\n");
			sb.append("savedLocale : ").append(savedLocale).append("\n");
			sb.append("savedGeoLocation : ").append(savedGeoLocation).append("\n");
			sb.append("savedAppVersion : ").append(savedAppVersion).append("\n");
            sb.append("savedRegion : ").append(savedRegion).append("\n");
			sb.append("all data is equals. not updated");
			Log.v(TAG, sb.toString());
			responseOnUpdate(listener, new Result(0, "Success"));
			return;
		}

		// Checked only after the shortcut, so unchanged data succeeds even without a token.
		if (access_token == null) {
			Log.e(TAG, "gameToken is null");
			responseOnUpdate(listener, new Result(196609, "gameToken is null"));
			return;
		}

        // The listener runs when the request finishes; result codes come from the transport,
        // errorCode from the JSON body, and a missing errorCode defaults to -1, which counts as
        // failure.
        PushNetwork.postDevicesV3(pushUrl, registrationId, services, bPush, userKey, access_token, version, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(body);
                        int errorCode = jo.optInt("errorCode", -1);
                        // Saved values are written only on errorCode 0, so a failed post leaves
                        // the old data and the next call will try again.
                        if (0 == errorCode) {
                            manager.saveRegistrationId(registrationId);
                            manager.saveUserKey(userKey);
                            manager.savePushVersion(Configuration.getSDKVersion());
                            manager.saveLocale(locale);
                            manager.saveAppversion(version);
                            // countryCode may be null here; saving it keeps the geo check false on
                            // later calls.
                            manager.saveGeoLocation(countryCode);

                            // Stores the flag in the format read back by the push-allow check: 1
                            // for push off, 0 for on.
                            if (!bPush)
                                manager.savePushAllowFlag(1);
                            else
                                manager.savePushAllowFlag(0);

                            responseOnUpdate(listener, result);
                            ZalvovanLog.updatePush();
                        } else {
                            Result failRst = new Result(65538, "Push update error code : " + errorCode);
                            responseOnUpdate(listener, failRst);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result failRst = new Result(196613, e.getMessage());
                        responseOnUpdate(listener, failRst);
                    }
                } else {
                    Result failRst = new Result(65538, "Push update error " + result);
                    responseOnUpdate(listener, failRst);
                }
            }
        });


	}
	/**
	 * Removes this device's record on the server, keyed by Android ID or the session device key,
	 * and on success resets the saved registration data.
	 */
	public void deletePushInfo(Context context, final UpdatePushListener listener) {

		if( !Configuration.getUsePush()) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			responseOnUpdate(listener, new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		} else if (!isExistPushUrl()) {
			Log.e(TAG, "Not initialized");
			responseOnUpdate(listener, new Result(65537, "Not initialized"));
			return;
		} else if (context == null) {
			Log.e(TAG, "Context is null");
			responseOnUpdate(listener,  new Result(196610, "Context is null"));
			return;
		}

		// Created before the async call and captured by the callback, which writes the reset
		// values.
		final PushDataManager manager = new PushDataManager(context.getApplicationContext());
		final SessionImpl session = SessionImpl.getInstance();

		final String androidId = Utils.getAndroidID(context);

		// The Android ID is the preferred key; an empty one falls back to the session device key,
		// the same rule getPushInfo uses.
		String devId = androidId;
		if (TextUtils.isEmpty(androidId)) {
			Log.w(TAG, "deletePushInfo. AndroidID is null");
			devId =
					session.getDeviceKey();
		}

		// v3 push delete

		PushNetwork.deleteDevicesV3(pushUrl, devId, new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String body) {
				
				if (result.isSuccess()) {
					
					JSONObject jo;
					try {
						jo = new JSONObject(body);
						int errorCode = jo.optInt("errorCode", -1);

						// Locale, app version and geo are left as they are; the nulled version
						// alone is enough to make the next updatePushInfo post again.
						if (0 == errorCode) {
							manager.saveRegistrationId(null);
							manager.saveIsFirstPushRegistration(true);
							manager.saveUserKey(null);
							manager.savePushVersion(null);
							// Flag 2 is neither 0 nor 1, so isCanUseNotification still allows
							// notifications while updatePushInfo sees the flag as changed.
							manager.savePushAllowFlag(2);
							responseOnUpdate(listener, result);
							return;
						} else {
							Result failRst = new Result(65538, "Push data delete error code : " + errorCode);
							responseOnUpdate(listener, failRst);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Result failRst = new Result(196613, e.getMessage());
						responseOnUpdate(listener, failRst);
					}
				} else {
					// Transport failures are passed through unchanged, unlike updatePushInfo,
					// which wraps them in code 65538.
					responseOnUpdate(listener, result);
				}


			}
		});
	}

	public interface InitializeListener {
		public void onInitialized(Result result);
	}

	public interface UpdatePushListener{
		public void onUpdated(Result result);
	}

	/**
	 * Callback for getPushInfo.
	 */
	public interface GetRegistedDataListener {
		/**
		 * Receives the registered device info, or null on failure.
		 */
		public void onReceived(Result result, JSONObject jsonObject);
	}

	/**
	 * Fetches the server's record for this device; every failure path passes a null object, and
	 * listener may be null.
	 */
	public void getPushInfo(Context context, final GetRegistedDataListener listener) {
		if (!Configuration.getUsePush()) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if (listener != null)
				listener.onReceived(new Result(196611, "usePush is false. If you use this API, set usePush true first"), null);
			return ;
		} else if (!isExistPushUrl()) {
			Log.e(TAG, "Not initialized");
			if (listener != null)
				listener.onReceived(new Result(65537, "Not initialized"), null);
			return ;
		} else if (context == null) {
			Log.e(TAG, "Context is null");
			if (listener != null)
				listener.onReceived(new Result(196610, "Context is null"), null);
			return ;
		}
		final SessionImpl session = SessionImpl.getInstance();

		/*
		 * AndroidID 에 대해서 null처리하여 디바이스 키를 사용
		 */
		String deviceId = Utils.getAndroidID(context);
		// Same fallback as deletePushInfo, so both address the same server record.
		if (TextUtils.isEmpty(deviceId)){
			Log.w(TAG, "getPushInfo. AndroidID is null");
			deviceId = session.getDeviceKey();
		}

		PushNetwork.getDevicesV3(pushUrl, deviceId, new HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				
				if(result.isSuccess()) {
					try {
						JSONObject jo = new JSONObject(response);
						int errorCode = jo.optInt("errorCode", -1);
						if(0 == errorCode) {
							// optJSONObject gives null when "device" is absent, so success can
							// still pass a null object.
							JSONObject pushInfo = jo.optJSONObject("device");
							Log.i(TAG, "pushInfo : " + pushInfo);
							
							if(listener != null )
								listener.onReceived(result, pushInfo);
						} else {
							Result failRst = new Result(65538, "get push data server error. errorCode : " + errorCode);
							if(listener != null )
								listener.onReceived(failRst, null);
							return ;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Result failRst = new Result(196613, e.getMessage());
						if(listener != null )
							listener.onReceived(failRst, null);
						return ;
					}
				} else {
					if(listener != null )
						listener.onReceived(result, null);
				}
				
			}
		});
	}
	
	/**
	 * Sends an in-game push from the session player to a list of player IDs; the message and
	 * payload are sent as one JSON string and the recipients as one comma-separated string.
	 */
	public void sendPush(Context context, String message, final List toPlayerIDList, Map payload, final Push.SendPushNotificationListener listener) {
		if( !Configuration.getUsePush()) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			if (null != listener)
				listener.onSend(new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		} else if (!isExistPushUrl()) {
			Log.e(TAG, "Not initialized");
			if (null != listener)
				listener.onSend(new Result(65537, "Not initialized"));
			return ;
		} else if (context == null) {
			Log.e(TAG, "Context is null");
			if (null != listener)
				listener.onSend(new Result(196610, "Context is null"));
			return ;
		}
		final SessionImpl session = SessionImpl.getInstance();
		String access_token = session.getGameToken();
		if (access_token == null) {
			Log.e(TAG, "gameToken is null");
			if(null != listener)
				listener.onSend(new Result(196609, "gameToken is null"));
			return ;
		}
		if (TextUtils.isEmpty(message)) {
			Log.e(TAG, "pushMessage is null or size 0");
			if (null != listener)
				listener.onSend(new Result(196610, "pushMessage is null or size 0"));
			return ;
		}
		// An empty recipient list fails with the same code, 196610, as an empty message or a null
		// context.
		if (toPlayerIDList == null || toPlayerIDList.size() == 0){
			Log.e(TAG, "toPlayerIDList is null or size 0");
			if (null != listener)
				listener.onSend(new Result(196610, "toPlayerIDList is null or size 0"));
			return;
		}

		// Final so the response callback can read the joined "to" string back for per-recipient
		// logging.
		final Map params = new HashMap();

		JSONObject jsonMessage = new JSONObject();
		// A JSONException while building the message is only printed; the request still goes out
		// with whatever fields were added before it.
		try {
			jsonMessage.put("alert", message);
			if (null != payload) {
				Set<String> keys = payload.keySet();
				// Keys are iterated as String, so a payload with a non-String key throws
				// ClassCastException here; payload keys may overwrite "alert".
				for (String key : keys) {
					jsonMessage.put(key, payload.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringBuffer toList = new StringBuffer();
		// Each entry is cast to String; example ["p1","p2","p3"] gives "p1,p2,p3".
		for (Object o : toPlayerIDList) {
			if (toList.length() != 0)
				toList.append(",");
			toList.append((String)o);
		}

		// The sender is the session's player ID, not the saved push user key.
		params.put("userKey", session.getPlayerID());
		params.put("to", toList.toString());
		params.put("message", jsonMessage.toString());


		PushNetwork.postMessagesInGame(pushUrl, Configuration.getGameCode(), params, access_token, new HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					try {

						JSONObject jo = new JSONObject(response);
						int errorCode = jo.optInt("errorCode", -1);
						String errorMessage = jo.optString("errorMessage");

						if (0 == errorCode) {
							if (null != listener)
								listener.onSend(result);

							// Spaces are removed before splitting, so "p1, p2" logs p1 and p2
							// separately; the log is written after the listener has been called.
							String toList = (String)params.get("to");
							toList = toList.replace(" ", "");
							String to[] = toList.split(",");
							for (String t : to)
								ZalvovanLog.sendPush(t);

							return;
						} else {
							Result failRst = new Result(65538, "send push error. erorrCode : " + errorCode + ", erorMessage : " + errorMessage);
							if (null != listener)
								listener.onSend(failRst);
						}
					} catch (JSONException e) {

						e.printStackTrace();
						Result failRst = new Result(196613, e.getMessage());
						if (null != listener)
							listener.onSend(failRst);
					}
				} else {
					if (null != listener)
						listener.onSend(result);
				}
			}
		});
	}

	/**
	 * 저장되어있는 userKey를 반환한다.
	 * @return userKey
	 */
	public String getSavedUserKey(Context context) {

		return new PushDataManager(context.getApplicationContext()).loadUserKey();
	}

	/**
	 * Lazily reads the manifest value through the session's application context; returns null or
	 * empty if that context is missing or the meta-data is absent.
	 */
	public String getSenderID(){
		if (TextUtils.isEmpty(this.senderId)) {
			final SessionImpl session = SessionImpl.getInstance();
			Context context = session.getApplicationContext();
			if (context != null)
				checkSenderId(context);
			else
				Log.e(TAG, "context is null");
		}

		return this.senderId;
	}

	/**
	 * Does nothing once a sender ID is set, so it never overwrites a value from setSenderId.
	 */
	public void checkSenderId(Context context){
		if (TextUtils.isEmpty(this.senderId)) {
			this.senderId = Utils.getMetaDataString(context, "net.zalvovan.push.senderId");
		}
	}


	/**
	 *	senderID를 설정하는 함수
	 *	프로젝트에서 senderID를 설정할 경우 해당 함수를 통해서 설정
	 * @param senderID : 안드로이드 푸시에서 사용될 프로젝트 ID
	 */
	public void setSenderId(String senderID) {
		this.senderId = senderID;
	}

	/**
	 * Read by updatePushInfo on every later call until reset.
	 */
	public void setIsForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	/**
	 * Nothing in this class reads the flag except its getter.
	 */
	public void setIsUsePushUi(boolean bIsUsePushUi) {
		isUsePushUi = bIsUsePushUi;
	}
	public boolean getIsUsePushUi() {
		return isUsePushUi;
	}

	/**
	 * Null until setRegistrationId is called.
	 */
	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationID) {
		this.registrationId = registrationID;
	}

	/**
	 * Hours outside 0..24 are logged and replaced by 0; for example (25, 6) is stored as (0, 6),
	 * and 24 is accepted.
	 */
	public void setIgnoreTime(int ignoreStartHour, int ignoreEndHour) {
		if (ignoreStartHour < 0 || 24 < ignoreStartHour) {
			Log.e(TAG, "Wrong value ignoreStartHour : " + ignoreStartHour + "\nset ignoreStartHour 0");
			ignoreStartHour = 0;
		}
		if (ignoreEndHour < 0 || 24 < ignoreEndHour) {
			Log.e(TAG, "Wrong value ignoreEndHour : " + ignoreEndHour + "\nset ignoreEndHour 0");
			ignoreEndHour = 0;
		}

		this.ignoreStartHour = ignoreStartHour;
		this.ignoreEndHour = ignoreEndHour;

		StringBuffer sb = new StringBuffer();
		sb.append("setIgnoreTime Called").append("\n");
		sb.append("ignoreStartHour : ").append(ignoreStartHour).append("\n");
		sb.append("ignoreEndHour : ").append(ignoreEndHour);
		Log.i(TAG, sb.toString());
	}

	public int getIgnoreStartHour(){
		return ignoreStartHour;
	}

	public int getIgnoreEndHour(){
		return ignoreEndHour;
	}


	/**
	 * True only after init has got past its push URL step.
	 */
	private boolean isExistPushUrl(){
		return TextUtils.isEmpty(pushUrl)==false;
	}

	/**
	 *  1. 새로운 고유ID생성: 이전 고유ID 읽어와서 1 증가시킨다
	 *  2. 잘못된 값이 사용되지 않도록 새로운 고유ID검사
	 *  3. 새로운 고유ID 저장 및 리턴
	 */
	private int generateLocalNotificationID(Context context) {
		// The counter is read from and written back to PushDataManager, so IDs keep increasing
		// across app restarts.
		int currentId = -1;

		PushDataManager manager = new PushDataManager(context);
		currentId = manager.loadCurrentLocalNotificationID();

		//최대값으로 변경될 수 있음.
		if (Integer.MAX_VALUE <= currentId) {
			// Resets to 0 so the increment below gives 1 instead of overflowing to a negative
			// value.
			Log.d(TAG, "Saved current Local Notification ID is max value. set default");
			currentId = 0;
		}

		// new id
		++currentId;

		// 20140626 (GCMIntentService.NOTIFICATION_ID) is reserved, so skip it
		if(20140626 == currentId) {
			StringBuffer sb = new StringBuffer();
			sb.append("Saved current Local Notification ID is already defined value. set another value.").append("\n");
			sb.append("current value : ").append(currentId).append("\n");
			// The ++ inside this append is what moves the ID past the reserved value: a saved
			// 20140625 becomes 20140626, then 20140627, which is what gets saved and returned.
			sb.append("changed value : ").append(++currentId);
			Log.d(TAG, sb.toString());
		}
		Log.d(TAG, "Generate localNotificationID : " + currentId);
		
		// Saved before returning, so two calls in a row never hand out the same ID.
		manager.saveCurrentLocalNotificationID(currentId);
		
		return currentId;
	}
	
	/**
	 * Parses the saved JSON array of {isUse, notificationID} objects into UsePush entries; an
	 * empty or missing string gives an empty list.
	 */
	private static List<Push.UsePush> getUsePushList(Context context){
		PushDataManager manager = new PushDataManager(context);
		String useListString = manager.loadUseLocalNotifications();
		
		List<Push.UsePush> usePushList = new ArrayList<Push.UsePush>();
		
		// An empty stored string means no preferences have been set, and every ID then counts as
		// usable.
		if (TextUtils.isEmpty(useListString) == false) {
			try {
				// A malformed element stops the loop; the entries parsed before it are still
				// returned.
				JSONArray ja = new JSONArray(useListString);
				for (int i = 0; i < ja.length(); ++i) {
					
					JSONObject jo = ja.getJSONObject(i);
					
					// getBoolean and getInt throw when a key is missing, which ends parsing at
					// that element.
					boolean isUse = jo.getBoolean("isUse");
					int notificationID = jo.getInt("notificationID");
					
					Push.UsePush up = new Push.UsePush(notificationID, isUse);
					usePushList.add(up);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return usePushList;
	}

	/**
	 * Default-allow: an ID is blocked only when a saved entry for it has isUse false; IDs with no
	 * entry are usable.
	 */
	public static boolean isCanUseLocalNotification(Context context, int notificationID){
		List<Push.UsePush> usePushList = getUsePushList(context);

		for(Push.UsePush usePush : usePushList){
			// Every matching entry is checked, so one disabled entry blocks the ID even if another
			// enables it.
			if(usePush.getNotificationID()== notificationID && !usePush.isUse())
			return false;
		}
		return true;
	}

	/**
	 * Only flag 1 means off; 0, 2 and any other saved value allow notifications.
	 */
	public static boolean isCanUseNotification(Context context){
		PushDataManager manager = new PushDataManager(context);
		int pushAllowFlag = manager.loadPushAllowFlag();

		boolean isPushOff = (1 == pushAllowFlag);
		return (!isPushOff);
	}
	
	/**
	 * LocalNotification을 설정한다.
	 * 
	 * @param sec	사용자가 설정한 푸시가 호출되는 시간, 현재 시간부터 "초"단위로 계산한다.
	 * @param message	노티피케이션에 표시되는 문구
	 * @param notificationID	노티피케이션 ID
	 * @param soundFileName	sound경로 문자열 ( raw/test.mp3 )
	 * @param dataMap	게임별 추가 데이터
	 */
	public int setLocalNotification(Context context, int sec, String message, int notificationID, String soundFileName, Map dataMap) {
		// The global push-off flag is checked first and blocks every local notification regardless
		// of ID.
		if(!isCanUseNotification(context)){
			Log.d(TAG, "Can not excute setLocalNotification. cause of setting. notificationId=0, isUse=false");
			return -1;
		}
		// The check uses the caller's notificationID, not the newly generated alarm ID returned
		// below.
		if(!isCanUseLocalNotification(context, notificationID)){
			StringBuffer sb = new StringBuffer();
			sb.append("Can not excute setLocalNotification. cause of setting.");
			sb.append("\n");
			
			sb.append("notificationId=").append(notificationID);
			sb.append(", isUse=false");
			Log.d(TAG, sb.toString());
			
			return -1;
		}
		
		// The explicit service intent carries the message, ID and sound as extras; dataMap keys of
		// the same names are put later and replace them.
		Intent intent = new Intent(context, LocalPushService.class);
		intent.putExtra("message", message);
		intent.putExtra("notificationId", notificationID);
		intent.putExtra("soundFileName", soundFileName);
		// Keys are cast to String while iterating, so a non-String key throws ClassCastException.
		if (null != dataMap) {
			Set<String> keys = dataMap.keySet();
			for (String key : keys) {
				Object o = dataMap.get(key);
				// String, Integer, Long and Boolean keep their types; anything else becomes text,
				// e.g. a Double 1.5 becomes "1.5".
				if(o instanceof String) {
					intent.putExtra(key, (String)o);
				} else if(o instanceof Integer) {
					intent.putExtra(key, ((Integer)o).intValue());
				} else if(o instanceof Long) {
					intent.putExtra(key, ((Long)o).longValue());
				} else if(o instanceof Boolean) {
					intent.putExtra(key, ((Boolean)o).booleanValue());
				} else {
					// A null value becomes the text "null" through String.valueOf.
					intent.putExtra(key, String.valueOf(o));
				}
				
			}
		}
		
		// The ID is generated, and the counter saved, before the time check, so a rejected call
		// still uses up one ID.
		int newID = generateLocalNotificationID(context);
		// The new ID is the request code, so each scheduled alarm gets its own PendingIntent
		// instead of replacing an earlier one.
		PendingIntent pendingIntent = PendingIntent.getService(context, newID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		long currentTimeMillis = System.currentTimeMillis();
		// The cast to long keeps sec * 1000 from overflowing int; example sec=60 sets the trigger
		// 60000 ms after now.
		long triggerAtMillis = currentTimeMillis + ((long)sec * 1000);
		
		// 색인된 시간이 현재 시간보다 부족하면 동작시키면 안된다.
		if(currentTimeMillis > triggerAtMillis) {
			// Reached when the trigger time is before now, e.g. a negative sec such as -5.
			Log.e(TAG, "Can not excute setLocalNotification. cause of paramter[sec]. sec is too big.");
			return -1;
		} else {
			// RTC_WAKEUP fires at wall-clock time and wakes the device.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
			
			StringBuffer sb = new StringBuffer();
			sb.append("alarmManager setting.");
			sb.append("\ncurrentTimeMillis : ").append(currentTimeMillis);
			sb.append("\ntriggerAtMillis : ").append(triggerAtMillis);
			sb.append("\nlocalNotificationID : ").append(newID);
			Log.d(TAG, sb.toString());
		}
		
		return newID;
	}
	
	/**
	 * 설정된 LocalNotification을 정지한다.
	 * @param notificationID	예약할 때 받은 localNotificationID
	 */
	public boolean cancelLocalNotification(Context context, int notificationID) {
		// Intent matching ignores extras, so an intent with no extras and the same component and
		// request code matches the PendingIntent made by setLocalNotification.
		Intent intent = new Intent(context, LocalPushService.class);
		// notificationID must be the value returned by setLocalNotification, since that is the
		// request code the alarm was registered with.
		PendingIntent pendingIntent = PendingIntent.getService(context, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		Log.v(TAG, "Cancel local notification success");
		
		// Always returns true; nothing here reports whether a matching alarm existed.
		return true;
	}
	
	/**
	 * 생성된 모든 Notification을 지운다.
	 * 런처 아이콘 상단에 붙어있는 푸시노티를 지우고 싶으면 게임에서 구현해야한다...
	 */
	public void deleteAllNotification(Context context) {
		// cancelAll removes only the notifications posted by this app.
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * 지역 푸시를 사용여부를 저장한다.
	 */
	public void setUsePushNotification(Context context, boolean use, int notificationID, Push.SetUsePushNotificationListener listener) {
		// Writes the per-ID flag that getUsePushList reads back and isCanUseLocalNotification
		// checks.
		PushDataManager manager = new PushDataManager(context);
		manager.saveUseLocalNotifications(use, notificationID);
		
		StringBuffer sb = new StringBuffer();
		sb.append("Saved usePushNotification use : ").append(use).append(", notificationID : ").append(notificationID);
		Log.d(TAG, sb.toString());

		// Called without a null check, so listener must not be null; the reply is always success.
		listener.onSet(new Result(0, "Success"));
	}
	
	/**
	 * 지역 푸시의 사용여부 목록을 가져온다.
	 */
	public void getUsePushNotificationList(Context context, Push.GetUsePushNotificationListListener listener) {
		// Parsing problems only shorten the list, so the result passed to the listener is always
		// code 0.
		List<Push.UsePush> usePushList = getUsePushList(context);
		listener.onGet(new Result(0, "Success"), usePushList);
	}
	


}
