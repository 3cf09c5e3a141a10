/*
 * Static facade for SDK settings. Most getters and setters forward to the ConfigurationImpl
 * singleton, so every caller sees one shared state. The exception is the Context, which is kept in
 * a static field here. A few settings are fixed: global game is always true, heartbeat is always
 * false, and their setters do nothing. Language is stored as a code string and mapped back to the
 * Language enum when read.
 */
package net.zalvovan;

import android.content.Context;

import java.util.Locale;

import net.zalvovan.impl.ConfigurationImpl;

/**
 * Class for setting the configuration.
 */
public class Configuration {

	////////////////////////////////
	// Member Variable
	////////////////////////////////

	static final String TAG = "Configuration";

	/**
	 * Returned alone by getMajorVersion, and joined with PATCH_VERSION by getSDKVersion.
	 */
	private static final String NETMARBLES_ANDROID_SDK_VERSION = "3.6";
	private static final String PATCH_VERSION = "0";
	/**
	 * Null until setContext is called. After that, one reference is shared by every caller until
	 * it is replaced.
	 */
	private static Context context = null;

	/**
	 * Language to use in SDK. If it is Language.NONE, it analyzes system langauage and uses supported language.
	 */
	public enum Language {
		/**
		 * NONE has an empty code and a null Locale, so callers of getLocale must handle null for
		 * it.
		 */
		NONE("", null), 
		KOREAN("ko-kr", new Locale("ko", "KR")), 
		JAPANESE("ja-jp", new Locale("ja", "JP")), 
		ENGLISH("en-us", new Locale("en", "US")), 
		THAI("th-th", new Locale("th", "TH")), 
		SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")), 
		TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")), 
		TURKISH("tr-tr", new Locale("tr", "TR")),
		ARABIC("ar-eg", new Locale("ar","EG"));

		private String value;
		private Locale locale;

		Language(String value, Locale locale) {
			this.value = value;
			this.locale = locale;
		}

		/**
		 * Get language code.
		 *
		 * @return Language code.
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * Get Locale language.
		 */
		public Locale getLocale() {
			return this.locale;
		}

		private boolean isSameValue(String value) {
			// Calls equals on this.value, so a null argument simply compares false instead of
			// throwing.
			if (this.value.equals(value))
				return true;
			return false;
		}

		/**
		 * It returns language by using language code.
		 *
		 * @param value Language code
		 * @return Language
		 */
		public static Language getLanguage(String value) {
			// Checks each language in turn and falls back to NONE for unknown, empty or null
			// codes. Example: "ja-jp" gives JAPANESE, but "JA-JP" gives NONE because the
			// comparison is case sensitive.
			if (KOREAN.isSameValue(value))
				return KOREAN;
			else if (JAPANESE.isSameValue(value))
				return JAPANESE;
			else if (ENGLISH.isSameValue(value))
				return ENGLISH;
			else if (THAI.isSameValue(value))
				return THAI;
			else if (SIMPLIFIED_CHINESE.isSameValue(value))
				return SIMPLIFIED_CHINESE;
			else if (TRADITIONAL_CHINESE.isSameValue(value))
				return TRADITIONAL_CHINESE;
			else if (TURKISH.isSameValue(value))
				return TURKISH;
			else if (ARABIC.isSameValue(value))
				return ARABIC;

			// NONE is never matched directly, so the empty code also lands here.
			return NONE;
		}
	}

	/**
	 * The region is not set.
	 */
	public static final String REGION_MODE_NONE = "none";

	/**
	 * The region is set manually.
	 */
	public static final String REGION_MODE_MANUALLY = "manually";

	/**
	 * The region is set automatically.
	 */
	public static final String REGION_MODE_AUTOMATICALLY = "automatically";


	////////////////////////////////
	// Method
	////////////////////////////////
	/**
	 * It returns SDK version.
	 * @return SDK Version
	 */
	public static String getSDKVersion() {
		// Example: "3.6" plus "." plus "0" gives "3.6.0".
		return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION;
	}

	public static String getMajorVersion() {
		return NETMARBLES_ANDROID_SDK_VERSION;
	}

	/**
	 * It returns context set by SDK.
	 * @return SDK Context
	 */
	public static Context getContext() {
		return Configuration.context;
	}

	/**
	 * It sets a context to use in SDK.
	 * @param context Context to use in SDK
	 */
	public static void setContext(Context context) {
		// Stores the reference as given, and every later getContext call returns it.
		Configuration.context = context;
	}

