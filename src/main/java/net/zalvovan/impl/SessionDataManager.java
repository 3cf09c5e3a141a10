/*
 * Keeps session, device and configuration values in one private SharedPreferences file and exposes
 * them through static setters and getters. Every public method routes through createPreference,
 * which lazily opens the file once and caches the handle in a static field shared by all calls.
 * Setters write synchronously with commit. Channel IDs and tokens get one key per channel by
 * suffixing the channel value, and constant groups are stored as JSON array strings under a
 * prefix, env and group key, then read back as a map or hashed into a SHA-256 hex checksum.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters follow two patterns: most treat a null or empty value as a request to remove the key,
 * while device key, tracking ID, country code, client IP and advertising ID ignore empty input and
 * keep the earlier value, so those cannot be cleared through this class.
 */
public class SessionDataManager {

	/**
	 * Set once by createPreference and reused by every later call, whatever Context they pass;
	 * methods that dereference it rely on createPreference having run first.
	 */
	private static SharedPreferences preference;
	
	final static String TAG = "SessionDataManager";

	/**
	 * Name of the private preferences file; renaming it leaves values written under the old name
	 * unreachable.
	 */
	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
	public static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
	/**
	 * KEY_CHANNEL_ID and KEY_CHANNEL_TOKEN are prefixes, never used alone: the channel value is
	 * appended to form the real key.
	 */
	public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";
	public static final String KEY_DEVICEKEY = "ZalvovanS.DeviceKey";
	public static final String KEY_TRACKING_ID = "ZalvovanS.TrackingID";
	public static final String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
	public static final String KEY_CLIENT_IP = "ZalvovanS.ClientIP";
	public static final String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingID";
	public static final String KEY_GMC2_REGION = "ZalvovanS.GMC2.Region";
	public static final String KEY_REGION = "ZalvovanS.Region";
	public static final String KEY_LATENCY_LOG = "ZalvovanS.LatencyLog";
	public static final String KEY_LANGUAGE = "ZalvovanS.Language";
	public static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
	public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";
	public static final String KEY_LATENCY_LOG_PERCENT = "ZalvovanS.LatencyLogPercent";

    public static final String KEY_ATTROBUTION_AD_KEY = "ZalvovanS.Attribution.Adkey";
	public static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.Custom.Configuration";
    public static final String KEY_GMC2_TIME = "ZalvovanS.GMC2Time";
	
	/**
	 * Only the Context of the first call is used to open the file; if the handle already exists,
	 * the argument is not touched, so a null context passes only after the first successful call.
	 */
	public static void createPreference(Context context) {
		if( preference == null ) {
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * A null or empty playerId removes the key, so getPlayerID then returns null rather than an
	 * empty string; commit blocks until the write finishes.
	 */
	public static void setPlayerID(final Context context, final String playerId) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(playerId)) {
			editor.remove(KEY_PLAYER_ID);
		} else {
			editor.putString(KEY_PLAYER_ID, playerId);
		}
		editor.commit();
	}
	
	public static String getPlayerID(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		String playerId = null;
		// The contains check makes an absent key return null.
		if (preference.contains(KEY_PLAYER_ID)) {
			playerId = preference.getString(KEY_PLAYER_ID, null);
		}
		return playerId;
	}
	
