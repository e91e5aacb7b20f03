/*
 * Gathers static helpers: lenient JSON and integer readers that fall back to "" or 0 and print the
 * stack trace instead of throwing, a connectivity test, and two readers of the account provider at
 * CONTENT_URI. Both provider readers query the same four-column projection and walk every row, so
 * the last row's values are the ones returned.
 */
package com.quadatec.accountauthsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final String[] sProjectionForSDK = new String[] {
			"uid", "nick_name", "letvaccount_auth_code", "letvaccount_auth_appid" };

	private static final String AUTHORITY = "com.letv.account.userinfo";
	private static final String UID_FOR_SDK_PATH = "uid_for_sdk";
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_NICK_NAME = "nick_name";
    private static final String COLUMN_AUTH_CODE = "letvaccount_auth_code";
    private static final String COLUMN_AUTH_SDK_APPID = "letvaccount_auth_appid";
    
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + UID_FOR_SDK_PATH);

	/**
	 * A missing key leaves the result as "" instead of throwing.
	 */
	public static String getJSONString(JSONObject jsonObject, String key) {
		String stringValue = "";
		try {
			stringValue = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringValue;
	}

	/**
	 * Any parse failure, null included, gives 0: "42" yields 42, "4x" yields 0, so a result of 0
	 * can't tell a real zero from bad input.
	 */
	public static int safeInteger(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * With no active network the result is false; otherwise it is NetworkInfo.isAvailable for that
	 * network.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Returns "" when the cursor is null or has no rows.
	 */
	public static String getSystemUseId(Context context) {
		String uid = "";
		ContentResolver mContentResolver = context.getContentResolver();
		android.database.Cursor cursor = mContentResolver.query(CONTENT_URI,
				sProjectionForSDK, null, null, null);
		// the account provider is missing on devices without the account app
		if (cursor == null) {
			return uid;
		}
		while (cursor.moveToNext()) {
			uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
		}
		cursor.close();
		return uid;
	}
	
	/**
	 * Slot 0 holds the auth code and slot 1 the app id; both stay null when the cursor is null or
	 * empty, unlike getSystemUseId, which returns "".
	 */
	public static String[] getAccountAuthCode(Context context) {
		String [] mAuthCode = new String[ 2];
		ContentResolver mContentResolver = context.getContentResolver();
		android.database.Cursor cursor = mContentResolver.query(CONTENT_URI,
				sProjectionForSDK, null, null, null);
		if (cursor == null) {
			return mAuthCode;
		}
		while (cursor.moveToNext()) {
			String code = cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_CODE)); 
			mAuthCode[0]= code;
			String appid = cursor.getString(cursor.getColumnIndex(COLUMN_AUTH_SDK_APPID)); 
			mAuthCode[1]= appid;
		}
		cursor.close();
		return mAuthCode;
	}
}
