/*
 * Runs account sign-in work on an IntentService worker thread and reports results through static
 * callbacks held by LetvAccountAuthSDK. The static starters queue explicit intents, and
 * onHandleIntent dispatches them by action. A code exchange goes to getAccessToken. A token check
 * compares the caller's uid with the system uid, loads the stored record and calls
 * getUserBasicInfo. getUserBasicInfo falls back to updateAccessToken on codes 1006 or 1009. On
 * success, updateAccessToken either reports the new tokens or fetches user info again. The shared
 * mUserInfo map and the refreshTokenOnly flag are reset at the start of each intent.
 */
package com.quadatec.accountauthsdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoService extends IntentService {
	/**
	 * Serves as the log tag for every message here and, through the constructor, as the name of
	 * the IntentService worker thread.
	 */
	private static final String TAG = "CIBNGetUserInfoService1.3.4";
	/**
	 * Action strings must match between the static starters that set them and the equals checks in
	 * onHandleIntent; a mismatch makes onHandleIntent fall through every branch silently.
	 */
	private static final String ACTION_GET_USER_TOKEN_THROUGH_CODE =  "com.letv.accountauthsdk.get_user_token_through_code";
	private static final String ACTION_CHECK_USER_TOKEN =  "com.letv.accountauthsdk.check_user_token";
	private static final String KEY_UID_FROM_APP =  "uid_from_app";
	private static final String KEY_AUTH_CODE_FROM_APP =  "auth_code_from_app";
	private static final String KEY_REFRESH_TOKEN_FROM_APP =  "refresh_token_from_app";
	private static final String KEY_ACCESS_TOKEN_FROM_APP =  "access_token_from_app";
	/**
	 * Public extra key read only by the code-exchange action; getAccessToken(Context, String)
	 * sends its code under KEY_AUTH_CODE_FROM_APP instead, though both end in the same
	 * getAccessToken(String).
	 */
	public static final String KEY_AUTHCODE =  "com.letv.authcode";
	public static final String ACTION_CLOSE_AUTH_ACTIVITY =  "com.letv.account_close_auth_acticity";

	private static final String ACTION_GET_ACCESS_TOKEN =  "com.letv.accountauthsdk.get_access_token";
	private static final String ACTION_GET_USER_INFO =  "com.letv.accountauthsdk.get_user_info";
	private static final String ACTION_REFRESH_TOKEN =  "com.letv.accountauthsdk.refresh_token";

	/**
	 * JSON field names read from the stored account record in the check-token branch; all three
	 * must be present or getString throws.
	 */
	private static final String KEY_UID = "userid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";

	/**
	 * This map is shared by every intent this instance handles. setUserInfo overwrites the same
	 * seven keys, and each intent clears them first, so a failure callback receives empty values.
	 */
	final HashMap<String, Object> mUserInfo = new HashMap<String, Object>();
	/**
	 * IntentService needs a name for its worker thread; TAG is reused for it.
	 */
	public GetUserInfoService() {
		super(TAG);
	}

	/**
	 * setClass makes the intent explicit, so only this service receives it; the work then runs
	 * later on the worker thread, not in the caller's thread.
	 */
	public static void getUserTokenThroughCode(Context context,
			String authCode) {
		Intent intent = new Intent(ACTION_GET_USER_TOKEN_THROUGH_CODE);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_AUTHCODE, authCode);
		context.startService(intent);

	}

	/**
	 * Only the uid is sent; the tokens come from the stored record that ConfigureManager loads in
	 * onHandleIntent.
	 */
	public static void checkUserToken(Context context, String uid) {
		Intent intent = new Intent(ACTION_CHECK_USER_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		context.startService(intent);
	}

	
	public static void getAccessToken(Context context,
			String authCode) {
		Intent intent = new Intent(ACTION_GET_ACCESS_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_AUTH_CODE_FROM_APP, authCode);
		context.startService(intent);
	}


	/**
	 * The uid travels with the refresh token because RefreshToken takes both; this action alone
	 * sets refreshTokenOnly.
	 */
	public static void RefreshToken(Context context,
			String refreshToken, String uid) {
		Intent intent = new Intent(ACTION_REFRESH_TOKEN);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		context.startService(intent);
	}


	/**
	 * The refresh token is carried so that a 1006 or 1009 failure can trigger a refresh and retry
	 * without another call from the app.
	 */
	public static void GetUserInfo(Context context, String uid,String preAccessToken,String refreshToken) {
		Intent intent = new Intent(ACTION_GET_USER_INFO);
		intent.setClass(context, GetUserInfoService.class);
		intent.putExtra(KEY_UID_FROM_APP, uid);
		intent.putExtra(KEY_ACCESS_TOKEN_FROM_APP, preAccessToken);
		intent.putExtra(KEY_REFRESH_TOKEN_FROM_APP, refreshToken);
		context.startService(intent);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Both resets come before dispatch so that neither values nor routing from an earlier
		// intent reach this intent's callbacks.
		clearUserInfo();
		refreshTokenOnly = false;
		if (ACTION_GET_USER_TOKEN_THROUGH_CODE.equals(intent.getAction())) {
			String authCode = intent.getStringExtra(KEY_AUTHCODE);
			getAccessToken(authCode);
		} else if (ACTION_CHECK_USER_TOKEN.equals(intent.getAction())) {
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			// An empty system uid answers 20109 with the just-cleared map, before the app's uid is
			// even looked at.
			String uid_system = Utils.getSystemUseId(this);
			if (TextUtils.isEmpty(uid_system)) {
				if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
					Log.i(TAG, "==mGetUserInfoCallback===CHECK_USER_TOKEN======SDK_ERROR_SYSTEM_NO_UID=====");
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
							20109, mUserInfo);
				}else{
					Log.i(TAG, "=====CHECK_USER_TOKEN======calback is null=====");
				}
			} else {
				// The app's uid must be non-empty and equal to the system uid ignoring case, so
				// "ABC" against "abc" passes; any other mismatch answers 20102 when a callback is
				// set.
				if(!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(uid_system)){
					String userInfo = ConfigureManager.getInstance().loadAccountRecords(this);
					try {
						// An empty stored record ends here with no callback at all. One lacking
						// userid, access_token or refresh_token makes getString throw
						// JSONException, which is reported as 20105.
						if(!TextUtils.isEmpty(userInfo)){
							JSONObject obj = new JSONObject(userInfo);
							String mUid = obj.getString(KEY_UID);
							String mAccessToken = obj.getString(KEY_ACCESS_TOKEN);
							String mRefreshToken = obj.getString(KEY_REFRESH_TOKEN);
							getUserBasicInfo(mUid,mAccessToken,mRefreshToken);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20105, mUserInfo);
						}
					}
				}else if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
					Log.i(TAG, "==mGetUserInfoCallback===CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE=====");
					LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
							20102, mUserInfo);
				}else{
					Log.i(TAG, "=====CHECK_USER_TOKEN======ERROR_ILLEGAL_AUTHORIZE_CODE===call back is null==");
				}
			
			}
		}else if (ACTION_GET_ACCESS_TOKEN.equals(intent.getAction())) {
			String authCode = intent.getStringExtra(KEY_AUTH_CODE_FROM_APP);
			getAccessToken(authCode);
		}else if (ACTION_REFRESH_TOKEN.equals(intent.getAction())) {
			String refreshToken = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			// Set after the reset at the top, so a successful refresh reaches
			// mRefreshTokenCallback instead of fetching user info.
			refreshTokenOnly = true;
			updateAccessToken(refreshToken,uid);
		}else if (ACTION_GET_USER_INFO.equals(intent.getAction())) {
			String uid = intent.getStringExtra(KEY_UID_FROM_APP);
			String accessToken = intent.getStringExtra(KEY_ACCESS_TOKEN_FROM_APP);
			String refreshToken = intent.getStringExtra(KEY_REFRESH_TOKEN_FROM_APP);
			// Extras go through unchecked; a null uid or token is passed on to the request as is.
			getUserBasicInfo(uid, accessToken,refreshToken);
		}
	}

	/**
	 * Keys use "*" between sizes, so consumers must read "file_300*300" and not the parameter
	 * names.
	 */
	public void setUserInfo(String letv_uid, String nickname,
			String accesstoken, String file_300_300, String file_200_200,
			String file_70_70, String file_50_50) {
		mUserInfo.put("letv_uid", letv_uid);
		mUserInfo.put("nickname", nickname);
		mUserInfo.put("access_token", accesstoken);
		mUserInfo.put("file_300*300", file_300_300);
		mUserInfo.put("file_200*200", file_200_200);
		mUserInfo.put("file_70*70", file_70_70);
		mUserInfo.put("file_50*50", file_50_50);
	}

	/**
	 * Puts empty strings rather than removing the keys, so callers always see the same seven keys.
	 */
	private void clearUserInfo() {
		mUserInfo.put("letv_uid", "");
		mUserInfo.put("nickname", "");
		mUserInfo.put("access_token", "");
		mUserInfo.put("file_300*300", "");
		mUserInfo.put("file_200*200", "");
		mUserInfo.put("file_70*70", "");
		mUserInfo.put("file_50*50", "");
	}

	/**
	 * Decides where a successful refresh goes: true sends the new tokens to mRefreshTokenCallback,
	 * false fetches user info again with them. Only the refresh action sets it; every intent sets
	 * it back to false first.
	 */
	private boolean refreshTokenOnly = false;


	/**
	 * Success forwards uid and both tokens with RESPONSE_NO_ERROR; failure maps 1000 to 20106 and
	 * every other code to 20105, with empty strings for all three values.
	 */
	public void getAccessToken(String authCode) {
		GetAccessTokenTask.AccesssTokenGotCallback callback = new GetAccessTokenTask.AccesssTokenGotCallback() {
			@Override
			public void onAccesssTokenGot(boolean isSuccess, int errorCode,
					String uid, String newToken, String refreshToken) {
				if (isSuccess) {
					if(LetvAccountAuthSDK.mGetAccessTokenCallback != null){
						Log.i(TAG, "==mGetAccessTokenCallback===RESPONSE_NO_ERROR=======");
						LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(
								LetvAccountAuthSDK.RESPONSE_NO_ERROR, uid, newToken, refreshToken);
					}else{
						Log.i(TAG, "==mGetAccessTokenCallback==is null=======");
					}
				}else{
					if(LetvAccountAuthSDK.mGetAccessTokenCallback != null){
						// The close broadcast goes out on every failure, with or without a
						// callback, but never on success.
						sendCloseAccountBroadcast(getApplicationContext());
						if(errorCode == 1000){
							Log.i(TAG, "==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========ERROR_PARAMS==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(
									20106, "", "", "");
						}else{
							Log.i(TAG, "==mGetAccessTokenCallback===SDK_ERROR_VERSION_EXPIRED==========SDK_ERROR_TOKEN_EXPIRED==");
							LetvAccountAuthSDK.mGetAccessTokenCallback.onAccessTokenGot(
									20105, "", "", "");
						}

					}else{
						sendCloseAccountBroadcast(getApplicationContext());
						Log.i(TAG, "==mGetAccessTokenCallback==status wrong=====callback null==");
					}
				}
			}
		};
		// Uses appid, appsecret and redirect_uri from static fields on LetvAccountAuthSDK, so
		// these must be set before any intent is started.
		LetvAothSDKManager.GetAccessToken(this, LetvAccountAuthSDK.appid,
				LetvAccountAuthSDK.appsecret, authCode, LetvAccountAuthSDK.redirect_uri, callback);
	}


	/**
	 * preUid and refreshToken are final because the callback captures them, for the refresh retry
	 * and for saving the record.
	 */
	public void getUserBasicInfo(final String preUid, String preAccessToken,final String refreshToken) {
		GetUserInfoTask.UserInfoGotCallback callback = new GetUserInfoTask.UserInfoGotCallback() {

			@Override
			public void onUserInfoGot(boolean isSuccess, int errorCode,
					String uid, String nickname, String accessToken,
					String _300, String _200, String _70, String _50) {
				if (isSuccess) {
					setUserInfo(uid, nickname, accessToken, _300, _200, _70, _50);
					if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
						Log.i(TAG, "==mGetUserInfoCallback===RESPONSE_NO_ERROR=====");
						LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
								LetvAccountAuthSDK.RESPONSE_NO_ERROR, mUserInfo);
					}else{
						Log.i(TAG, "==mGetUserInfoCallback====callback null==");
					}
					// Runs after the app callback and stores the refreshToken passed in, not one
					// from the response; after a refresh retry that is the new token from
					// updateAccessToken.
					ConfigureManager.getInstance().saveAccountRecord(GetUserInfoService.this, uid, accessToken, refreshToken, nickname);
				} else{
					// these error codes mean the access token should be refreshed first
					if(errorCode == 1006 || errorCode == 1009){
						Log.i(TAG, "==updateAccessToken=====");
						updateAccessToken(refreshToken,preUid);
					}else{
						if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
							// Codes map as 1000 to 20106, 1007 to 20103, 1008 to 20107, and
							// anything else to 20105, each sent with the map of empty values.
							if(errorCode == 1000 ){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_PARAMS=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
										20106, mUserInfo);
							}else if( errorCode == 1007){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
										20103, mUserInfo);
							}else if( errorCode == 1008){
								Log.i(TAG, "==mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
										20107, mUserInfo);
							}else {
								Log.i(TAG, "==mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED=");
								LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
										20105, mUserInfo);
							}
						}else{
							Log.i(TAG, "==mGetUserInfoCallback====status wrong=====callback null==");
						}
					}
				}
				// Runs on every outcome, including success and the refresh path, so the close
				// broadcast can go out before the retried fetch finishes.
				sendCloseAccountBroadcast(getApplicationContext());
			}
		};
		LetvAothSDKManager.GetUserInfo(this, LetvAccountAuthSDK.appid, preUid,
				preAccessToken, callback);
	}

	/**
	 * The callback's uid parameter shadows this method's uid, so a retry uses the uid from the
	 * refresh response.
	 */
	public void updateAccessToken(String refreshToken,final String uid) {
		RefreshTokenTask.RefreshedTokenGotCallback callback = new RefreshTokenTask.RefreshedTokenGotCallback() {
			@Override
			public void onRefreshedTokenGot(boolean isSuccess, int errorCode,
					final String uid, String newToken, String refreshToken) {
				if (isSuccess) {
					// Read when the response arrives, not when the request is made, so it reflects
					// the flag's value at that moment.
					if(refreshTokenOnly){
						if(LetvAccountAuthSDK.mRefreshTokenCallback != null){
							Log.i(TAG, "==mRefreshTokenCallback=======RESPONSE_NO_ERROR=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(
									LetvAccountAuthSDK.RESPONSE_NO_ERROR, uid, newToken, refreshToken);
						}else{
							Log.i(TAG, "==mRefreshTokenCallback====callback null==");
						}
					}else{
						Log.i(TAG, "==RefreshToken====and get user info==");
						getUserBasicInfo(uid, newToken,refreshToken);
					}
				}else{
					// A refresh action's failure goes to the refresh callback; a user-info retry's
					// failure, or one with no refresh callback set, goes to the user-info callback.
					if(refreshTokenOnly && LetvAccountAuthSDK.mRefreshTokenCallback != null){
						// This mapping differs from the user-info one: 1003 gives 20103 and 1006
						// gives 20105, while 1007 and 1008 fall to the default 20105.
						if(errorCode == 1000 ){
							Log.i(TAG, "===updateAccessToken===mRefreshTokenCallback=======ERROR_PARAMS=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(
									20106, "", "","");
						}else if( errorCode == 1003){
							Log.i(TAG, "====updateAccessToken===mRefreshTokenCallback=======ERROR_CLIENT_AUTHENTICATION_FAIL=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(
									20103, "", "","");
						}else if( errorCode == 1006){
							Log.i(TAG, "=====updateAccessToken====mRefreshTokenCallback=======ERROR_UNACCEPTABLE_TOKEN=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(
									20105, "", "","");
						}else {
							Log.i(TAG, "====updateAccessToken===mRefreshTokenCallback===else====SDK_ERROR_TOKEN_EXPIRED=");
							LetvAccountAuthSDK.mRefreshTokenCallback.onAccessTokenGot(
									20105, "", "","");
						}
					}else if(LetvAccountAuthSDK.mGetUserInfoCallback != null){
						// Uses the same code mapping as getUserBasicInfo; when refreshTokenOnly is
						// true this branch runs only if mRefreshTokenCallback is null.
						if(errorCode == 1000 ){
							Log.i(TAG, "=updateAccessToken====mGetUserInfoCallback===ERROR_PARAMS=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20106, mUserInfo);
						}else if( errorCode == 1007){
							Log.i(TAG, "===updateAccessToken=====mGetUserInfoCallback===ERROR_NO_API_AUTHENTICATION=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20103, mUserInfo);
						}else if( errorCode == 1008){
							Log.i(TAG, "====updateAccessToken===mGetUserInfoCallback===ERROR_USER_NOT_EXISTENT=====");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20107, mUserInfo);
						}else {
							Log.i(TAG, "====updateAccessToken===mGetUserInfoCallback===else====SDK_ERROR_TOKEN_EXPIRED======");
							LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(
									20105, mUserInfo);
						}
						
					}else{
						Log.i(TAG, "==mRefreshTokenCallback=====status wrong=====callback null==");
					}
				}
			}
		};
		Log.d(TAG, "====uid=="+uid);
		LetvAothSDKManager.RefreshToken(this, LetvAccountAuthSDK.appid,
				refreshToken, uid, LetvAccountAuthSDK.redirect_uri, callback);
	}

	/**
	 * The intent carries only the action, with no package or extras, so any registered receiver
	 * for that action gets it.
	 */
	public void sendCloseAccountBroadcast(Context context){
		Log.i(TAG, "==send broadcast=======ACTION_CLOSE_AUTH_ACTIVITY=");
		Intent intent = new Intent(ACTION_CLOSE_AUTH_ACTIVITY);
		context.sendBroadcast(intent);
	}
}
