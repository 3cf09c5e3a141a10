package net.zalvovan.m.billing.neptune.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceManager {

	/**
	 * Returns null when no MAC address can be read; may turn Wi-Fi on briefly to obtain one.
	 */
	public static String getMacAddress(Context c) {
		String macAddress = null;
		
		WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		
		
		macAddress = wifiInf.getMacAddress();
		
		long time = System.currentTimeMillis();
		boolean isEnable = false;
		if((macAddress == null) || macAddress.equals("")){
			if(wifiMan.isWifiEnabled() == false){
				wifiMan.setWifiEnabled(true);
				isEnable = true;
			}
			
			// Polls every 100 ms for at most about 10 seconds, blocking the calling thread
			// meanwhile.
			while((macAddress == null) || macAddress.equals("")){
				macAddress = wifiMan.getConnectionInfo().getMacAddress();
				long nowTime = System.currentTimeMillis();
				
				if(nowTime - time > 10000){
					break;
				}
				SystemClock.sleep(100);
			}
			
			// Wi-Fi is turned back off only if this method turned it on.
			if(isEnable == true){
				wifiMan.setWifiEnabled(false);
			}
		}
		
		if (macAddress == null) {
			macAddress = null;
		} else if (macAddress.equals("")) {
			macAddress = null;
		}

		return macAddress;
	}

	/**
	 * Returns the lowercase hex SHA-256 of the input with a fixed suffix appended, 64 characters;
	 * null only if the digest or encoding is unavailable.
	 */
	public static String generateDeviceKey(Context c, String digestStr) {
		String deviceKey = null;
		if (digestStr == null) {
			throw new NullPointerException(
					"'macAddress' is null. checking your parameter.");
		}

		if (digestStr.equals("")) {
			throw new InvalidParameterException(
					"'macAddress' is invalid. checking your parameter.");
		}

		String urlStr = digestStr + "ZalvovanMobileHashKeyGenerate";
		byte[] urlBytes = null;

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
			urlBytes = digest.digest(urlStr.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return deviceKey;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return deviceKey;
		}

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < urlBytes.length; i++) {
			String byteString = Integer
					.toString((urlBytes[i] & 0xFF) + 0x100, 16).substring(1);
			hexString.append(byteString);
		}

		deviceKey = hexString.toString();

		return deviceKey;
	}

	/**
	 * The device key is left null when no MAC address was found.
	 */
	public static DeviceInfo getDeviceInfo(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String macAddress = getMacAddress(c);
		String devKey = null;

		if (macAddress != null)
			devKey = generateDeviceKey(c, macAddress);

		String firmwareVersion = tm.getDeviceSoftwareVersion();
		String modelName = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String simOperator = tm.getSimOperator();
		String phoneNumber = tm.getLine1Number();

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDeviceKey(devKey);
		deviceInfo.setFirmwareVersion(firmwareVersion);
		deviceInfo.setMacAddress(macAddress);
		deviceInfo.setModelName(modelName);
		deviceInfo.setOsVersion(osVersion);
		deviceInfo.setSimOperatorName(simOperator);
		deviceInfo.setPhoneNumber(phoneNumber);

		return deviceInfo;
	}

	public static boolean isTablet(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no phone radio is treated as a tablet.
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Needs an Activity context because of the cast below; non-xlarge screens always return false.
	 */
	public static boolean isTabletDevice(Context c){
		if((c.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {         
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
			if(dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT)
			{
				return true;
			}
			else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH)
			{
				return true;
			}
			else if(dm.densityDpi == DisplayMetrics.DENSITY_DEFAULT)
			{
				return true;
			}
			else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			{
				return true;
			}          
		}
		return false;
	}
}
