/*
 * The main Android screen for a native OpenGL game that embeds a Lua layer. It loads the native
 * library, handles runtime permissions, starts third-party SDKs and unpacks game data, then shows
 * a timed splash image and builds the GL view and engine modules. After that, lifecycle callbacks
 * pause and resume the video, audio, accelerometer and wake lock, and a static handler lets other
 * threads drive loading dialogs, the wake lock and Google Play Games achievement and score calls.
 * Most of this depends on the static instance field, which is set in initView and cleared on
 * destroy.
 */
package com.minelor.spartanwar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.ViewGroup;

import com.crittercism.app.Crittercism;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.mobileapptracker.MobileAppTracker;
import com.zalvovan.cxgb.GCMCustomIntentService;
import com.minelor.spartanwar.google.gpgs.GameServiceUtils;
import com.minelor.spartanwar.thirdparty.growmobile.GrowMobileUtils;
import com.minelor.spartanwar.thirdparty.nm.AppUninstall;
import com.minelor.spartanwar.thirdparty.nm.NmCommonUtils;
import com.minelor.spartanwar.utils.audio.AudioEngine;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.gl.GL2JNILib;
import com.minelor.spartanwar.utils.gl.GL2JNIView;
import com.minelor.spartanwar.utils.input.TextInput;
import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import com.minelor.spartanwar.utils.network.NetUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.video.VideoEngine;
import com.minelor.spartanwar.utils.view.MyRelativeLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.GooglePlus;
import net.zalvovan.Session;
import net.zalvovan.UiView;

import nmss.app.NmssSa;

/**
 * Lint is silenced because mainHandler is an anonymous Handler held in a static field and reaching
 * the activity only through the static instance.
 */
@SuppressLint("HandlerLeak")
public class GameActivity extends Activity {
	static {
		// The game's native code is loaded once, when the class is initialised and before any
		// activity method runs, so GL2JNILib calls later in this class can resolve.
		System.loadLibrary("spartanwar");
	}

	public GL2JNIView glView = null;
	private MyRelativeLayout rootLayout = null;
	private Bitmap srcBitmap = null;
	private Bitmap scaledBitmap = null;
	private ProgressDialog progressDialog = null;
	/**
	 * This handler is built by the no-argument constructor, so it runs on the Looper of the thread
	 * that first initialises this class. Every case works through the static instance, so messages
	 * are only valid between initView and releaseResources.
	 */
	public static Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				instance.showLoadingDialog();
				break;
			case 1001:
				instance.dismissLoadingDialog();
				// Dialog 4 is the storage-style alert for a missing resource; its only button
				// finishes the activity.
				instance.showDialog(4);
				break;
			case 1002:
				// arg1 carries the percent that is shown in the loading message.
				instance.updateLoadingProgress(msg.arg1);
				break;
			case 1003:
				instance.dismissLoadingDialog();
				// This is the second route into showSplash; initAfterPermissions skips its own
				// call when checkStorageAndUnzip returns false.
				instance.showSplash();
				break;
			case 1004:
				instance.acquireWakeLock();
				break;
			case 1005:
				instance.releaseWakeLock();
				break;
			case 3001:
				// Each game-service case first checks the connection and reports to Lua rather
				// than calling the Games API on a disconnected client.
				if (!instance.isGameServiceSignedIn()) {
					GameServiceUtils
							.gpgsCallbackFun2Lua(
									"gpgs_on_msg_callback",
									"java incrAchievements mGoogleApiClient is disconnect");
					DebugUtil
							.LogDebug("GameActivity",
									"incrAchievements mGoogleApiClient is disconnect");
				} else {
                    // The achievement id comes from the message bundle, and arg1 is the number of
                    // steps to add.
                    Games.Achievements.increment(
                            instance.apiClient,
                            msg.getData().getString("KEY_ACHIEVEMENT_ID"),
                            msg.arg1
                    );
                    DebugUtil.LogDebug("GameActivity",
                            "incrAchievements: " + msg.getData().getString("KEY_ACHIEVEMENT_ID") + " : " + msg.arg1);
                }
                break;
			case 3000:
                //暂不实现
				break;
			case 3002:
				if (!instance.isGameServiceSignedIn()) {
					GameServiceUtils
							.gpgsCallbackFun2Lua(
									"gpgs_on_msg_callback",
									"java submit score mGoogleApiClient is disconnect");
					DebugUtil
							.LogDebug("GameActivity",
									"submit score mGoogleApiClient is disconnect");
				} else {
                    Bundle gameServiceSubmitScoreData = msg.getData();
                    // The leaderboard id and the long score both come from the message bundle.
                    Games.Leaderboards.submitScore(instance.apiClient, gameServiceSubmitScoreData
                            .getString("KEY_LEADERBOARD_ID"), gameServiceSubmitScoreData
                            .getLong("KEY_SCORE"));

                    DebugUtil.LogDebug("GameActivity",
                            "submit score: " + gameServiceSubmitScoreData
                                    .getString("KEY_LEADERBOARD_ID") + " : "
                                    + gameServiceSubmitScoreData.getLong("KEY_SCORE"));
                }
                break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	private PowerManager.WakeLock wakeLock = null;
	private boolean wakeLockHeld = false;

