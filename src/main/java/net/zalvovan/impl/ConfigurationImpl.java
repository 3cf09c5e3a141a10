/*
 * Holds the SDK's configuration as one lazily created singleton, filled on first use from the app
 * resource res/xml/nmconfiguration.xml and adjustable afterwards through setters or a stored
 * "key=value&key=value" string. The constructor picks a Context and parses the XML.
 * checkConfiguration then validates the loaded values in a fixed order, moving on to the manifest
 * meta-data and permission checks only once every required field passes. checkDynamicConfiguration
 * overlays values saved by SessionDataManager, and the language methods write through
 * SessionDataManager and then tell SessionImpl to reapply the language.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * All instance state sits in the fields below, shared by the XML loader, the dynamic overlay, the
 * validators and the getters and setters; nothing here synchronizes access to it.
 */
public class ConfigurationImpl {
	public static final String TAG	= ConfigurationImpl.class.getCanonicalName();

	/**
	 * Starting value of maxGameLogDataCount, kept when the XML has no maxGameLogDataCount element
	 * or its text is not plain digits.
	 */
	public static final int DEFAULT_MAX_GAME_LOG_DATA_COUNT = 50;
	// xml variables
	private boolean useLog = false;
	/**
	 * These defaults stand until loadXml or a setter replaces them; boolean fields read from XML
	 * go through Boolean.parseBoolean, so only "true" in any letter case gives true and any other
	 * text gives false.
	 */
	private boolean usePush = true;
	private boolean useFixedPlayerID = false;
	/**
	 * Kept above zero: both the XML branch and setHttpTimeOutSec refuse 0 or negative values and
	 * leave the previous value in place.
	 */
	private int httpTimeOutSec = 15;
	private int maxGameLogDataCount = DEFAULT_MAX_GAME_LOG_DATA_COUNT;
	private int sendGameLogDataIntervalMin = 1;
	private String gameCode;
	private String zone;
	/**
	 * Also restored to "google" by checkConfiguration when empty and by setMarket when given null
	 * or empty.
	 */
	private String market = "google";
	private String regionMode;
	private String gmc2Url;

	/**
	 * Chosen once in initWithXml and used later by every check that reads the manifest,
	 * permissions or resources; it stays null if no Activity or Configuration context existed at
	 * construction time.
	 */
	private Context context;

	/**
	 * Runs only once, through the holder class, so the XML is read the first time getInstance is
	 * called; a context must already be available then or all fields keep their defaults.
	 */
	ConfigurationImpl() {
		initWithXml();
	}

	@Override
	public String toString() {
		// Includes UsePush and GMC2Url, which print does not log.
		return "ConfigurationImpl{"
				+ "GameCode=" + gameCode
				+ ", Zone=" + zone
				+ ", Market=" + market
				+ ", UseLog=" + useLog
				+ ", HttpTimeOutSec=" + httpTimeOutSec
				+ ", MaxGameLogDataCount=" + maxGameLogDataCount
				+ ", SendGameLogDataIntervalMin=" + sendGameLogDataIntervalMin
				+ ", RegionMode=" + regionMode
				+ ", UsePush=" + usePush
				+ ", UseFixedPlayerID=" + useFixedPlayerID
				+ ", GMC2Url=" + gmc2Url
				+ "}";
	}

	/**
	 * Logs the SDK version and the versions of the bundled channel libraries through Utils, then
	 * the main configuration values in one multi-line info entry.
	 */
	public void print() {
		Log.i("ZalvovanS", "ZalvovanS SDK version " + Configuration.getSDKVersion());
		Utils.printFacebookSDK("ZalvovanS");
		Utils.printGooglePlaySDK(context, "ZalvovanS");
		Utils.printKakaoSDK("ZalvovanS");
		Utils.printNaverSDK("ZalvovanS");
		Utils.printMSDK("ZalvovanS");
		Utils.printCOSDK("ZalvovanS");

		Log.i("ZalvovanS", new StringBuffer()
				.append("<<< Configuration Start >>>")
				.append("\n    GameCode : ").append(gameCode)
				.append("\n    Zone : ").append(zone)
				.append("\n    Market : ").append(market)
				.append("\n    UseLog : ").append(useLog)
				.append("\n    HttpTimeOutSec : ").append(httpTimeOutSec)
				.append("\n    MaxGameLogDataCount : ").append(maxGameLogDataCount)
				.append("\n    SendGameLogDataIntervalMin : ").append(sendGameLogDataIntervalMin)
				.append("\n    RegionMode : ").append(regionMode)
				.append("\n    UseFixedPlayerID : ").append(useFixedPlayerID)
				.append("\n<<< Configuration End >>>\n").toString());
	}

