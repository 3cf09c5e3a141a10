/*
 * Keeps one static retry receiver class name, set through a package-private setter that logs each
 * new value.
 */
package com.minelor.spartanwar.google.android.gcm;

import android.util.Log;

public final class GcmRetryConfig {
	private static String retryReceiverClassName;
		
	static void setRetryReceiverClassName(String className) {
		Log.v("GCMRegistrar", "Setting the name of retry receiver class to " + className);
		retryReceiverClassName = className;
	}
}
