/*
 * Handles the install-referrer broadcast and builds store URLs that carry a referrer. onReceive
 * first hands the intent to the app's other receivers for the same action. It then URL-decodes the
 * referrer and splits it into key/value pairs when it contains the marker substring. It stores any
 * adKey and asks the session to send its app-launch event once the session is initialized.
 * Separately, saveReferralData stores parameters in a private preference file and marks the start
 * and login logs as pending; sendStartLog and sendLoginLog each send their log once and then mark
 * it done.
 */
package net.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.LogImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.impl.SessionImpl.SessionStatus;

/**
 * INSTALL_REFERRER 정보를 받아 처리하고 referral 로그를 전송하는 receiver
 */
public class ReferralReceiver extends BroadcastReceiver
{
	final static String TAG = "REFERRER";

	/**
	 * Category passed as the first argument of sendPlatformLog for every referral log sent here.
	 */
	final static int PROMOTION = 102;

	/**
	 * Detail types sent together with PROMOTION; sendStartLog uses START_DETAIL_ID and
	 * sendLoginLog uses LOGIN_DETAIL_ID.
	 */
	final static int INSTALL_DETAIL_ID = 10;
	final static int START_DETAIL_ID = 11;
	final static int LOGIN_DETAIL_ID = 12;

	/**
	 * Preference file shared by saveReferralData, sendStartLog and sendLoginLog.
	 */
	private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";

	/**
	 * Keys copied from the preferences into the map given to sendReferralLog; all of them except
	 * service are required there.
	 */
	private static final String[] EXPECTED_PARAMETERS = {"serviceName", "service", "serviceVersion", "serviceLocale", "category", "key", "referralGameCode", "installGameCode"};

	private static final String START = "start";
	private static final String LOGIN = "login";

	/**
	 * Per-log state stored under START and LOGIN. NONE is the getInt default before anything is
	 * saved, saveReferralData sets BEFORE (pending), and the send methods set AFTER once they have
	 * run.
	 */
	private static final int NONE = 0;
	private static final int BEFORE = 1;
	private static final int AFTER = 2;

    /**
     * Looks up every receiver registered for the install-referrer action, then creates each one in
     * this package by reflection and calls its onReceive with the same intent.
     */
    private void sendOtherBroadcastReceiver(Context context, Intent intent) {
        Log.v(TAG, "sendOtherBroadcastReceiver. start");

        if (context == null) {
            Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
            return;
        }

        Intent otherIntent = new Intent("com.android.vending.INSTALL_REFERRER");
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(otherIntent, 0);
        if (receivers == null) {
            Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
            return;
        }

        for (ResolveInfo receiver : receivers) {
            String action = intent.getAction();
            // Excluding this object's own class matters because onReceive calls this method;
            // without that check, the receiver would forward to itself without end.
            if (receiver.activityInfo.packageName.equals(context.getPackageName()) && "com.android.vending.INSTALL_REFERRER".equals(action)
                    && !getClass().getName().equals(receiver.activityInfo.name)) {
                Log.v(TAG, "trigger onReceive: class: " + receiver.activityInfo.name);
                try {
                    // The receiver class needs a public no-argument constructor. Any throwable,
                    // including a failing cast or an error inside that receiver's onReceive, is
                    // logged so that the loop and this receiver go on.
                    BroadcastReceiver broadcastReceiver = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance();
                    broadcastReceiver.onReceive(context, intent);
                }
                catch (Throwable e) {
                    Log.e(TAG, "error in BroadcastReceiver " + receiver.activityInfo.name + e);
                }
            }
        }

        Log.v(TAG, "sendOtherBroadcastReceiver. end");
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// context 설정
		if (Configuration.getContext() == null) {
			android.util.Log.w(TAG, "Configuration.getContext is null");
			// The receiver's context is set only when none is configured yet, so an existing one
			// is kept.
			Configuration.setContext(context);
		}

		Log.d(TAG, "ReferralReceiver onReceive. start");

        // 같은 앱의 다른 INSTALL_REFERRER receiver에도 전달
        sendOtherBroadcastReceiver(context, intent);

		// intent의 extras를 가져옴
		Bundle bundle = intent.getExtras();
		// Forwarding has already happened at this point, so other receivers get the intent even if
		// it is rejected here or below.
		if (bundle == null)
		{
			Log.d(TAG, "empty data");
			return;
		}

		Log.d(TAG, "ReferralReceiver onReceive : " + bundle);

		if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{
			Log.d(TAG, "this is not the right intent");
			return;
		}

		String referrerEncode = bundle.getString("referrer");
		if ( referrerEncode == null || referrerEncode.length() == 0 )
		{
			Log.d(TAG, "empty referrer");
			return;
		}

		String referrer = null;
		try
		{
			// Decodes one level, e.g. "a%3D1%26b%3D2" becomes "a=1&b=2", which the parsing below
			// can split.
			referrer = URLDecoder.decode(referrerEncode, "UTF-8");
			Log.d(TAG, "referrer data : " + referrer);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.d(TAG, e.getMessage());
			return;
		}

		// Referrers without this marker substring are logged and dropped without being parsed.
		if (referrer.contains("netmarbles"))
		{
			// key - value pair 를 HashMap에 저장함.
			Map referrerParam = new HashMap();
			// Example: "serviceName=x&adKey=7&flag" gives {serviceName=x, adKey=7, flag=""}. Only
			// the first two "="-parts are kept, so "k=a=b" maps k to "a", and a repeated key keeps
			// its last value.
			String[] referrers = referrer.split("&");
			for (String referr : referrers)
			{
				String[] keyvalue = referr.split("=");
				referrerParam.put(keyvalue[0], keyvalue.length > 1 ? keyvalue[1] : "");
			}

			// adKey가 있으면 저장함.
			if (referrerParam.containsKey("adKey"))
			{
				String adKey = (String)referrerParam.get("adKey");

				Log.d(TAG, "adKey contains. adKey : " + adKey);
				// The adKey is stored before the session is checked, so it is kept even when the
				// method returns early below.
				SessionDataManager.setAdKey(context, adKey);

				SessionImpl sessionManager = SessionImpl.getInstance();
				SessionStatus sessionStatus = sessionManager.getStatus();
				if (sessionStatus == null)
				{
					Log.e(TAG, "sessionStatus is null.");
					return;
				}

				Log.v(TAG, "sessionStatus : " + sessionStatus);
				// Statuses are compared by getValue, so any status whose value is at least that of
				// INITIALIZED triggers sendAppLaunch now.
				if (sessionStatus.getValue() >= SessionStatus.INITIALIZED.getValue())
				{
					Log.v(TAG, "sessionStatus is initialized. sendAppLaunch");
					sessionManager.sendAppLaunch();
				}
			}
		}
		else
		{
            Log.d(TAG, "is not ZalvovanS game");
			return;
		}

		Log.d(TAG, "ReferralReceiver onReceive. end");
	}

