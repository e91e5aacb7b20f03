/*
 * Each method here only logs its call, while Umeng's SDK records sessions, events and errors and
 * uploads them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK: only the members the game calls, each logging its call.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onEventBegin(Context context, String event) {
		Log.i(TAG, "onEventBegin " + event);
	}

	public static void onEventEnd(Context context, String event) {
		Log.i(TAG, "onEventEnd " + event);
	}

	public static void reportError(Context context, String error) {
		Log.i(TAG, "reportError " + error);
	}
}
