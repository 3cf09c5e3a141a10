/*
 * Builds and sends the HTTP requests for the session layer: sign-in, refresh, channel lookup and
 * linking, profile fetch, application sign-in, and the download of server constants. Most request
 * methods append a path to the caller's game API base, add an Accept: application/json header,
 * fill a string map of parameters and hand it to HttpAsyncTask with the caller's listener, so
 * results arrive only through that listener. Constants take the path getGMC2, then
 * getGMC2ToServer, then parseResult. parseResult stores country code, client IP, region and the
 * raw result text through SessionDataManager and returns a key/value map to GetGMC2Listener.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.CookieHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; it reads shared state from the
 * SessionImpl, MSDKImpl, COImpl and KakaoImpl singletons, from Configuration and from
 * SessionDataManager.
 */
class SessionNetwork {
	static final String TAG = SessionNetwork.class.getName();
	public static final String SECURITY = "security";
	private static final String LOCALE = "ko_kr";
	private static final String SERVICE_CODE = "netmarbles";

	/**
	 * Default constants endpoint, used by getGMC2 only when Configuration.getGMC2Url() returns an
	 * empty value.
	 */
	private static final String GMC2 = "https://mobileapi.beta.example/v2/commonCs/getKey";
	/**
	 * Path suffixes appended to the caller's gameApi base to form each request URL.
	 */
	private static final String SIGN_IN = "/signin";
	private static final String CHANNEL_GET = "/channel/get";
	private static final String CHANNEL_SET = "/channel/set";
	private static final String PROFILES = "/profiles";
	private static final String REFRESH = "/refresh";
	public static final String CHANNEL_EMA = "0";
	public static final String CHANNEL_FACEBOOK = "1";
	public static final String CHANNEL_GOOGLE_PLUS = "5";

	/**
	 * Looks up the player bound to a channel account with a GET to gameApi plus /channel/get; the
	 * context argument is not read, and the channel device key is sent under the name deviceKey.
	 */
	public static void requestPlayerInfoByChannelID(Context context, String gameApi,
			String _gameToken, String gameCode, String playerId, String channelCode,
			String channelUserKey, String channelDeviceKey, HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request PlayerInfoByChannelID");
		String url = new StringBuilder().append(gameApi).append(CHANNEL_GET).toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Accept", "application/json");

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameToken", _gameToken);
		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		params.put("channelCode", channelCode);
		params.put("channelUserKey", channelUserKey);
		params.put("deviceKey", channelDeviceKey);

		task.execute(params, listener);
	}

	/**
	 * Links the player to a channel by POST to /channel/set. The common fields are always sent.
	 * The blocks below add each channel SDK's own identifiers and app credentials read from
	 * singletons, and at most one block applies because each compares the same channel with ==.
	 */
	public static void setChannel(Context context, String gameApi, Channel channel,
			String _channelAccessToken, String _gameToken, String gameCode, String playerId,
			String pushChannelDeviceKey, String channelDeviceKey, String zalvovanSDeviceKey,
			HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request setChannel");
		String url = new StringBuilder().append(gameApi).append(CHANNEL_SET).toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelCode", channel.getChannelCode());
		params.put("channelAccessToken", _channelAccessToken);
		params.put("gameToken", _gameToken);
		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		params.put("deviceKey", pushChannelDeviceKey);
		params.put("targetPlayerId", channelDeviceKey);
		params.put("nmDeviceKey", zalvovanSDeviceKey);
		if (Channel.QQ == channel) {
			SessionImpl impl = SessionImpl.getInstance();
			params.put("qqOpenId", impl.getChannelID(Channel.QQ));
			params.put("qqUserIp", impl.getClientIP());
			MSDKImpl msdk = MSDKImpl.getInstance();
			params.put("qqAppId", msdk.getQQAppID(context));
			params.put("qqAppKey", msdk.getQQAppKey(context));
		}
		if (Channel.WeChat == channel) {
			SessionImpl impl = SessionImpl.getInstance();
			params.put("wechatOpenId", impl.getChannelID(Channel.WeChat));
			MSDKImpl msdk = MSDKImpl.getInstance();
			params.put("wechatAppId", msdk.getWeChatAppID(context));
			params.put("wechatAppKey", msdk.getWeChatAppKey(context));
		}
		if (Channel.CO == channel) {
			SessionImpl impl = SessionImpl.getInstance();
			String channelID = impl.getChannelID(Channel.CO);
			params.put("cosdkOpenId", channelID);
			COImpl co = COImpl.getInstance();
			params.put("cosdkAppId", co.getGlobalAppID(context));
			params.put("cosdkAppSecret", co.getAppSecret(context));
		}
		// Kakao sends the access token held by KakaoImpl along with its client id and SDK version.
		if (Channel.Kakao == channel) {
			SessionImpl impl = SessionImpl.getInstance();
			String channelID = impl.getChannelID(Channel.Kakao);
			KakaoImpl kakaoImpl = KakaoImpl.getInstance();
			params.put("kakao_access_token", kakaoImpl.getAccessToken());
			params.put("kakao_user_id", channelID);
			params.put("kakao_client_id", kakaoImpl.getClientId());
			params.put("kakao_sdkver", kakaoImpl.getVersion());
		}
		task.execute(params, listener);
	}

