/*
 * Stores one account record as a JSON string in the app's SharedPreferences and reads it back raw.
 * getPreferenceName builds the file name from the package name. loadAccountRecords and
 * saveAccountRecord both use that file and the LETV_AUTH_ACCOUNT_RECORDS key, so a load returns
 * whatever the last save wrote.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigureManager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ConfigureManager mInstance=null;
	
	private static final String LETV_AUTH_ACCOUNT_RECORDS = "LETV_AUTH_ACCOUNT_RECORDS";
	
	private static final String KEY_ACCESS_TOKEN="access_token";
	private static final String KEY_REFRESH_TOKEN="refresh_token";
	private static final String KEY_NIKENAME="nikename";
	private static final String KEY_UID="userid";
	
	public static ConfigureManager getInstance(){
		if(mInstance == null){
			mInstance = new ConfigureManager();
		}
		return mInstance;
	}

	
	
	public static String getPreferenceName(Context mContext){
		StringBuilder sb = new StringBuilder();
			// For package "a.b" the file name is "a.b_preferences".
			sb.append(mContext.getPackageName()).append("_").append("preferences");
		return sb.toString();
	}
	
	public String loadAccountRecords(Context mContext){
		String records="";
		SharedPreferences  preference= mContext
				.getSharedPreferences(getPreferenceName(mContext),
						Context.MODE_PRIVATE);	
		// Returns "" when nothing has been saved yet.
		records = preference.getString(LETV_AUTH_ACCOUNT_RECORDS, "");
		return records;
	}
	
	public void saveAccountRecord(Context context, String uid,String access_token,String refresh_token,String nikename){
		String result = "";
		// An empty uid leaves the stored record untouched.
		if(TextUtils.isEmpty(uid)){
			return;
		}
		try {
			JSONObject jsObj = new JSONObject();
				jsObj.put(KEY_NIKENAME, nikename);
				jsObj.put(KEY_ACCESS_TOKEN, access_token);
				jsObj.put(KEY_UID, uid);
				jsObj.put(KEY_REFRESH_TOKEN, refresh_token);
				
			result = jsObj.toString();
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		SharedPreferences  preference= context
				.getSharedPreferences(getPreferenceName(context),
						Context.MODE_PRIVATE);
		// Each save replaces the previous record, so only the latest account is kept; commit
		// writes synchronously.
		preference.edit().putString(LETV_AUTH_ACCOUNT_RECORDS, result).commit();
	}



	
}
