/*
 * Builds and shows the SDK's web-based views (reward popups, free charge, cafe, coupon, fan page)
 * and the floating quick menu, all from one shared instance. Each show method first checks for an
 * Activity, either passed in or taken from the session. It then writes the cookie map that view
 * needs and creates its dialog on the UI thread. It reports progress through ShowViewListener as
 * onOpened after show and onClosed from the dismiss listener, or onFailed when a precondition
 * fails. The created dialogs and the quick menu are kept in fields so that onDestroy,
 * onActivityResult and hideQuickMenuView can reach them later.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView.QuickMenuOptions;
import net.zalvovan.UiView.RequestRewardViewDataListener;
import net.zalvovan.UiView.RewardViewData;
import net.zalvovan.UiView.ShowViewListener;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point reads the activity, URLs, tokens and region from the SessionImpl
 * singleton at call time rather than caching them, so these values reflect the session as it is
 * when each view is opened.
 */
public class UiViewImpl {

	public static String TAG = "UiView";

    /**
     * Path segment placed right after the freeChargeUrl base, so the free-charge page becomes base
     * + "/v1/freecharge" and the apply call becomes base + "/v1/reward/apply".
     */
    private final String FREE_CHARGE_VERSION = "v1";

    /**
     * Server resultCode meaning the reward lookup found nothing; it is reported to the listener as
     * a success with an empty list, not as an error.
     */
    public static final int NO_DATA = 1;
	
	/**
	 * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
	 * instance is created lazily and exactly once without explicit locking.
	 */
	private static class UiViewImplHolder {
		static final UiViewImpl instance = new UiViewImpl();
	}
	
	/**
	 * Holds the most recently created cafe dialog; it is replaced on each showCafe, dismissed by
	 * onDestroy and receives forwarded activity results.
	 */
	CafeDialog cafeDialog;

	CouponDialog couponDialog;

	QuickMenuView quickMenuView;

	/**
	 * constructor
	 */
	UiViewImpl() {
		
	}
	
	public CafeDialog getCafeDialog() {
		return cafeDialog;
	}

	public CouponDialog getCouponDialog() {
		return couponDialog;
	}
	
	/**
	 * singleton instance 
	 * @return
	 * the instance of UiViewImpl
	 */
	public static UiViewImpl getInstance() {
		return UiViewImplHolder.instance;
	}

