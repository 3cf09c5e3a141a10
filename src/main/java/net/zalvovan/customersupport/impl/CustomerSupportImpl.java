/*
 * Drives two customer-support flows for a game session on Android: a full-screen web page for
 * consultations, and a store-review prompt that can grant a reward. One shared instance keeps the
 * caller's activity, listener, player and game codes and its dialogs between calls. showReview
 * must therefore run before showReviewDialog, showRewardReviewDialog or the reward request in
 * onActivityResult, since they read the fields it fills. The consult path builds a query URL and
 * opens a dialog on the UI thread. The review path checks stored status, asks the server, and
 * shows the ask dialog when the stored count allows; results reach the caller through
 * ShowViewListener.
 */
package net.zalvovan.customersupport.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.UiView.CustomerSupportPage;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportImpl {
	static final String TAG = CustomerSupportImpl.class.getName();
	/**
	 * Request code checked in onActivityResult; only a cancelled result carrying this code starts
	 * the reward request.
	 */
	public static final int REQUEST_CODE = 20140407;
	
	/**
	 * Sent as osType in the consult URL only; setCookie sends its own local osType value instead.
	 */
	private final String osType = "DVTY0001";
	/**
	 * Null until initializeConsult or initializeRewardReview succeeds; both fill these from
	 * configuration and the session.
	 */
	String gameCode, pinId;
	private String reviewInfoUrl;
	String reviewUrl;
	/**
	 * Store name from configuration, compared case-insensitively by getMarketUrl and the
	 * showReview callback, so initializeRewardReview must set it before either runs.
	 */
	String market;
	/**
	 * Held from showReview until a reward or error dialog is dismissed or onDestroy runs; the
	 * review dialog methods post their work to this activity's UI thread.
	 */
	Activity activity;
	CustomerSupportDialog customerSupportDialog;
	CustomerSupportAskReviewDialog askReviewDialog;
	CustomerSupportRewardReviewDialog rewardReviewDialog;
	private CustomerSupportReviewDialog reviewDialog;
	CustomerSupportErrorDialog errorDialog;
	/**
	 * Built from the server's review-info response in showReview; the ask and reward dialogs read
	 * their texts from it.
	 */
	ReviewInformation reviewInfo;
	
	/**
	 * Default partner code, appended unencoded to every consult URL.
	 */
	private String partnerCode = PARTNER_CODE_ZALVOVAN;

	private final static String PARTNER_CODE_ZALVOVAN = "zalvovan";

	/**
	 * Default consult type, appended unencoded to every consult URL.
	 */
	private String consultType = CONSULT_TYPE_OTHER;
	private final static String CONSULT_TYPE_OTHER = "SDTY0003";
	
	/**
	 * Listener stored by showReview and reused by the dialog callbacks and onActivityResult, which
	 * have no listener argument of their own.
	 */
	UiView.ShowViewListener showViewListener;
	
	/**
	 * The holder class is loaded on the first getInstance call, and JVM class initialisation
	 * creates the single instance once, even under concurrent calls.
	 */
	static class CustomerSupportImplHolder {
		final static CustomerSupportImpl instance = new CustomerSupportImpl();

		private CustomerSupportImplHolder() {
		}
	}
	
	public static CustomerSupportImpl getInstance() {
		return CustomerSupportImplHolder.instance;
	}
	
	CustomerSupportImpl() {
	}

	/**
	 * Collects the session's channel IDs into a JSON-shaped object keyed by each channel's value;
	 * channels with an empty or null ID are skipped. For example, channels valued g and f with IDs
	 * 1 and 2 give {"g":"1","f":"2"}. Values are not escaped.
	 */
	private String getChannelUserIDList() {
		StringBuilder builder = new StringBuilder();

		for (Channel channel : Channel.values()) {
			String channelUserID = SessionImpl.getInstance().getChannelID(channel);
			if (TextUtils.isEmpty(channelUserID)) { continue; }
			// The first entry opens the object; each later entry closes the previous value and
			// starts the next key.
			if (builder.length() == 0) { builder.append("{\""); }
			else { builder.append("\",\""); }
			builder.append(channel.getValue());
			builder.append("\":\"");
			builder.append(channelUserID);
		}

		// The closing quote and brace are added only if an entry was written, so a session with no
		// channel IDs yields an empty string.
		if (builder.length() != 0) {
			builder.append("\"}");
		}

		return builder.toString();
	}
	
	/**
	 * Optional consult parameters that getConsultUrl appends only when non-empty; mobileNumber is
	 * filled by initializeConsult.
	 */
	private String channelUserId;
	private String consultCn;
	private String consultUserId;
	private String consultUserName;
	private String userEmail;
	private String userSms;
	private String mobileNumber;
	
	/**
	 * Builds the consult page URL from the given base, the page name and session, device and field
	 * values. It reads gameCode and pinId, so initializeConsult must have succeeded first, or they
	 * go in as "null".
	 */
	final String getConsultUrl(Context context, String consultUrl, CustomerSupportPage page) {
		String countryCode = SessionImpl.getInstance().getCountryCode();
		String language = Locale.getDefault().getLanguage();
		String osVersion = Build.VERSION.RELEASE;
		String gameVersion = Utils.getAppVersion(context);
		String device = Build.MODEL;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(consultUrl);
		
		buffer.append("?urlparam=");
		buffer.append(page.getPageName());
		
		buffer.append("&gameCode=");
		buffer.append(gameCode);
		
		buffer.append("&consultType=");
		buffer.append(consultType);
		
		// The player ID fills four parameters: consultUserPinId, pinId, nickName and userId.
		buffer.append("&consultUserPinId=");
		buffer.append(pinId);
		
		buffer.append("&pinId=");
		buffer.append(pinId);
		
		buffer.append("&nickName=");
		buffer.append(pinId);
		
		buffer.append("&userId=");
		buffer.append(pinId);
		
		buffer.append("&partnerCode=");
		buffer.append(partnerCode);
		
		buffer.append("&osType=");
		buffer.append(osType);
		
		buffer.append("&osVersion=");
		buffer.append(osVersion);
		
		buffer.append("&gameVersion=");
		buffer.append(gameVersion);
		
		buffer.append("&lcCountry=");
		buffer.append(countryCode);
		
		buffer.append("&lcLocale=");
		buffer.append(language);
		
		// The device model is URL-encoded because model names can contain spaces; on an encoding
		// failure the raw name is appended instead.
		buffer.append("&device=");
		try {
			buffer.append(URLEncoder.encode(device, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			buffer.append(device);
		}
		
		// The channel list goes in unencoded, and is empty when no channel has an ID.
		buffer.append("&channelUserId=");
		buffer.append(getChannelUserIDList());
		
		buffer.append("&nickNameOpenFlag=");
		buffer.append("1");
		
		if (!TextUtils.isEmpty(consultCn)) {
			buffer.append("&consultCn=");
			buffer.append(consultCn);
		}
		
		if (!TextUtils.isEmpty(consultUserId)){
			buffer.append("&consultUserId=");
			buffer.append(consultUserId);
		}
		
		// When set, this adds a second channelUserId parameter after the list one.
		if (!TextUtils.isEmpty(channelUserId)){
			buffer.append("&channelUserId=");
			buffer.append(channelUserId);
		}
		
		// The name, SMS and mobile values are URL-encoded, while consultCn, consultUserId and
		// userEmail are appended raw.
		if (!TextUtils.isEmpty(consultUserName)){
			buffer.append("&consultUserName=");
			try {
				buffer.append(URLEncoder.encode(consultUserName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				buffer.append(consultUserName);
			}
		}
		
		if (!TextUtils.isEmpty(userEmail)){
			buffer.append("&userEmail=");
			buffer.append(userEmail);
		}
		
		if (!TextUtils.isEmpty(userSms)){
			buffer.append("&userSms=");
			try {
				buffer.append(URLEncoder.encode(userSms, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				buffer.append(userSms);
			}
		}
		
		// For example, a mobileNumber of +15550100 is sent as %2B15550100, since URLEncoder
		// encodes the plus sign.
		if (!TextUtils.isEmpty(mobileNumber)){
			buffer.append("&mobileNumber=");
			try {
				buffer.append(URLEncoder.encode(mobileNumber, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				buffer.append(mobileNumber);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns false only when INTERNET is not granted, logging the manifest line to add. A missing
	 * READ_PHONE_STATE only logs a warning. On success it loads gameCode and pinId, and it also
	 * loads the phone number when that permission is present.
	 */
	private boolean initializeConsult(Context context) {
		boolean result = true;
		
		boolean internetPermission = Utils.checkPermission(context, Manifest.permission.INTERNET);
		boolean phoneStatePermission = Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
		
		StringBuffer buffer = new StringBuffer();
		if (!internetPermission) {
			buffer.append("Permission Denied\n");
			buffer.append("Please Check AndroidManifest\n");
			buffer.append("<uses-permission android:name=\"" + Manifest.permission.INTERNET + "\"/>\n");
			result = false;
		}
		// Phone-state access is optional: without it the consult still opens, but mobileNumber
		// keeps whatever value it held before.
		if (!phoneStatePermission) {
			StringBuffer phoneStateBuffer = new StringBuffer();
			phoneStateBuffer.append("Permission Denied\n");
			phoneStateBuffer.append("Please Check AndroidManifest\n");
			phoneStateBuffer.append("<uses-permission android:name=\"" + Manifest.permission.READ_PHONE_STATE + "\"/>\n");
			Log.w(TAG, phoneStateBuffer.toString());
		}
		
		if (!result) {
			Log.i(TAG, buffer.toString());
		} else {
			gameCode = Configuration.getGameCode();
			pinId = SessionImpl.getInstance().getPlayerID();
			if (phoneStatePermission) {
				mobileNumber = Utils.getMobileNumber(context);
				// With TOA_International, a number not starting with + gets one prepended, so
				// 15550100 becomes +15550100; a null number stays null.
				mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(mobileNumber, PhoneNumberUtils.TOA_International);
			}
		}
		
		return result;
	}
	
	/**
	 * Runs on the UI thread, so the URL is built there from the fields' values at that moment.
	 * Each call creates a new dialog and stores it in customerSupportDialog, which
	 * onActivityResult and onDestroy use.
	 */
	private void showWebViewDialog(final Activity activity, final String url, final String consultHomeUrl,
								   final CustomerSupportPage page, final UiView.ShowViewListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (customerSupportDialog != null) {
					customerSupportDialog = null;
				}
				String consultUrl = getConsultUrl(activity.getApplicationContext(), url, page);
				Log.d(TAG, "consultUrl : "+consultUrl);
				customerSupportDialog = new CustomerSupportDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, consultUrl);
				// Dismissal is reported as onClosed; onOpened fires right after show.
				customerSupportDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) { listener.onClosed(); }
					}
				});
				customerSupportDialog.setConsultHomeUrl(consultHomeUrl);
				customerSupportDialog.show();
				if (listener != null) { listener.onOpened(); }
			}
		});
	}
	
	/**
	 * Every failure reports onFailed: a null activity, a missing INTERNET permission, or a session
	 * without both consult URLs. Otherwise it posts the dialog and logs the consult view.
	 */
	public void showConsult(final Activity activity, final CustomerSupportPage page, UiView.ShowViewListener listener) {
		if (activity == null) {
			if (listener != null) { listener.onFailed(); }
		}
		else if (!initializeConsult(activity.getApplicationContext())) {
			if (listener != null) { listener.onFailed(); }
		} else {
			SessionImpl session = SessionImpl.getInstance();
			String consultUrl = session.getUrl("consultUrl");
			String consultHomeUrl = session.getUrl("consultHomeUrl");
			
			if (consultUrl == null || consultHomeUrl == null) {
				Log.e(TAG, "consultUrl: " + consultUrl + ", consultHomeUrl: " + consultHomeUrl);
				if (listener != null) { listener.onFailed(); }
				return;
			}
			Log.d(TAG, "consultUrl: " + consultUrl + ", consultHomeUrl: " + consultHomeUrl);
			showWebViewDialog(activity, consultUrl, consultHomeUrl, page, listener);
			// Logged on the calling thread right after posting, so this can run before the dialog
			// has appeared.
			ZalvovanLog.showConsultView();
		}
	}
	
	/**
	 * Needs only INTERNET; on success it loads gameCode, pinId and market, which the later review
	 * steps depend on.
	 */
	private boolean initializeRewardReview(Context context) {
		boolean result = true;
		
		boolean permission = Utils.checkPermission(context, Manifest.permission.INTERNET);
		
		StringBuffer buffer = new StringBuffer();
		if (!permission) {
			buffer.append("Permission Denied\n");
			buffer.append("Please Check AndroidManifest\n");
			buffer.append("<uses-permission android:name=\"" + Manifest.permission.INTERNET + "\"/>\n");
			Log.e(TAG, buffer.toString());
			result = false;
		} else {
			gameCode = Configuration.getGameCode();
			pinId = SessionImpl.getInstance().getPlayerID();
			market = Configuration.getMarket();
		}
		
		return result;
	}
	
	/**
	 * An inner class because its constructor calls getMarketUrl, which reads this instance's
	 * market. Missing text keys become empty strings.
	 */
	public class ReviewInformation {
		String title;
		String description;
		String buttonMarket;
		String buttonOpinion;
		String buttonLater1;
		String buttonLater2;
		String rewardTitle;
		String rewardDesc;
		String buttonClose;
		String marketUrl;
		
		public ReviewInformation(JSONObject reviewInfo) {
			title = reviewInfo.optString("title", "");
			description = reviewInfo.optString("description", "");
			buttonMarket = reviewInfo.optString("buttonMarket", "");
			buttonOpinion = reviewInfo.optString("buttonOpinion", "");
			buttonLater1 = reviewInfo.optString("buttonLater1", "");
			buttonLater2 = reviewInfo.optString("buttonLater2", "");
			rewardTitle = reviewInfo.optString("rewardTitle", "");
			rewardDesc = reviewInfo.optString("rewardDesc", "");
			buttonClose = reviewInfo.optString("buttonClose", "");
			marketUrl = getMarketUrl(reviewInfo.optJSONObject("marketUrl"));
		}
	}
	
	/**
	 * Picks the store URL from the marketUrl object using the configured market. Unsupported
	 * markets log and return an empty string.
	 */
	final String getMarketUrl(JSONObject reviewInfo) {
		String marketUrl = "";
		if (market.equalsIgnoreCase("google")) {
			marketUrl = reviewInfo.optString("googlePackage");
			if (!marketUrl.contains("market://details?id=")) {
				marketUrl = "market://details?id=" + marketUrl;
			}
		} else if(market.equalsIgnoreCase("olleh")) {
			marketUrl = reviewInfo.optString("ollehPackage");
		} else if (market.equalsIgnoreCase("tStore")) {
			marketUrl = reviewInfo.optString("tStorePackage");
		} else if (market.equalsIgnoreCase("nStore")) {
			marketUrl = reviewInfo.optString("nStorePackage");
		} else {
			Log.i(TAG, "Market not supported : "+(market));
		}
		return marketUrl;
	}
	
	/**
	 * Checks local state, then asks the server whether to show the review prompt. Every refusal
	 * path ends in onFailed, and only a shown ask dialog reports onOpened.
	 */
	public void showReview(final Activity activity, final UiView.ShowViewListener showViewListener) {
		if (activity == null) {
			Log.e(TAG, "Show review failed - Activity is null");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		
		// Stored so the later dialog and activity-result steps can reach the caller after this
		// method returns.
		this.activity = activity;
		this.showViewListener = showViewListener;
		
		// Runs when the review-info request completes. It reads the fields pinId and market, not
		// the local pinId declared further down.
		HttpAsyncTaskListener onReceive = new HttpAsyncTaskListener() {
			public void onReceive(Result result, String resultString) {
				
				Context context = activity.getApplicationContext();
				if (result.isSuccess()) {
					JSONObject json = null;
					try {
						json = new JSONObject(resultString);
					} catch (JSONException e) {
						e.printStackTrace();
						
						if (showViewListener != null) { showViewListener.onFailed(); }
						return;
					}
					
					// A missing errorCode defaults to -1, so only an explicit 0 counts as success.
					int errorCode = json.optInt("errorCode", -1);
					String errorMessage = json.optString("errorMessage", "");
					if (errorCode == 0) {
						reviewInfo = new ReviewInformation(json);
						
						// For Google, a URL that is only the prefix means no package was
						// configured. When that check passes, the else-if still requires that the
						// URL resolve to an available intent.
						if (market.equalsIgnoreCase("google") &&
								TextUtils.isEmpty(reviewInfo.marketUrl.replace("market://details?id=", ""))) {
							Log.e(TAG, "Market url not supported : "+reviewInfo.marketUrl+"\nPlease check your game config");
							if (showViewListener != null) { showViewListener.onFailed(); }
							return;
						} else if (!Utils.isAvailableIntent(context, reviewInfo.marketUrl)) {
							Log.e(TAG, "Market url not supported : "+reviewInfo.marketUrl+"\nPlease check your game config");
							if (showViewListener != null) { showViewListener.onFailed(); }
							return;
						}
						
						// Server interval for showing the prompt; a missing value defaults to 0.
						int requestAskReviewCount = json.optInt("accessCount", 0);
						boolean isReviewOpend = json.optBoolean("open", false);
						if (!isReviewOpend) {
							Log.w(TAG, "Not Opend : Please check your game config");
							if (showViewListener != null) { showViewListener.onFailed(); }
							return;
						}
						
						// A server-side reward is also stored locally as status 3, so later calls
						// stop before any network request.
						boolean isUserAlreadyRewarded = json.optBoolean("rewarded", false);
						if (isUserAlreadyRewarded) {
							// 3: user already rewarded
							CustomerSupportDataManager.saveReviewStatus(context, pinId, 3);
							Log.d(TAG, "User already rewarded");
							if (showViewListener != null) { showViewListener.onFailed(); }
							return;
						}
						
						int askReviewCount = CustomerSupportDataManager.loadReviewCount(context, pinId);
						// A count of zero means the dialog has never been shown for this pinId, so
						// it opens on the first eligible call; after that it opens only when the
						// stored count is a multiple of the server's accessCount. For example,
						// with accessCount 3 it opens at counts 0, 3, 6 and so on. On every other
						// call the count is only incremented. Without an accessCount (0) it opens only at 0.
						if (askReviewCount == 0 || (requestAskReviewCount > 0 && (askReviewCount % requestAskReviewCount) == 0)) {
							showReviewDialog(askReviewCount);
							return;
						} else {
							// The stored count advances on each skipped call, so the modulo check
							// eventually matches again.
							CustomerSupportDataManager.saveReviewCount(context, pinId, askReviewCount+1);
							Log.d(TAG, "Server Access Count : "+requestAskReviewCount+" review open Count : "+askReviewCount);
							if (showViewListener != null) { showViewListener.onFailed(); }
							return;
						}
					} else {
						Log.e(TAG, "CustomerSupport error code : " + errorCode + ", server error message : " + errorMessage);
						if (showViewListener != null) { showViewListener.onFailed(); }
						return;
					}
				} else {
					if (showViewListener != null) { showViewListener.onFailed(); }
					return;
				}
			}
		};
		
		// This must run first, because the status lookup below and the callback depend on the
		// pinId and market it sets.
		if (!initializeRewardReview(activity.getApplicationContext())) {
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		
		// Statuses 2 and 3 end the flow locally, without a server request.
		int status = CustomerSupportDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
		
		// 2: user chose "do not show", 3: user already rewarded
		if (status == 2) {
			Log.d(TAG, "User clicked \"Do not show review\"");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		} else if (status == 3) {
			Log.d(TAG, "User already rewarded");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		
		SessionImpl session = SessionImpl.getInstance();
		reviewInfoUrl = session.getUrl("reviewInfoUrl");
		reviewUrl = session.getUrl("reviewUrl");
		
		if (reviewInfoUrl == null || reviewUrl == null) {
			Log.e(TAG, "GMC2 not contains review_info_url or review_url");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		
		// This local shadows the field, but both come from the same session player ID.
		String pinId = session.getPlayerID();
		String gameToken = session.getGameToken();
		if (gameToken == null) {
			Log.e(TAG, "gameToken is null");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		// The request goes to reviewInfoUrl; onReceive above handles both success and failure.
		CustomerSupportNetwork.requestGoodReview(reviewInfoUrl, pinId, gameToken, onReceive);
	}
	
	/**
	 * Writes the player and device details as cookies for reviewUrl, so a web view loading that
	 * URL sends them.
	 */
	public void setCookie(Context context, String reviewUrl) {
		String device = android.os.Build.MODEL;
		String osType = "ANDROID";
		String gameVersion = Utils.getAppVersion(context);
		String nickName = pinId;
		String nickNameOpenFlag = "1";
		String userId = pinId;
		// Uses the full locale string, so an English US locale gives NS_Lang=en_US.
		String langCode = "NS_Lang=" + Locale.getDefault().toString();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("pinId=");
		buffer.append(pinId);
		buffer.append(";");
		
		buffer.append("device=");
		buffer.append(device);
		buffer.append(";");
		
		buffer.append("osType=");
		buffer.append(osType);
		buffer.append(";");
		
		buffer.append("gameVersion=");
		buffer.append(gameVersion);
		buffer.append(";");
		
		buffer.append("nickName=");
		buffer.append(nickName);
		buffer.append(";");
		
		buffer.append("nickNameOpenFlag=");
		buffer.append(nickNameOpenFlag);
		buffer.append(";");
		
		buffer.append("gameCode=");
		buffer.append(gameCode);
		buffer.append(";");
		
		buffer.append("userId=");
		buffer.append(userId);
		buffer.append(";");
		
		buffer.append(langCode);
		
		// Splitting on semicolons turns the buffer back into one name=value pair per cookie;
		// langCode comes last and has no trailing separator.
		String[] cookies = buffer.toString().split(";");
		
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// Expires the first cookie name found in the existing header for reviewUrl; the loop stops
		// after one name.
		String reserved = cookieManager.getCookie(reviewUrl);
		if (reserved != null) {
			String[] strs = reserved.split(";");
			for (String str : strs) {
				String[] values = str.split("=");
				if (values.length > 0) {
					cookieManager.setCookie(reviewUrl, values[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
					cookieManager.removeExpiredCookie();
					break;
				}
			}
		}
		
		// Each pair is set separately, because setCookie takes one cookie per call.
		for(String cookie : cookies) {
			cookieManager.setCookie(reviewUrl, cookie);
		}
		
		// Flushes the in-memory cookie store so the values persist.
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Request code that onActivityResult forwards to the open consult dialog.
	 */
	public static final int UPLOAD_FILE_REQUEST_CODE = 20140828;

	/**
	 * Builds and shows the ask-review dialog on the UI thread, then stores count + 1 for this
	 * pinId, which drives the interval check in showReview.
	 */
	final void showReviewDialog(final int count) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				askReviewDialog = new CustomerSupportAskReviewDialog(activity);
				askReviewDialog.setReviewInformation(reviewInfo);
				askReviewDialog.setPinId(pinId);
				
				// The reply URL is reviewUrl/reply/gameCode/99; for example, base R and game code
				// G give R/reply/G/99.
				StringBuffer buffer = new StringBuffer();
				buffer.append(reviewUrl);
				buffer.append("/reply/");
				buffer.append(gameCode);
				buffer.append("/99");
				askReviewDialog.setReviewUrl(buffer.toString());
				
				// Later, close and back-press report onClosed. A market click or a sent review
				// reports nothing here, leaving the stored listener for the result and reward
				// steps.
				askReviewDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(askReviewDialog.getIsUserClickLater()) {
							Log.i(TAG, "User clicked later button");
							if (showViewListener != null) { showViewListener.onClosed(); }
						} else if (askReviewDialog.getIsUserClickClose()){
							Log.i(TAG, "User clicked close button");
							if (showViewListener != null) { showViewListener.onClosed(); }
						} else if (askReviewDialog.getIsUserClickMarket()){
							Log.i(TAG, "User clicked market button");
						} else if (!askReviewDialog.getIsSendReview()) {
							Log.i(TAG, "User clicked backpressed button");
							if (showViewListener != null) { showViewListener.onClosed(); }
						}
					}
				});
				
				askReviewDialog.show();
				ZalvovanLog.showReviewView();
				
				CustomerSupportDataManager.saveReviewCount(activity.getApplicationContext(), pinId, count+1);
				if (showViewListener != null) { showViewListener.onOpened(); }
			}
		});
	}
	
	/**
	 * Does nothing once activity has been cleared. It reads reviewInfo, so it depends on a
	 * successful showReview response.
	 */
	final void showRewardReviewDialog() {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					OnDismissListener onDismissListener = new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(activity != null) {
								Log.i(TAG, "User clicked : rewardReView Button");
								// 3: user already rewarded
								CustomerSupportDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, 3);
								if (showViewListener != null) { showViewListener.onClosed(); }
								// Clearing activity and the listener ends the flow, so later
								// reward or error dialogs are skipped and callbacks go nowhere.
								activity = null;
								showViewListener = null;
							}
						}
					};
					
					rewardReviewDialog = new CustomerSupportRewardReviewDialog(activity);
					rewardReviewDialog.setRewardTitle(reviewInfo.rewardTitle);
					rewardReviewDialog.setRewardDesc(reviewInfo.rewardDesc);
					rewardReviewDialog.setButtonClose(reviewInfo.buttonClose);
					// Not cancelable, so the back key cannot close it; only the dialog's own
					// button dismisses it.
					rewardReviewDialog.setCancelable(false);
					rewardReviewDialog.setOnDismissListener(onDismissListener);
					rewardReviewDialog.show();
				}
			});
		}
	}

	/**
	 * Shows the reward-failure dialog on the UI thread and logs the failure. On dismissal it
	 * reports onClosed and clears the stored activity and listener.
	 */
	final void showErrorDialog() {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					OnDismissListener onDismissListener = new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.d(TAG, "User clicked : error reward confirm Button");
							if (showViewListener != null) { showViewListener.onClosed(); }
							activity = null;
							showViewListener = null;
						}
					};
					
					errorDialog = new CustomerSupportErrorDialog(activity);
					errorDialog.setCancelable(false);
					errorDialog.setOnDismissListener(onDismissListener);
					errorDialog.show();
					ZalvovanLog.rewardFail();
				}
			});
		}
	}
	
	/**
	 * Forwards file-upload results to the consult dialog. It starts the reward request only for
	 * REQUEST_CODE results that come back as RESULT_CANCELED.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UPLOAD_FILE_REQUEST_CODE) {
			if (customerSupportDialog != null) {
				customerSupportDialog.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}
		
		if (requestCode != REQUEST_CODE) { return; }
		if(resultCode != Activity.RESULT_CANCELED) { return; }
		Log.i(TAG, "Comeback : review popup");
		
		// The ask dialog is closed first so it cannot sit under the reward or error dialog.
		if (askReviewDialog != null && askReviewDialog.isShowing()) {
			askReviewDialog.dismiss();
		}
		HttpAsyncTaskListener onReceive = new HttpAsyncTaskListener() {
			public void onReceive(Result result, String resultString) {
				
				if(result.isSuccess()) {
					
					JSONObject json = null;
					try {
						json = new JSONObject(resultString);
						int errorCode = json.optInt("errorCode", -1);
						String errorMessage = json.optString("errorMessage", "");
						
						String rewardCode = json.optString("rewardCode", "");
						if (errorCode == 0) {
							// onRewarded fires right after the reward dialog is posted, before the
							// user closes it.
							showRewardReviewDialog();
							ZalvovanLog.rewardSuccess(rewardCode);
							
							if (showViewListener != null) { showViewListener.onRewarded(); }
						} else {
							Log.e(TAG, "CustomerSupport error code : " + errorCode + ", error message : " + errorMessage);
							showErrorDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (showViewListener != null) { showViewListener.onClosed(); }
					}
					
				} else {
					showErrorDialog();
				}
			}
		};
		
		SessionImpl session = SessionImpl.getInstance();
		String playerID = session.getPlayerID();
		String gameToken = session.getGameToken();
		if (gameToken == null) {
			Log.e(TAG, "gameToken is null");
			if (showViewListener != null) { showViewListener.onFailed(); }
			return;
		}
		// Uses reviewInfoUrl as stored by the last showReview call.
		CustomerSupportNetwork.requestRewardGoodReview(reviewInfoUrl, playerID, gameToken, onReceive);
	}
	
	/**
	 * Dismisses every dialog this instance holds and drops the activity and listener, so no later
	 * callback reaches the destroyed activity.
	 */
	public void onDestroy() {
		if (customerSupportDialog != null) { 
			customerSupportDialog.dismiss();
		}
		if(askReviewDialog != null) {
			askReviewDialog.dismiss();
		}
		if(rewardReviewDialog != null) {
			rewardReviewDialog.dismiss();
		}
		if(reviewDialog != null) {
			reviewDialog.dismiss();
		}
		if(errorDialog != null) {
			errorDialog.dismiss();
		}
		activity = null;
		showViewListener = null;
	}
}
