/*
 * Maps the active connection to a small code. Only a connected network counts, and any type other
 * than Wi-Fi or ethernet is reported as 2.
 */
package com.lanveria.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/** The kind of the connection in use: 0 none, 1 Wi-Fi, 2 mobile, 3 ethernet. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one still connecting, both give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_ETHERNET:
			return 3;
		default:
			return 2;
		}
	}
}