	/**
	 * Returns true when the CO channel is not bundled at all; when it is, the three meta-data
	 * entries are checked in order and only the first one found missing is reported before
	 * returning false.
	 */
	private boolean checkCOSDKConfig() {
		boolean state = true;
		if(!Utils.checkSDK(Channel.CO)) {
			net.zalvovan.Log.v(TAG, "COSDK not included");
		} else {
			if(TextUtils.isEmpty(Utils.getMetaDataString(context, "cosdk.global.app.id"))) {
				StringBuffer errorStringBuffer = new StringBuffer();
				errorStringBuffer.append("cosdk.global.app.id not found\n");
				errorStringBuffer.append("please check your AndroidManifest.xml\n");
				errorStringBuffer.append("<meta-data\n");
				errorStringBuffer.append("android:name=\"cosdk.global.app.id\"\n");
				errorStringBuffer.append("android:value=\"@string/cosdkGlobalAppID\"/>\n");
				net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
				state = false;
			} else if(TextUtils.isEmpty(Utils.getMetaDataString(context, "cosdk.global.app.key"))) {
				StringBuffer errorStringBuffer = new StringBuffer();
				errorStringBuffer.append("cosdk.global.app.key not found\n");
				errorStringBuffer.append("please check your AndroidManifest.xml\n");
				errorStringBuffer.append("<meta-data\n");
				errorStringBuffer.append("android:name=\"cosdk.global.app.key\"\n");
				errorStringBuffer.append("android:value=\"@string/cosdkGlobalAppKey\"/>\n");
				net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
				state = false;
			} else if(TextUtils.isEmpty(Utils.getMetaDataString(context, "cosdk.global.app.secret"))) {
				StringBuffer errorStringBuffer = new StringBuffer();
				errorStringBuffer.append("cosdk.global.app.secret not found\n");
				errorStringBuffer.append("please check your AndroidManifest.xml\n");
				errorStringBuffer.append("<meta-data\n");
				errorStringBuffer.append("android:name=\"cosdk.global.app.secret\"\n");
				errorStringBuffer.append("android:value=\"@string/cosdkGlobalAppSecret\"/>\n");
				net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
				state = false;
			} else {
				net.zalvovan.Log.v(TAG, "configuraion is setted.");
			}
		}
		return state;
	}
	
	/**
	 * Reports whether the Google Play services library is bundled and its version meta-data is
	 * set; checkConfiguration calls it only for the log output and does not use the result.
	 */
	private boolean checkIncludeGooglePlayServiceLibrary() {
		boolean state = false;
		
		if(!Utils.checkSDK(Channel.GooglePlus)) {
			net.zalvovan.Log.w(TAG, "google-play-services-library not included");
		} else {
			int versionCode = Utils.getMetaDataInteger(context, "com.google.android.gms.version");
			
			net.zalvovan.Log.v(TAG, "com.google.android.gms.version : " + versionCode);
			
			// A version code of 0 is taken to mean the meta-data entry is absent.
			if(versionCode == 0) {
				StringBuffer errorStringBuffer = new StringBuffer();
				errorStringBuffer.append("com.google.android.gms.version not found\n");
				errorStringBuffer.append("please check your AndroidManifest.xml\n");
				errorStringBuffer.append("<meta-data\n");
				errorStringBuffer.append("android:name=\"com.google.android.gms.version\"\n");
				errorStringBuffer.append("android:value=\"@integer/google_play_services_version\"/>\n");
				net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
			} else {
				state = true;
			}
		}
		
		return state;
	}

