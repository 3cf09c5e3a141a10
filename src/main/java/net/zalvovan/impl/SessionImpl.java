package net.zalvovan.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.Session;
import com.nhn.android.naverlogin.OAuthLoginDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.Channel;
import net.zalvovan.Cipher;
import net.zalvovan.CipherType;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session.ChannelConnectOption;
import net.zalvovan.Session.ChannelConnectOptionType;
import net.zalvovan.Session.ChannelSignInListener;
import net.zalvovan.Session.ConnectToChannelListener;
import net.zalvovan.Session.DisconnectFromChannelListener;
import net.zalvovan.Session.SelectChannelConnectOptionListener;
import net.zalvovan.Session.SignInListener;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.push.impl.PushDataManager;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Primary implementation class Session
 */
@SuppressLint("DefaultLocale")
public class SessionImpl {

    /**
     * Zalvovan SDK default log tag
     */
    static final String TAG = SessionImpl.class.getName();
	
	
	/**
	 * Zalvovan server url list
	 */
	public static final String[] NETMARBLES_URLS = {
        "achievementViewUrl",
        "attributionUrl",
        "achievementUrl",
        "applicationSignUrl",
        "authUrl",
        "consultHomeUrl",
        "consultUrl",
        "couponUrl",
        "gameInfoUrl",
        "imageUploadServerUrl",
        "loginUrl",
        "logUrl",
        "marblePopUrl",
        "noticeUrl",
        "pushUrl",
        "reviewInfoUrl",
        "reviewUrl",
        "taskStatementUrl",
        "webviewUrl",
        "freeChargeUrl",
		"cafeUrl",
		"latencyUrl"
    };
	
	/**
	 * Zalvovan security url list
	 */
	public static final String[] SECURITY_URLS = {
		"iv", "key", "salt"
	};


    /**
     * Common RequestCode of SDK
     */
    private final int REQUEST_CODE_RESOLVE_ERR = 20140709;


    /**
     * Everynetmarble RequestCode of SDK
     */
	private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;
	
	
	/**
	 * Kakao login Activity RequestCode of SDK
	 */
	private final int REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE = 17797;
	
	/**
	 * Naver login Activity RequestCode of SDK
	 */
	private final int REQUEST_CODE_NAVER_LOGIN = 20141210;

    /**
     * Executor object of requestTask
     */
    private ThreadPoolExecutor threadPool = null;

    /**
     * BlockingQueue object for threadPool
     */
    private ArrayBlockingQueue blockingQueue = null;

    /**
     * Executor object of logtask
     */
    private ThreadPoolExecutor logThreadPool = null;

    /**
     * BlockingQueue object for logThreadPool
     */
    private ArrayBlockingQueue logBlockingQueue = null;

    /**
     * Operation-wait-queue object while initialization in progress
     * Process requested works, if all state of session is INITIALIZED
     */
	volatile Queue queue = new LinkedList();
    
    /**
     * Represents the state of session
     */
	volatile SessionStatus sessionStatus = SessionStatus.NONE;
	
	
	/**
	 * If the current value of the channel signIn is autoSignIn, SignIn channel after setPlayerID
	 */
	boolean isProceedAutoChannelSignIn = false;


    /**
     * True if zalvovan service has entered background state
     */
	private volatile boolean isBackGround = false;
	
	
	/**
	 * Constants obtained from by the server
	 */
	Map constants;
	
	
	/**
	 * current gameToken
	 */
	String gameToken;
	
	
	/**
	 * current playerID
	 */
	String playerID;
	
	
	/**
	 * signIn information for player
	 */
	JSONObject player;
	
	
	/**
	 * information of cipherKey obtained from by the server
	 */
	JSONObject cipherKeyList;
	
	
	/**
	 * information for hmac obtained from by the server
	 */
	JSONObject hmacInfoList;
	
	
	/**
	 * Applied whether the signIn checks
	 */
	boolean isCalledSignIn = false;

    
    /**
     * Listener notified when a channel signIn completes
     * Set through setChannelSignInListener
     */
	volatile ChannelSignInListener channelSignInListener;


    /**
     * channelSignInListener for selectChannelConnectOption
     */
    private volatile ChannelSignInListener selectChannelConnectOptionChannelSignInListener;


    /**
     * Whether the connectToChannel checks
     */
    private volatile boolean isCalledConnectToChannel = false;


    /**
     * Whether the connectToChannel checks For wechat
     */
    private volatile boolean isCalledConnectToChannelWeChat = false;
	
	/**
	 * 저장된 강제로 연결할 ChannelID
	 */
	String savedChannelIDAtForce;
	
	
	/**
	 * activity
	 */
	volatile Activity activity;


    /**
     * SessionImpl Singleton
     */
    private static class SessionImplHolder
    {
        /**
         * Created lazily on the first getInstance call, using the JVM's class-initialization
         * guarantee, so no explicit locking is needed.
         */
        public static SessionImpl instance = new SessionImpl();
    }


    /**
     * Session lifecycle stages, ordered by value so stages can be compared.
     */
    public enum SessionStatus
    {
      NONE(0),
      INITIALIZING(1),
      INITIALIZED(2),
      SIGNIN_COMPLETE(3);
      
      int value;
      
      private SessionStatus(int value)
      {
        this.value = value;
      }
      
      /**
       * Returns 1, -1 or 0 according to the stage values, e.g. INITIALIZED against INITIALIZING gives
       * 1.
       */
      public int compare(SessionStatus status)
      {
        if (this.value > status.getValue()) {
          return 1;
        }
        if (this.value < status.getValue()) {
          return -1;
        }
        return 0;
      }
      
      public int getValue()
      {
        return this.value;
      }
    }


    /**
     * Create instances of thread pools
     */
    SessionImpl()
    {
        // A bounded queue of 128: once 8 core threads are busy, tasks queue here. Only when the
        // queue is full do extra threads start, up to 32. Past that, execute throws
        // RejectedExecutionException under the default handler.
        blockingQueue = new ArrayBlockingQueue(128);
        // Core 8, max 32, and idle non-core threads end after 20 seconds. Because the queue is
        // bounded, the pool grows beyond 8 only after 128 tasks are waiting.
        threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);