	/**
	 * Holder for signIn's parameters; only gameRegion is optional.
	 */
	public static class SignInInfos {
		public String deviceKey;
		public String gameCode;
		public String playerId;
		public String gameRegion;
		public String nmDeviceKey;
	}

	public static void signIn(String gameApi, SignInInfos infos, HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request signIn");
		String url = new StringBuilder().append(gameApi).append(SIGN_IN).toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", infos.deviceKey);
		params.put("gameCode", infos.gameCode);
		params.put("playerId", infos.playerId);
		// gameRegion is left out of the request when null or empty rather than being sent as an
		// empty value.
		if (!TextUtils.isEmpty(infos.gameRegion)) {
			params.put("gameRegion", infos.gameRegion);
		}
		params.put("nmDeviceKey", infos.nmDeviceKey);

		task.execute(params, listener);
	}

	/**
	 * GET to /refresh carrying the current game token; the context argument is not read.
	 */
	public static void refresh(Context context, String gameApi, String pushChannelDeviceKey,
			String playerId, String gameCode, String _gameToken, HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request refresh");
		String url = new StringBuilder().append(gameApi).append(REFRESH).toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Accept", "application/json");

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameToken", _gameToken);
		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		params.put("deviceKey", pushChannelDeviceKey);

		task.execute(params, listener);
	}



	/**
	 * POST to /profiles; channels must hold only Strings, because the unchecked cast in the loop
	 * throws ClassCastException on any other element.
	 */
	public static void profiles(Context context, String gameApi, String _channelAccessToken,
			String playerId, String channelCode, String gameCode, List channels, String _gameToken,
			HttpAsyncTaskListener listener) {

		Log.d(TAG, "Request profiles");
		String url = new StringBuilder().append(gameApi).append(PROFILES).toString();
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");

		Map<String, String> params = new HashMap<String, String>();
		params.put("gameCode", gameCode);
		params.put("playerId", playerId);
		// channelCode is sent only when non-null, so the server sees no key at all in that case.
		if (channelCode != null) {
			params.put("channelCode", channelCode);
		}

		// Joins the channel keys with commas and no spaces: ["a","b","c"] gives "a,b,c", and an
		// empty list sends an empty string.
		StringBuffer sb = new StringBuffer();
		for (String channel : (List<String>) channels) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(channel);
		}
		params.put("channelKeys", sb.toString());
		params.put("gameToken", _gameToken);

