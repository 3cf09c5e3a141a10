/*
 * Tells the GCM receiver which service should handle incoming push messages.
 */
package net.zalvovan.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

import net.zalvovan.Configuration;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.util.Utils;

public class PushBroadcastReceiver extends GCMBroadcastReceiver {
	final String TAG = "PushBroadcastReceiver";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Seeds the shared context and checks the sender id before any push is handed on.
		if (Configuration.getContext() == null) {
			Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(context);
		}
		PushImpl.getInstance().checkSenderId(context);
		
		// App meta-data can name a custom service class, which then replaces GCMIntentService.
		String customeService = Utils.getMetaDataString(context, "net.zalvovan.push.custom");
		if (!TextUtils.isEmpty(customeService)) {
			net.zalvovan.Log.v(TAG, "return customeService : " + customeService);
			return customeService;
		}
		return GCMIntentService.class.getName();
	}
}