	/**
	 * Looks up display data for the given rewards and delivers a list of RewardViewData to the
	 * listener. Apart from the no-session case, every outcome is posted to the UI thread, and the
	 * list is empty on any failure or no-data reply.
	 */
	public void requestRewardItemWebView(final List rewardsList,
			final RequestRewardViewDataListener listener) {
		final Activity activity = SessionImpl.getInstance().getActivity();
		// Without a session activity there is no UI thread to post to, so the listener is invoked
		// directly on the calling thread.
		if (activity == null) { 
			Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
			if (listener != null) {
				listener.onReceived(new Result(196609, "Session is not created. call API\nboolean Session.createSession(Activity activity)"), new ArrayList());
			}
			return;
		}

		// An empty request is rejected locally and no network call is made.
		if(rewardsList == null || rewardsList.size() == 0){
			Log.e(TAG, "rewardsList null or empty");
			if (listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Result result = new Result(196610, "rewardsList null or empty");
						listener.onReceived(result, new ArrayList());
					}
				});
			}
			return;
		}

		// Maps the HTTP outcome to the listener: transport failure forwards the network Result
		// unchanged, resultCode 0 parses rewards, NO_DATA yields success with an empty list, and
		// any other code becomes an error Result carrying that code.
		HttpAsyncTaskListener callback = new HttpAsyncTaskListener() {
			@Override
			public void onReceive(final Result result, String response) {
				if (result.isSuccess()) {
					try {
						JSONObject root = new JSONObject(response);
						// A reply without resultCode yields -1, which matches neither 0 nor
						// NO_DATA and so takes the server-error branch.
						final int resultCode = root.optInt("resultCode", -1);

						if (NO_DATA == resultCode) {
							Log.d(TAG, "Achievement server response : No data");
							if (listener != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Result result = new Result(0, "Success");
										listener.onReceived(result, new ArrayList());
									}
								});
							}
						} else if (0 == resultCode) {
							// 등록된 보상
							final List list = new ArrayList();
							// getJSONArray throws when "rewards" is absent or not an array, which
							// sends a code-0 reply without rewards into the JSONException branch.
							JSONArray rewardsArray = root.getJSONArray("rewards");
							for (int i = 0; i < rewardsArray.length(); ++i) {
								JSONObject rewardsObject = rewardsArray.getJSONObject(i);
								// Missing fields become null instead of throwing, so one
								// incomplete reward entry still produces a RewardViewData instead
								// of failing the whole list.
								String rewardTitle = rewardsObject.optString("rewardTitle", null);
								String gameName = rewardsObject.optString("gameName", null);
								String rewardCode = rewardsObject.optString("rewardCode", null);
								String rewardImageUrl = rewardsObject.optString("rewardImageUrl", null);
								list.add(new RewardViewData(rewardCode, gameName, rewardTitle, rewardImageUrl));
							}
							if (listener != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Passes the original network Result, not a fresh one, so
										// the listener sees exactly the success status the HTTP
										// layer reported.
										listener.onReceived(result, list);
									}
								});
							}
						} else {
							if (listener != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Result result = new Result(65538, "Achievement Server error. errorCode : " + resultCode);
										listener.onReceived(result, new ArrayList());
									}
								});
							}
						}
					} catch (final JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The exception message becomes the Result text, which lets
									// the caller see which JSON field failed to parse.
									Result result = new Result(196613, e.getMessage());
									listener.onReceived(result, new ArrayList());
								}
							});
						}
					}
				} else {
					if (listener != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceived(result, new ArrayList());
							}
						});
					}
				}
			}

		};

		//해당게임의 달성 보상 정보 조회
		UiViewNetwork.requestRewardItemWebView(SessionImpl.getInstance().getUrl("achievementViewUrl"), Configuration.getGameCode(), rewardsList, callback);
	}

	/**
	 * Per-call state for showRewardView: whether onOpened has already fired, and how many reward
	 * dialogs have been dismissed so far. Both are updated from dialog callbacks.
	 */
	volatile boolean isrewardDialogFirstOpen = false;
	volatile int rewardDialogCloseCount = 0;

	/**
	 * Opens one RewardDialog per reward returned by the server, all at once. It fires onOpened
	 * once after the first dialog is shown and onClosed only after every dialog has been
	 * dismissed.
	 */
	public void showRewardView(final List rewardsList, final ShowViewListener listener) {
		// Reset here so that a count left over from an earlier call cannot trigger onClosed early
		// or suppress onOpened.
		isrewardDialogFirstOpen = false;
		rewardDialogCloseCount = 0;

		final Activity activity = SessionImpl.getInstance().getActivity();
		if (activity == null) { 
			Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		//Reward Webview 데이터 수신하고 RewardDialog를 생성한다.
		requestRewardItemWebView(rewardsList, new RequestRewardViewDataListener() {
					@Override
					public void onReceived(final Result result, List list) {
						// A successful reply with no rewards, as in the NO_DATA case, is still
						// reported as onFailed because there is nothing to show.
						if (result.isSuccess()) {
							if(list == null || list.size() == 0){
								if (listener != null) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											listener.onFailed();
										}
									});
								}
							}else {
								// Captured before the loop so each dismiss listener compares
								// against the total; for example, with 3 rewards onClosed fires
								// only when the count reaches 3.
								final int size = list.size();
								Iterator<RewardViewData> iterator = list.iterator();
								while (iterator.hasNext()) {
									RewardViewData data = iterator.next();
									final RewardDialog dialog = new RewardDialog(activity, data);
									dialog.show();

									// Only the first dialog created in this call reports onOpened;
									// later dialogs see the flag already set.
									if (!isrewardDialogFirstOpen) {
										isrewardDialogFirstOpen = true;
										if (listener != null) {
											listener.onOpened();
										}
									}

									dialog.setOnDismissListener(new OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											rewardDialogCloseCount++;

											// Equality rather than >= means onClosed fires exactly
											// once, at the moment the last of the dialogs from
											// this call is dismissed.
											if (size == rewardDialogCloseCount) {
												if (listener != null) {
													listener.onClosed();
												}
											}
										}
									});
								}
							}
						} else {
							if (listener != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listener.onFailed();
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Adds one entry to root, keyed by the channel code. Its value is the session's ID for that
	 * channel, or an empty string when none is known. A JSONException is printed and the key is
	 * skipped.
	 */
	private void makeChannelUserIDJsonObject(JSONObject root, Channel channel){
		SessionImpl session = SessionImpl.getInstance();
		String playerID = session.getChannelID(channel);

		try {
			if(TextUtils.isEmpty(playerID)){
				root.put(channel.getChannelCode(), new String());
			} else {
				root.put(channel.getChannelCode(), playerID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes one key per Channel value into a JSON object string, which is stored as the
	 * single channelUserID cookie value.
	 */
	private String getChanneluserIDJsonString(){
		JSONObject root = new JSONObject();
		Channel[] channels = Channel.values();
		for (Channel channel : channels) {
			makeChannelUserIDJsonObject(root, channel);
		}
		Log.v(TAG, "getChanneluserIDJsonString : " + root);
		return root.toString();
	}

	/**
	 * Base cookie set shared by the free-charge page and the reward-apply request. The channeling
	 * code is always the literal "100", and the language comes from the device default Locale,
	 * such as "ko_KR".
	 */
	private Map makeFreeChargeCookie(){
		Map cookie = new HashMap();
		SessionImpl session = SessionImpl.getInstance();

		cookie.put("channelingCode"	 	, "100");
		cookie.put("gameCode"		 	, Configuration.getGameCode());
		cookie.put("marketType"		 	, Configuration.getMarket());
		cookie.put("countryCode"	 	, session.getCountryCode());
		cookie.put("PlayerID"		 	, session.getPlayerID());
		cookie.put("NS_Lang"		 	, Locale.getDefault().toString());
		return cookie;
	}

    /**
     * Extends the base cookies with channel IDs, SDK/platform/OS info, game token and region, and
     * writes the same map to each of the fixed root domains below.
     */
    final void setFreeChargeCookie(Context context, String domain) {
		SessionImpl session = SessionImpl.getInstance();

		Map freeChargeCookie = makeFreeChargeCookie();
		freeChargeCookie.put("channelUserID"	, getChanneluserIDJsonString());
		freeChargeCookie.put("NMSDKVersion"	 	, Configuration.getSDKVersion());
		freeChargeCookie.put("NMPlatform"		, "android");
		freeChargeCookie.put("NMOSVersion"	 	, Build.VERSION.RELEASE);

		// An empty or null token is stored as an empty string, so the gameToken key is always
		// present in the map.
		String gameToken = session.getGameToken();
		if(TextUtils.isEmpty(gameToken)){
			freeChargeCookie.put("gameToken", new String());
		} else {
			freeChargeCookie.put("gameToken", gameToken);
		}

		String region = session.getRegion();
		if(TextUtils.isEmpty(region)){
			freeChargeCookie.put("NS_Region", new String());
		} else {
			freeChargeCookie.put("NS_Region", region);
		}

		//root domain.
		CookieHelper.setCookies(context, "zalvovan.net", freeChargeCookie);
		// Together with the call above, each of the three root domains is written twice, once bare
		// and once with a leading dot, using the same cookie map.
		CookieHelper.setCookies(context, ".zalvovan.net", freeChargeCookie);
		CookieHelper.setCookies(context, "zalvovan.com", freeChargeCookie);
		CookieHelper.setCookies(context, ".zalvovan.com", freeChargeCookie);
		CookieHelper.setCookies(context, "zalvovan.com.cn", freeChargeCookie);
		CookieHelper.setCookies(context, ".zalvovan.com.cn", freeChargeCookie);
    }

	// strips everything up to and including "://"
	private String getUrlWithoutProtocol(String url){
		if(url == null){
			return null;
		}

		// Input without any colon is returned unchanged.
		int index = url.indexOf(':');
		if(-1 != index){
			index += 3;
			try {
				url = url.substring(index);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Writes the cafe cookies for the host taken from cafeUrl, both bare and with a leading dot.
	 * Nothing is written when that host comes out null or empty.
	 */
	final void setCafeCookie(Context context, String cafeID, String cafeUrl){
		SessionImpl session = SessionImpl.getInstance();

		Map cafeCookie = new HashMap();
		// The game token and player ID go in as returned by the session, with no empty-string
		// substitution, unlike NS_Region and cafeId below.
		cafeCookie.put("gameToken"			, session.getGameToken());
		cafeCookie.put("gameCode"			, Configuration.getGameCode());
		cafeCookie.put("playerId"			, session.getPlayerID());
		cafeCookie.put("NS_Lang"			, Locale.getDefault().toString());

		String region = session.getRegion();
		if(TextUtils.isEmpty(region)){
			cafeCookie.put("NS_Region", new String());
		} else {
			cafeCookie.put("NS_Region", region);
		}

		cafeCookie.put("channelingCode"		, "100");
		cafeCookie.put("marketType"			, Configuration.getMarket());

		if(TextUtils.isEmpty(cafeID)){
			cafeCookie.put("cafeId", new String());
		} else {
			cafeCookie.put("cafeId", cafeID);
		}

		// The value keeps anything after the host, such as a path, because getUrlWithoutProtocol
		// only strips the scheme prefix.
		String domain = getUrlWithoutProtocol(cafeUrl);
		if(TextUtils.isEmpty(domain)){
			Log.w(TAG, "domain is null or empty");
		} else {
			Log.v(TAG, "domain : " + domain);
			CookieHelper.setCookies(context, domain, cafeCookie);
			CookieHelper.setCookies(context, "." + domain, cafeCookie);
		}
	}

	/**
	 * Dismisses whichever of the free-charge, cafe and coupon dialogs have been created. It does
	 * not clear the fields, and it does not touch the quick menu or reward dialogs.
	 */
	public void onDestroy() {
		if (freeChargeDialog != null) {
			freeChargeDialog.dismiss();
		}
		if (cafeDialog != null) {
			cafeDialog.dismiss();
		}
		if (couponDialog != null) {
			couponDialog.dismiss();
		}
	}

	/**
	 * Most recently created free-charge dialog, replaced on each showFreeCharge call.
	 */
	FreeChargeDialog freeChargeDialog;

	public FreeChargeDialog getFreeChargeDialog() {
		return freeChargeDialog;
	}

	/**
	 * Decides randomly whether to send the reward-apply request, using the server-supplied
	 * percentage in "freeChargeUrlChance". Missing, non-digit or zero values never send.
	 */
	private boolean isRequestRewardApply() {
		boolean isRewardApply = false;
		String freeChargeUrlChance = SessionImpl.getInstance().getUrl("freeChargeUrlChance");
		Log.v(TAG, "freeChargeUrlChance : " + freeChargeUrlChance);

		if(TextUtils.isEmpty(freeChargeUrlChance)){
			Log.e(TAG, "freeChargeUrlChance is null or empty");
			return isRewardApply;
		}

		// isDigitsOnly rejects signs and decimals, so values such as "-5" or "50.5" fall to the
		// not-integer branch.
		if(TextUtils.isDigitsOnly(freeChargeUrlChance)){
			int urlPercent = Integer.valueOf(freeChargeUrlChance);

			if(urlPercent <= 0) {
				// don't send
				Log.v(TAG, "freeChargeUrlChance is < 0");
			} else {
				int percent = 100;

				// Values above 100 are clamped to 100, which then always sends.
				if(percent <= urlPercent){
					urlPercent = 100;
				}

				if(percent == urlPercent){
					//무조건 send
					Log.v(TAG, "send");
					isRewardApply = true;
				} else {
					// nextInt(100) yields 0 to 99, and the request is sent when the draw is at
					// most urlPercent. With urlPercent 30, draws 0 through 30 send, which is 31 of
					// the 100 possible values.
					Random random = new Random();
					int randomInteger = random.nextInt(percent);

					Log.v(TAG, "randomInteger : " + randomInteger);

					if(urlPercent < randomInteger){
						//don't send
						Log.v(TAG, "don't send. cause of percent");
					} else {
						//send
						Log.v(TAG, "send");
						isRewardApply = true;
					}
				}
			}
		} else {
			Log.e(TAG, "freeChargeUrlChance is not integer value");
		}

		return isRewardApply;
	}

	public void requestRewardApply(){

		// The random gate runs on every call, so repeated calls can each send independently.
		if(!isRequestRewardApply()){
			return;
		}

		//REWARD-APPLY 호출(리워드 확인)
		String uri = String.format("%s/%s/reward/apply",
				SessionImpl.getInstance().getUrl("freeChargeUrl"),
				FREE_CHARGE_VERSION);

		Map cookie = makeFreeChargeCookie();

		// The response is only logged; the caller gets no result back from this method.
		UiViewNetwork.requestRewardApply(uri, cookie, new HttpAsyncTaskListener() {
			@Override
			public void onReceive(final Result result, String response) {
				Log.v(TAG, "requestRewardApply onReceive : " + result + ", response : " + response);
			}

		});
	}

	/**
	 * Sets the free-charge cookies and opens the free-charge dialog on the UI thread. The open and
	 * close events are logged through ZalvovanLog and forwarded to the listener.
	 */
	public void showFreeCharge(final Activity activity, final ShowViewListener listener) {
		if (activity == null) {
			Log.e(TAG, "Activity is null");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// The null check above runs on the calling thread, so onFailed is delivered there, while
		// the cookie writes and dialog work happen on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SessionImpl session = SessionImpl.getInstance();
				String freeChargeUrl = session.getUrl("freeChargeUrl");

				//쿠키셋팅
				setFreeChargeCookie(activity.getApplicationContext(), freeChargeUrl);

				String url = String.format("%s/%s/freecharge", freeChargeUrl, FREE_CHARGE_VERSION);
				String gameInfoUrl = session.getUrl("gameInfoUrl");

				// The listener is also handed to the dialog itself, besides the onOpened and
				// onClosed calls made here.
				freeChargeDialog = new FreeChargeDialog(
						activity,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
						url, gameInfoUrl, listener);
				// The dismiss listener is attached before show() so the close log and onClosed
				// cannot be missed.
				freeChargeDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						//freecharge 닫힘 로그
						ZalvovanLog.closeFreeChargeView();
						if (listener != null) {
							listener.onClosed();
						}
					}
				});
				// The exposure log and onOpened follow show(), so they fire only after the dialog
				// has been asked to display.
				freeChargeDialog.show();
				//freecharge 노출 로그
				ZalvovanLog.showFreeChargeView();

				if (listener != null) {
					listener.onOpened();
				}
			}
		});

	}

	/**
	 * Opens the cafe gateway page, base cafeUrl + "/gateway/login", in a dialog. Cookies that
	 * carry the cafe ID are written first.
	 */
	public void showCafe(final Activity activity, final String cafeID, final ShowViewListener listener) {
		if (activity == null) {
			Log.e(TAG, "Activity is null");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SessionImpl session = SessionImpl.getInstance();
				String cafeUrl = session.getUrl("cafeUrl");

				//쿠키셋팅
				setCafeCookie(activity.getApplicationContext(), cafeID, cafeUrl);

				String url = String.format("%s/gateway/login", cafeUrl);

				// The activity's current orientation request is saved so it can be restored when
				// the dialog closes; while the dialog is open, the orientation follows the device
				// sensor.
				final int originalOrientation = activity.getRequestedOrientation();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				cafeDialog = new CafeDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, 
						url);
				// On dismiss, the saved orientation is restored first and the listener is told
				// after that.
				cafeDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.setRequestedOrientation(originalOrientation);
						if (listener != null) {
							listener.onClosed();
						}
					}
				});
				cafeDialog.show();
				if (listener != null) {
					listener.onOpened();
				}
			}
		});
	}

	// maps the SDK market name to the coupon market code
	private String convertMarketType(String sdkMarketType){
		// Matches case-insensitively. "google" and any unrecognized name both map to "001", so a
		// new market silently falls back to that code.
		String couponMarketType = "001";
		if(sdkMarketType.equalsIgnoreCase("google")) {
			couponMarketType = "001";
		}else if(sdkMarketType.equalsIgnoreCase("nstore")){
			couponMarketType = "005";
		}else if(sdkMarketType.equalsIgnoreCase("olleh")){
			couponMarketType = "004";
		}else if(sdkMarketType.equalsIgnoreCase("tstore")){
			couponMarketType = "003";
		}else if(sdkMarketType.equalsIgnoreCase("uplus")){
			couponMarketType = "006";
		}
		return couponMarketType;
	}

	final void setCouponCookie(Context context, String domain){
		SessionImpl session = SessionImpl.getInstance();

		Map couponCookie = new HashMap();
		// The market name is converted to the coupon service's code here, while the other cookie
		// maps send Configuration.getMarket() unchanged.
		couponCookie.put("marketType"		, convertMarketType(Configuration.getMarket()));
		couponCookie.put("gameCode"			, Configuration.getGameCode());
		couponCookie.put("gameToken"		, session.getGameToken());
		couponCookie.put("channelingCode"	, "100");
		couponCookie.put("userId"			, session.getPlayerID());
		// reference carries the coupon page URL that showCoupon passes in as domain.
		couponCookie.put("reference"		, domain);
		couponCookie.put("couponVersion"	, Configuration.getSDKVersion());
		couponCookie.put("timeZone"			, Utils.getTimeZone());
		couponCookie.put("NS_Lang"		 	, Locale.getDefault().toString());
		// Token and region are stored as the session returns them, without the empty-string
		// substitution used for the free-charge cookies.
		couponCookie.put("NS_Region"		, session.getRegion());
		
		//root domain.
		CookieHelper.setCookies(context, "zalvovan.net", couponCookie);
		CookieHelper.setCookies(context, ".zalvovan.net", couponCookie);
		CookieHelper.setCookies(context, "zalvovan.com", couponCookie);
		CookieHelper.setCookies(context, ".zalvovan.com", couponCookie);
		CookieHelper.setCookies(context, "zalvovan.com.cn", couponCookie);
		CookieHelper.setCookies(context, ".zalvovan.com.cn", couponCookie);

	}

    /**
     * Writes the coupon cookies and opens the coupon page from the session's couponUrl in a dialog
     * on the UI thread. The exposure is logged after show() and onOpened follows.
     */
    public void showCoupon(final Activity activity, final ShowViewListener listener) {
    	if (activity == null) {
			Log.e(TAG, "Activity is null");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
    	
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SessionImpl session = SessionImpl.getInstance();

				String url = session.getUrl("couponUrl");


				//쿠키셋팅
				setCouponCookie(activity.getApplicationContext(), url);

				String gameInfoUrl = session.getUrl("gameInfoUrl");
				// The listener goes to the dialog as well as to the dismiss and open callbacks
				// here.
				couponDialog = new CouponDialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
						url, gameInfoUrl, listener);
				couponDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) {
							listener.onClosed();
						}
					}
				});
				couponDialog.show();
				//쿠폰 노출 로그
				ZalvovanLog.showCoupon();

				if (listener != null) {
					listener.onOpened();
				}
			}
    	});
    }

	/**
	 * 사용자가 자유로이 움직일 수 있는 퀵메뉴 UI를 표출합니다.
	 * @param options QuickMenuOptions class required. not nullable
	 * @param listener result callback
	 */
	public void showQuickMenuView(final QuickMenuOptions options, final ShowViewListener listener) {

        // Runs the quick-menu validations in a fixed order and reports the first failure with
        // onFailed on the calling thread. options must not be null, because its getters are called
        // without a check.
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        if(activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // Only one quick menu may exist at a time; hideQuickMenuView clears this field so another
        // can be shown.
        if (quickMenuView != null){
            Log.e(TAG, "QuickMenuView was aleady created.");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

		// Zero width or height passes this check; only negative values are rejected.
		if (options.getWidth() < 0 || options.getHeight() < 0){
			Log.e(TAG, "width or height can not have a minus value");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// Both bounds are inclusive, so 0 and 100 are accepted as position percentages.
		if (options.getPositionXPercent() < 0 || 
				options.getPositionYPercent() < 0 || 
				options.getPositionXPercent() > 100 ||
				options.getPositionYPercent() > 100){
			Log.e(TAG, "Check Parameter Position. \nPosition value can be between 0 to 100");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// Only null is rejected here, so an empty cafe ID passes, unlike the fan-page URL check
		// below, which also rejects empty.
		if (options.isEnableCafeView() && options.getCafeID() == null){
			Log.e(TAG,"Check Parameter CafeId. " +
					"\nCafeView was enabled but cafeId  was not set");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		if (options.isEnableFanPageView() && (options.getFacebookFanPageUrl() == null ||
				options.getFacebookFanPageUrl().isEmpty())){
			Log.e(TAG, "Check Parameter FanPageUrl. " +
					"\nFanPageView was enabled but FanPageUrl was not set");
			if(listener != null)
				listener.onFailed();
			return ;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The field is assigned on the UI thread when the runnable runs, not when this
				// method returns.
				quickMenuView = new QuickMenuView(activity, options, listener);
				quickMenuView.showQuickMenuView();
				if (listener != null) {
					listener.onOpened();
				}
			}
		});
	}

	/**
	 * QuickMenuView를 화면에서 숨겨줍니다.
	 */
	public void hideQuickMenuView(){
		// The existence check reads the quickMenuView field, while the hide and the clearing of
		// the field happen later on the UI thread.
		Activity activity = SessionImpl.getInstance().getActivity();
		if (quickMenuView == null) {
			Log.e(TAG, "QuickMenuView was not created.");
			return;
		}

		// Nulling the field after hiding is what lets a later showQuickMenuView pass its
		// already-created check.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				quickMenuView.hideQuickMenuView();
				quickMenuView = null;
			}
		});
	}

	/**
	 * show Zalvovan Fan Page
	 */
	public void showFanPage(final String facebookFanPageID, final String facebookFanPageUrl) {
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        if(activity == null) {
			Log.e(TAG, "Activity is null");
            return;
        }

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Utils.isAvailableIntent(activity.getApplicationContext(), "fb://page/" + facebookFanPageID)) {
					Uri fbPageUri = Uri.parse("fb://page/" + facebookFanPageID);
					Intent intent = new Intent(Intent.ACTION_VIEW, fbPageUri);
					activity.startActivity(intent);
				} else {
					// The fallback dialog is kept in a local variable, so onDestroy cannot dismiss
					// it.
					FanpageDialog fanpageDialog = new FanpageDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, facebookFanPageUrl);
					fanpageDialog.show();
				}
			}
		});
    }
	
	/**
	 * Only the cafe dialog receives forwarded activity results; the other dialogs are not
	 * notified.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
		if (cafeDialog != null) {
			cafeDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

}
