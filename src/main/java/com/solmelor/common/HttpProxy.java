/*
 * Opens an HttpURLConnection for a URL, going through an HTTP proxy only when a proxy host is
 * given. If anything throws, it logs the error and returns null.
 */
package com.solmelor.common;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpProxy {

	private static final String TAG = "HttpProxy";

	public static HttpURLConnection getProxyHttpUrlConnection(URL url, String proxyIP, int proxyPort) {
		try {
			HttpURLConnection connection = null;
			// A null or empty host gives a direct connection, and proxyPort is then ignored.
			if (proxyIP == null || proxyIP.equals("")) {
				connection = (HttpURLConnection) url.openConnection();
			} else {
				// A port outside 0 to 65535 makes InetSocketAddress throw, which ends in the null
				// return.
				InetSocketAddress addr = new InetSocketAddress(proxyIP, proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			
			return connection;
		} catch (Exception e) {
			Log.e(TAG, "error = " + e);
			try {
				return null;
			} catch (Exception innere) {
			}
		}
		return null;
	}
}