	/**
	 * Only logs; it has no result and does not affect the outcome of checkPermission.
	 */
	private void checkPushIcon() {
		if(context == null) {
			net.zalvovan.Log.e(TAG, "context is null");
		} else {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo app = null;

			try {
				app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				int androidSdkVersion = app.targetSdkVersion;

				// The push_icon lookup happens only for apps whose targetSdkVersion is LOLLIPOP
				// (21) or higher; lower targets skip it silently.
				if (Build.VERSION_CODES.LOLLIPOP <= androidSdkVersion) {
					int push_icon_resid = Utils.getDrawableId(context, "push_icon");
					if(push_icon_resid == 0) {
						net.zalvovan.Log.w(TAG, "\"push_icon\" is not contations at res. please check your resources");
					} else {
						net.zalvovan.Log.v(TAG, "\"push_icon\" founded");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false if context is null or any required permission is missing; missing permissions
	 * are gathered into one manifest-shaped error message instead of being logged one by one.
	 */
	private boolean checkPermission() {
		boolean state = false;

		if(context == null) {
			net.zalvovan.Log.e(TAG, "context is null");
		} else {
			state = true;
			// SYSTEM_ALERT_WINDOW and the two C2DM permissions only produce warnings here;
			// SYSTEM_ALERT_WINDOW affects the result only inside the QQ block below, which reuses
			// this value.
			boolean systemAlertWindow = true;
			systemAlertWindow = Utils.checkPermission(context,
					"android.permission.SYSTEM_ALERT_WINDOW");
			if (!systemAlertWindow) {
				net.zalvovan.Log.w(TAG, "\"android.permission.SYSTEM_ALERT_WINDOW\" permission denied");
			}
			boolean receiveC2dmMessage = true;
			receiveC2dmMessage = Utils.checkPermission(context,
					"com.google.android.c2dm.permission.RECEIVE");
			if (!receiveC2dmMessage) {
				net.zalvovan.Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
			}
			boolean c2dm = true;
			c2dm = Utils.checkPermission(context, context.getPackageName()
					+ ".permission.C2D_MESSAGE");
			if (!c2dm) {
				net.zalvovan.Log.w(TAG, context.getPackageName()
						+ ".permission.C2D_MESSAGE permission denied");
			}

			checkPushIcon();

			// The buffer starts with the opening manifest and application tags, and each missing
			// permission adds one uses-permission line.
			StringBuffer permissionLogBuffer = null;
			permissionLogBuffer = new StringBuffer();
			permissionLogBuffer
					.append("Check AndroidManifest.xml\n<manifest>\n   <application>\n");

			// These five permissions are required whatever channels are bundled.
			if (!Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
				permissionLogBuffer
						.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
				state = false;
			}
			if (!Utils.checkPermission(context, "android.permission.INTERNET")) {
				permissionLogBuffer
						.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
				state = false;
			}
			if (!Utils.checkPermission(context, "android.permission.VIBRATE")) {
				permissionLogBuffer
						.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
				state = false;
			}
			if (!Utils.checkPermission(context, "android.permission.WAKE_LOCK")) {
				permissionLogBuffer
						.append("       <uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
				state = false;
			}
			if (!Utils.checkPermission(context, "android.permission.GET_TASKS")) {
				permissionLogBuffer
						.append("       <uses-permission android:name=\"android.permission.GET_TASKS\" />\n");
				state = false;
			}

			// The extra QQ permissions are checked only when that channel's SDK is bundled.
			if (Utils.checkSDK(Channel.QQ)) {
				if (!Utils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.CHANGE_WIFI_STATE")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.READ_PHONE_STATE\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.RESTART_PACKAGES")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.RESTART_PACKAGES\" />\n");
					state = false;
				}
				if (!systemAlertWindow) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.BLUETOOTH")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.BLUETOOTH\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.BLUETOOTH_ADMIN")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.RECEIVE_BOOT_COMPLETED\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.BROADCAST_STICKY")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.BROADCAST_STICKY\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.WRITE_SETTINGS")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.WRITE_SETTINGS\" />\n");
					state = false;
				}
				if (!Utils.checkPermission(context, "android.permission.KILL_BACKGROUND_PROCESSES")) {
					permissionLogBuffer
							.append("       <uses-permission android:name=\"android.permission.KILL_BACKGROUND_PROCESSES\" />\n");
					state = false;
				}
			}

			// When CO is bundled it also needs wifi-state and phone-state permissions.
			if(Utils.checkSDK(Channel.CO)) {
				if(!Utils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
					permissionLogBuffer.append("       <uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />\n");
					state = false;
				}
				if(!Utils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
					permissionLogBuffer.append("       <uses-permission android:name=\"android.permission.READ_PHONE_STATE\" />\n");
					state = false;
				}
			}

			// The closing tags are appended and the message logged only when at least one required
			// permission was missing, so a passing check logs nothing here.
			if (!state) {
				permissionLogBuffer.append("   </application>\n</manifest>");
				net.zalvovan.Log.e(TAG, permissionLogBuffer.toString());
			}
		}

		return state;
	}

