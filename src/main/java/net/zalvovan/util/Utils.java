/*
 * Static helpers for the Android client. They derive hashed per-device identifiers from ANDROID_ID
 * and the configured game code. They also read device, network, package, manifest meta-data and
 * resource information. Optional bundled SDKs are probed by class lookup before any of their
 * classes are touched. Other helpers expire a fixed set of web cookies and convert between
 * org.json values and plain Java maps and lists. Many methods log and return a fallback (null, "",
 * 0, false or "NONE") instead of throwing when the context is null or a lookup fails, and the
 * class keeps no mutable state.
 */
package net.zalvovan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.Settings;
import com.tencent.cosdk.api.COSDKApi;
import com.tencent.msdk.api.WGPlatform;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.GooglePlusImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	static final String TAG = "Utils";
	
	/**
	 * Returns the MD5 of the UTF-8 bytes of input as uppercase hex, or null when input is null or
	 * empty or the digest or encoding cannot be obtained.
	 */
	private static String getMD5Digest(String input) {

		String returnString = null;
		
		if (TextUtils.isEmpty(input)) {
			Log.e(TAG, "input is null or empty");
		}
		else {
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				byte[] result = digest.digest(input.getBytes("UTF-8"));
				
				StringBuilder stringBuilder = new StringBuilder();
				String tmpStr;

				// Integer.toString with radix 16 drops leading zeros, so a byte of 0x0A gives "a".
				// The padding below turns it into "0a", which keeps every byte at two characters
				// and the whole result at 32.
				for (int i = 0; i < result.length; i++) {
					tmpStr = Integer.toString((result[i] & 0xff), 16);

					if (1 == tmpStr.length()) {
						stringBuilder.append('0');
					}

					stringBuilder.append(tmpStr);
				}
				
				returnString = stringBuilder.toString().toUpperCase(Locale.ENGLISH);
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return returnString;
	}

	/**
	 * Hashes ANDROID_ID + "_fixedPlayerID_" + game code, so one device and game code give the same
	 * value on every call. The infix keeps it distinct from getFixedDeviceKey, which hashes the
	 * same inputs. Returns null, after logging, when the context, ANDROID_ID or game code is
	 * missing.
	 */
	public static String getFixedPlayerID(Context context) {
		String playerID = null;
		
		if (context == null) {
			Log.e(TAG, "context is null");
		}
		else {
			String androidID = getAndroidID(context);
			if (TextUtils.isEmpty(androidID)) {
				Log.e(TAG, "androidID is null or empty");
			}
			else {
				String gameCode = Configuration.getGameCode();
				if (TextUtils.isEmpty(gameCode)) {
					Log.e(TAG, "gameCode is null or empty");
				}
				else {
					playerID = getMD5Digest(new StringBuilder(androidID).append("_fixedPlayerID_").append(gameCode).toString());
				}
			}
		}

		return playerID;
	}

	/**
	 * Same derivation as getFixedPlayerID but with the "_fixedDeviceKey_" infix, so the two values
	 * differ for one device. It returns null on the same missing inputs.
	 */
	public static String getFixedDeviceKey(Context context) {
		String deviceKey = null;

		if (context == null) {
			Log.e(TAG, "context is null");
		}
		else {
			String androidID = getAndroidID(context);
			if (TextUtils.isEmpty(androidID)) {
				Log.e(TAG, "androidID is null or empty");
			}
			else {
				String gameCode = Configuration.getGameCode();
				if (TextUtils.isEmpty(gameCode)) {
					Log.e(TAG, "gameCode is null or empty");
				}
				else {
					deviceKey = getMD5Digest(new StringBuilder(androidID).append("_fixedDeviceKey_").append(gameCode).toString());
				}
			}
		}

		return deviceKey;
	}
	
	/**
	 * Returns "" when the context is null or the package lookup fails; otherwise it returns the
	 * manifest versionName, which can itself be null if none is declared.
	 */
	public static String getAppVersion(Context context) {
		String version = "";

		if (null != context) {
			try {
				PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
				version = packageInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	/**
	 * Prefixes the manufacturer unless the model already starts with it, and the comparison is
	 * case-sensitive. For example, "samsung" with "SM-G900F" gives "Samsung SM-G900F", while a
	 * model that already begins with the manufacturer string is returned alone, capitalized.
	 */
	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases only the first character; null or empty input gives "" rather than null.
	 */
	private static String capitalize(String src) {
		
		String returnString = "";

		if (null != src && src.length() != 0) {
			char firstChar = src.charAt(0);

			if (Character.isUpperCase(firstChar)) {
				returnString = src;
			}
			else {
				returnString = Character.toUpperCase(firstChar) + src.substring(1);
			}
		}

		return returnString;
	}

	/**
	 * checkCallingOrSelfPermission also reports a grant when the current IPC caller holds the
	 * permission. A null context or permission name yields false.
	 */
	public static boolean checkPermission(Context context, String PERM) {
		boolean flag = false;
		
		if(context != null && PERM != null) {
		    int per = context.getApplicationContext().checkCallingOrSelfPermission(PERM);
		    if(per == PackageManager.PERMISSION_GRANTED) { //  PERMISSION_GRANTED == 0
		    	flag = true;
		    }
		}
	    
	    return flag;
	}

	public static String getMobileNumber(Context context) {
		if(null == context) {
			return null;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mobileNumber = telephonyManager.getLine1Number();

		return mobileNumber;
	}
	
	/**
	 * Carrier display name of the registered network; a null context gives null.
	 */
	public static String getNetworkOperater(Context context) {
		if(null == context) {
			return null;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperater = telephonyManager.getNetworkOperatorName();
		
		return networkOperater;
	}

	/**
	 * Maps the radio technology to a generation label. GPRS, EDGE, CDMA, 1xRTT and iDEN give "2G";
	 * eHRPD and the EVDO, HSPA and UMTS family give "3G"; LTE gives "4G". Any other value,
	 * including types not listed, gives "unknown".
	 */
	public static String getCellularKind(Context context) {
		if(null == context) {
			return null;
		}
		
		String cellularKind = "";

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                cellularKind = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                cellularKind = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
            	cellularKind = "2G";
            	break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            	cellularKind = "4G";
            	break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                cellularKind = "unknown";
                break;
        }

		return cellularKind;
	}
	
	/**
	 * Gives "WWAN" if mobile data is connected or connecting, else "WIFI" if Wi-Fi is, else
	 * "NONE". Mobile is checked first, so the result is "WWAN" when both are up. A connecting
	 * state counts the same as connected, so the link may not carry traffic yet.
	 */
	public static String getNetwork(Context context) {

		String result = "NONE";
		
		if (context == null) {
			Log.w(TAG, "context is null");
			return result;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			Log.w(TAG, "connectivityManager is null");
			return result;
		}

		NetworkInfo networkInfo = null;

		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {

			android.net.NetworkInfo.State state = networkInfo.getState();
			if (state != null) {

				if (android.net.NetworkInfo.State.CONNECTED == state || android.net.NetworkInfo.State.CONNECTING == state) {
					return "WWAN";
				}
			}
		}

		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {

			android.net.NetworkInfo.State state = networkInfo.getState();
			if (state != null) {

				if (android.net.NetworkInfo.State.CONNECTED == state || android.net.NetworkInfo.State.CONNECTING == state) {

					result = "WIFI";
				}
			}
		}

		return result;
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in this package, so 0
	 * means either "not found" or "null argument".
	 */
	public static int getResourceId(Context context, String type, String resName) {
		int resID = 0;
		
		if (null == context || null == type || null == resName){
			return resID;
		}
		
		resID = context.getResources().getIdentifier(resName, type, context.getPackageName());

		return resID;
	}
	
	/**
	 * Returns the theme resource declared on the application element, or 0 if none is set or the
	 * lookup fails.
	 */
	public static int getTheme(Context context) {
		
		int theme = 0;
		
		if(null == context) {
			return theme;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			
			theme = applicationInfo.theme;
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return theme;
	}
	
	/**
	 * True when at least one activity can handle ACTION_VIEW for the URL. MATCH_DEFAULT_ONLY
	 * limits the query to activities in the DEFAULT category, the ones an implicit startActivity
	 * could launch.
	 */
	public static boolean isAvailableIntent(Context context, String url) {
		
		if(null == context || null == url) {
			return false;
		}
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

		PackageManager packageManager = context.getApplicationContext().getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(null != list && list.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Presence test by package lookup: NameNotFoundException means not installed. The context must
	 * not be null.
	 */
	public static boolean isInstalledPackage(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;		
		}
		return true;
	}

	public static synchronized long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Parses a timestamp whose zone is an RFC 822 offset, so a value ending in "+0900" is read as
	 * nine hours ahead of UTC. Input that does not match the pattern yields 0, the same value as
	 * the epoch itself.
	 */
	public static long getTime(String dateFormat) {
		long millis = 0;
		
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(dateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (date != null) {
			millis = date.getTime();
		}
		
		return millis;
	}

	/**
	 * labelRes is 0 when the label is a literal string instead of a resource, and the literal
	 * label is then returned.
	 */
	public static String getApplicationName(Context context) {
	     ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
	     int stringId = applicationInfo.labelRes;
	     return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}
	
	/**
	 * Probes for an optional SDK by loading the class named by channel.getPackageName(), and is
	 * true only when it resolves. The methods below use the same probe first, so their SDK
	 * references are reached only when the class is present.
	 */
	public static boolean checkSDK(Channel channel) {
		boolean result = false;
		try {
			Class.forName(channel.getPackageName());
			result = true;
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
		
		return result;
	}

	/**
	 * Logs the value of the integer resource google_play_services_version. Nothing is logged when
	 * the probe class is absent or the resource is not in the package (id 0).
	 */
	public static void printGooglePlaySDK(Context context, String logTag) {
		try {
			Class.forName(Channel.GooglePlus.getPackageName());		
			
			int google_play_services_version = Utils.getResourceId(context, "integer", "google_play_services_version");
			if (google_play_services_version != 0) {
				android.util.Log.i(logTag, "GooglePlus SDK version " + context.getResources().getInteger(google_play_services_version));
			}
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}
	
	/**
	 * The class probe runs first, so Settings.getSdkVersion is reached only when the SDK class
	 * resolves.
	 */
	public static void printFacebookSDK(String logTag) {
		try {
			Class.forName(Channel.Facebook.getPackageName());
			android.util.Log.i(logTag, "Facebook SDK version " + Settings.getSdkVersion());
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}

	/**
	 * Same probe-then-call order as printFacebookSDK, for COSDKApi.
	 */
	public static void printCOSDK(String logTag) {
		try {
			Class.forName(Channel.CO.getPackageName());
			android.util.Log.i(logTag, "COSDK version " + COSDKApi.getCOSDKVersion());
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}

	/**
	 * Same probe-then-call order, for WGPlatform.
	 */
	public static void printMSDK(String logTag) {
		try {			
			Class.forName(Channel.QQ.getPackageName());			
			android.util.Log.i(logTag, "MSDK version " + WGPlatform.WGGetVersion());
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}

	/**
	 * The version logged is a fixed string, not read from the SDK.
	 */
	public static void printKakaoSDK(String logTag) {
		try {
			Class.forName(Channel.Kakao.getPackageName());
			android.util.Log.i(logTag, "KaKao SDK version 1.3.0");
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}
	
	/**
	 * The version logged is a fixed string, not read from the SDK.
	 */
	public static void printNaverSDK(String logTag) {
		try {
			Class.forName(Channel.Naver.getPackageName());
			android.util.Log.i(logTag, "Naver SDK version 4.1.1");
		} catch (ClassNotFoundException e) {
			// SDK is not bundled
		}
	}

	/**
	 * 첫 번째 서명의 키해시 값(SHA, Base64) 반환
	 */
	public static String getFacebookKeyHash(Context context) {

		String keyHash = null;

		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			if (info.signatures.length != 0) {
				// The loop breaks after one pass, so only the first signature is hashed. "SHA"
				// resolves to SHA-1, and flag 0 is Base64.DEFAULT, whose output ends with a
				// newline. Having no signatures, or any exception, leaves null.
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					keyHash = new String(Base64.encode(md.digest(), 0));
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return keyHash;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return keyHash;
		} catch (Exception e) {
			e.printStackTrace();
			return keyHash;
		}

		return keyHash;
	}

	/**
	 * Expires a fixed list of cookie names for one domain. Each one is rewritten with an empty
	 * value and an expiry already in the past, then removeExpiredCookie drops them. An exception
	 * while setting is printed and the sync still runs.
	 */
	static void setCookie(Context context, String domainName) {

		CookieHelper.start(context);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		try {

			cookieManager.setCookie(domainName, "PublicToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domainName, "UserToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.setCookie(domainName, "PersistentToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domainName, "PersistentSignToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.setCookie(domainName, "SecureToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.setCookie(domainName, "MobileVerification=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.setCookie(domainName, "UserNumber=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.setCookie(domainName, "DisplayCn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");
			cookieManager.setCookie(domainName, "cn=;expires=Sat, 1 Jan 2000 00:00:01 UTC");

			cookieManager.removeExpiredCookie();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// CookieSyncManager.getInstance throws unless an instance was created earlier, so this
		// relies on that having happened before.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * runOnUiThread runs the clearing at once if already on the UI thread, otherwise it posts it.
	 * Each domain is passed both with and without a leading dot so cookies stored under either
	 * form are covered. A null activity does nothing.
	 */
	public static void clearEveryZalvovanCookies(final Activity activity) {

		if (null == activity) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				setCookie(activity, ".zalvovan.net");
				setCookie(activity, "zalvovan.net");

				setCookie(activity, ".zalvovan.com");
				setCookie(activity, "zalvovan.com");
				
				setCookie(activity, ".zalvovan.com.cn");
				setCookie(activity, "zalvovan.com.cn");

			}
		});
	}
	
	/**
	 * Returns the clipboard text or null. Before Honeycomb only the legacy text clipboard exists.
	 * From Honeycomb on, only the first clip item is read, and an item with no text gives null.
	 * The context must not be null.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String getClipData(Context context) {
		
		String clipboardText = null;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager.hasText()) { //pre-condition
				clipboardText = clipboardManager.getText().toString();
			}
		} else {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardManager.hasPrimaryClip()) {//got an clipboard item?
				android.content.ClipData clipData = clipboardManager.getPrimaryClip();//get item
				if (clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {//pre-condition
					clipboardText = clipData.getItemAt(0).getText().toString();
				}
			}
		}
		
		return clipboardText;
	}
	
	/**
	 * Recursively turns Maps into JSONObject, using key.toString(), and Iterables into JSONArray.
	 * Anything else, including arrays and null, is returned unchanged, so leaves must already be
	 * values org.json accepts. Each level catches its own exceptions, so a failure such as a null
	 * map key replaces only that level's result with an empty JSONObject.
	 */
	public static Object toJSON(Object object) {
		
		try {
			if (object instanceof Map) {
				JSONObject json = new JSONObject();
				Map map = (Map) object;
				for (Object key : map.keySet()) {
					json.put(key.toString(), toJSON(map.get(key)));
				}
				return json;
			} else if (object instanceof Iterable) {
				JSONArray json = new JSONArray();
				for (Object value : ((Iterable)object)) {
					json.put(toJSON(value));
				}
				return json;
			} else {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
		
	}
	
	/**
	 * names() is null for an object with no keys; the argument must not be null.
	 */
	public static boolean isEmptyObject(JSONObject jsonObject) {
	    return jsonObject.names() == null;
	}
	
	/**
	 * Throws JSONException when the key is missing or its value is not a JSON object.
	 */
	public static Map getMap(JSONObject jsonobj, String key) throws JSONException {
		return toMap(jsonobj.getJSONObject(key));
	}
	
	/**
	 * Converts every key through fromJson, so nested objects and arrays become Maps and Lists.
	 * toMap, toList and fromJson recurse into each other.
	 */
	public static Map toMap(JSONObject object) throws JSONException {
	    Map map = new HashMap();

	    Iterator keys = object.keys();
	    while (keys.hasNext()) {
	        String key = (String) keys.next();
	        map.put(key, fromJson(object.get(key)));
	    }
	    return map;
	}
	
	public static List toList(JSONArray array) throws JSONException {
	    List list = new ArrayList();
	    for (int i = 0; i < array.length(); i++) {
	        list.add(fromJson(array.get(i)));
	    }
	    return list;
	}
	
	/**
	 * JSONObject.NULL is a sentinel compared by identity; it is mapped to Java null so callers see
	 * plain nulls. Strings, numbers and booleans pass through as they are.
	 */
	private static Object fromJson(Object json) throws JSONException {
	    if (json == JSONObject.NULL) {
	        return null;
	    } else if (json instanceof JSONObject) {
	        return toMap((JSONObject) json);
	    } else if (json instanceof JSONArray) {
	        return toList((JSONArray) json);
	    } else {
	        return json;
	    }
	}

	/**
	 * getIdentifier returns 0 for an unknown name. This helper and the four after it, unlike
	 * getResourceId, do not check their arguments for null.
	 */
	public static int getAnimId(Context context, String animName) {
		int id = 0;
		id = context.getResources().getIdentifier(animName, "anim", context.getPackageName());
		return id;
	}
	
	public static int getStringId(Context context, String strName) {
		int id = 0;
		id = context.getResources().getIdentifier(strName, "string", context.getPackageName());
		return id;
	}

	public static int getDrawableId(Context context, String drawableName) {
		int id = 0;
		id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		return id;
	}

	public static int getViewId(Context context, String viewName) {
		int id = 0;
		id = context.getResources().getIdentifier(viewName, "id", context.getPackageName());
		return id;
	}

	public static int getLayoutId(Context context, String layoutName) {
		int id = 0;
		id = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		return id;
	}
	
	/**
	 * Scales by densityDpi / 160, the baseline density. For example, 10 dp at 480 dpi gives 30 px.
	 * The cast truncates, so 1.5 dp at 240 dpi (2.25) gives 2.
	 */
	public static int dpToPixel(float dp, Context context) {
		return (int)(dp * ((float)context.getResources().getDisplayMetrics().densityDpi / (float)160)); 
    }
	
	/**
	 * The path is resolved relative to the app's private files directory; the result is true only
	 * for an existing non-directory.
	 */
	public static boolean isExistFile(Context context, String filePath){
		File file = new File(context.getFilesDir(), filePath);
		if(file != null && file.exists() && !file.isDirectory()){
			return true;
		}
		return false;
	}
	
	/**
	 * Format "Z" yields the default zone's offset such as "+0900", and the colon is inserted after
	 * the sign and hours, giving "+09:00".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeZoneOnLog() {
		Date date = java.util.Calendar.getInstance().getTime();
		String outputFormat = new SimpleDateFormat("Z", Locale.US).format(date);
		outputFormat = outputFormat.substring(0, 3) + ":" + outputFormat.substring(3);
		return outputFormat;
	}

	/**
	 * Same offset with a "GMT" prefix; for example, "-0500" becomes "GMT-05:00". The formatter
	 * renders the offset in the default zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeZone() {
		String outputFormat = "";
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date date = cal.getTime();
		outputFormat = new SimpleDateFormat("Z", Locale.US).format(date);
		outputFormat = "GMT" + outputFormat.substring(0, 3) + ":" + outputFormat.substring(3, 5);
		return outputFormat;
	}
	
	//check main thread
	public static boolean isMainThread() {
		// myLooper is null on a thread without a Looper, which compares unequal and gives false.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	//get Accept-Language
	public static Map<String, String> getAcceptLanguage() {
		HashMap<String, String > acceptLanguage = new HashMap<String, String>();
		
		java.util.Locale curLocale = Locale.getDefault();

		StringBuffer languageCode = new StringBuffer(); 
		languageCode.append(curLocale.getLanguage());
		languageCode.append("-");
		languageCode.append(curLocale.getCountry());

		acceptLanguage.put("Accept-Language", languageCode.toString().toLowerCase(curLocale));

		return acceptLanguage;
	}
	
	/**
	 * This value feeds the fixed player ID and device key hashes; a null context gives null.
	 */
	public static String getAndroidID(Context context) {
		if (context == null) {
			Log.e(TAG, "getAndroidID. context is null");
			return null;
		}
		
		return Secure.getString(context.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * Icon resource id from the application manifest entry, or 0 if none; the context must not be
	 * null.
	 */
	public static int getIconResourceID(Context context) {
		return context.getApplicationContext().getApplicationInfo().icon;
	}
	
	/**
	 * Returns null without touching GooglePlusImpl when the probe class is missing.
	 */
	public static String getAdvertisingId(Context context) {
		if(!Utils.checkSDK(Channel.GooglePlus)) {
			return null;
		}
		
		return GooglePlusImpl.getInstance().getAdvertisingId(context);
	}
	
	/**
	 * Returns "width, height" of the default display in pixels, such as "1080, 1920", or an empty
	 * string when the context is null.
	 */
	public static String getScreenSize(Context context) {
		if (context == null) {
			Log.e(TAG, "getScreenSize. context is null");
			return new String();
		}
		
		DisplayMetrics displayMetrics = null;
		WindowManager windowManager = null;
		int scrWidth = 0;
		int scrHeight = 0;
		
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		scrWidth = displayMetrics.widthPixels;
		scrHeight = displayMetrics.heightPixels;
		 
		return new StringBuffer().append(scrWidth).append(", ").append(scrHeight).toString();
	}	
	
	/**
	 * A key that is absent gives null. metaData itself is null when the app declares no meta-data,
	 * and null is then returned as well.
	 */
	public static String getMetaDataString(Context context, String key) {
		if (context == null) {
			Log.e(TAG, "getMetaDataString. context is null");
			return null;
		}
		
		PackageManager pm = null;
		ApplicationInfo ai = null;
		String value = null;
		
		try {
			pm = context.getApplicationContext().getPackageManager();
			// Application-level meta-data is filled in only when GET_META_DATA is requested.
			ai = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData != null ? ai.metaData.getString(key) : null;
			
			Log.v(TAG, "getMetaDataString. "+key+" : "+value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * A missing key, a stored 0, a failed lookup and a null context all return 0. Bundle.getInt
	 * also returns 0 when the stored value has another type.
	 */
	public static int getMetaDataInteger(Context context, String key) {
		if (context == null) {
			Log.e(TAG, "getMetaDataInteger. context is null");
			return 0;
		}
		
		PackageManager pm = null;
		ApplicationInfo ai = null;
		int value = 0;
		
		try {
			pm = context.getApplicationContext().getPackageManager();
			ai = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData != null ? ai.metaData.getInt(key) : 0;
			
			Log.v(TAG, "getMetaDataInteger. value : "+value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Returns false for a missing key, a non-boolean value, a null context or a failed lookup.
	 */
	public static boolean getMetaDataBoolean(Context context, String key) {
		if (context == null) {
			Log.e(TAG, "getMetaDataBoolean. context is null");
			return false;
		}
		
		PackageManager pm = null;
		ApplicationInfo ai = null;
		boolean value = false;
		
		try {
			pm = context.getApplicationContext().getPackageManager();
			ai = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData != null ? ai.metaData.getBoolean(key) : false;
			
			Log.v(TAG, "getMetaDataBoolean. value : "+value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
}