        // The log pool has its own queue, so a burst of log tasks cannot fill the request queue or
        // reject request tasks.
        logBlockingQueue = new ArrayBlockingQueue(128);
        logThreadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, logBlockingQueue);
    }

    
    /**
     * SessionImpl  SessionImplHolder from the instance returns the stored range
     * @return SessionImpl Singleton object
     */
    public static SessionImpl getInstance()
    {
        return SessionImplHolder.instance;
    }


    /**
     * Request operations with the queue
     * @return Reques to be queued task queue
     */
    public Queue getQueue()
    {
        return queue;
    }


    /**
     * Get thread pool used in ZalvovanS
     * @return Executor object of requestTask
     */
    public ThreadPoolExecutor getThreadPool()
    {
        // A terminated executor cannot be restarted, so a new one is built over the same queue.
        // The check and the swap are not synchronized, so two threads calling this at once may
        // each build a pool.
        if (threadPool.isTerminated()) {
            threadPool = null;
            threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, blockingQueue);
        }

        return threadPool;
    }


    /**
     * Get log thread pool used in ZalvovanS
     * @return Executor object of logtask
     */
    public ThreadPoolExecutor getLogThreadPool()
    {
        // Same rebuild rule as getThreadPool, applied to the log pool and its queue.
        if (logThreadPool.isTerminated()) {
            logThreadPool = null;
            logThreadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, logBlockingQueue);
        }

        return logThreadPool;
    }


    /**
     * Get session status
     * @return SessionStatus
     */
    public SessionStatus getStatus()
    {
        return sessionStatus;
    }
    

	/**
	 * Get constant as name value by the server
     *
	 * @param key key
	 * @return value
	 */
	public String getUrl(String key) {
	
		// Returns null when the constants have not been loaded yet or the key is absent, so
		// callers must handle null.
		String ret = null;
	    if(this.constants != null && this.constants.containsKey(key)) {
	    	ret = (String) this.constants.get(key);
	    }
		return ret;
	}
	
	
	/**
	 * Get the player data as JSON
	 * @return the player
	 */
	public JSONObject getPlayer() {
		return player;
	}
	
	
	/**
	 * Set activity
	 * @param activity activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		
	}
	
	/**
	 * Get activity
	 * @return activity
	 */
	public Activity getActivity()
	{
		return this.activity;
	}

    /**
     * Get app context
     * @return app context
     */
	public Context getApplicationContext()
	{
        Context applicationContext;
        // An Activity's application context is preferred. Before setActivity runs, the context
        // from Configuration is used instead.
        if (activity != null) {
            applicationContext = this.activity.getApplicationContext();
        }
        else {
            applicationContext = Configuration.getContext();
        }

        return applicationContext;
	}

	
	/**
	 * Update push information
	 * @param aPlayerID the player ID
	 * @param aGameToken the game token
	 */
	final void updatePush(final String aPlayerID, final String aGameToken) {
		if(!Configuration.getUsePush()) {
			Log.v(TAG, "try to updatePush. but usePush is false");
			return;
		}
		
		PushDataManager dataManager = new PushDataManager(getApplicationContext());
		
		int pushAllowFlag = dataManager.loadPushAllowFlag();
		// Only a stored flag of exactly 1 means push is allowed. Any other value, including an
		// unset one, is sent as disabled.
		boolean isPushDisabled = !(1 == pushAllowFlag);
		
		String androidID = Utils.getAndroidID(getApplicationContext());
		// When no Android ID is available, the SDK's own device key is sent in its place, so the
		// push entry still has a device identifier.
		if(TextUtils.isEmpty(androidID)) {
			Log.w(TAG, "updatePush. AndroidID is null");
			androidID = getDeviceKey();
		}
		
		// The callback is empty, so a failed push update is neither reported nor retried.
		PushImpl.getInstance().updatePushInfo(getApplicationContext(), null, aPlayerID, isPushDisabled, androidID, aGameToken, new SessionImpl$1(this));
	}
	
	
	/**
     * Check if all the necessary values are included in the url list
     * @param aMap getConstants map to check
     * @param aServerAppCode check appCode
     * @return normal process
     */
	public boolean checkConstants(Map aMap, String aServerAppCode) {
		
		boolean retValue = false;
		boolean isDefinitionUrls = true;
		StringBuffer sb = new StringBuffer();
		sb.append("Required url not contains");
		
		String[] serverArray = null;
		
		// A null or empty service code returns false without checking any keys.
		if(!TextUtils.isEmpty(aServerAppCode)) {
			
			// The match ignores case. A code that is neither "netmarbles" nor "security" is
			// rejected before the map is touched.
			if(aServerAppCode.equalsIgnoreCase("netmarbles")) {
				serverArray = NETMARBLES_URLS;
			}
			else if(aServerAppCode.equalsIgnoreCase("security")) {
				serverArray = SECURITY_URLS;
			}
			else {
				Log.e(TAG, "Invalid serviceCode : " + aServerAppCode);
				return retValue;
			}
			
			Iterator<String> iterator = Arrays.asList(serverArray).iterator();
			
			while(iterator.hasNext()) {
				String key = iterator.next();
				// Every required key is checked rather than stopping at the first missing one, so
				// the error log lists all absent keys together. Only the presence of a key is
				// checked; a key whose value is null or empty still passes.
				if(!aMap.containsKey(key)) {
					isDefinitionUrls = false;
					sb.append("\n :" + key);
				}
				else {
					// This cast assumes every required value is a String. Any other type throws
					// ClassCastException here.
					String value = (String) aMap.get(key);
					Log.v(TAG, key + " : " + value);
				}
			}
			
			if(!isDefinitionUrls) {				
				Log.e(TAG, sb.toString());
			}
			
			// The result is true only when every key of the chosen list is present.
			retValue = isDefinitionUrls;
		}
		else {
			Log.e(TAG, "serviceCode is null or empty");
		}
		return retValue;
	}

	
	/**
	 * Initialize the components used in the SDK
	 */
	final void initializeComponent() {

	    if(Configuration.getUsePush() == true) {
	    	Log.v(TAG, "usePush is true. start push initialize...");
			// On success the push entry is registered with the current player and game token.
			PushImpl.getInstance().initialize(getApplicationContext(), new SessionImpl$2(this));
	    }
	    else {
        	Log.v(TAG, "usePush is false. could not push initialized");
    	}
	}

    /**
     * Initializing the SessionImpl
     */
	final void initializeSessionImpl() {
		
		Locale locale = Locale.getDefault();
		// Turns a default locale such as en_US into "en-us" (lower case, hyphen). setLanguage
		// later turns the hyphen back into an underscore before it builds a Locale.
		String language = locale.toString().toLowerCase(locale).replace("_", "-");
		SessionDataManager.setDefaultLanguage(getApplicationContext(), language);
		
		int sdkVersion = Build.VERSION.SDK_INT;
	    // On API 10 and below, language setup and component initialization run on the worker pool;
	    // on newer versions they run inline on the calling thread. setLanguage touches the
	    // activity's resources either way.
	    if (sdkVersion <= 10) {
	    	getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					setLanguage();
					initializeComponent();
				}
			});
	    }
		else {
			setLanguage();
			initializeComponent();
	    }		
	}
	
	
	/**
	 * send app launch 
	 */
	public synchronized void sendAppLaunch() {
		
		Log.v(TAG, "sendAppLaunch. start");
		
		String adKeyString = SessionDataManager.getAdKey(getApplicationContext());
		
		// With no stored ad key, neither install/launch logging nor launch tracking happens.
		if(TextUtils.isEmpty(adKeyString)) {
			Log.v(TAG, "try to sendAppLaunch. but adKey is null. return");
			return;
		}
		
		// isDigitsOnly rejects signs and spaces, so Integer.valueOf below can fail only on
		// overflow: a digit string longer than 2147483647 throws NumberFormatException out of this
		// method.
		if(!TextUtils.isDigitsOnly(adKeyString)) {
			Log.w(TAG, "try to sendAppLaunch. but adKey is not digit. return");
			return;
		}
		
		final int adKey = Integer.valueOf(adKeyString);
		
		final String zone = Configuration.getGameCode();

        // Install is logged before launch on every call. Whether a repeated install is counted
        // only once is up to ZalvovanLog.
        ZalvovanLog.install(getApplicationContext(), adKey, zone);
        ZalvovanLog.launch(getApplicationContext(), adKey, zone);
		
		// Uses the field directly instead of getThreadPool, so a terminated pool is not rebuilt
		// here and execute would throw. The launch goes to attributionUrl; a success clears the
		// stored ad key.
		threadPool.execute(new SessionImpl$4(this, adKey, zone));
		
	}


    /**
     * Initialize SDK such as KakaoTalk, Naver, Facebook etc..
     */
	private void initializeChannelImpl() {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		Log.v(TAG, "isExistKakaoSDK : " + isExistKakaoSDK);
		// Each channel SDK is initialized only when it is present in the build. Kakao runs on the
		// current thread; Naver, QQ and CO are posted to the UI thread. activity must already be
		// set, or these calls throw NullPointerException.
		if(isExistKakaoSDK) {
			KakaoImpl.getInstance().initialize(activity);
		}

            boolean isExistNaverSDK = Utils.checkSDK(Channel.Naver);
            Log.v(TAG, "isExistNaverSDK : " + isExistNaverSDK);
            if (isExistNaverSDK) {
                activity.runOnUiThread(new SessionImpl$5(this));

            }

            boolean isExistMSDK = Utils.checkSDK(Channel.QQ);
            Log.v(TAG, "isExistMSDK : " + isExistMSDK);
            if (isExistMSDK) {
                activity.runOnUiThread(new SessionImpl$6(this));
            }

            /* CO Login */

            boolean isExistCOSDK = Utils.checkSDK(Channel.CO);
            Log.v(TAG, "isExistCOSDK : " + isExistCOSDK);
            if (isExistCOSDK) {
                activity.runOnUiThread(new SessionImpl$7(this));

            }
	}
	

	/**
	 * Fetch the advertising ID in the background and save it
	 */
	private void initAdvertisingId() {
		
		// Reading the advertising ID blocks and must not run on the main thread, which is why it
		// is posted to the pool.
		threadPool.execute(new SessionImpl$8(this));
		
	}

	/**
	 * Notify the setting information
	 */
	final void notifySettingInfo() {
		
		// Both toasts need an activity, so without one nothing is shown at all.
		if(activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}
    	
		String zone = Configuration.getZone();
		if(TextUtils.isEmpty(zone)) {
			Log.e(TAG, "zone is null or empty");
		}
		else {
			// The zone match ignores case. Zones other than dev and real show nothing, and real
			// shows a toast only when logging is on.
			if(zone.equalsIgnoreCase("dev")) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "zone serve", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else if(zone.equalsIgnoreCase("real")) {
				if(Configuration.getUseLog()) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(activity, "Zalvovan Log On", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

    /**
     * Requests for SDK Initialization of Zalvovan
     */
	public void initialize() 
	{
        //Check PlayerID
        playerID = checkPlayerID();

        //Initialize channel implement
        initializeChannelImpl();

        //Initialize advertising ID
        initAdvertisingId();


        //Execute SDK initialization
		final String gameCode = Configuration.getGameCode();
		final String zone = Configuration.getZone();

        //Set NaverLogin timeout field
        OAuthLoginDefine.TIMEOUT = Configuration.getHttpTimeOutSec() * 1000;

        // SessionImpl$11 runs when the constants request finishes. It settles the session state,
        // finishes initialization on success, and then runs every queued sign-in.
        SessionNetwork.GetGMC2Listener callback = new SessionImpl$11(this);


        // The state must be INITIALIZING before the request goes out. Otherwise a sign-in arriving
        // meanwhile would see NONE and start a second initialize.
        sessionStatus = SessionStatus.INITIALIZING;
		
		SessionNetwork.getGMC2(getApplicationContext(), gameCode, zone, callback, true);
		
		//Create log timer
		LogManager.getInstance().makeLogTimer();
	}

    /**
     * Check the status of the session
     * Request initialization, if necessary, and tasks for separate queues and stand by
     * @param callback registers callback to call after initialize
     * @param checkSignInFlag true because it verify whether login or not
     * @return whether feedback is a state of possible process
     */
	private boolean checkSessionStatus(final SignInListener callback, boolean checkSignInFlag) {
		
		boolean retValue = false;
		
		// With checkSignInFlag set, the session must already be INITIALIZED; compare treats NONE
		// and INITIALIZING as lower. Nothing is queued in this case and the caller gets an error
		// right away.
		if(checkSignInFlag && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
			Result result = new Result(65538, "Fail to get Zalvovan constants");
			responseOnSignIn(callback, result, null);
			isCalledSignIn = false;
		}
		else if(!checkSignInFlag && isCalledSignIn == true) {
			Result result = new Result(196614, "Already API called : signIn");
			responseOnSignIn(callback, result, null);
			isCalledSignIn = false;
		}
		else {
			// The flag is set here and cleared when the sign-in response arrives or on any failure
			// path. A second sign-in before then gets error 196614.
			isCalledSignIn = true;
			/**
			 * NSSDK session instance initialization in response to the client's request
			 *  Check whether or not the current session status
			 */
			if(SessionStatus.NONE == sessionStatus) {
				Log.d(TAG, "not initialized. waiting...");
				
				//accumulate operations until the initialization is done
				// The queued task signs in again once initialization has ended; if it failed, that
				// sign-in reports the failure.
				Runnable tempCallback = new SessionImpl$12(this, callback);
				// The callback is queued before initialize is called. If initialize finished at
				// once, its drain step would still find and run it.
				queue.add(tempCallback);
				
				initialize();
			}
			else if(SessionStatus.INITIALIZING == sessionStatus) {
				Log.d(TAG, "session initialing.. waiting...");
				
				//accumulate operations until the initialization is done
				Runnable tempCallback = new SessionImpl$13(this, callback);
				// A request made while INITIALIZING only waits. The initialize already in progress
				// drains the queue when it finishes.
				queue.add(tempCallback);
			}
			else {
				// Only an INITIALIZED session proceeds straight to the network sign-in. In every
				// other case it returns false and sign-in continues later from the queued
				// callback.
				retValue = true;
			}
		}
		return retValue;
	}
	
	/**
	 * Set the channel login callback function
	 * @param aListener callback function for channelSingIn
	 */
	public void setChannelSignInListener(final ChannelSignInListener aListener) {
		
		Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + aListener);
		
		// Passing null clears the saved listener, and later channel sign-in results are then not
		// delivered.
		if(aListener == null) {
			
			Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
			
			if(channelSignInListener == null) {
				Log.v(TAG, "saved channelSignInListener is null");
			}
			else {
				channelSignInListener = null;
				Log.v(TAG, "saved channelSignInListener is removed");
			}
		}
		else {
			Log.v(TAG, "previous channelSignInListener : " + channelSignInListener);
			channelSignInListener = aListener;
			Log.v(TAG, "after channelSignInListener : " + channelSignInListener);
			Log.v(TAG, "setChannelSignInListener was set");
		}
		
	}
	
	/**
	 * SignIn after the initialization of the SDK
	 * @param callback registers the callback to call after initialize
	 * @param syncAutoSignIn using syncAutoSignIn
	 * @param isReadCipherKeyFile whether to check the read mode MS2H
	 */
	public void signIn(final SignInListener callback, final boolean syncAutoSignIn, final boolean isReadCipherKeyFile) {
		
		Log.v(TAG, "API called : signIn 1");
		
		// syncAutoSignIn is passed as checkSignInFlag, which selects either the
		// must-be-initialized check or the duplicate-call check.
		boolean result = checkSessionStatus(callback, syncAutoSignIn);
		if(result) {
			signIn(callback, syncAutoSignIn, isReadCipherKeyFile, false);
		}
	}
	
	
	/**
	 * SignIn after the initialization of the SDK
	 * @param callback registers the callback to call after initialize
	 * @param syncAutoSignIn using syncAutoSignIn
	 * @param isReadCipherKeyFile whether to check the read mode MS2H
	 */
	public void signInWithNewPlayerId(final SignInListener callback, final boolean syncAutoSignIn, final boolean isReadCipherKeyFile) {
		
		Log.v(TAG, "API called : signInWithNewPlayerId");
		
		boolean result = checkSessionStatus(callback, syncAutoSignIn);
		if(result) {
			signIn(callback, syncAutoSignIn, isReadCipherKeyFile, true);
		}
	}
    
    
    /**
	 * Response SignIn
     *
	 * @param callback registers the callback to call after initialize
	 */
	final void responseOnSignIn(final SignInListener callback, final Result result, final List channelConnectOptions) {
		
		// A null callback drops the result without a log at warning level. Any isCalledSignIn
		// reset has to be done by the caller first.
		if(callback == null) {
			Log.v(TAG, "responseOnSignIn. listener is null");
			return;
		}
		
		// Without an activity the listener runs on whatever thread delivered the result. With one,
		// it always runs on the UI thread.
		if(activity == null) {
			Log.w(TAG, "responseOnSignIn. activity is null");
			callback.onSignIn(result, channelConnectOptions);
		}
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onSignIn(result, channelConnectOptions);
				}
			});
		}
	}
	
	
	/**
	 * Response Connect
	 * @param callback registers the callback to call after initialize
	 */
	final void responseOnConnect(final Channel aChannel, final ConnectToChannelListener callback, final Result result, final List channelConnectOptions) {

		// The in-progress flag is cleared first, even when callback is null, so a later
		// connectToChannel is not blocked as a duplicate.
		isCalledConnectToChannel = false;

        // Save to the log, set/reset correct Channel
        if(result.isSuccess()) {
            ZalvovanLog.connecToChannel(aChannel);
        }
		
		if(callback == null) {
			Log.v(TAG, "responseOnConnect. listener is null");
			return;
		}
		
		if(activity == null) {
			Log.w(TAG, "responseOnConnect. activity is null");
			callback.onConnect(result, channelConnectOptions);
		}
		else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callback.onConnect(result, channelConnectOptions);
				}
			});
		}
	}
	
	/**
	 * Response Select
	 */
	final void responseOnSelect(final Channel aChannel, final SelectChannelConnectOptionListener callback, final Result result) {

        // Save to the log, set/reset correct Channel
        if(result.isSuccess()) {
            ZalvovanLog.connecToChannel(aChannel);
        }
		
		
		if(callback == null) {
			Log.v(TAG, "responseOnSelect. listener is null");
			return;
		}
		
		if(activity == null) {
			Log.w(TAG, "responseOnSelect. activity is null");
			callback.onSelect(result);
		}
		else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callback.onSelect(result);
				}
			});
		}
	}
	
	
	/**
	 * Response Disconnect
	 */
	final void responseOnDisconenct(final Channel aChannel, final DisconnectFromChannelListener callback, final Result result) {
		
		if(callback == null) {
			Log.v(TAG, "responseOnDisconenct. listener is null");
			return;
		}
		
		if(activity == null) {
			Log.w(TAG, "responseOnDisconenct. activity is null");
			callback.onDisconnect(result);
		}
		else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					callback.onDisconnect(result);
				}
			});
		}
	}
	
	
	/**
	 * Hit marble server for authentication properly proceed with the SDK initialization
	 * @param callback registers the callback to call after initialize
	 * @param syncAutoSignIn using syncAutoSignIn
	 * @param isReadCipherKeyFile whether to check the read mode MS2H
	 * @param isForcePlayerID whether signIn is requested with a new player ID
	 */
	private void signIn(final SignInListener callback, final boolean syncAutoSignIn, final boolean isReadCipherKeyFile, final boolean isForcePlayerID) {
		
		Log.v(TAG, "API called : signIn 2");

		// A ClassCastException or NullPointerException can occur here if constants is null;
		// checkSessionStatus lets this run only after initialization succeeded.
		String authUrl = (String)constants.get("authUrl");
		SessionNetwork.SignInInfos signInInfos = new SessionNetwork.SignInInfos();
	    signInInfos.gameCode = Configuration.getGameCode();
	    signInInfos.gameRegion = SessionDataManager.getRegion(getApplicationContext());
	    signInInfos.deviceKey = getDeviceKey();
	    signInInfos.playerId = playerID;
	    signInInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());

		// SessionImpl$18 reads the reply: it stores the game token and keys, answers the listener
		// (with channel options when the saved channels differ from the server's) and starts the
		// channel auto sign-ins. isReadCipherKeyFile tells it to log out of such channels, and
		// isForcePlayerID to answer without options.
		SessionImpl$18 resultCallback = new SessionImpl$18(this, callback, isReadCipherKeyFile, isForcePlayerID);

		//Existing callback request to proceed
		SessionNetwork.signIn(authUrl, signInInfos, resultCallback);
	}

	final void responseChannelSignIn(final Result resultData, final Channel aChannel) {
		Log.d(TAG, "responseChannelSignInConnnected" + resultData + ", channel : " + aChannel);

		// The registered listener runs on the UI thread when an activity exists. The one-shot
		// listener below runs on the calling thread.
		if(channelSignInListener != null) {
			if(activity == null) {
				channelSignInListener.onChannelSignIn(resultData, aChannel);
			}
			else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						channelSignInListener.onChannelSignIn(resultData, aChannel);
					}
				});
			}
		}

        // This listener is one-shot: it is cleared after a single result, so a
        // selectChannelConnectOption continuation never runs twice.
        if(selectChannelConnectOptionChannelSignInListener != null) {
            selectChannelConnectOptionChannelSignInListener.onChannelSignIn(resultData, aChannel);
            selectChannelConnectOptionChannelSignInListener = null;
        }
	}

    /**
     * Request the channel integration sign in automatically based on the channel information
     * @param aChannel channel code
     */
    private void autoSignIn(Channel aChannel) {
    
        Log.v(TAG, "autoSignIn : " + aChannel);
        
        if(Channel.EveryZalvovan == aChannel) {
        	everyZalvovanAutoSignIn();
        }
        else if(Channel.Facebook == aChannel) {
            facebookAutoSignIn();
        }
        else if(Channel.GooglePlus == aChannel) {
            googlePlusAutoSignIn();
        }
        else if(Channel.Naver == aChannel) {
            naverAutoSignIn();
        }
        else if(Channel.Kakao == aChannel) {
        	kakaoAutoSignIn();
        }
        else if(Channel.QQ == aChannel) {
        	QQAutoSignIn();
        }
        else if(Channel.WeChat == aChannel) {
        	weChatAutoSignIn();
        }
        else if(Channel.CO == aChannel) {
        	COAutoSignIn();
        }
        else {
            Log.w(TAG, "Not implement autoSignIn");
        }
    }

    /**
     * To request a channel without issuing a callback logout
     * @param aChannel channel code
     */
    private void signOut(Channel aChannel, final DisconnectFromChannelListener callback) {
        // Switching on a null channel throws NullPointerException, so callers must pass a non-null
        // channel.
        switch (aChannel) {

        case Facebook:
        	facebookChannelLogout(callback);
            break;
        case EveryZalvovan:
        	everyZalvovanChannelLogout(callback);
        	break;
        case GooglePlus:
        	googlePlusChannelLogout(callback);
            break;
        case Kakao:
        	kakaoChannelLogout(callback);
        	break;
        case Naver:
            naverChannelLogout(callback);
        	break;
        case QQ:
            QQChannelLogout(callback);
            break;
        case WeChat:
            weChatChannelLogout(callback);
            break;
        case CO:
            COChannelLogout(callback);
            break;
        default:
            // Channels with no logout routine, such as AppleGameCenter, only get a "Not supported
            // API" result.
            responseOnDisconenct(aChannel, callback, new Result(196611, "Not supported API"));
            break;
        }
	}

    /**
     * Compares the currently stored channel information with channel integration information.
     * If the channel ID of the server equals the saved one, the channelSignIn request proceeds
     * @param channelInformation the channel information
     * @param aChannel channel code
     */
    final void checkChannelAutoSignIn(JSONObject channelInformation, Channel aChannel) {
    	
    	if(channelInformation != null) {
    		String keyString = aChannel.getIdKey();
    		// Auto sign-in starts only when the server's ID for this channel is non-empty and
    		// equals the ID saved on the device. A null saved ID never matches.
    		String idKey = channelInformation.optString(keyString, new String());
    		if(!TextUtils.isEmpty(idKey)
    				&& idKey.equals(SessionDataManager.getChannelID(getApplicationContext(), aChannel))) {
				Log.v(TAG, "try to channelSignIn " + aChannel);
				autoSignIn(aChannel);
			}
		}
	}
				
    /**
     * Compares the currently stored channel information with channel integration information. 
     * Then returning the difference between two of the information if different
     * @param channelInformation the channel information
     * @param aChannel channel code
     * @param isChannelLogout whether ChannelLogout is used
     * @return returns the information of the difference between the current channel integration information
     */
    final List checkChannelInformation(JSONObject channelInformation, Channel aChannel, boolean isChannelLogout) {

    	List channelConnectOptions = null;

    	if(channelInformation != null) {

            //[], if the channel information of the server

    		Log.v(TAG, "checkChannelInformation : " + aChannel);

    		String keyString = aChannel.getIdKey();
    		String idKey = channelInformation.optString(keyString, "");
    		// When the server has no ID for this channel, a channel login saved on this device is
    		// dropped, and no options are returned.
    		if(idKey.length() == 0 ) {
    			/*
    			* If you have to be stored in the clients of the channel, and it is not included in the channel information of the server,
    			* Because is disconnected channel information, issue a log-out request
    			*/

    			if(SessionDataManager.getChannelID(getApplicationContext(), aChannel) != null) {
    				signOut(aChannel, null);
    			}
    		}
    		else {
    				//[] If the channel information of the server, and a different channel information of the client
    				String savedID = SessionDataManager.getChannelID(getApplicationContext(), aChannel);
    				Log.d(TAG, "idKey : " + idKey);
    				Log.d(TAG, "savedID : " + savedID);
    				if(!idKey.equals(savedID)) {
						Log.d(TAG,aChannel.getValue()+"idKey is different");

    					//No saved channel ID, nothing to compare
    					if(savedID != null) {

							//Request to log out to proceed with the mapping conflict
							if(isChannelLogout) {
								signOut(aChannel, null);
							}

							String region = getRegion();
							channelConnectOptions = new ArrayList();
    						// Cancel carries the server's channel ID and UpdateChannelConnection
    						// carries the locally saved one, so the two options let the user keep
    						// either mapping.
    						ChannelConnectOption cancel = new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, aChannel, idKey, region);
    						channelConnectOptions.add(cancel);
    						
    						ChannelConnectOption updateChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, aChannel, savedID, region);
    						channelConnectOptions.add(updateChannelConnection);
    					}
    				}
    		}
    	}
    	
    	return channelConnectOptions;
    }

    /**
     * Easier connectToChannel
     * Make mapping information to the channel code, the saved channel token, and the player between the game server
     * @param aChannel channel code
     * @param aChannelID channel ID
     * @param aPlayerID player ID
     * @param aGameToken game token
     * @param callback callback request for the hitting the server
     */
    final void setChannelId(final Channel aChannel, String aChannelID, String aPlayerID, String aGameToken, final ConnectToChannelListener callback) {

		// The game code is passed to the server as gameCode, although the local is named zone.
		String zone = Configuration.getGameCode();
		String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), aChannel);
		
		String authUrl = (String)constants.get("authUrl");

		//This signIn callback functions are processed if necessary
		SessionImpl$20 resultCallback = new SessionImpl$20(this, aChannel, callback);

        String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		// aPlayerID is sent twice, as the current player and as the target player, meaning the
		// channel is mapped to the player already signed in.
		SessionNetwork.setChannel(getApplicationContext(), authUrl, aChannel,
									channelToken, aGameToken, zone, aPlayerID, getDeviceKey(), aPlayerID, nmDeviceKey, resultCallback);
	}
			
	/**
	 *  The channel ID is a case that is not mapped to any player ID that is already signIn
     * @param aChannel channel code
     * @param aPlayerID processing player ID
     * @param aChannelID channel ID
     * @param aExistPlayerID processing player ID information already connected to another channel
     * @param aPlayerRegion channel region processing player information
     * @param aChannelRegion region at the processing connected channel information
     * @param callback callback request for the hitting the server
     */
    final void channelIDMappedAnotherPlayerID(final Channel aChannel, final String aPlayerID, final String aChannelID, String aExistPlayerID,
    		final String aPlayerRegion, final String aChannelRegion, final ConnectToChannelListener callback)
    {
    	Log.d(TAG, "ZalvovanS.Auth server info : current channelID saved another playerID");

        // For Kakao no choice is offered: the existing player mapping is loaded at once through
        // selectChannelConnectOption, and its result becomes the connect result.
        if(Channel.Kakao == aChannel) {

            SelectChannelConnectOptionListener selectCallback = new SelectChannelConnectOptionListener() {

                @Override
                public void onSelect(Result resultData) {
                	Log.v(TAG, "connectToChannel. channelIDMappedAnotherPlayerID. selectChannelConnectOption.");
                    responseOnConnect(aChannel, callback, resultData, null);
                }
            };

            ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, aExistPlayerID, aChannel, aChannelID, aChannelRegion);
            selectChannelConnectOption(aChannel, channelConnectOption, selectCallback);
        }
        else {
            // The other channels get three options (cancel, update, load) returned as a 327682
            // result, and the caller must pass one to selectChannelConnectOption.
            List channelConnectOptions = new ArrayList();

            ChannelConnectOption cancel = new ChannelConnectOption(ChannelConnectOptionType.Cancel, aPlayerID, aChannel, null, aPlayerRegion);
            channelConnectOptions.add(cancel);

            ChannelConnectOption updateChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, aPlayerID, aChannel, aChannelID, aPlayerRegion);
            channelConnectOptions.add(updateChannelConnection);

            ChannelConnectOption loadChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, aExistPlayerID, aChannel, aChannelID, aChannelRegion);
            channelConnectOptions.add(loadChannelConnection);

            responseOnConnect(aChannel, callback, new Result(327682,
                    channelConnectOptions.toString()), channelConnectOptions);
        }
	}
	
	/**
	 * Does not exist is not mapped to any channel of the ID and ID of ongoing processing
	 * @param aChannel channel code
	 * @param aPlayerID processing player ID
	 * @param aChannelID channel ID
	 * @param aExistChannelID channel ID connected to another processing player ID information
	 * @param aPlayerRegion channel region processing player information
	 * @param aChannelRegion region at the processing connected channel information
	 * @param callback callback request for the hitting the server
	 */
	final void channelIDMappedNoPlayerID(final Channel aChannel, final String aPlayerID, final String aChannelID, String aExistChannelID,
			final String aPlayerRegion, final String aChannelRegion, final ConnectToChannelListener callback) {
		
		Log.d(TAG, "ZalvovanS.Auth server info : current playerID saved another channelID");

		String defaultLanguage = SessionDataManager.getGMC2Region(getApplicationContext());

        if(Channel.Kakao == aChannel) {

            SelectChannelConnectOptionListener selectCallback = new SelectChannelConnectOptionListener() {

                @Override
                public void onSelect(Result resultData) {

                    Log.v(TAG, "connectToChannel. channelIDMappedAnotherPlayerID. SelectChannelConnectOption.");
                    responseOnConnect(aChannel, callback, resultData, null);
                }
            };

            // The player ID is null, so channelLoginByForce treats this option as a request for a
            // newly issued player.
            ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null, aChannel, aChannelID, defaultLanguage);
            selectChannelConnectOption(aChannel, channelConnectOption, selectCallback);

        }
        else {

            // The channel ID already bound to this player is kept, so channelLoginByForce can tell
            // whether the selected option changes the channel.
            savedChannelIDAtForce = aExistChannelID;

            List channelConnectOptions = new ArrayList();

            ChannelConnectOption cancel = new ChannelConnectOption(ChannelConnectOptionType.Cancel, aPlayerID, aChannel, aExistChannelID, aPlayerRegion);
            channelConnectOptions.add(cancel);

            ChannelConnectOption updateChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, aPlayerID, aChannel, aChannelID, aPlayerRegion);
            channelConnectOptions.add(updateChannelConnection);

            ChannelConnectOption createChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null, aChannel, aChannelID, defaultLanguage);
            channelConnectOptions.add(createChannelConnection);

            // Code 327683 marks this case, which differs from the 327682 used for the other-player
            // cases.
            responseOnConnect(aChannel, callback, new Result(327683, channelConnectOptions.toString()), channelConnectOptions);
        }
	}
	
	/**
	 * Both the channel ID and playerID are connected to the player ID and ID of channel information is different
	 * @param aChannel channel code
	 * @param aPlayerID processing player ID
	 * @param aChannelID channel ID
	 * @param aExistPlayerID processing player ID information already connected to another channel
	 * @param aExistChannelID channel ID connected to another processing player ID information
	 * @param aPlayerRegion channel region processing player information
	 * @param aChannelRegion region at the processing connected channel information
	 * @param callback callback request for the hitting the server
	 */
	final void bothChannelIDsMappedPlayerIDs(final Channel aChannel, final String aPlayerID, final String aChannelID, String aExistPlayerID, String aExistChannelID,
			final String aPlayerRegion, final String aChannelRegion, final ConnectToChannelListener callback) {
		
		Log.d(TAG, "ZalvovanS.Auth server info : current facebookId saved another playerID");

        if(Channel.Kakao == aChannel) {

            SelectChannelConnectOptionListener selectCallback = new SelectChannelConnectOptionListener() {

                @Override
                public void onSelect(Result resultData) {
                    responseOnConnect(aChannel, callback, resultData, null);
                }
            };

            ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, aExistPlayerID, aChannel, aChannelID, aChannelRegion);
            selectChannelConnectOption(aChannel, channelConnectOption, selectCallback);

        }
        else {
            //Because it disconnects saved previously, not forgotten
            savedChannelIDAtForce = aExistChannelID;

            List channelConnectOptions = new ArrayList();

            ChannelConnectOption cancel = new ChannelConnectOption(ChannelConnectOptionType.Cancel, aPlayerID, aChannel, aExistChannelID, aPlayerRegion);
            channelConnectOptions.add(cancel);

            ChannelConnectOption updateChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, aPlayerID, aChannel, aChannelID, aPlayerRegion);
            channelConnectOptions.add(updateChannelConnection);

            ChannelConnectOption loadChannelConnection = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, aExistPlayerID, aChannel, aChannelID, aChannelRegion);
            channelConnectOptions.add(loadChannelConnection);

            responseOnConnect(aChannel, callback, new Result(327682,
                    channelConnectOptions.toString()), channelConnectOptions);
        }
	}

	    /**
	     * 	Player signIn without channel integration by channelID
	     * @param aChannel channel code
	     * @param aChannelID channel ID
	     */
    public void requestPlayerInfoByChannelID(final Channel aChannel, final String aChannelID, final ConnectToChannelListener callback) {

		String zone = Configuration.getGameCode();
		String channelCode = aChannel.getChannelCode();
		final String idKey = aChannel.getIdKey();

		// requestPlayerInfoByChannelID uses constants without a null check, so it must run only
		// after initialization.
		String authUrl = (String) constants.get("authUrl");

		Log.v(TAG, idKey + " : " + aChannelID);

		// SessionImpl$24 compares the server's mappings of this player and of this channel ID, and
		// then links the channel or offers the choices for a conflict.
		SessionNetwork.requestPlayerInfoByChannelID(getApplicationContext(), authUrl, gameToken, zone, playerID, channelCode, aChannelID, getDeviceKey(), 
				new SessionImpl$24(this, aChannel, callback, idKey, aChannelID));
		}

    /**
     * Request facebook FaceBookID
     * @param session The session object for Facebook
     * @param callback callback request for the hitting the server
     */
    final void requestIDsForBusiness(final Session session, final ConnectToChannelListener callback) {

        // SessionImpl$25 takes this app's entry of /me/ids_for_business as the channel ID and
        // looks up its player; without one it falls back to requestFacebookMe.
        // The batch is started from the UI thread because executeAsync needs a thread with a
        // Looper.
        activity.runOnUiThread(new SessionImpl$26(this, session, new SessionImpl$25(this, callback, session)));

    }

	    /**
	     * Request facebook me with fb ID
	     * @param session session 객체
	     * @param callback callback function to integrate channels
	     */
    final void requestFacebookMe(final Session session, final ConnectToChannelListener callback) {
		
		// SessionImpl$27 takes the "id" of /me as the channel ID and looks up its player.
		activity.runOnUiThread(new SessionImpl$28(this, session, new SessionImpl$27(this, session, callback)));
	}
	
	    /**
	     * Check the facebook access token of an opened session, then store its channel ID
	     * @param session session of facebook
	     */
	    final void facebookAutoSignInCheckAccessToken(final Session session) {
	    	
	    	// SessionImpl$29 stores this app's entry of /me/ids_for_business as the channel ID and
	    	// reports the outcome through responseChannelSignIn; an invalid token logs out.
            activity.runOnUiThread(new SessionImpl$30(this, session, new SessionImpl$29(this, session)));
	    }
	
	    /**
	     * Automatic sign in for facebook
	     */
	private void facebookAutoSignIn() {

		Session session = Session.getActiveSession();
		Log.v(TAG, "try to facebook autoSignIn : " + session);
		
		if(session != null && session.isOpened()) {
			facebookAutoSignInCheckAccessToken(session);
		}
		else {
			
			// An error is reported through responseChannelSignIn; an opened session goes on to
			// the access token check.
			Session.StatusCallback statusCallback = new SessionImpl$31(this);

            // false means no login UI is shown; only a cached token can reopen the session.
            boolean allowLoginUI = false;

			Session.openActiveSession(activity, allowLoginUI, statusCallback);
		}
	}
	
	    /**
	     * Processing callback  It is called after facebook login
	     *
	     */
	private void facebookChannelLogin(final ConnectToChannelListener callback) {

        if (Utils.checkSDK(Channel.Facebook))
		{

            Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				requestIDsForBusiness(session, callback);
			}
			else {
				// The session is opened with the login UI and the configured permissions; once
				// opened, SessionImpl$32 goes on with requestIDsForBusiness.
                activity.runOnUiThread(new SessionImpl$33(this, new SessionImpl$32(this, callback)));
			}
		}
		else {
			Log.e(TAG, "Facebook SDK not found");
			Result result = new Result(196611, "Facebook SDK not found");
			// Like the other Facebook failure paths, this one passes an empty list for the options.
			responseOnConnect(Channel.Facebook, callback, result, new ArrayList());
		}
	}

    /**
     * For all playing with ZalvovanID, try to automatically sign in with a valid credential information
     */
	private void everyZalvovanAutoSignIn() {
		
		// The channel ID and token are stored on success, and every outcome is reported through
		// responseChannelSignIn.
		EveryZalvovanImpl.getInstance().autoSignIn(activity, new SessionImpl$34(this));
		
	}
	
	    /**
	     * Converted to the Channel ZalvovanID IdentityValue
	     *
	     */
	private void everyZalvovanChannelLogin(final ConnectToChannelListener callback) {

		// On success the channel ID and token are stored, then the player is looked up by that ID.
		EveryZalvovanImpl.getInstance().signIn(activity, new SessionImpl$35(this, callback));
	}
	
	    /**
	 	 * Google plus automatic sign in
	     *
	 	 */
	private void googlePlusAutoSignIn() {

		Log.v(TAG, "googlePlusAutoSignIn");
		
		// The second argument is true for auto sign-in and false for interactive sign-in in
		// googlePlusChannelLogin.
		GooglePlusImpl.getInstance().signIn(activity, true, new SessionImpl$36(this));
		
	}
	
	
	/**
	 * Set the channel ID received by the Channel Google plus
	 */
	private void googlePlusChannelLogin(final ConnectToChannelListener callback) {

		
		GooglePlusImpl.getInstance().signIn(activity, false, new SessionImpl$37(this, callback));
		
	}

    /**
     * Attempts to be automatically signed kakao.
     */
	private void kakaoAutoSignIn() {
		Log.v(TAG, "kakao auto SignIn start");

        KakaoImpl impl = KakaoImpl.getInstance();


        impl.persistedSignIn(getApplicationContext(), new SessionImpl$38(this, impl));
	}
	
	    /**
	     * Proceed after initiating kakao api
	     *
		 */
	private void kakaoChannelLogin(final ConnectToChannelListener callback) {

        KakaoImpl impl = KakaoImpl.getInstance();
        
		impl.signIn(activity, new SessionImpl$39(this, callback));

    }
	    
	    // Naver lines response
	private void naverChannelLogin(final ConnectToChannelListener callback) {
	        
        NaverImpl impl = NaverImpl.getInstance();
        
		impl.signIn(activity, new SessionImpl$40(this, callback));

    }

    /**
     * Automatic sign in for Naver with the saved login state
	 */
	private void naverAutoSignIn() {
	       	
        Log.v(TAG, "naverAutoSignIn. activity : " + activity);
        
		NaverImpl.getInstance().autoSignIn(activity, new SessionImpl$41(this));

    }
	    
	    /**
	     * Automatically COLogin.
	     *
	     */
	private void COAutoSignIn() {
        Log.v(TAG, "COAutoSignIn start");
        
        // The channel ID and token are stored on success, and every outcome is reported through
        // responseChannelSignIn.
        COImpl.getInstance().autoSignIn(new SessionImpl$42(this));
	}
	    
		// CO logon initiating callback
	private void COChannelLogin(final ConnectToChannelListener callback) {

		COImpl.getInstance().signIn(new SessionImpl$43(this, callback));

    }
	    
	    /**
	 	 * Weichat automatically logon
	     *
	 	 */
	private void weChatAutoSignIn() {

        Log.v(TAG, "WeChatAutoSignIn start");
        
		MSDKImpl.getInstance().weChatAutoSignIn(new SessionImpl$44(this));
	}
	    
	    /**
		 * In response to the Processing callback of Weichat login request
	     *
		 */
	private void WeChatChannelLogin(final ConnectToChannelListener callback) {

		MSDKImpl.getInstance().WeChatSignIn(new SessionImpl$45(this, callback));
	}
	    
	    /**
		 * QQ automatically sign-on
	     *
		 */
	private void QQAutoSignIn() {
        Log.v(TAG, "QQAutoSignIn start");
        
        MSDKImpl.getInstance().QQAutoSignIn(new SessionImpl$46(this));
	}
	    
	    /**
	 	 * QQ response to the logon callback
	     *
	 	 */
	private void QQChannelLogin(final ConnectToChannelListener callback) {
        
		MSDKImpl.getInstance().QQSignIn(new SessionImpl$47(this, callback));
	}

    /**
     * Verify that the signIn has been completed initialization service of Zalvovan,
     * Were you through the SignIn process of the Channel
	 * @param aChannel channel code
	 * @param callback callback to start the process
     */
	public void connectToChannel(final Channel aChannel, ConnectToChannelListener callback) {

		Log.v(TAG, "API called : connectToChannel");
		
		//If the channel is set to null
		if(callback == null) {
			Log.e(TAG, "ChannelLoginListener is null");
			return;
		}
		
		if(aChannel == null) {
			Log.e(TAG, "Channel is null");
			
			Result result = new Result(196610, "Channel is null");
			responseOnConnect(aChannel, callback, result, new ArrayList());
			return;
		}

		//Check if already proceed with the API connectToChannel
		if(isCalledConnectToChannel == true) {
			Result result = new Result(196614, "Already API called : connectToChannel");
			responseOnConnect(aChannel, callback, result, new ArrayList());
			return;
		}

		if(aChannel.equals(Channel.WeChat)) {
			Log.v(TAG, "set isCalledConnectToChannelWeChat true");
			isCalledConnectToChannelWeChat = true;
		}

		// The flag is set before the token check, and the failure response below clears it again.
		isCalledConnectToChannel = true;

		if(gameToken == null) {
			Log.e(TAG, "Not authenticated");
			Result result = new Result(196609, "Not authenticated");
			responseOnConnect(aChannel, callback, result, new ArrayList());
		}
		else {

	    	switch (aChannel) {
	    	case Facebook:
	    		facebookChannelLogin(callback);
	    		break;
	    	case EveryZalvovan:
	    		everyZalvovanChannelLogin(callback);
	    		break;
	    	case GooglePlus:
	    		googlePlusChannelLogin(callback);
		    	break;
	    	case Kakao:
	    		kakaoChannelLogin(callback);
                break;
	    	case Naver:
	    		naverChannelLogin(callback);
	    		break;
	    	case QQ:
	    		QQChannelLogin(callback);
	    		break;
	    	case WeChat:
	    		WeChatChannelLogin(callback);
	    		break;
	    	case CO:
	    		COChannelLogin(callback);
	    		break;
	    	default:
	    		responseOnConnect(aChannel, callback, new Result(196611, "Not supported API"), new ArrayList());
	    		break;
	    	}
	    	
		}
		
	}
	
	/**
	 * 강제로 channelID로 변경요청을 하는 callback
	 * @param aChannel
	 * @param callback
	 */
	final void setChannelIdByForce(final Channel aChannel,  ChannelConnectOption aChannelConnectOption, final SelectChannelConnectOptionListener callback)
	{
		String gameCode = Configuration.getGameCode();
		String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), aChannel);		
		// This local playerID shadows the field. The request below sends this.playerID, and the
		// local is saved as the player once the server accepts the mapping.
		final String playerID = aChannelConnectOption.getPlayerID();
		
		String authUrl = (String)this.constants.get("authUrl");		
		
		Log.v(TAG, "setChannelIdByForce. playerID : " + playerID);

		SessionImpl$48 resultCallback = new SessionImpl$48(this, playerID, aChannel, callback);
		
		String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		SessionNetwork.setChannel(getApplicationContext(), authUrl, aChannel,
									channelToken, gameToken, gameCode, this.playerID, getDeviceKey(), this.playerID, nmDeviceKey, resultCallback);
		
	}
	
	/**
	 * 다른채널로 이동시 먼저 로그아웃 처리를 모두한다.
	 * @param aChannel 채널
	 */
	final void channelLogoutWithoutCurrentChannel(Channel aChannel)
	{
		
		// Every channel except the given one is logged out, and callbacks are not given.
		if(!aChannel.equals(Channel.EveryZalvovan)) {
			everyZalvovanChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.Facebook)) {
			facebookChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.GooglePlus)) {
			googlePlusChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.Kakao)) {
			kakaoChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.Naver)) {
			naverChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.WeChat)) {
			weChatChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.QQ)) {
			QQChannelLogout(null);
		}
		
		if(!aChannel.equals(Channel.CO)) {
			COChannelLogout(null);
		}

	}
	
	/**
	 * 새로 발급된 playerID에 기존계정이 선택된 경우
	 * @param callback
	 */
	private void newIssuedPlayerIDAndSetChannel(final Channel aChannel, final ChannelConnectOption aChannelConnectOption
												, final SelectChannelConnectOptionListener callback)
	{
		// The new player ID and device key are 32-character upper-case hex UUIDs without hyphens,
		// and they are saved only after the server has signed them in and mapped the channel.
		final String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		final String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		
		StringBuffer sb = new StringBuffer();
		sb.append("newPlayerID : " + newPlayerID);
		sb.append("\nnewDeviceKey : " + newDeviceKey);
		Log.d(TAG, sb.toString());

		// SessionImpl$49 maps the channel to the new player with the token from this sign-in, and
		// commits the new identity when that succeeds.
		SessionImpl$49 resultCallback = new SessionImpl$49(this, aChannel, callback, aChannelConnectOption, newPlayerID, newDeviceKey);

		String authUrl = (String)constants.get("authUrl");
		SessionNetwork.SignInInfos signInInfos = new SessionNetwork.SignInInfos();
	    signInInfos.gameCode = Configuration.getGameCode();
	    signInInfos.gameRegion = SessionDataManager.getRegion(getApplicationContext());
	    signInInfos.deviceKey = newDeviceKey;
	    signInInfos.playerId = newPlayerID;
	    signInInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());



        //Existing callback request to proceed
		SessionNetwork.signIn(authUrl, signInInfos, resultCallback);
	}
	
	private void setPlayerIDByForce(final Channel aChannel, final ChannelConnectOption aChannelConnectOption
			, final SelectChannelConnectOptionListener callback)
	{
		String gameCode = Configuration.getGameCode();
		String channelToken = SessionDataManager.getChannelToken(getApplicationContext(), aChannel);		
		// The selected option's player becomes the target player of setChannel, while the current
		// player is sent as the source.
		final String playerID = aChannelConnectOption.getPlayerID();
		
		String authUrl = (String)this.constants.get("authUrl");
		
		// On success SessionImpl$50 switches to that player, logs out of the other channels and
		// signs in again with it.
		SessionImpl$50 resultCallback = new SessionImpl$50(this, playerID, aChannelConnectOption, aChannel, callback);
		
		String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		SessionNetwork.setChannel(getApplicationContext(), authUrl, aChannel,
									channelToken, gameToken, gameCode, this.playerID, getDeviceKey(), playerID, nmDeviceKey, resultCallback);
	}
	
	private void channelLoginByForce(final Channel aChannel, final ChannelConnectOption aChannelConnectOption
										, final SelectChannelConnectOptionListener callback)
	{
		if(Utils.checkSDK(aChannel) == false) {
			String errorMessage = aChannel.getValue() + " SDK not found";
			Log.e(TAG, errorMessage);
			responseOnSelect(aChannel, callback, new Result(196611, errorMessage));
			return;
		}

        //Check sPlayerID, sChannelID stored in
		if(aChannelConnectOption.getType() == ChannelConnectOptionType.Cancel) {

			//When you select the cancellation, see also expires out of the channel location
			signOut(aChannel, null);
			// Cancel always succeeds locally after the sign-out, and the remembered forced channel
			// ID is cleared.
			responseOnSelect(aChannel, callback, new Result(0, "Success"));
			savedChannelIDAtForce = null;
			return;
		}
		
		String selectPlayerID = aChannelConnectOption.getPlayerID();
		String selectChannelID = aChannelConnectOption.getChannelID();
		
		//check playerID
		boolean isEqualPlayerID = true;
		
		// playerID must not be null here; it is set by initialize before any channel flow can run.
		if(playerID.equals(selectPlayerID)) {
			isEqualPlayerID = true;
		}
		else {
			isEqualPlayerID = false;
		}
		
		//Check channelId
		boolean isEqualChannelID = true;
		
		// The IDs count as equal when both are null or both are equal strings. A null on only one
		// side counts as different.
		if((savedChannelIDAtForce != null || selectChannelID != null)
			&& (savedChannelIDAtForce == null || selectChannelID == null || !savedChannelIDAtForce.equals(selectChannelID))) {
			isEqualChannelID = false;
		}
		else {
			isEqualChannelID = true;
		}
		
		Log.d(TAG, "isEqualPlayerID : " + isEqualPlayerID + ", isEqualChannelID : " + isEqualChannelID);
		
		
		// The same player and the same channel mean the option changes nothing, so it acts like a
		// logout and reports success.
		if(isEqualPlayerID == true && isEqualChannelID == true) {

			Log.d(TAG, "Select " + aChannel + " logout");			
			signOut(aChannel, null);
			responseOnSelect(aChannel, callback, new Result(0, "Success"));
			
			savedChannelIDAtForce = null;
		}
		else if(isEqualPlayerID == true && isEqualChannelID == false) {

			Log.d(TAG, "Select set channel at plyerID");
			
			//If the isProceedAutoChannelSignIn is true, Proceeds bottom tasks after executing channelSignIn
			if(isProceedAutoChannelSignIn) {

				selectChannelConnectOptionChannelSignInListener = new ChannelSignInListener() {

                    @Override
                    public void onChannelSignIn(Result resultData, Channel aChannel) {
						setChannelIdByForce(aChannel, aChannelConnectOption, callback);
					}
				};
				autoSignIn(aChannel);
				
				isProceedAutoChannelSignIn = false;
			}
			else {
				setChannelIdByForce(aChannel, aChannelConnectOption, callback);
			}
		}
		else if(isEqualPlayerID == false && isEqualChannelID == false) {
			// An empty player ID in the option means a new player should be issued before the
			// channel is set.
			if(TextUtils.isEmpty(aChannelConnectOption.getPlayerID())) {

				Log.d(TAG, "Select set channel at new playerID");
				
				newIssuedPlayerIDAndSetChannel(aChannel, aChannelConnectOption, callback);
			}
			else {
				Log.d(TAG, "Select existing player ID");
				
				setPlayerIDByForce(aChannel, aChannelConnectOption, callback);
			}
		}
		else {
			Log.e(TAG, "Exception occured");
			// Same player with a different channel but also different player flags cannot occur
			// together with equal channel IDs; this branch covers a different player with an equal
			// channel.
			responseOnSelect(aChannel, callback, new Result(65537, "????"));
		}

	}

    /**
     * 	Send a request to connect or disconnect in accordance with the SignIn result after SignIn proceeding
     * @param aChannel channel code
     * @param callback callback to start the process
     */
	public void selectChannelConnectOption(final Channel aChannel, final ChannelConnectOption aChannelConnectOption, final SelectChannelConnectOptionListener callback) {
		

		if(aChannel == null) {
			Log.e(TAG, "Channel is null");
			if(callback != null) {
				responseOnSelect(aChannel, callback, new Result(196610, "Channel is null"));
			}
			return;
		}
		
		// A null option is reported even if callback is null; responseOnSelect then only logs.
		if(aChannelConnectOption == null) {
			responseOnSelect(aChannel, callback, new Result(196610, "channelConnectOption is null"));
			return;
		}
		
		if(callback == null) {
			Log.e(TAG, "ChannelLoginListener is null");
			return;
		}
		
    	switch (aChannel) {

        case AppleGameCenter:

        	responseOnSelect(aChannel, callback, new Result(196611, "Not supported API"));

        	break;
    	default:

        	channelLoginByForce(aChannel, aChannelConnectOption, callback);

        	break;
    	}

	}
	

	    /**
	 	 * Try to logout from facebook open session
	     *
	 	 */
	final void facebookChannelLogout(final DisconnectFromChannelListener callback) {

		if(Utils.checkSDK(Channel.Facebook) == false) {

			if(callback != null) {
				Result result = new Result(196611, "Facebook SDK not found");
				responseOnDisconenct(Channel.Facebook, callback, result);	
			}
			
			return;
		}

		// 채널 로그아웃 수행후, 채널 정보 초기화
		SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, null);


        //Close the opened session
        Session session = Session.getActiveSession();
        if (session != null) {
        	if (session.isOpened()) {
	            session.closeAndClearTokenInformation();
	            Log.d(TAG, "Facebook logout success");
        	}
        	else {
        		Log.d(TAG, "Facebook session is closed");
        	}
        }
        else {
        	Log.d(TAG, "Facebook session is null");
        }

        //Callback responds processing
		if(callback != null) {
			Result result = new Result(0, "Success");
			responseOnDisconenct(Channel.Facebook, callback, result);	
		}
	}
	
	   /**
	    * Cookie information stored within the ZalvovanID destroy, Everynetmarable Will Try to logout
	    *
	    */
	private void everyZalvovanChannelLogout(DisconnectFromChannelListener callback) {
		
		//Log out from channel, and then reset the channel information
		Utils.clearEveryZalvovanCookies(this.activity);
		
		SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, null);
		SessionDataManager.setPersistentToken(getApplicationContext(), null);
		
		Log.d(TAG, "everyZalvovan logout success");
		
		if(callback != null) {
			Result result = new Result(0, "Success");
			responseOnDisconenct(Channel.EveryZalvovan, callback, result);	
		}
	}
	
	 /**
	  * QQ try to logout
	  *
	  */
	private void QQChannelLogout(final DisconnectFromChannelListener callback) {
		
		// When the SDK is absent, the saved QQ data is kept and only the callback is told.
		if(Utils.checkSDK(Channel.QQ) == false) {
			
			Log.v(TAG, "MSDK not found");
			
			if(callback != null) {
				Result result = new Result(196611, "MSDK not found");
				responseOnDisconenct(Channel.QQ, callback, result);	
			}
			
			return;
		}
		
		//Channel logout success, then reset the channel information
		SessionDataManager.setChannelID(getApplicationContext(), Channel.QQ, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.QQ, null);
		
		// The result reaches a non-null callback through responseOnDisconenct.
		MSDKImpl.getInstance().signOut(new SessionImpl$52(this, callback));
	}
	
	/**
	 * CO logout
	 */
	private void COChannelLogout(final DisconnectFromChannelListener callback) {
		
		if(Utils.checkSDK(Channel.CO) == false) {
			
			Log.v(TAG, "COSDK not found");
			
			if(callback != null) {
				Result result = new Result(196611, "COSDK not found");
				responseOnDisconenct(Channel.CO, callback, result);	
			}
			
			return;
		}
		
		SessionDataManager.setChannelID(getApplicationContext(), Channel.CO, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.CO, null);

		
		COImpl.getInstance().signOut(new SessionImpl$53(this, callback));
	}
	
	/**
	 * 微信登出
	 * @param callback
	 */
	private void weChatChannelLogout(final DisconnectFromChannelListener callback) {
		
		if(Utils.checkSDK(Channel.WeChat) == false) {
			
			Log.v(TAG, "MSDK not found");
			
			if(callback != null) {
				Result result = new Result(196611, "MSDK not found");
				responseOnDisconenct(Channel.WeChat, callback, result);	
			}
			
			return;
		}
		
		//Channel logout success, then reset the channel information
		SessionDataManager.setChannelID(getApplicationContext(), Channel.WeChat, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.WeChat, null);
		
		MSDKImpl.getInstance().signOut(new SessionImpl$54(this, callback));
	}
	
	
	/**
	 * GooglePlus try to logout
	 */
	private void googlePlusChannelLogout(final DisconnectFromChannelListener callback) {
		
		if(Utils.checkSDK(Channel.GooglePlus) == false) {
			
			Log.e(TAG, "GooglePlus SDK not found");
			
			if(callback != null) {
				Result result = new Result(196611, "GooglePlus SDK not found");
				responseOnDisconenct(Channel.GooglePlus, callback, result);	
			}
			
			return;
		}

		//Channel logout success, then reset the channel information
		SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, null);
		
		GooglePlusImpl.getInstance().signOut(new SessionImpl$55(this, callback));
	}
	
	/**
	 * KakaoTalk try to logout
	 *
	 */
	private void kakaoChannelLogout(final DisconnectFromChannelListener callback) {
		
		// Unlike the other channels, this path calls responseOnDisconenct even with a null
		// callback; that only logs.
		if(Utils.checkSDK(Channel.Kakao) == false) {
			
			Result result = new Result(196611, "Kakao SDK is not included.");
			responseOnDisconenct(Channel.Kakao, callback, result);	

			return;
		}
		
		KakaoImpl.getInstance().signOut(getApplicationContext(), new SessionImpl$56(this, callback));
		
		//Channel logout success, then reset the channel information
		SessionDataManager.setChannelID(getApplicationContext(), Channel.Kakao, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.Kakao, null);
	
	}
	
	/**
	 * Reset the saved Naver channel information and sign out of Naver on the UI thread
	 *
	 */
	private void naverChannelLogout(final DisconnectFromChannelListener callback) {
		
		//Channel logout success, then reset the channel information
		SessionDataManager.setChannelID(getApplicationContext(), Channel.Naver, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.Naver, null);
		
		// getActivity must not be null here, or this throws NullPointerException; callers such as
		// resetSession do not check.
		getActivity().runOnUiThread(new SessionImpl$57(this, callback));
	}

    /**
     * Verify that the initial sign in processing is completed, a channel of the NSSDKService
     * @param aChannel channel code
     * @param callback callback to start the process
     */
	public void disconnectFromChannel(final Channel aChannel, final DisconnectFromChannelListener callback) {
		
		Log.v(TAG, "API called : disconnectFromChannel");
		
		//If the channel is set to null
		if(callback == null) {
			Log.e(TAG, "ChannelLogoutListener is null");
			return;
		}
		
		if(aChannel == null) {
			Log.e(TAG, "Channel is null");
			if(callback != null) {
				responseOnDisconenct(aChannel, callback, new Result(196610, "Channel is null"));	
			}
			
			return;
		}
		
		// This is read before sign-out clears it, and it is null when no gameToken exists.
		final String aChannelID = getChannelID(aChannel);

        //Proceed with the disconnection. A success is logged with the channel ID read above.
		signOut(aChannel, new SessionImpl$58(this, aChannel, aChannelID, callback));
	}

	
	public String getGameToken()
	{
		return gameToken;
	}

    /**
     *
     * @param aCipherType decode cipherType
     * @return Cipher
     */
	private Cipher getCipherDataAtCipherKeyList(CipherType aCipherType) {
		
		Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + aCipherType);
		
		if(cipherKeyList == null) {
			Log.v(TAG, "cipherKeyList is null");
			return null;
		}
		
		Cipher retCipher = null;
		
		try {
			
			// getJSONArray throws when "keyInfos" is missing; the exception is caught and null is
			// returned.
			JSONArray keyInfoArray = cipherKeyList.getJSONArray("keyInfos");

			Log.v(TAG, "getCipherDataAtCipherKeyList. jsonArray : " + keyInfoArray);
			
			for(int i = 0; i < keyInfoArray.length(); i++) {
				
				JSONObject jsonObject = keyInfoArray.getJSONObject(i);

                String cipherTypeString = jsonObject.optString("cipherType", null);
                String secretKey = jsonObject.optString("secretKey", null);
                String aesInitVec = jsonObject.optString("aesInitVec", null);
                
                // Matching uses contains, so the first entry whose type text includes the
                // requested value wins. A missing cipherType makes cipherTypeString null and
                // throws NullPointerException.
                if(cipherTypeString.contains(aCipherType.getValue())) {
                	retCipher = new Cipher(aCipherType, secretKey, aesInitVec);
                	return retCipher;
                }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retCipher;
	}

    /**
     * Return cipher information
     * @param aCipherType cipher code
     * @return Cipher
     */
	public Cipher getCipherData(CipherType aCipherType) {
		
		if(aCipherType == null) {
			Log.e(TAG, "cipherType is null");
			return null;
		}
		
		Cipher cipher = getCipherDataAtCipherKeyList(aCipherType);
		
		return cipher;
	}

    /**
     * Return player
     * @return playerID
     */
	private String checkPlayerID() {
		String saveValue = SessionDataManager.getPlayerID(getApplicationContext());
		// An empty stored ID is replaced and saved once, so the same ID comes back on later
		// launches.
		if(TextUtils.isEmpty(saveValue))
		{
			if(Configuration.getUseFixedPlayerID())
			{
				saveValue = Utils.getFixedPlayerID(getApplicationContext());
				SessionDataManager.setPlayerID(getApplicationContext(), saveValue);
				Log.d(TAG, "not saved. generate fixedPlayerID : " + saveValue);
			}
			else
			{
				saveValue = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setPlayerID(getApplicationContext(), saveValue);
				Log.d(TAG, "not saved. generate playerID : " + saveValue);
			}
		}		
		return saveValue;
	}

	
	/**
	 * Obtain device Key
	 * @return FixedDeviceKey or String value deviceKey
	 */
	public String getDeviceKey() {
		String saveValue = SessionDataManager.getDeviceKey(getApplicationContext());
		
		if(TextUtils.isEmpty(saveValue)) {
			// Fixed mode takes the key from Utils; otherwise it is a random 32-character
			// upper-case hex UUID.
			if(Configuration.getUseFixedPlayerID()) {
				saveValue = Utils.getFixedDeviceKey(getApplicationContext());
				SessionDataManager.setDeviceKey(getApplicationContext(), saveValue);
				Log.d(TAG, "fixedDeviceKey generate : " + saveValue);
			}
			else {
				saveValue = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setDeviceKey(getApplicationContext(), saveValue);
				Log.d(TAG, "deviceKey generate : " + saveValue);
			}	
		}
		return saveValue;
	}

    /**
     *
     * @return trackingID
     */
	public String getTrackingID() {
		
		Context context = null;
		// When activity is null this uses the same context getApplicationContext would pick, so
		// both branches give the same context.
		if(activity == null) {
			context = Configuration.getContext();
		}
		else {
			context = getApplicationContext();
		}
		
		String saveValue = SessionDataManager.getTrackingID(context);
		
		if(TextUtils.isEmpty(saveValue)) {
			saveValue = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setTrackingID(context, saveValue);
		}
		return saveValue;
	}

    /**
     * Return PlayerID
     * @return playerID
     */
	public String getPlayerID() {
		return playerID;
	}

    /**
     * Put the region value to the user's custom settings.
     */
	public void setRegion(String aRegion) {
	    String regionMode = Configuration.getRegionMode();
		if(TextUtils.isEmpty(regionMode)) {
			Log.e(TAG, "regionMode is null or empty");
			return;
		}
		
		// Region can be set only in "manually" mode, and the match ignores case.
		if(regionMode.equalsIgnoreCase("manually")) {
			SessionDataManager.setRegion(getApplicationContext(), aRegion);
		}
		else {
			Log.w(TAG, "regionMode is wrong value : " + regionMode);
			return;
		}
	}

    /**
     * Return region
     * @return region
     */
	public String getRegion() {
		return SessionDataManager.getRegion(getApplicationContext());
	}

    /**
     * return counrty code
     * @return countryCode
     */
	public String getCountryCode() {
		return SessionDataManager.getCountryCode(getApplicationContext());
	}

    /**
     * return clientIP
     * @return clientIP
     */
	public String getClientIP() {
		return SessionDataManager.getClientIP(getApplicationContext());
	}

    /**
     *
     * @return platformADID
     */
	public String getPlatformADID() {
		return SessionDataManager.getAdvertisingID(getApplicationContext());
	}

    /**
     * -> the function to get a channel of the Channel ID corresponding to the parameters
     * @param channel channelCode
     * @return channelID
     */
	public String getChannelID(Channel channel) {
		
		String saveValue;
		// With no game token this returns null even if a channel ID is saved.
		if(this.gameToken == null) {
			Log.v(TAG, "getChannelID. Not SignIn . return null : " + channel);
			saveValue = null;
		}
		else {
			saveValue = SessionDataManager.getChannelID(getApplicationContext(), channel);
		}
		return saveValue;
	}

    /**
     *
     * @param aChannel channelCode
     * @return channelToken
     */
	public String getChannelToken(Channel aChannel) {
		
		String saveValue = null;
		saveValue = SessionDataManager.getChannelToken(getApplicationContext(), aChannel);
		
		return saveValue;
	}

    /**
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data result data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);

		if(requestCode == REQUEST_CODE_RESOLVE_ERR) {
			GooglePlusImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}

		if(requestCode == REQUEST_CODE_EVERYNETMARBLE_LOGIN) {
			EveryZalvovanImpl.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
		}

		if(requestCode == REQUEST_CODE_NAVER_LOGIN) {
			NaverImpl.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
		}

        // Facebook, MSDK and CO get every result, whatever the request code, and must ignore codes
        // that are not theirs.
        if(Utils.checkSDK(Channel.Facebook)) {

            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this.activity, requestCode, resultCode, data);
            }
        }


		MSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);

		COImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE) {
	    	if(Utils.checkSDK(Channel.Kakao)) {
	    		KakaoImpl.getInstance().onActivityResult(this.activity, requestCode, resultCode, data);
	    	}
		}

		// Customer support gets its review and file upload request codes.
		if(requestCode == CustomerSupportImpl.REQUEST_CODE || requestCode == CustomerSupportImpl.UPLOAD_FILE_REQUEST_CODE) {
			CustomerSupportImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}

		// The cafe view gets its upload request code.
		if(requestCode == 20150414) {
			UiViewImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
	}


    public void onDestroy() {

        PopupImpl.getInstance().onDestroy();
        CustomerSupportImpl.getInstance().onDestroy();
        UiViewImpl.getInstance().onDestroy();

		MSDKImpl.getInstance().onDestroy();
		COImpl.getInstance().onDestroy();
    }


    public void onPause() {

		MSDKImpl.getInstance().onPause();
		COImpl.getInstance().onPause();

		//If you have valid gameToken, request to reissue gameToken
		if(!TextUtils.isEmpty(this.gameToken)) {
			// constants must be loaded if gameToken is set, because a token exists only after
			// sign-in, which needs the constants.
			String authUrl = (String) constants.get("authUrl");
			if(!TextUtils.isEmpty(authUrl)) {
		        String deviceKey = getDeviceKey();
				String gameCode = Configuration.getGameCode();
		        String gameToken = this.gameToken;

				SessionImpl$59 callback = new SessionImpl$59(this);

                SessionNetwork.refresh(getApplicationContext(), authUrl, deviceKey, playerID, gameCode, gameToken, callback);
			}
		}
    }


    public void onStop() {

		MSDKImpl.getInstance().onStop();
		COImpl.getInstance().onStop();

        /* Check whether the top activity still belongs to this application.
           If not, the app went to background */
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the top task. On newer Android versions it may list only
        // this app's own tasks, so background detection can miss a switch.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        if(taskInfo != null && taskInfo.size() != 0) {

			String packageName = taskInfo.get(0).topActivity.getPackageName();
            Log.d(TAG, "onStop. packageName : " + packageName);
            if(!packageName.equals(getApplicationContext().getPackageName())){
                isBackGround = true;

                ZalvovanLog.backGround();

            }
        }
        else {
        	Log.d(TAG, "onStop. taskInfo is null or empty");
        }
    }


    public void onResume() {

		// WeChat sign-in may not return a result, so coming back to the app releases the connect
		// guard.
		if(isCalledConnectToChannelWeChat == true && isCalledConnectToChannel == true) {
			Log.v(TAG, "set defulat : isCalledConnectToChannel");
			isCalledConnectToChannel = false;
			isCalledConnectToChannelWeChat = false;
		}

		MSDKImpl.getInstance().onResume();
		COImpl.getInstance().onResume();

        // Foreground is logged only after onStop recorded a background switch.
        if(isBackGround) {

			ZalvovanLog.foreGround();

            isBackGround = false;
        }
    }

	/**
	* Apply the saved or default language to the app locale
	*/
	public void setLanguage() {
		
		Log.v(TAG, "setLanguage");
		
		if(activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}
		
		String settingLanguage = SessionDataManager.getLanguage(getApplicationContext());
		String language = null;
		if(TextUtils.isEmpty(settingLanguage)) {
			language = SessionDataManager.getDefaultLanguage(getApplicationContext());
		}
		else {
			language = settingLanguage;
		}
		
		// A stored "en-us" becomes "en_us", which the split below turns into language "en" and
		// country "US".
		language = language.replace("-", "_");
		Log.v(TAG, "language  : " + language);
		
		String[] split = language.split("_");
		
		Locale locale = null;
		// Values with more than two parts leave locale null and fall back to the default.
		if(1 == split.length) {
			locale = new Locale(split[0]);
		}
		else if(2 == split.length) {
			locale = new Locale(split[0], split[1].toUpperCase(Locale.getDefault()));
		}
		else {
			Log.v(TAG, "split.length : " + split.length);
			Log.e(TAG, "error occured");
		}
		
		if(locale == null) {
			Log.d(TAG, "locale is null. set default.");
			locale = Locale.getDefault();
		}
		
		Log.v(TAG, "get Language : " + locale.getLanguage());
		Log.v(TAG, "get Country : " + locale.getCountry());
		
		String currentLocale = Locale.getDefault().toString();
		String newLocale = language;
		// The compare uses the lower-case language text, so "en_us" still matches a default of
		// "en_US".
		if(currentLocale.equalsIgnoreCase(newLocale)) {
			Log.v(TAG, "Equal locale return.");
			return;
		}
		
		Locale.setDefault(locale);
		
		//SDK 버전과는 상관 없이 Context는 앱이 가진것의 것을 사용한다.
		
		android.content.res.Configuration config = getApplicationContext().getResources().getConfiguration();
		config.locale = locale;
		this.activity.getBaseContext().getResources().updateConfiguration(config,
				this.activity.getResources().getDisplayMetrics());
		
		
		Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault().toString());
		
		
		// Push is updated only when the player is signed in, so the server keeps the new language
		// for push messages.
		if(TextUtils.isEmpty(playerID)) {
			Log.v(TAG, "playerID is null or empty");
			return;
		}
		
		if(TextUtils.isEmpty(gameToken)) {
			Log.v(TAG, "gameToken is null or empty");
			return;
		}
		
		//  Change the language settings for gameserver push service DB
		updatePush(playerID, gameToken);
	}
	

    /**
	* Display the default language settings
	*/
	public String getDefaultLocale() {
		return SessionDataManager.getDefaultLanguage(getApplicationContext());
	}

    /**
     * Reset all preset NSSDK values
     */
	public void resetSession() {
		String newCreatePlayerID;
        String newDeviceKey;

        // The player ID and device key are replaced together, so the server sees a new device as
        // well as a new player.
        if(Configuration.getUseFixedPlayerID()) {
        	newCreatePlayerID = Utils.getFixedPlayerID(getApplicationContext());
			SessionDataManager.setPlayerID(getApplicationContext(), newCreatePlayerID);
			Log.d(TAG, "generate fixedPlayerID : " + newCreatePlayerID);
			playerID = newCreatePlayerID;

            newDeviceKey = Utils.getFixedDeviceKey(getApplicationContext());
			SessionDataManager.setDeviceKey(getApplicationContext(), newDeviceKey);
			Log.d(TAG, "generate fixedDeviceKey : " + newDeviceKey);
		}
		else {
            newCreatePlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setPlayerID(getApplicationContext(), newCreatePlayerID);
			Log.d(TAG, "generate new PlayerID : " + newCreatePlayerID);
			playerID = newCreatePlayerID;

        	newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
 			SessionDataManager.setDeviceKey(getApplicationContext(), newDeviceKey);
			Log.d(TAG, "generate new DeviceKey : " + newDeviceKey);
		}

		//Log out all channels layer
        facebookChannelLogout(null);
        googlePlusChannelLogout(null);
        everyZalvovanChannelLogout(null);
        kakaoChannelLogout(null);
        naverChannelLogout(null);
        QQChannelLogout(null);
        weChatChannelLogout(null);
        COChannelLogout(null);

        //Reset the values
        gameToken = null;
        cipherKeyList = null;
        hmacInfoList = null;

        //Channel region values only initiated only when using the non default
        String regionMode = Configuration.getRegionMode();
		if(TextUtils.isEmpty(regionMode)) {
			Log.e(TAG, "regionMode is null or empty");
			return;
		}
		
		// In "none" mode the saved region is kept.
		if(regionMode.equalsIgnoreCase("none")) {
			
		}
		else if(regionMode.equalsIgnoreCase("manually")) {
			SessionDataManager.setRegion(getApplicationContext(), null);
		}
		else if(regionMode.equalsIgnoreCase("automatically")) {
			
			// In automatic mode the region returns to the one from the constants server.
			String savedGmc2Region = SessionDataManager.getGMC2Region(getApplicationContext());
			SessionDataManager.setRegion(getApplicationContext(), savedGmc2Region);
		}
	}

	/**
	 *  Proceeds to connect the Global Latency server Url. For statistics
	 */
	final void checkGlobalLatency() {

		String latencyUrl = (String)constants.get("latencyUrl");
		// The chance is a percentage, 0 to 100. For example, with 30, nextInt + 1 falls in 1 to
		// 100 and the URL is hit when it is at most 30, about 30% of the time.
		String latencyUrlChance = (String)constants.get("latencyUrlChance");

		//Skip when the url or the chance is missing, not a number or zero
		if(TextUtils.isEmpty(latencyUrl) || TextUtils.isEmpty(latencyUrlChance)
				|| !TextUtils.isDigitsOnly(latencyUrlChance) || Integer.valueOf(latencyUrlChance) == 0) {
			return;
		}

		//Hit latencyUrl probabilistically
		Random random = new Random();
		int nextInt = random.nextInt(100);

		if(nextInt + 1 <= Integer.valueOf(latencyUrlChance)) {

			HttpAsyncTask requestTask = new HttpAsyncTask(latencyUrl, "GET");
			// The result is ignored; a failed latency check has no effect.
			requestTask.execute(new HashMap(), new SessionImpl$60(this));
		}
	}
}