	private ScreenOffReceiver screenOffReceiver = null;

	public static GameActivity instance = null;
	public boolean paused = false;

	/**
	 * The same code is matched in onRequestPermissionsResult so that this activity handles only
	 * its own permission request.
	 */
	private final int permissionRequestCode = 124;

	GoogleApiClient apiClient;
    public static MobileAppTracker tracker = null;
    public static boolean useNmssa = false;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		// Ids 2, 3, 4 and 11 are non-cancelable alerts whose OK button finishes the activity. Ids
		// 8 and 9 are retry prompts. Id 10 is a bare spinner, and any other id falls back to the
		// platform.
		switch (id) {
		case 1: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.nonet)
					.setPositiveButton(2131230818, createOkListener())
					.setNegativeButton(2131230819, null).create();
			break;
		}
		case 2: {
			dialog = createStorageDialog(R.string.storage_out_of_mem);
			break;
		}
		case 3: {
			dialog = createStorageDialog(R.string.storage_not_enough_mem);
			break;
		}
		case 4: {
			dialog = createStorageDialog(R.string.cannot_find_resource);
			break;
		}
		case 7: {
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.storage_request)
					.setPositiveButton(R.string.ok, null)
					.setCancelable(false).create();
			break;
		}
		case 8: {
			dialog = createRetryDialog(8,
					R.string.download_failed);
			break;
		}
		case 9: {
			dialog = createRetryDialog(9,
					R.string.verify_failed);
			break;
		}
		case 10: {
			dialog = createProgressDialog();
			break;
		}
		case 11: {
			dialog = createStorageDialog(R.string.lack_permission_request);
			break;
		}
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	private DialogInterface.OnClickListener createOkListener() {
		// Used by the no-network and storage dialogs, so accepting them closes the game.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				instance.finish();
			}
		};
	}

	private DialogInterface.OnClickListener createRetryListener(final int id) {
		// Pressing OK shows the same dialog id again; onCreateDialog caches the dialog, so the
		// same instance reappears.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				instance.showDialog(id);
			}
		};
	}

	private DialogInterface.OnClickListener createCancelListener() {
		// Cancel only raises a static exit flag; it does not finish the activity here.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GCMCustomIntentService.isExiting = true;
			}
		};
	}

	private AlertDialog createStorageDialog(int resid) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.alert_title)
				.setIcon(android.R.drawable.stat_notify_sdcard_usb)
				.setMessage(resid)
				.setPositiveButton(R.string.ok, createOkListener())
				.setCancelable(false).create();
	}

	private AlertDialog createRetryDialog(int id, int resid) {
		return new AlertDialog.Builder(this).setTitle(R.string.retry_title)
				.setMessage(resid).setPositiveButton(R.string.ok,
						createRetryListener(id)).setNegativeButton(
						R.string.cancel, createCancelListener())
				.setCancelable(false).create();
	}

	private Dialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public void onBackPressed() {
		CommonUtils.onBackKeyPressed();
	}

	public void exitApp() {
		String curLanguage = CommonUtils.getDeviceLanguage();
		// Korean devices use the Zalvovan exit view, and all others get a local confirm dialog.
		// OK also only sets the exit flag.
		if (curLanguage.equals("ko")) {
			UiView.showExitView(null);
		} else {
			// The dialog is built on the UI thread because exitApp may be reached from the
			// back-key path through CommonUtils rather than directly from a UI callback.
			instance.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(instance)
							.setIcon(R.drawable.icon).setTitle(R.string.app_name)
							.setMessage(R.string.exit_game_confirm).setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											GCMCustomIntentService.isExiting = true;
										}
									}).setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
				}
			});
		}
	}

	private SensorEventListener accelListener;
	private SensorManager sensorManager;
	private Sensor accelSensor;
	private boolean accelEnabled;

	/**
	 * freq is only logged. The listener always uses the game sensor rate, and this must run after
	 * startGame has created sensorManager.
	 */
	public void enableAccelerometer(boolean enabled, float freq) {
		DebugUtil.LogDebug("GameActivity", "enableAccelerometer " + enabled
				+ ": " + freq + " Hz");

		setAccelerometerListening(enabled);
		accelEnabled = enabled;
	}

	protected void setAccelerometerListening(boolean listen) {
		// Unregistering first means repeated enable calls never leave the listener registered
		// twice.
		sensorManager.unregisterListener(accelListener);
		if (listen) {
			sensorManager.registerListener(accelListener, accelSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * On pause, listening stops but accelEnabled is kept, so a later resume restores whatever the
	 * game last asked for.
	 */
	protected void restoreAccelerometer(boolean resume) {
		if (resume) {
			setAccelerometerListening(accelEnabled);
		} else {
			setAccelerometerListening(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A result code of 10001 drops the Google API client connection before the result is
        // forwarded to the Session.
        if(responseCode == 10001){
            signOutGameService();
        }
		DebugUtil.LogDebug("GameActivity","onActivityResult");
		if (Session.getInstance() != null) {
			Session.getInstance().onActivityResult(requestCode, responseCode, intent);
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}

	/**
	 * onCreate also calls this for the launch intent, so the extras are logged whether the
	 * activity starts fresh or is brought back.
	 */
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			DebugUtil.LogInfo("GameActivity",bundle.toString());
			Set keys = bundle.keySet();
			Iterator iterator = keys.iterator();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				DebugUtil.LogInfo("GameActivity","key : " + key + ", value : " + bundle.get(key));

			}
		} else {
			DebugUtil.LogInfo("GameActivity","extras is null");
		}
		DebugUtil.LogWarn("GameActivity","GameActivity onNewIntent");
		super.onNewIntent(intent);
	}

    /**
     * 检查权限并请求
     *
     * 6.0（M）的动态权限检查。
     */
    @SuppressLint("NewApi")
    private void checkAndRequestPermissions() {
        // checkPermission adds every permission that is not yet granted to perList, whatever it
        // returns.
        List<String> errorInfo=new ArrayList<>();
        List<String> perList=new ArrayList<>();
        if (!checkPermission(perList, Manifest.permission.READ_PHONE_STATE)){
            errorInfo.add("RPS");
        }
        if (!checkPermission(perList, Manifest.permission.READ_EXTERNAL_STORAGE)){
            errorInfo.add("RES");
        }
        if (!checkPermission(perList, Manifest.permission.GET_ACCOUNTS)){
            errorInfo.add("RES");
        }

        DebugUtil.LogDebug("GameActivity","insertDummyContactWrapper");
        // If nothing is missing, startup continues at once; otherwise it continues in
        // onRequestPermissionsResult.
        if(perList.size()>0){
            requestPermissions(perList.toArray(new String[perList.size()]), permissionRequestCode);
        }else{
            initAfterPermissions();
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(23)
    private boolean checkPermission(List<String> perList ,String perStr) {
        // Returns false only when the permission is missing and the system would not show a
        // rationale; granted permissions return true and are left out of perList.
        if (checkSelfPermission(perStr) != PackageManager.PERMISSION_GRANTED) {
            perList.add(perStr);
            if (shouldShowRequestPermissionRationale(perStr)) {
                return true;
            }else{
                return false;
            }
        }
        return true;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtil.LogWarn("GameActivity", "GameActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        AppUninstall.rmDirWhenUninstall(GameActivity.this);
		onNewIntent(this.getIntent());
		initView();
        DebugUtil.LogWarn("GameActivity", "android.os.Build.VERSION.SDK" + Build.VERSION.SDK);
        // Build.VERSION.SDK is the API level as a string; runtime permission prompts exist only
        // from API 23 on.
        float osVersion=Integer.valueOf(Build.VERSION.SDK);
        if(osVersion>=23){
            checkAndRequestPermissions();
        }else{
            initAfterPermissions();
        }
	}

    /**
     * Single continuation point after permissions, reached either directly from onCreate or after
     * a successful permission result.
     */
    private void initAfterPermissions() {
        // loginState 1 switches on the SDK work in onStart, onResume and onPause; until then those
        // callbacks do only the basic pause and resume steps.
        loginState=1;
        initThirdPartySdks();
        DebugUtil.LogDebug("GameActivity", "OnLoginNotify TxCommonUtils");
        // A false result means either that dialog 2 is up or that data is being unpacked, so the
        // splash is not started from here.
        if (!checkStorageAndUnzip()) {
            return;
        }
        showSplash();
    }

    @SuppressLint("NewApi")
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        DebugUtil.LogDebug("GameActivity","onRequestPermissionsResult");
        switch (requestCode) {
            case permissionRequestCode: {
                // Every permission starts as granted, so one left out of the request counts as
                // granted. For example, if only GET_ACCOUNTS was requested and denied, only that
                // entry turns negative and dialog 11 is shown.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Startup continues only if all three permissions are granted; any denial leaves
                // the game at dialog 11, whose OK finishes it.
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    initAfterPermissions();
                } else {
                    // Permission Denied
                    showDialog(11);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void initThirdPartySdks(){
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
        userStrategy.setAppVersion(getString(2131230861));
        userStrategy.setAppChannel(getString(2131230862));
        CrashReport.initCrashReport(getApplicationContext(), getString(2131230859), false, userStrategy);
        FlurryAgent.setReportLocation(false);
        NmCommonUtils.init(this);
        useNmssa = true;
        // useNmssa is set to true on the line above, so this block runs on every start.
        if (useNmssa) {
            DebugUtil.LogDebug("GameActivity", "initThirdpartySDK useNMssa");
            NmssSa.getInstObj().init(this, null);
        }

        Crittercism.initialize(getApplicationContext(), getString(2131230853));

        tracker = MobileAppTracker.init(getApplicationContext(), getString(2131230855), getString(2131230856));
        // The tracker gets the Android ID, the telephony device id and, if it can be read, the
        // Wi-Fi MAC.
        tracker.setAndroidId(Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        String imei = ((TelephonyManager) GameActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        tracker.setDeviceId(imei);

        // A null from the Wi-Fi service or its connection info is caught, and the MAC is then
        // simply left unset.
        try {
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            tracker.setMacAddress(mac);
        } catch (NullPointerException e) {
            // Wifi may be unavailable
        }

        GrowMobileUtils.setEnabled(true);

        String growMobileKey = getString(2131230857);
        String growMobileMmpSecret = getString(2131230858);
        GrowMobileUtils.init(getApplicationContext(), growMobileKey, growMobileMmpSecret);
    }

	private void initView() {
		// instance is set before anything else because the lines below and every static helper
		// reach the activity through it.
		instance = this;
		rootLayout = (MyRelativeLayout) findViewById(R.id.rootLayout);

		Display disp = instance.getWindowManager().getDefaultDisplay();
		Resources res = getResources();

		srcBitmap = BitmapFactory.decodeResource(res, R.drawable.splash);
		// The splash is stretched to the full display size, with filtering, and used as the layout
		// background until the game view takes over.
		scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, disp.getWidth(),
				disp.getHeight(), true);

		rootLayout.setBackgroundDrawable(new BitmapDrawable(res, scaledBitmap));

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "MyWakeTag");
		// Without reference counting, one release undoes any number of acquires; wakeLockHeld
		// tracks the state the game wants.
		wakeLock.setReferenceCounted(false);
		acquireWakeLock();

		DataUtils.initGameSettings();

	}

	final void acquireWakeLock() {
		// The flag keeps acquire and release idempotent. Lifecycle callbacks call the lock
		// directly without touching the flag, so the flag still means "hold while in the
		// foreground".
		if (wakeLock != null && !wakeLockHeld) {
			wakeLock.acquire();
			wakeLockHeld = true;
		}
	}

	final void releaseWakeLock() {
		if (wakeLock != null && wakeLockHeld) {
			wakeLock.release();
			wakeLockHeld = false;
		}
	}

	/**
	 * Returns true only when storage is available and the data was already unpacked. It returns
	 * false when there is no usable storage (dialog 2) or when it has just started an unzip.
	 */
	private boolean checkStorageAndUnzip() {
		boolean needDown = false;
		// External storage is preferred; the internal directory is used only when it is not
		// mounted.
		if (!DataUtils.isStorageMounted() && !DataUtils.isStorageNagetive()) {
			showDialog(2);
		} else {
			needDown = true;
			if (DataUtils.isStorageMounted()) {
				File resRootDir = new File(DataUtils.RESOURCE_ROOT_DIRECTORY + "tapenjoy/CX_GB/AppOriginalData");
				// The data is unpacked again if the preference flag is missing or the extracted
				// directory is gone, so deleting the files forces a fresh unzip.
				if (!DataUtils.getSharedPreferences().getBoolean(
						"KEY_HAS_UNZIP_DATA", false)
						|| !resRootDir.exists()) {
					DataUtils.unzipGameData();
					needDown = false;
				}
			} else if (DataUtils.isStorageNagetive()) {
				File resRootDir = new File(DataUtils.sfileDir);
				if (!DataUtils.getSharedPreferences().getBoolean(
						"KEY_HAS_UNZIP_DATA", false)
						|| !resRootDir.exists()) {
					DataUtils.unzipNagetiveGameData();
					needDown = false;
				}
			}
		}
		return needDown;
	}

	final void showLoadingDialog() {
		// Each call makes a new dialog and overwrites the field, so it must be paired with
		// dismissLoadingDialog before it is shown again.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(R.string.loading);
		updateLoadingProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	final void updateLoadingProgress(int retPercent) {
		if (progressDialog != null) {
			// With a format string like "%d%%", a retPercent of 42 would show as 42%; nothing
			// happens while no loading dialog exists.
			progressDialog.setMessage(String.format(
					getString(R.string.loading_progress), retPercent));
		}
	}

	final void dismissLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	final void showSplash() {
        // Needs tracker, which initThirdPartySdks creates, so the splash can only start after SDK
        // setup.
        tracker.measureEvent("open");
        showSplashImage(R.drawable.splash1);
    }
	/**
	 * Runs once, 1500 ms after the splash image appears. It builds the engine modules and the
	 * native GL view, then drops the splash artwork.
	 */
	final void startGame() {
		DebugUtil.LogDebug("GameActivity", "startGame");
		initModules();

		// set up native GL
		GL2JNILib.createView();

		// Set the game's volume to control when the user hits
		// volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// setup accelerometer listener
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is created here but not registered until enableAccelerometer or a resume
		// asks for it.
		accelListener = new AccelerometerListener(this);

		registerScreenOffReceiver();

		// The splash phase held the screen on; from here on, onResume and onPause no longer touch
		// the lock because wakeLockHeld is false.
		releaseWakeLock();

		rootLayout.setBackgroundDrawable(null);
		rootLayout.setBackgroundColor(Color.BLACK);

		// The background is cleared first, so no drawable still points at these bitmaps when they
		// are recycled.
		scaledBitmap.recycle();
		scaledBitmap = null;
		srcBitmap.recycle();
		srcBitmap = null;

		System.gc();

		CommonUtils.onLuaResume();
	}

	/**
	 * The previous bitmaps are recycled before the next splash is decoded, which keeps only one
	 * full-screen pair in memory.
	 */
	private void showSplashImage(int drawableRes) {
		// The previous bitmaps are detached and recycled before decoding, so a recycled bitmap is
		// never drawn.
		rootLayout.setBackgroundDrawable(null);
		rootLayout.setBackgroundColor(Color.BLACK);
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}

		if (srcBitmap != null) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		System.gc();
		Display disp = instance.getWindowManager().getDefaultDisplay();

		srcBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
		scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, disp.getWidth(),
				disp.getHeight(), true);
		rootLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), scaledBitmap));
		// The posted runnable uses the static handler, so this delay depends on mainHandler not
		// having been cleared by onDestroy.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startGame();
			}
		}, 1500L);
	}

	private void initModules() {
		DeviceInfo.init();
		CommonUtils.init();
		ExtHttpConnection.init();
		NotificationUtils.init();
		NetUtils.init();
		VideoEngine.init();
		AudioEngine.init();
		TextInput.init();
		GameServiceUtils.init();
	}

	public MyRelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugUtil.LogWarn("GameActivity","GameActivity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		DebugUtil.LogWarn("GameActivity","GameActivity onRestart");
		super.onRestart();
	}

    /**
     * 0 until initAfterPermissions runs, then 1; it never goes back to 0.
     */
    private int loginState = 0;

    @Override
	protected void onStart() {
		DebugUtil.LogWarn("GameActivity", "GameActivity onStart");
        // On the first start this is skipped, because onStart runs before the permission result
        // sets loginState.
        if(loginState==1){
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.onStartSession(this);
		    GrowMobileUtils.onStart();
        }
        super.onStart();
	}

    @Override
    protected void onResume() {
        DebugUtil.LogWarn("GameActivity", "GameActivity onResume");
        if(loginState==1) {
            // The lock was released in onPause without clearing the flag, so it is taken again
            // here while the game still wants it.
            if (wakeLockHeld) {
                wakeLock.acquire();
            }
            // glView is null before the game view exists, so the engine resume steps are skipped
            // during startup.
            if (glView != null) {
                VideoEngine.resume();
                AudioEngine.resume();
                resumeFromPause();
            }
            if (Session.getInstance() != null) {
                Session.getInstance().onResume();
            }
            if (useNmssa) {
                NmssSa.getInstObj().onResume();
            }
            tracker.setReferralSources(this);
            tracker.measureSession();
            AppEventsLogger.activateApp(this.getApplicationContext(), this.getString(2131230852));
        }

       	super.onResume();
    }

	private void resumeFromPause() {
		// resumeFromPause only acts after pauseGame, which runs from onStop, so a plain onPause
		// and onResume do not resume the GL view or Lua.
		if (paused) {
			paused = false;
			NotificationUtils.stopLocalPushService();

			glView.onResume();

			CommonUtils.onLuaResume();

			restoreAccelerometer(true);
		}
	}

	@Override
	protected void onPause() {
		DebugUtil.LogWarn("GameActivity","GameActivity onPause");
		if (glView != null) {
			VideoEngine.pause();
			AudioEngine.pause();
		}
		// The flag is left set so onResume knows to take the lock again.
		if (wakeLockHeld) {
			wakeLock.release();
		}
        if(loginState==1) {
            if (Session.getInstance() != null) {
                Session.getInstance().onPause();
            }
            if (useNmssa) {
                NmssSa.getInstObj().onPause();
            }
        }
		super.onPause();
	}

	@Override
	protected void onStop() {
		DebugUtil.LogWarn("GameActivity","GameActivity onStop");
		FlurryAgent.onEndSession(this);
		if (Session.getInstance() != null) {
			Session.getInstance().onStop();
		}

		// The game is paused only on onStop, when the activity is no longer visible, not on every
		// onPause.
		pauseGame();
		super.onStop();
	}

	final void pauseGame() {
		// The paused flag keeps pause and resume paired, so Lua, the GL view and the push service
		// each switch once per cycle.
		if (!paused) {
			paused = true;

			if (glView != null) {
				CommonUtils.onLuaPause();
				glView.onPause();
				restoreAccelerometer(false);

				NotificationUtils.startLocalPushService();
			}
		}
	}

	@Override
	protected void onDestroy() {
		DebugUtil.LogWarn("GameActivity", "GameActivity onDestroy");
		// Resources are released before super.onDestroy, and the process is then ended by
		// killSelf, so nothing is expected to run on this activity afterward.
		releaseResources();
		if (Session.getInstance() != null) {
			Session.getInstance().onDestroy();
		}
		super.onDestroy();
		CommonUtils.killSelf();
	}

	private void releaseResources() {
		// The lock is released without checking wakeLockHeld, and the field is nulled so that
		// later acquire and release calls do nothing.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		unregisterScreenOffReceiver();

		accelListener = null;
		sensorManager = null;
		accelSensor = null;

		if (glView != null) {
			ExtHttpConnection.purge();
			VideoEngine.purge();
			AudioEngine.purge();
			TextInput.purge();

			DeviceInfo.purge();
			DataUtils.purge();
			CommonUtils.purge();
			NetUtils.purge();
			NotificationUtils.purge();
		}

		GameServiceUtils.purge();

		// Clearing the statics lets the activity be collected; any later use of instance or
		// mainHandler finds null.
		instance = null;
		glView = null;
		mainHandler = null;
		rootLayout = null;

		// The first child of the decor view is the content frame; its views are removed to drop
		// references to the game views.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view = (ViewGroup) view.getChildAt(0);
		view.destroyDrawingCache();
		view.removeAllViews();
		view = null;

		System.gc();
	}

	private void registerScreenOffReceiver() {
		// The receiver is registered only once the game has started, and unregistered in
		// releaseResources.
		screenOffReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenOffReceiver, filter);
	}

	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null) {
			this.unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	/**
	 * Reads the integer "channel" from this activity's manifest meta-data and zero-pads it to six
	 * digits, so 42 becomes "000042". Any failure, such as no meta-data, gives an empty string.
	 */
	public static String getChannel() {
		// 读取本 Activity 的 meta-data 中的渠道号
		ActivityInfo activityInfo;
		String strChannel = "";
		try {
			activityInfo = instance.getPackageManager().getActivityInfo(instance.getComponentName(),
					PackageManager.GET_META_DATA);
			Bundle data = activityInfo.metaData;
			int nChannel = data.getInt("channel");
			strChannel = String.format("%06d", nChannel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strChannel;
	}

	/**
	 * The Google API client is fetched lazily on first use. Any exception counts as not connected,
	 * and Lua is always told the result.
	 */
	public boolean isGameServiceSignedIn() {
		boolean isConnected = false;
        try{
            if(apiClient==null){
                apiClient = GooglePlus.getGoogleAPIClient();
            }
            isConnected = apiClient.isConnected();
        }catch(Exception e){
            e.printStackTrace();
        }
		GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
				"java google play games isGameServiceSignedIn: " + isConnected);
		return isConnected;
	}

	private void connectGameService() {
		CommonUtils.runOnUiThread(new Runnable(){
			public void run() {
				// connect() is posted to the UI thread and only starts the connection; its outcome
				// is not reported here.
				apiClient.connect();
			}
		});
	}

	public void signInGameService() {
		GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
				"signInGameService in");
		// An already connected client is left alone, so repeated sign-in calls do not reconnect.
		if (!isGameServiceSignedIn()) {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java google play games sign in begin");
            connectGameService();
		}
	}

	public void signOutGameService() {
		// Lua gets the gpgs_sign_out callback only when a connected client was actually
		// disconnected.
		if (apiClient != null && apiClient.isConnected()) {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java google play games sign out");
            apiClient.disconnect();
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_sign_out", "");
		}
	}

	public void showAchievements() {
		DebugUtil.LogDebug("GameActivity", "java showAchievements in");
		if (isGameServiceSignedIn()) {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java google play games showAchievements begin");
            // Both the achievements and leaderboards screens use request code 4000; their results
            // pass through onActivityResult like any other.
            startActivityForResult(
                    Games.Achievements.getAchievementsIntent(apiClient),
                    4000
            );
		} else {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java showAchievements mGoogleApiClient is disconnect");
			DebugUtil.LogDebug("GameActivity",
					"showAchievements mGoogleApiClient is disconnect");
		}
	}

	public void showLeaderboards() {
		DebugUtil.LogDebug("GameActivity", "java showLeaderboards in");
		if (isGameServiceSignedIn()) {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java google play games showLeaderboards begin");
            startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(apiClient),
                    4000);
		} else {
			GameServiceUtils.gpgsCallbackFun2Lua("gpgs_on_msg_callback",
					"java showLeaderboards mGoogleApiClient is disconnect");
			DebugUtil.LogDebug("GameActivity",
					"showLeaderboards mGoogleApiClient is disconnect");
		}
	}
}