	////////////////////////////////
	// Game Code
	////////////////////////////////
	/**
	 * It returns game code set previously.
	 * @return Game Code
	 */
	public static String getGameCode() {
		// Returns whatever ConfigurationImpl holds; no default is applied at this level.
		return ConfigurationImpl.getInstance().getGameCode();
	}

	/**
	 * It sets game code.
	 * @param gameCode Game Code
	 */
	public static void setGameCode(String gameCode) {
		// Forwarded without any check, so null or empty strings reach ConfigurationImpl unchanged.
		ConfigurationImpl.getInstance().setGameCode(gameCode);
	}

	////////////////////////////////
	// Zone
	////////////////////////////////
	/**
	 * It returns zone set previously.
	 * 
	 * @return Zone
	 */
	public static String getZone() {
		return ConfigurationImpl.getInstance().getZone();
	}

	/**
	 * It sets zone.
	 *
	 * @param zone Zone
	 */
	public static void setZone(String zone) {
		// Forwarded unchanged, like the other setters in this class.
		ConfigurationImpl.getInstance().setZone(zone);
	}

	////////////////////////////////
	// Market
	////////////////////////////////
	/**
	 * It returns market set previously.
	 * 
	 * @return Market
	 */
	public static String getMarket() {
		return ConfigurationImpl.getInstance().getMarket();
	}

	/**
	 * It sets market.
	 *
	 * @param market Market
	 */
	public static void setMarket(String market) {
		// Forwarded unchanged to the shared instance, so the value is visible through getMarket
		// everywhere.
		ConfigurationImpl.getInstance().setMarket(market);
    }

	////////////////////////////////
	// Log
	////////////////////////////////
	/**
	 * It returns whether use clog or not.
	 * 
	 * @return {@code true} means use clog.
	 */
	public static boolean getUseLog() {
		return ConfigurationImpl.getInstance().getUseLog();
	}

	/**
	 * It sets flag whether use clog or not.
	 */
	public static void setUseLog(boolean useLog) {
		// Only stores the flag in ConfigurationImpl; nothing in this class acts on it.
		ConfigurationImpl.getInstance().setUseLog(useLog);
	}
	
	////////////////////////////////
    // Push
    ////////////////////////////////
	/**
	 * It returns whether use push or not.
	 * @return When the value is {@code true}, it uses push. Otherwise, it doesn't.
     */
	public static boolean getUsePush() {
		return ConfigurationImpl.getInstance().getUsePush();
	}

	/**
	 * It sets flag whether use push or not.
     */
	public static void setUsePush(boolean usePush) {
		// Only stores the flag; getUsePush reads it back from the same singleton.
		ConfigurationImpl.getInstance().setUsePush(usePush);
	}
	
	////////////////////////////////
	// Region
	////////////////////////////////
    /**
     * It returns regionMode
     * 
     * @see REGION_MODE_NONE, REGION_MODE_MANUALLY,
     *      REGION_MODE_AUTOMATICALLY
     */
	public static String getRegionMode() {
		return ConfigurationImpl.getInstance().getRegionMode();
	}

    /**
     * It sets regionMode.
     * 
     * @see REGION_MODE_NONE, REGION_MODE_MANUALLY,
     *      REGION_MODE_AUTOMATICALLY
     */
	public static void setRegionMode(String regionMode) {
		// The string is forwarded without checking it against the REGION_MODE constants, so any
		// value is stored.
		ConfigurationImpl.getInstance().setRegionMode(regionMode);
    }

	////////////////////////////////
	// Http
	////////////////////////////////
	/**
     * It returns timeout of communication for HTTP. The unit is second.
     * 
     * @return Timeout of communication.
     */
	public static int getHttpTimeOutSec() {
		// Returns the value last given to setHttpTimeOutSec, as held by ConfigurationImpl.
		return ConfigurationImpl.getInstance().getHttpTimeOutSec();
	}

    /**
     * It sets timeout of communication for HTTP. The unit is second.
     * 
     * @param timeoutSec Timeout of communication. The unit is second.
     */
	public static void setHttpTimeOutSec(int timeoutSec) {
		// No range check here; zero or negative values are passed on as is.
		ConfigurationImpl.getInstance().setHttpTimeOutSec(timeoutSec);
    }

	////////////////////////////////
	// GameLog
	////////////////////////////////
	/**
     * It returns the maximum count of GameLog.
     * 
     * @return Max count
     */
	public static int getMaxGameLogDataCount() {
		return ConfigurationImpl.getInstance().getMaxGameLogDataCount();
	}