	/**
	 * Validation stops at the first failing step and returns false: gameCode, then zone, then that
	 * zone is one of dev, beta, alpha or real, then regionMode present and valid, then CO
	 * meta-data, then permissions. Only a run that passes every step returns the result of
	 * checkPermission.
	 */
	public boolean checkConfiguration() {
		boolean state = false;

		if(TextUtils.isEmpty(this.gameCode)) {
			StringBuffer errorStringBuffer = new StringBuffer();
			errorStringBuffer.append("gameCode is not setting.\n");
			errorStringBuffer.append("<!-- set your issued gameCode -->\n");
			errorStringBuffer.append("<gameCode>banana</gameCode>");
			net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
		} else if(TextUtils.isEmpty(this.zone)) {
			StringBuffer errorStringBuffer = new StringBuffer();
			errorStringBuffer.append("zone is not setting.\n");
			errorStringBuffer.append("<!-- dev, real -->\n");
			errorStringBuffer.append("<zone>real</zone>");
			net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
		} else {
			net.zalvovan.Log.v(TAG, "check zone");
			// The zone is compared ignoring case but stored unchanged, so "REAL" passes and stays
			// "REAL".
			if(this.zone.equalsIgnoreCase("dev")
					|| this.zone.equalsIgnoreCase("beta")
					|| this.zone.equalsIgnoreCase("alpha")
					|| this.zone.equalsIgnoreCase("real")) {
				if(TextUtils.isEmpty(this.regionMode)) {
					StringBuffer errorStringBuffer = new StringBuffer();
					errorStringBuffer.append("regionMode is not setting.\n");
					errorStringBuffer.append("<!-- none , manually, automatically -->\n");
					errorStringBuffer.append("<regionMode>none</regionMode>");
					net.zalvovan.Log.e(TAG, errorStringBuffer.toString());
				} else {
					// regionMode is rewritten in lower case as a side effect of validation, so
					// getRegionMode returns for example "manually" after a check of "Manually";
					// the case is folded using the device's default Locale.
					this.regionMode = this.regionMode.toLowerCase(Locale.getDefault());

					if(this.regionMode.equalsIgnoreCase("none")
							|| this.regionMode.equalsIgnoreCase("manually")
							|| this.regionMode.equalsIgnoreCase("automatically")) {
						// An empty market is only a warning: it is reset to "google" and
						// validation carries on.
						if(TextUtils.isEmpty(this.market)) {
							StringBuffer errorStringBuffer = new StringBuffer();
							errorStringBuffer.append("nmconfiguration.xml is wrong.\n");
							errorStringBuffer.append("market is not setting.\n");
							errorStringBuffer.append("<!-- google, tStore, olleh, nStore, uPlus -->\n");
							errorStringBuffer.append("<market>google</market>");
							net.zalvovan.Log.w(TAG, errorStringBuffer.toString());
							this.market = "google";
						}

						checkIncludeGooglePlayServiceLibrary();

						// A failing CO check skips checkPermission completely, so missing
						// permissions are not reported in that case.
						if(!checkCOSDKConfig()) {
							state = false;
						} else {
							state = checkPermission();
						}
					} else {
						net.zalvovan.Log.e(TAG, "regionMode is wrong : " + this.regionMode);
					}
				}
			} else {
				net.zalvovan.Log.e(TAG, "zone is wrong : " + this.zone);
			}
		}

		return state;
	}