	public static void setChannelID(final Context context, final Channel channel, final String channelId) {
		if( context == null || channel == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		// The key is the prefix plus the channel value, e.g. a value of 3 gives
		// "ZalvovanS.ChannelID3", so each channel keeps its own ID and clearing one leaves the
		// others intact.
		String key = KEY_CHANNEL_ID + channel.getValue();
		if (TextUtils.isEmpty(channelId)) {
			editor.remove(key);
		} else {
			editor.putString(key, channelId);
		}
		editor.commit();
	} 

	public static String getChannelID(final Context context, final Channel channel) {
		if( context == null || channel == null ) {
			return null;
		}
		
		createPreference(context);
		String channelId = null;
		String key = KEY_CHANNEL_ID + channel.getValue();
		if (preference.contains(key)) {
			channelId = preference.getString(key, null);
		}
		return channelId;
	}
	
	public static void setChannelToken(final Context context, final Channel channel, final String channelToken) {
		if( context == null || channel == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		// Same per-channel scheme as channel IDs but with its own prefix, so a token and an ID for
		// the same channel never share a key.
		String key = KEY_CHANNEL_TOKEN + channel.getValue();
		if (TextUtils.isEmpty(channelToken)) {
			editor.remove(key);
		} else {
			editor.putString(key, channelToken);
		}
		editor.commit();
	} 

	public static String getChannelToken(final Context context, final Channel channel) {
		if( context == null || channel == null ) {
			return null;
		}
		
		createPreference(context);
		String channelToken = null;
		String key = KEY_CHANNEL_TOKEN + channel.getValue();
		if (preference.contains(key)) {
			channelToken = preference.getString(key, null);
		}
		return channelToken;
	}

	/**
	 * Unlike setPlayerID, an empty key returns early and the stored device key stays as it was.
	 */
	public static void setDeviceKey(final Context context, final String key) {
		if( context == null || TextUtils.isEmpty(key) ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_DEVICEKEY, key);
		editor.commit();
	}
	
	public static String getDeviceKey(final Context context) {
		if( context == null ) {
			return null;
		}

		createPreference(context);
		return preference.getString(KEY_DEVICEKEY, null);
	}

	public static void setTrackingID(final Context context, final String trackingId) {
		if( context == null || TextUtils.isEmpty(trackingId) ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_TRACKING_ID, trackingId);
		editor.commit();
	}
	
	public static String getTrackingID(final Context context) {
		if( context == null ) {
			return null;
		}

		createPreference(context);
		return preference.getString(KEY_TRACKING_ID, null);
	}
	
	/**
	 * The key is a plain concatenation with no separator, so ("a","bc","d") and ("ab","c","d")
	 * both read "abcd"; a missing entry yields "" rather than null.
	 */
	private static String loadConstantsJSONString(final Context context, final String prefix, final String env, final String group) {
		createPreference(context);
		String key = prefix + env + group;
		
		return preference.getString(key, "");
	}
	
	/**
	 * Expects a JSON array of objects with "key" and "value", e.g.
	 * [{"key":"a","value":"1"},{"key":"","value":"2"}] yields {a=1}. Entries with an empty or
	 * missing key are skipped, a missing value becomes "", and a repeated key keeps the later
	 * value. On a parse error the stack trace is printed and the map holds whatever was added
	 * before the failure; an empty or absent string returns an empty map.
	 */
	public static Map loadConstants(final Context context, final String prefix, final String env, final String group) {
		createPreference(context);
		Map constants = new HashMap();
		
		String json = loadConstantsJSONString(context, prefix, env, group);
		
		if( !TextUtils.isEmpty(json) ) {
			JSONArray array;
			try {
				array = new JSONArray(json);
			
				for( int i=0; i<array.length(); i++ ) {
					// Throws JSONException if an element is not an object, which ends the loop at
					// that index.
					JSONObject jsonObject = array.getJSONObject(i);
					String key = jsonObject.optString("key", "");
					
					if( key.length() == 0 ) {
						continue;
					}
					
					// optString turns non-string values into text, so {"key":"n","value":5} stores
					// "5".
					constants.put(key, jsonObject.optString("value", ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return constants;
	}
	
	/**
	 * The value is stored as given without parsing, so malformed JSON is only noticed later by
	 * loadConstants; the key is built exactly as loadConstantsJSONString builds it.
	 */
	public static void saveConstants(final Context context, final String prefix, final String env, final String group, final String value) {
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putString(prefix + env + group, value);
		editor.commit();
	}
	
	/**
	 * Appends a fixed suffix before hashing, so the result matches only hashes made with the same
	 * suffix. Returns 64 lowercase hex characters, or null if SHA-256 or UTF-8 is unavailable.
	 */
	private static String makeChecksum(final String value) {
		String result = null;
		String input = value + "CheckSumGenerate";
		MessageDigest sh = null;
		byte[] bytes;
		
		try {
			sh = MessageDigest.getInstance("SHA-256");
			bytes = sh.digest(input.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		}
		
		StringBuffer hexString = new StringBuffer();
		for (int i=0;i<bytes.length;i++) {
			// Masking with 0xff gives 0..255, and adding 0x100 gives 256..511, which always has
			// three hex digits; substring(1) drops the leading 1 so every byte yields exactly two
			// digits. E.g. 0x0A gives 266, "10a", then "0a"; -1 gives 511, "1ff", then "ff".
			String hex = Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
			hexString.append(hex);
		}
		result = hexString.toString();
		
		return result;
	}
	
	/**
	 * Hashes the raw stored string, not the parsed map, so reordering entries or changing
	 * whitespace changes the checksum; every missing group hashes the same "" input and gives the
	 * same value.
	 */
	public static String loadChecksum(final Context context, final String prefix, final String env, final String group) {
		return makeChecksum(loadConstantsJSONString(context, prefix, env, group));
	}
	
	/**
	 * An empty code is ignored, and "A1" in any case is stored only when no earlier code exists,
	 * e.g. stored "KR" plus input "a1" keeps "KR", while nothing stored plus "A1" stores "A1".
	 */
	public static void setCountryCode(final Context context, final String countryCode) {
		if( context == null || TextUtils.isEmpty(countryCode) ) {
			return;
		}

		createPreference(context);

		SharedPreferences.Editor editor = preference.edit();

		// "A1"이 들어올 경우, 기존에 저장했던 countryCode를 유지하도록 한다.
		if (countryCode.equalsIgnoreCase("A1")) {
			String prevCountryCode = preference.getString(KEY_COUNTRYCODE, null);
			if (!TextUtils.isEmpty(prevCountryCode)) {
				Log.w(TAG, "countryCode is A1. keep " + prevCountryCode);

				// The early return skips commit, so the editor's pending changes, which are none
				// here, are dropped.
				return;
			}
		}

		editor.putString(KEY_COUNTRYCODE, countryCode);
		editor.commit();
	}

	public static String getCountryCode(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_COUNTRYCODE, null);
	}


	/**
	 * IP 입력
	 * @param context
	 * @param clientIP
	 */
	public static void setClientIP(final Context context, final String clientIP) {
		// Empty input is ignored, so an earlier IP stays stored.
		if( context == null || TextUtils.isEmpty(clientIP) ) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_CLIENT_IP, clientIP);
		editor.commit();
	}

	/**
	 * 클라이언트 IP 획득
	 * @param context
	 * @return
	 */
	public static String getClientIP(final Context context) {
		if( context == null ) {
			return null;
		}

		createPreference(context);
		return preference.getString(KEY_CLIENT_IP, null);
	}

    /**
     * Empty input is ignored, like setClientIP, so an earlier advertising ID cannot be cleared
     * here.
     */
    public static void setAdvertisingID(final Context context, final String advertisingID) {
        if( context == null || TextUtils.isEmpty(advertisingID) ) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(KEY_ADVERTISING_ID, advertisingID);
        editor.commit();
    }

    /**
     * 광고 ID 획득
     * @param context
     * @return
     */
    public static String getAdvertisingID(final Context context) {
        if( context == null ) {
            return null;
        }

        createPreference(context);
        return preference.getString(KEY_ADVERTISING_ID, null);
    }

	/**
	 * Empty input removes the key; both branches log at verbose level, including the region value.
	 */
	public static void setGMC2Region(final Context context, final String region) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(region) ) {
			editor.remove(KEY_GMC2_REGION);
			Log.v(TAG, "GMC2 region is removed");
		} else {
			editor.putString(KEY_GMC2_REGION, region);
			Log.v(TAG, "GMC2 region was set : " + region);
		}
		editor.commit();
	}
	
	public static String getGMC2Region(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_GMC2_REGION, null);
	}
	
	/**
	 * Same pattern as setGMC2Region but under a separate key, so the two regions are set and
	 * cleared on their own.
	 */
	public static void setRegion(final Context context, final String region) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(region) ) {
			editor.remove(KEY_REGION);
			Log.v(TAG, "region is removed");
		} else {
			editor.putString(KEY_REGION, region);
			Log.v(TAG, "region was set : " + region);
		}
		editor.commit();
	}
	
	public static String getRegion(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_REGION, null);
	}
	
