/*
 * Static entry point that logs the given listener to both the API-call log and the debug log, then
 * hands it to the COImpl singleton.
 */
package net.zalvovan;

import com.tencent.cosdk.api.COSDKListener;

import net.zalvovan.impl.COImpl;

public class CO {
	private static final String TAG = CO.class.getSimpleName();

	public static void setCOSDKListener(COSDKListener cosdkListener) {
		String logMessage = "Parameters\ncosdkListener : " + cosdkListener;

		Log.APICalled("void CO.setCOSDKListener()", logMessage);
		Log.d(TAG, logMessage);
		
		COImpl.getInstance().setCOSDKListener(cosdkListener);
	}
}