    /**
     * It sets the maxmimum count of GameLog.
     */
	public static void setMaxGameLogDataCount(int maxCount) {
		// No range check here; zero or negative counts are passed on as is.
		ConfigurationImpl.getInstance().setMaxGameLogDataCount(maxCount);
    }

	/**
	 * It returns the time interval of transferring log data.
	 * The unit is minute.
	 * 
	 * @return Transfer interval
	 */
	public static int getSendGameLogDataIntervalMin() {
		return ConfigurationImpl.getInstance().getSendGameLogDataIntervalMin();
	}

	/**
	 * It sets the time interval of transferring log data. The unit is minute.
	 */
	public static void setSendGameLogDataIntervalMin(int intervalMin) {
		// The interval is in minutes and is forwarded without a range check.
		ConfigurationImpl.getInstance().setSendGameLogDataIntervalMin(
				intervalMin);
	}

	////////////////////////////////
	// Global Game
	////////////////////////////////
	/**
	 * It always returns {@code true}.
	 * 
	 * @return Whether game supporting global or not.
	 */
	public static boolean isGlobalGame() {
		return true;
	}

	/**
	 * It has no effect.
	 */
	public static void setGlobalGame(boolean globalGame) {
	}

    ////////////////////////////////
    // HeartBeat
    ////////////////////////////////
    /**
     * HeartBeat is not used, so it always returns {@code false}.
     */
	public static boolean getUseHeartBeat() {
		return false;
	}

    /**
     * It has no effect.
     */
	public static void setUseHeartBeat(boolean useHeartBeat) {
    }

    ////////////////////////////////
    // Language
    ////////////////////////////////
    /**
     * It returns language set previously.
     * 
     * @return Language
     */
	public static Language getLanguage() {
		// Any stored code that matches no enum value reads back as NONE.
		return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
	}

	/**
	 * It sets language used by SDK.
	 */
	public static void setLanguage(Language language) {
		// Both branches store a code string, never the enum itself.
		ConfigurationImpl configuration = ConfigurationImpl.getInstance();

		if (language == null) {
			// Null is stored as the empty code, so getLanguage later returns NONE.
			configuration.setLanguage(Language.NONE.getValue());
		} else {
			configuration.setLanguage(language.getValue());
		}
	}

	/**
	 * Get Custom Language String
	 * 
	 * @return custom Language
	 */
	public static String getCustomLanguage() {
		// Reads the same stored code that getLanguage uses, but returns it raw, so codes outside
		// the enum are visible here.
		return ConfigurationImpl.getInstance().getLanguage();
	}

	/**
	 * set custom Language sring
	 * @param lang language
	 */
	public static void setCustomLanguage(String lang) {
		// Goes through a separate ConfigurationImpl setter from setLanguage, and the string is not
		// checked against the Language codes.
		ConfigurationImpl.getInstance().setCustomLanguage(lang);
	}

	
	////////////////////////////////
	// Player ID
	////////////////////////////////
	/**
	 * It returns whether use fixed player id or not.
	 * When you want to test in multiple devices, you have to set this to {@code true}
	 * 
	 * @return {@code true} when user fixed player id 
	 */
	public static boolean getUseFixedPlayerID() {
		// Returns the flag last stored by setUseFixedPlayerID.
		return ConfigurationImpl.getInstance().getUseFixedPlayerID();
	}

	/**
	 * It sets flag whether use fixed player id or not.
	 * When you want to test in multiple devices, you have to set this to {@code true}
	 * @param useFixedPlayerID {@code true} when user fixed player id
	 */
	public static void setUseFixedPlayerID(boolean useFixedPlayerID) {
		// Forwarded unchanged to the shared ConfigurationImpl instance.
		ConfigurationImpl.getInstance().setUseFixedPlayerID(useFixedPlayerID);
	}

    ////////////////////////////////
    // GMC2 Server
    ////////////////////////////////
    /**
     * It returns GMC2 Server URL
     * 
     * @return GMC2 Server URL
     */
	public static String getGMC2Url() {
		// Returns the URL last stored by setGMC2Url, unmodified.
		return ConfigurationImpl.getInstance().getGMC2Url();
	}

	/**
     * It sets GMC2 Server URL.
     * 
     * @param gmc2Url GMC2 Server URL
     */
	public static void setGMC2Url(String gmc2Url) {
		// Forwarded without validating that the string is a well-formed URL.
		ConfigurationImpl.getInstance().setGMC2Url(gmc2Url);
	}
}