	/**
	 * Runs only while the START state is BEFORE. It sends the stored parameters and then writes
	 * AFTER whatever sendReferralLog did, so it is not retried on a later call.
	 */
	public static void sendStartLog(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		if (BEFORE == sp.getInt(START, NONE))
		{
			Map startValues = new HashMap();
			for (String key : EXPECTED_PARAMETERS)
			{
				String value = sp.getString(key, null);
				if (value != null)
				{
					startValues.put(key, value);
				}
			}

			sendReferralLog(context, START_DETAIL_ID, startValues);

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(START, AFTER);
			// commit writes synchronously, so the AFTER flag is saved before the method returns.
			editor.commit();
		}
	}

	/**
	 * Same once-only flow as sendStartLog, driven by the LOGIN state and tagged with
	 * LOGIN_DETAIL_ID.
	 */
	public static void sendLoginLog(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		if (BEFORE == sp.getInt(LOGIN, NONE))
		{
			Map loginValues = new HashMap();
			for (String key : EXPECTED_PARAMETERS)
			{
				String value = sp.getString(key, null);
				if (value != null)
				{
					loginValues.put(key, value);
				}
			}

			sendReferralLog(context, LOGIN_DETAIL_ID, loginValues);

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(LOGIN, AFTER);
			editor.commit();
		}
	}