	/**
	 * Only zone, useLog and useTraceLog can be changed this way, with keys matched ignoring case;
	 * null or empty keys or values, and any other key, are logged and ignored.
	 */
	private void setDynamicConfiguration(String key, String value) {
		if(TextUtils.isEmpty(key)) {
			Log.w(TAG, "key is null or empty");
		} else if(TextUtils.isEmpty(value)) {
			Log.w(TAG, "value is null or empty");
		} else if(key.equalsIgnoreCase("zone")) {
			this.zone = value;
			Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		} else if(key.equalsIgnoreCase("useLog")) {
			this.useLog = Boolean.parseBoolean(value);
			Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		} else if(key.equalsIgnoreCase("useTraceLog")) {
			// useTraceLog goes to the static field on net.zalvovan.Log rather than to this object,
			// so it affects logging everywhere.
			boolean b = Boolean.parseBoolean(value);

			Log.d(TAG, "set " + key + " : " + value);
			net.zalvovan.Log.useTraceLog = b;
		} else { //gameCode, UseFixedPlayerID, GMC2Url는 changeable하지 않은 key name
			Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
		}
	}

	/**
	 * Parses a string such as "zone=dev&useLog=true" into two setDynamicConfiguration calls,
	 * applied in order, so a key given twice ends up with its last value.
	 */
	private void initDynamicConfigurationValue(String customConfiguration) {
		Log.v(TAG, "initDynamicConfigurationValue : " + customConfiguration);
		if(!TextUtils.isEmpty(customConfiguration)) {
			// An empty piece, as in "a=b&&c=d", gives an empty key that setDynamicConfiguration
			// rejects.
			String[] kv = customConfiguration.split("&");

			for(String keyValue : kv) {
				// Only the text between the first and second "=" is used as the value, so
				// "zone=dev=x" sets zone to "dev".
				String[] sKeyValue = keyValue.split("=");
				// a pair without a value ("key" or "key=") is passed on with a null value
				setDynamicConfiguration(sKeyValue[0], sKeyValue.length > 1 ? sKeyValue[1] : null);
			}
		}
	}

	/**
	 * Meant to run after construction: values stored through SessionDataManager override what the
	 * XML set for the same keys.
	 */
	public void checkDynamicConfiguration() {
		if(context == null) {
			net.zalvovan.Log.w(TAG, "context is null");
		} else {
			String customConfiguration = SessionDataManager.getCustomConfiguration(context);
			initDynamicConfigurationValue(customConfiguration);
		}
	}