	/**
	 * An empty log removes the entry, and getLatencyLog then returns null.
	 */
	public static void saveLatencyLog(final Context context, final String latencyLog) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(latencyLog) ) {
			editor.remove(KEY_LATENCY_LOG);
		} else {
			editor.putString(KEY_LATENCY_LOG, latencyLog);
		}
		editor.commit();
	}
	
	public static String getLatencyLog(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_LATENCY_LOG, null);
	}
	
	/**
	 * Stored apart from the default language, so clearing one leaves the other in place.
	 */
	public static void setLanguage(final Context context, final String language) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(language) ) {
			editor.remove(KEY_LANGUAGE);
		} else {
			editor.putString(KEY_LANGUAGE, language);
		}
		editor.commit();
	}
	
	public static String getLanguage(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_LANGUAGE, null);
	}
	
	public static void setDefaultLanguage(final Context context, final String language) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(language) ) {
			editor.remove(KEY_DEFAULT_LANGUAGE);
		} else {
			editor.putString(KEY_DEFAULT_LANGUAGE, language);
		}
		editor.commit();
	}
	
	public static String getDefaultLanguage(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_DEFAULT_LANGUAGE, null);
	}
	
	/**
	 * An empty token removes the stored token.
	 */
	public static void setPersistentToken(final Context context, final String token) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if( TextUtils.isEmpty(token) ) {
			editor.remove(KEY_EMA_PERSISTENT_TOKEN);
		} else {
			editor.putString(KEY_EMA_PERSISTENT_TOKEN, token);
		}
		editor.commit();
	}
	
	public static String getPersistentToken(final Context context) {
		if( context == null ) {
			return null;
		}
		
		createPreference(context);
		return preference.getString(KEY_EMA_PERSISTENT_TOKEN, null);
	}
	
	/**
	 * Stored as an int with no range check, so values outside 0..100 are saved unchanged.
	 */
	public static void setLatencyLogPercent(final Context context, int logPercent) {
		if( context == null ) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_LATENCY_LOG_PERCENT, logPercent);
		editor.commit();
	}
    
    /**
     * Uses the KEY_ATTROBUTION_AD_KEY constant as spelled; changing its text would orphan stored
     * keys. Empty input removes the key.
     */
    public static void setAdKey(final Context context, final String adKey) {
        if( context == null ) {
            return;
        }
        
        createPreference(context);
        SharedPreferences.Editor editor = preference.edit();
        
        if( TextUtils.isEmpty(adKey) ) {
            editor.remove(KEY_ATTROBUTION_AD_KEY);
        } else {
            editor.putString(KEY_ATTROBUTION_AD_KEY, adKey);
        }
        editor.commit();
    }
    
    public static String getAdKey(final Context context) {
        if( context == null ) {
            return null;
        }
        
        createPreference(context);
        return preference.getString(KEY_ATTROBUTION_AD_KEY, null);
    }

	/**
	 * Stores the configuration as an opaque string; empty input removes it, and
	 * getCustomConfiguration then returns null.
	 */
	public static void setCustomConfiguration(final Context context, final String customConfiguration) {
		if( context == null ) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if( TextUtils.isEmpty(customConfiguration) ) {
			editor.remove(KEY_CUSTOM_CONFIGURATION);
		} else {
			editor.putString(KEY_CUSTOM_CONFIGURATION, customConfiguration);
		}
		editor.commit();
	}

	public static String getCustomConfiguration(final Context context) {
		if( context == null ) {
			return null;
		}

		createPreference(context);
		return preference.getString(KEY_CUSTOM_CONFIGURATION, null);
	}
}