	@Deprecated
	public static String makeReferralUrl(String serviceName, String referralUrl, String category, String key, String referralGameCode, String installGameCode, String netmarbles)
	{
		if (referralUrl != null)
		{
			if (!referralUrl.contains("market://"))
			{
				String msg = "google market이 아니므로 referrer를 추가하지 않습니다.";
				Log.d(TAG, msg);
			}
			else
			{
				String serviceVersion = Configuration.getSDKVersion();
				String uuid = SessionImpl.getInstance().getCountryCode();
				if (TextUtils.isEmpty(uuid))
				{
					// Locale used when the session reports no country code.
					uuid = "ko_kr";
				}

				// 개별 파라미터를 하나의 파라미터로 인코딩 함.
				StringBuilder builder = new StringBuilder();
				builder.append("serviceName=").append("netmarbles").append("&");
				builder.append("serviceVersion=").append(serviceVersion).append("&");
				builder.append("serviceLocale=").append(uuid.toString()).append("&");
				builder.append("category=").append(category).append("&");
				builder.append("key=").append(key).append("&");
				builder.append("referralGameCode=").append(referralGameCode).append("&");
				builder.append("installGameCode=").append(installGameCode).append("&");
				builder.append("netmarbles=").append(netmarbles).append("&");
				builder.append("service=").append(serviceName);
				String uri = builder.toString();

				String encodedUri = uri;
				try
				{
					// If encoding fails, encodedUri still holds the raw query, so it is appended
					// without encoding.
					encodedUri = URLEncoder.encode(builder.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				builder = new StringBuilder();
				// The referrer is appended with "&", which assumes referralUrl already has a query
				// part.
				builder.append(referralUrl).append("&");
				builder.append("referrer=").append(encodedUri);
				encodedUri = builder.toString();

				Log.d(TAG, "referralUrl : " + encodedUri);

				referralUrl = encodedUri;
			}
		}

		return referralUrl;
	}

	public static String makeReferralUrl(String referralUrl, int adKey)
	{
		if (referralUrl != null)
		{
			if (!referralUrl.contains("market://"))
			{
				String msg = "google market이 아니므로 referrer를 추가하지 않습니다.";
				Log.d(TAG, msg);
			}
			else
			{
				// 개별 파라미터를 하나의 파라미터로 인코딩 함.
				StringBuffer builder = new StringBuffer();
				builder.append("serviceName=netmarbles").append("&");
				builder.append("adKey=").append(adKey);
				String uri = builder.toString();

				String encodedUri = uri;
				try
				{
					encodedUri = URLEncoder.encode(builder.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(referralUrl).append("&");
				urlBuilder.append("referrer=").append(encodedUri);
				encodedUri = urlBuilder.toString();

				Log.d(TAG, "referralUrl : " + encodedUri);

				referralUrl = encodedUri;
			}
		}

		return referralUrl;
	}

	/**
	 * Stores each non-null value as a string and sets START and LOGIN to BEFORE, so each send
	 * method fires once after the next save.
	 */
	protected static void saveReferralData(Context context, Map referrerParam)
	{
		SharedPreferences sp = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		for (String key : (Set<String>)referrerParam.keySet())
		{
			String value = (String)referrerParam.get(key);
			if (value != null)
			{
				editor.putString(key, value);
			}
		}

		editor.putInt(START, BEFORE);
		editor.putInt(LOGIN, BEFORE);

		editor.commit();
	}

	/**
	 * Checks the required fields in a fixed order and returns at the first one missing, logging
	 * its name. serviceVersion and serviceLocale are only checked for presence and are not sent.
	 */
	protected static void sendReferralLog(Context context, int detailType, Map referrerParam)
	{
		String serviceName = (String)referrerParam.get("serviceName");
		String serviceContext = (String)referrerParam.get("service");
		String serviceVersion = (String)referrerParam.get("serviceVersion");
		String serviceLocale = (String)referrerParam.get("serviceLocale");

		if (serviceName == null)
		{
			String msg = "get gmc2 failure : serviceName is null";
			Log.d(TAG, msg);
			return;
		}
		else if (serviceVersion == null)
		{
			String msg = "get gmc2 failure : serviceVersion is null";
			Log.d(TAG, msg);
			return;
		}
		else if (serviceLocale == null)
		{
			String msg = "get gmc2 failure : serviceLocale is null";
			Log.d(TAG, msg);
			return;
		}

		// service 값이 없으면 serviceName을 사용함.
		if (serviceContext == null)
		{
			// Example: with serviceName "a" and no service key, the log's Service is "a".
			serviceContext = serviceName;
		}

		String category = (String)referrerParam.get("category");
		String key = (String)referrerParam.get("key");
		String referralGameCode = (String)referrerParam.get("referralGameCode");
		String installGameCode = (String)referrerParam.get("installGameCode");
		if (category == null)
		{
			String msg = "null params : category is null";
			Log.d(TAG, msg);
			return;
		}
		else if (key == null)
		{
			String msg = "null params : key is null";
			Log.d(TAG, msg);
			return;
		}
		else if (referralGameCode == null)
		{
			String msg = "null params : referralGameCode is null";
			Log.d(TAG, msg);
			return;
		}
		else if (installGameCode == null)
		{
			String msg = "null params : installGameCode is null";
			Log.d(TAG, msg);
			return;
		}

		Map detailParams = new HashMap();
		detailParams.put("Service", serviceContext);
		detailParams.put("Category", category);
		detailParams.put("ServiceKey", key);
		detailParams.put("ReferralGameCode", referralGameCode);
		detailParams.put("InstallGameCode", installGameCode);

		// Sends the five detail fields under PROMOTION with the caller's detail type.
		LogImpl.getInstance().sendPlatformLog(PROMOTION, detailType, detailParams);
	}
}
