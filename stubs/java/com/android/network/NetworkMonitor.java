// Stand-in for the MOL payment SDK's com.android.network.NetworkMonitor: holds the device's active
// network as the system reports it.
package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
	private static NetworkMonitor instance;

	public NetworkInfo networkInfo;

	public static void init(Context context) {
		getInstance(context);
	}

	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		instance.networkInfo = ((ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return instance;
	}
}