		task.execute(params, listener);
	}

	/**
	 * Parses the constants response body, which arrives in the parameter named majorVersion.
	 * Returns null when the body is empty or not JSON, when resCode is 1 or 2, when there are no
	 * result entries, or when checkConstants rejects the map. Otherwise it saves the raw result
	 * text and returns the map. The geoLocation, clientIp and region updates run before the
	 * resCode check, so they take effect even when null is returned.
	 */
	static Map parseResult(Context context, String serviceCode, String localeCode,
			String majorVersion) {
		Map result = null;
		if (!TextUtils.isEmpty(majorVersion)) {
			JSONObject json = null;
			try {
				json = new JSONObject(majorVersion);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			// The country code is written as a cookie on six domain forms, with and without a
			// leading dot, and its value is read back from SessionDataManager rather than taken
			// from geoLocation.
			String geoLocation = json.optString("geoLocation", null);
			if (geoLocation != null) {
				SessionDataManager.setCountryCode(context, geoLocation);
				String countryCode = SessionDataManager.getCountryCode(context);
				Log.v(TAG, "countryCode : " + countryCode);
				CookieHelper.setCookie(context, ".alpha.example", "countryCode", countryCode);
				CookieHelper.setCookie(context, "alpha.example", "countryCode", countryCode);
				CookieHelper.setCookie(context, ".beta.example", "countryCode", countryCode);
				CookieHelper.setCookie(context, "beta.example", "countryCode", countryCode);
				CookieHelper.setCookie(context, ".gamma.example", "countryCode", countryCode);
				CookieHelper.setCookie(context, "gamma.example", "countryCode", countryCode);
			}
			String clientIp = json.optString("clientIp", null);
			if (clientIp != null) {
				SessionDataManager.setClientIP(context, clientIp);
			}

			// The server region is always stored as the GMC2 region. It becomes the working region
			// only in automatic region mode and only when none is saved yet, so this code never
			// overwrites a saved region.
			String regionValue = json.optString("region", null);
			if (regionValue != null) {
				Log.v(TAG, "update regionInfo from ZalvovanS Server : " + regionValue);

				SessionDataManager.setGMC2Region(context, regionValue);

				String regionMode = Configuration.getRegionMode();
				if (!TextUtils.isEmpty(regionMode) && regionMode.equalsIgnoreCase("automatically")) {
					String tempRegion = SessionDataManager.getRegion(context);
					if (TextUtils.isEmpty(tempRegion)) {
						Log.v(TAG, "region is not setting. save region :  " + regionValue);
						SessionDataManager.setRegion(context, regionValue);
					} else {
						Log.v(TAG, "already region exist :  " + regionValue);
					}
				}
			}

			// A missing resCode defaults to 1 and is handled as a server error; 2 is logged as the
			// constants being equal. Both return null so the caller falls back to saved data.
			int resCode = json.optInt("resCode", 1);

			if (2 == resCode) {
				Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
				return null;
			} else if (1 == resCode) {
				Log.d(TAG, "NetmarblS constants server error. return saved data.");
				return null;
			}

			result = new HashMap();
			JSONArray arr = json.optJSONArray("result");
			// Cuts the raw array text out of the body for storage, from just after the 9-character
			// "result": marker to before the last character. For
			// {"resCode":0,"result":[{"key":"a","value":"b"}]} this keeps
			// [{"key":"a","value":"b"}], which requires result to be the last member of the
			// object.
			int beginIndex = majorVersion.indexOf("\"result\":") + 9;
			int endIndex = majorVersion.length() - 1;
			String resultValue = majorVersion.substring(beginIndex, endIndex);
			if ((arr == null) || (arr.length() == 0)) {
				return null;
			}
			// Entries that are not objects or have an empty key are skipped. A missing value
			// becomes an empty string, and a repeated key keeps its last value.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject data = arr.optJSONObject(i);
				if (data != null) {
					String key = data.optString("key", "");
					if (key.length() != 0) {
						String value = data.optString("value", "");
						result.put(key, value);
					}
				}
			}

			Log.v(TAG, "serviceName : " + serviceCode);

			Log.v(TAG, "before save contants, check required urls");
			// Constants are saved only after checkConstants accepts the map for this service code.
			if (SessionImpl.getInstance().checkConstants(result, serviceCode)) {
				Log.v(TAG, "OK. done");
			} else {
				Log.e(TAG, "Required url not contains. check Zalvovan constants server");
				return null;
			}
			// Stores the raw array text rather than the map, keyed by service, locale and major
			// version; getGMC2 reads with the same key parts through loadConstants.
			SessionDataManager.saveConstants(context, serviceCode, localeCode,
					Configuration.getMajorVersion(), resultValue);
		}
		return result;
	}

	/**
	 * Sends the constants GET and passes the outcome to listener, which may be null. isNeedSDKInit
	 * serves as a retry flag: on HTTP 502 with it true, the request is sent once more with it
	 * false. That allows at most one retry, and the listener hears only the final outcome.
	 */
	static void getGMC2ToServer(final Context context, final String serviceCode,
			final String localeCode, final String url, final Map params, final GetGMC2Listener listener,
			final boolean isNeedSDKInit) {
		Log.d(TAG, "Request zalvovanS constants");
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.execute(params, new HttpAsyncTaskListener() {
			public void onReceive(Result result, String receivedString) {
				if (result.isSuccess()) {
					Map map = SessionNetwork.parseResult(context, serviceCode, localeCode,
							receivedString);

					// A successful HTTP reply that yields no usable constants is reported as an
					// error result with a null map.
					if (map == null) {
						result = new Result(196610, "No constants, Error is occured.");
					}
					if (listener != null)
						listener.onGetGMC2(result, map);
				} else {
					if (502 == result.getCode()) {
						String log = "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = "
								+ (isNeedSDKInit ? "true" : "false");
						Log.e(TAG, log);
						if (isNeedSDKInit) {
							SessionNetwork.getGMC2ToServer(context, serviceCode, localeCode, url,
									params, listener, false);
							return;
						}
					}
					if (listener != null) {
						listener.onGetGMC2(result, null);
					}
				}
			}
		});
	}

	/**
	 * Shortcut overload with a fixed service code and the configured major version as service
	 * version; its isNeedSDKInit argument is passed on as useCache.
	 */
	public static void getGMC2(Context context, String gameCode, String locale,
			GetGMC2Listener listener, boolean isNeedSDKInit) {

		getGMC2(context, "netmarbles", Configuration.getMajorVersion(), gameCode, locale, listener,
				isNeedSDKInit);
	}

	/**
	 * With useCache true and constants already saved for this service, locale and version, the
	 * listener gets success at once and is then dropped. The request still runs, so parseResult
	 * can refresh the stored data without a second callback.
	 */
	public static void getGMC2(Context context, String serviceCode, String serviceVersion,
			String gameCode, String locale, GetGMC2Listener listener, boolean useCache) {
		Log.d(TAG, "Get zalvovanS constants");
		String version = Configuration.getMajorVersion();
		if (useCache) {
			Map m = SessionDataManager.loadConstants(context, serviceCode, locale, version);
			if (m.size() > 0) {
				Log.d(TAG, "Already ZalvovanS constants saved. return success");
				listener.onGetGMC2(new Result(0, "Success"), m);
				listener = null;
			}
		}
		String url = Configuration.getGMC2Url();
		if (!TextUtils.isEmpty(url)) {
			Log.v(TAG, "GMC2Url is setted. " + url);
		} else {
			url = GMC2;
		}

		if (url.startsWith("http://")) {
			url = "https://" + url.substring("http://".length());
		}

		String checksum = SessionDataManager.loadChecksum(context, serviceCode, locale, version);

		HashMap params = new HashMap();
		params.put("serviceCode", serviceCode);
		// localeCode is always the fixed LOCALE constant; the caller's locale is sent as zone
		// instead.
		params.put("localeCode", LOCALE);
		params.put("version", serviceVersion);
		params.put("zone", locale);
		params.put("gameCode", gameCode);
		params.put("checksum", checksum);
		params.put("timeZoneID", TimeZone.getDefault().getID());

		// withRegion is added only in automatic region mode, the same mode check parseResult uses
		// to decide whether the returned region becomes the saved region.
		String regionMode = Configuration.getRegionMode();
		if (!TextUtils.isEmpty(regionMode) && regionMode.equalsIgnoreCase("automatically")) {
			Log.v(TAG, "regionMode [automatically]");
			params.put("withRegion", "true");
		}
		// Always starts with the retry flag set, which allows one retry on a 502.
		getGMC2ToServer(context, serviceCode, locale, url, params, listener, true);
	}

	/**
	 * Receives the constants result; nmConstant is null whenever the network or parsing step
	 * fails.
	 */
	public interface GetGMC2Listener {
		public void onGetGMC2(Result result, Map nmConstant);
	}

	/**
	 * POSTs to a full URL supplied by the caller rather than to a path under a game API base,
	 * always with isPersisted set to "true".
	 */
	public static void applicationSignIn(String url, String gameCode, String locale,
			String persistentSignToken, HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request applicationSignIn");
		Map<String, String> params = new HashMap<String, String>();
		params.put("persistentSignToken", persistentSignToken);
		params.put("gameCode", gameCode);
		params.put("locale", locale);
		params.put("isPersisted", "true");

		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		task.execute(params, listener);
	}

}
