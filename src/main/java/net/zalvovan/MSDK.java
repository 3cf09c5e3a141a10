package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.api.WGPlatformObserver;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * Entry points for the MSDK plug-in.<br>
 * 
 */
public class MSDK
{
    /**
     * Tag for every log line this class writes.
     */
    private static final String TAG = MSDK.class.getSimpleName();

    /**
	 * Sets the WGPlatformObserver of MSDK. <br>
	 * Session.createSession(Activity activity) has to be called first. <br>
	 * 
     * @param lwgPlatformObserver  The function implementation of WGPlatformObserver() interface functions
     */
    public static void setWGPlatformObserver(WGPlatformObserver lwgPlatformObserver) {
    	String parameter = "Parameters\nlwgPlatformObserver : " + lwgPlatformObserver;

		Log.APICalled("void MSDK.setWGPlatformObserver()", parameter);
		Log.d(TAG, parameter);

		Activity activity = SessionImpl.getInstance().getActivity();

		if (null == activity) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

		} else {
			MSDKImpl.getInstance().setWGPlatformObserver(lwgPlatformObserver);
		}
    }
	
    /**
     * Sets the permissions of MSDK.
     * 
     * @param permissions The permissions to set.
     */
    public static void setWGSetPermission(int permissions) {
    	String parameter = "Parameters\npermissions : " + permissions;

		Log.APICalled("void MSDK.setWGSetPermission()", parameter);
		Log.d(TAG, parameter);

		Activity activity = SessionImpl.getInstance().getActivity();

		if (null == activity) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

		} else {
			MSDKImpl.getInstance().setWGSetPermission(permissions);
		}
    }
    
    /**
     * Access the Paytoken information.
     */
    public static String getPayToken() {
    	Log.APICalled("String MSDK.getPayToken()", null);

    	String payToken = MSDKImpl.getInstance().getPayToken();

    	String result = "payToken : " + (null == payToken ? null : "***");
    	Log.d(TAG, result);
    	Log.APIReturn("String MSDK.getPayToken()", result);
    	return payToken;
    }
    
    /**
	 * Get the pfKey information. <br> 
	 * 
     * @return String The pfKey value of string.
     */
    public static String getPfKey() {
    	Log.APICalled("String MSDK.getPfKey()", null);

    	String pfKey = MSDKImpl.getInstance().getPfKey();

    	String result = "pfKey : " + (null == pfKey ? null : "***");
    	Log.d(TAG, result);
    	Log.APIReturn("String MSDK.getPfKey()", result);
    	return pfKey;
    }
    
    /**
	 * Get the pf information.
	 * 
     * @param ePlatform Select a specific platform.
     * @return String The pf value of string.
     */
    public static String getPf(String ePlatform) {
    	Log.APICalled("String MSDK.getPf()", null);

    	String pf = MSDKImpl.getInstance().getPf(ePlatform);

    	String result = "pf : " + pf;
    	Log.d(TAG, result);
    	Log.APIReturn("String MSDK.getPf()", result);
    	return pf;
    }
}