	/**
	 * Configuration.getContext() is checked second, so when both it and the session Activity
	 * exist, the Configuration context wins.
	 */
	private void initWithXml() {
		Activity act = SessionImpl.getInstance().getActivity();
		if (act != null)
			context = act;

		if (Configuration.getContext() != null)
			context = Configuration.getContext();

		if (context == null) {
			Log.e(TAG, "context is null");
		} else {
			// The resource is looked up by name at run time, so a missing file gives id 0 and is
			// only logged, leaving every field at its default.
			int xmlResId = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());

			if (xmlResId == 0) {
				net.zalvovan.Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
			} else {
				loadXml(context.getResources().getXml(xmlResId));
			}
		}
	}

	/**
	 * Walks the parser events once, remembering the name of the last start tag and assigning each
	 * text event to the field whose name matches it, ignoring case; elements with other names are
	 * skipped.
	 */
	private void loadXml(XmlPullParser parser) {
		try {
			String xmlName = null;
			// read nmconfiguration.xml
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					xmlName = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					// A text event that comes before any start tag makes xmlName null, which
					// throws here and ends the parse through the catch below.
					if (xmlName.equalsIgnoreCase("gameCode")) {
						this.gameCode = parser.getText();
					} else if (xmlName.equalsIgnoreCase("zone")) {
						this.zone = parser.getText();
					} else if (xmlName.equalsIgnoreCase("market")) {
						this.market = parser.getText();
					} else if (xmlName.equalsIgnoreCase("useLog")) {
						this.useLog = Boolean.parseBoolean(parser.getText());
					} else if (xmlName.equalsIgnoreCase("httpTimeOutSec")) {
						String httpTimeOutSec = parser.getText();
						// Non-digit text such as "15s" or "-3" is rejected before parsing, so
						// parseInt only sees digit strings; "0" passes this check and is refused
						// by the next one.
						if(TextUtils.isEmpty(httpTimeOutSec) || !TextUtils.isDigitsOnly(httpTimeOutSec)) {
							net.zalvovan.Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
						} else {
							int value = Integer.parseInt(httpTimeOutSec);
							if(value <= 0) {
								net.zalvovan.Log.e(TAG, "httpTimeOutSec <= 0");
							} else {
								this.httpTimeOutSec = value;
							}
						}
					} else if (xmlName.equalsIgnoreCase("maxGameLogDataCount")) {
						String maxGameLogDataCount = parser.getText();
						// Unlike httpTimeOutSec, a value of 0 is accepted here, and invalid text
						// is skipped without a log entry.
						if(!TextUtils.isEmpty(maxGameLogDataCount) && TextUtils.isDigitsOnly(maxGameLogDataCount)) {
							this.maxGameLogDataCount = Integer.parseInt(parser.getText());
						}
					} else if (xmlName.equalsIgnoreCase("sendGameLogDataIntervalMin")) {
						String sendGameLogDataIntervalMin = parser.getText();
						if(!TextUtils.isEmpty(sendGameLogDataIntervalMin) && TextUtils.isDigitsOnly(sendGameLogDataIntervalMin)) {
							this.sendGameLogDataIntervalMin = Integer.parseInt(parser.getText());
						}
					} else if (xmlName.equalsIgnoreCase("regionMode")) {
						this.regionMode = parser.getText();
					} else if (xmlName.equalsIgnoreCase("usePush")) {
						this.usePush = Boolean.parseBoolean(parser.getText());
					} else if (xmlName.equalsIgnoreCase("useFixedPlayerID")) {
						this.useFixedPlayerID = Boolean.parseBoolean(parser.getText());
					} else if (xmlName.equalsIgnoreCase("gmc2Url")) {
						this.gmc2Url = parser.getText();
					}
				}

				// Advancing at the end of the loop also handles the START_DOCUMENT event the
				// parser begins with.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception stops the parse, but fields already assigned before the failure keep
			// their new values.
			net.zalvovan.Log.w(TAG, "nmconfiguration.xml file parsing fail.");
			e.printStackTrace();
		}
	}

	/**
	 * Creating the instance is left to the class loader: the holder class is initialised on the
	 * first call, which runs the constructor exactly once.
	 */
	public static ConfigurationImpl getInstance() {
		return ConfiguraionImplHolder.instance;
	}

	private static class ConfiguraionImplHolder {
		static final ConfigurationImpl instance = new ConfigurationImpl();

		private ConfiguraionImplHolder() {
		}
	}

	// getter / setter
	public String getGameCode() {
		return this.gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getZone() {
		return this.zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getMarket() {
		return this.market;
	}

	/**
	 * Known names are matched ignoring case and stored in their canonical spelling, e.g. "TSTORE"
	 * becomes "tStore"; null or empty becomes "google", and an unknown name is logged and stored
	 * as given.
	 */
	public void setMarket(String market) {
		if(TextUtils.isEmpty(market)) {
			this.market = "google";
		} else if(market.equalsIgnoreCase("nStore")) {
			this.market = "nStore";
		} else if(market.equalsIgnoreCase("olleh")) {
			this.market = "olleh";
		} else if(market.equalsIgnoreCase("tStore")) {
			this.market = "tStore";
		} else if(market.equalsIgnoreCase("google")) {
			this.market = "google";
		} else {
			net.zalvovan.Log.w(TAG, "Undefined value. " + market);
			this.market = market;
		}
	}

	public void setUsePush(boolean usePush) {
		this.usePush = usePush;
	}

	public boolean getUsePush() {
		return this.usePush;
	}

	public boolean getUseLog() {
		return this.useLog;
	}

	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}

	public String getRegionMode() {
		return this.regionMode;
	}

	public void setRegionMode(String regionMode) {
		this.regionMode = regionMode;
	}

	public int getHttpTimeOutSec() {
		return this.httpTimeOutSec;
	}

	/**
	 * Values of 0 or less are logged and leave the current timeout unchanged.
	 */
	public void setHttpTimeOutSec(int httpTimeOutSec) {
		if(httpTimeOutSec <= 0) {
			net.zalvovan.Log.e(TAG, "httpTimeOutSec >= 0");
		} else {
			this.httpTimeOutSec = httpTimeOutSec;
		}
	}

	public int getMaxGameLogDataCount() {
		return this.maxGameLogDataCount;
	}

	public void setMaxGameLogDataCount(int maxGameLogDataCount) {
		this.maxGameLogDataCount = maxGameLogDataCount;
	}

	public int getSendGameLogDataIntervalMin() {
		return this.sendGameLogDataIntervalMin;
	}

	public void setSendGameLogDataIntervalMin(int sendGameLogDataIntervalMin) {
		this.sendGameLogDataIntervalMin = sendGameLogDataIntervalMin;
	}

	public boolean getUseFixedPlayerID() {
		return this.useFixedPlayerID;
	}

	public void setUseFixedPlayerID(boolean useFixedPlayerID) {
		this.useFixedPlayerID = useFixedPlayerID;
	}
	
	public String getGMC2Url() {
		return this.gmc2Url;
	}
	
	public void setGMC2Url(String gmc2Url) {
		this.gmc2Url = gmc2Url;
	}

	public int getUpdateGMC2DataIntervalHour() {
		return 0;
	}

	public void setUpdateGMC2DataIntervalHour(int hour) {
	}

	/**
	 * Read from SessionDataManager each time, not kept in a field.
	 */
	public String getLanguage() {
		return SessionDataManager.getLanguage(context);
	}

	/**
	 * Matches the given code, ignoring case, against a fixed list that accepts both underscore and
	 * hyphen forms, e.g. "EN-us" passes while "en" alone does not, since only en_US and en-US are
	 * listed for English; a null argument never matches.
	 */
	private boolean checkLanguage(String language) {
		String[] languages = { "ko_KR", "ko-KR", "ko",
				"en_US", "en-US",
				"ja_JP", "ja-JP", "ja",
				"th_TH", "th-TH", "th",
				"zh_CN", "zh-CN", "zh_Hans", "zh-Hans",
				"zh_TW", "zh-TW", "zh_Hant", "zh-Hant",
				"tr_TR", "tr-TR", "tr",
				"ar_EG", "ar-EG", "ar"
		};
		for (String lang : languages) {
			if (lang.equalsIgnoreCase(language))
				return true;
		}
		return false;
	}

	/**
	 * Stores the language with no validation, unlike setLanguage, and then asks SessionImpl to
	 * apply it.
	 */
	public void setCustomLanguage(String language) {
		SessionDataManager.setLanguage(context, language);
		net.zalvovan.Log.d(TAG, "Save language : " + language);
		SessionImpl.getInstance().setLanguage();
	}

	public void setLanguage(String language) {
		// Only non-empty codes are validated, so null or "" is saved as is; a code outside the
		// list returns early, before anything is stored or applied.
		if (language != null && language.length() != 0 && !checkLanguage(language)) {
			net.zalvovan.Log.e(TAG, "Invalid language : " + language);
			return;
		}
		SessionDataManager.setLanguage(context, language);
		net.zalvovan.Log.d(TAG, "Save language : " + language);
		SessionImpl.getInstance().setLanguage();
	}


}
