package com.quadatec.accountauthsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.letvmanager.LetvManager;

import java.util.HashMap;

/**
 * Entry point for the auth SDK. Credentials, callbacks and the auth type live in static fields, so
 * each call replaces the values left by the previous call, whichever instance makes it.
 */
public class LetvAccountAuthSDK {
	private Context mContext;
	private static LetvAccountAuthSDK mInstance = null;
	public final static String VERSION = "1.3.4";
	public final static String TAG = "CIBNLetvAccountAuthSDK" + VERSION;
	final static public String ACTION_AUTH_SDK_TO_ACCOUNT = "com.quadatec.accountauthsdk.sdk_to_account";
	final static public String Auth_ACCOUNT_ACTION = "Auth_account_action";
	final static public String EXTRA_AOTHSDK = "com.letv.account_from_aothsdk";
	final static public String KEY_AUTHSDK_APP_ID = "authsdk_app_id";
	public static final int EXTRA_AOTHSDK_CODE = 101;

	public final static String KEY_UID = "uid";
	public final static String KEY_NICK_NAME = "nickname";

	public final static String KEY_CODE = "code";
	public final static String KEY_CLIENT_ID = "client_id";
	public final static String KEY_CLIENT_SECRET = "client_secret";
	public final static String KEY_REDIRECT_URI = "redirect_uri";
	public final static String KEY_MESSAGE = "message";
	public final static String KEY_RESULT = "result";
	public final static String KEY_ERRCODE = "error_code";
	public final static String KEY_ACCESS_TOKEN = "access_token";
	public final static String KEY_REFRESH_TOKEN = "refresh_token";
	
	public final static String KEY_STATUS = "status";
	
	public final static String KEY_REFRESHTOKEN = "refreshtoken";
	public final static String KEY_LETV_UID = "letv_uid";
	public final static String KEY_FILE_300 = "file_300*300";
	public final static String KEY_FILE_200 = "file_200*200";
	public final static String KEY_FILE_70 = "file_70*70";
	public final static String KEY_FILE_50 = "file_50*50";
	
	public final static int RESPONSE_NO_ERROR = 0;
	public final static int mAuthTypeCode = 1;
	public final static int mAuthTypeToken = 2;
	
	public static String appid = "";
	public static String appsecret = "";
	public static String redirect_uri = "https://sso.le.com/oauth_default.html";
	public static String accessTokenRedirect_uri = "https://sso.le.com/access_oauth_default.html";
	public static GetAuthCodeCallback mGetAuthCodeCallback = null;
	public static GetUserInfoCallback mGetUserInfoCallback = null;
	public static GetAccessTokenCallback mGetAccessTokenCallback = null;
	/**
	 * RefreshAccessToken stores its callback here, so it shares the interface with
	 * mGetAccessTokenCallback but not the slot.
	 */
	public static GetAccessTokenCallback mRefreshTokenCallback = null;
	final HashMap<String, Object> mUserInfo = new HashMap<String, Object>();
	final String mCode = "";
	final String mUid = "";
	final String mAccessToken = "";
	final String mRefreshToken = "";
	/**
	 * Holds -1 until GetAuthCode (1) or GetAuthToken (2) runs; GetAccessToken, RefreshAccessToken
	 * and the user-info calls leave it as last set.
	 */
	public static int mAuthType =-1;

	public interface GetAuthCodeCallback {
		/**
		 * the callback to notify client when AuthCode is retrieved.
		 *
		 * @param code
		 *            is 0 if AuthCode acquisition succeeds and an error code
		 *            otherwise; 20108 means appid or app secret is empty.
		 * @param Auth_code
		 *            is code itself. It is empty if code is not 0.
		 */
		void onAuthCodeGot(int code, String Auth_code);
	}

	public interface GetAccessTokenCallback {
		void onAccessTokenGot(int code, String uid, String accessToken,
				String refreshToken);
	}

	public interface GetUserInfoCallback {
		/**
		 * the callback to notify client when userinfo is retrieved.
		 *
		 * @param code
		 *            is 0 if userInfo acquisition succeeds and an error code
		 *            otherwise; 20101 means network is not connected, 20108
		 *            means appid or app secret is empty.
		 *
		 * @param userInfo
		 *            the user info map, containing
		 *            letv_uid,nickname,access_token,file_300*300,file_200*200,file_70*70
		 *            and file_50*50
		 */
		void onUserInfoGot(int code, HashMap<String, Object> userInfo);

	}

	private LetvAccountAuthSDK() {
	}

	private LetvAccountAuthSDK(Context context) {
		if (mContext == null && context != null) {
			mContext = context;
		}
		
		// Every documented user-info key starts as an empty string, so the map handed out on a
		// 20108 failure always has the full key set.
		mUserInfo.put(KEY_LETV_UID, "");
		mUserInfo.put(KEY_NICK_NAME, "");
		mUserInfo.put(KEY_ACCESS_TOKEN, "");
		mUserInfo.put(KEY_FILE_300, "");
		mUserInfo.put(KEY_FILE_200, "");
		mUserInfo.put(KEY_FILE_70, "");
		mUserInfo.put(KEY_FILE_50, "");
	}

	public static LetvAccountAuthSDK getInstance(Context context) {
		Log.i(TAG, "===LetvAccountAuthSDK===");
		// Only the context from the first call is kept; later calls get the same instance and
		// their context is ignored.
		if (mInstance == null) {
			mInstance = new LetvAccountAuthSDK(context);
		}

		return mInstance;
	}

	/**
	 * 获取authcode
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your authcode get callback.
	 */
	public void GetAuthCode(String Appid, String AppSecret,
			GetAuthCodeCallback callback) {
		// Credentials and callback are stored even when empty; the check below only decides
		// between reporting 20108 and starting the account activity.
		appid = Appid;
		appsecret = AppSecret;
		mGetAuthCodeCallback = callback;
		// Set before the credential check, so the auth type is recorded even when the call ends
		// with 20108.
		mAuthType = mAuthTypeCode;
		Log.i(TAG, "===GetAuthCode=====Appid====" + Appid);
		// An empty appid or secret reports 20108 at once on the calling thread, and the account
		// activity is never started.
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mGetAuthCodeCallback != null) {
				mGetAuthCodeCallback.onAuthCodeGot(20108, "");
			}
		} else {
			startAccountActivity(Appid);
		}

	}

	/**
	 * 直接获取access_token及uid
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your access token get callback.
	 */
	public void GetAuthToken(String Appid, String AppSecret,
			GetAccessTokenCallback callback) {
		appid = Appid;
		appsecret = AppSecret;
		mGetAccessTokenCallback = callback;
		// Set before the check, as in GetAuthCode; this is the only other place that changes the
		// auth type.
		mAuthType = mAuthTypeToken;
		Log.i(TAG, "===GetAuthToken=====Appid====" + Appid);
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mGetAccessTokenCallback != null) {
				mGetAccessTokenCallback.onAccessTokenGot(20108, "", "", "");
			}
		} else {
			startAccountActivity(Appid);
		}

	}

	/**
	 * 获取access_token及uid
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your access token get callback.
	 * @param code
	 *            the auth code to exchange.
	 */
	public void GetAccessToken(String Appid, String AppSecret,
			GetAccessTokenCallback callback, String code) {
		appid = Appid;
		appsecret = AppSecret;
		mGetAccessTokenCallback = callback;
		Log.i(TAG, "===GetAuthToken=====Appid====" + Appid);
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mGetAccessTokenCallback != null) {
				mGetAccessTokenCallback.onAccessTokenGot(20108, "", "", "");
			}
		} else {
			// The code exchange does not touch mAuthType, unlike GetAuthCode and GetAuthToken.
			GetUserInfoService.getAccessToken(mContext, code);
		}

	}

	/**
	 * 刷新token
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your refreshed token get callback.
	 */
	public void RefreshAccessToken(String Appid, String AppSecret,
			GetAccessTokenCallback callback, String refreshToken, String uid) {
		appid = Appid;
		appsecret = AppSecret;
		mRefreshTokenCallback = callback;
		Log.i(TAG, "===GetAuthToken=====Appid=" + Appid + "===uid="
				+ uid);
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mRefreshTokenCallback != null) {
				mRefreshTokenCallback.onAccessTokenGot(20108, "", "", "");
			}
		} else {
			GetUserInfoService.RefreshToken(mContext, refreshToken, uid);
		}

	}

	/**
	 * 获取用户信息
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your user info get callback.
	 */
	public void GetUserInfo(String Appid, String AppSecret,
			GetUserInfoCallback callback, String uid, String accessToken,
			String refreshToken) {
		appid = Appid;
		appsecret = AppSecret;
		mGetUserInfoCallback = callback;
		Log.i(TAG, "===GetAuthToken=====Appid=" + Appid + "===uid=" + uid);
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mGetUserInfoCallback != null) {
				// The failure callback gets the shared mUserInfo map itself, so changes a caller
				// makes to it show up in later 20108 callbacks.
				mGetUserInfoCallback.onUserInfoGot(20108, mUserInfo);
			}
		} else {
			GetUserInfoService.GetUserInfo(mContext, uid, accessToken,
					refreshToken);
		}

	}

	/**
	 * 启动帐号更新
	 *
	 * @param Appid
	 *            your appid.
	 * @param AppSecret
	 *            your secret pair with the appid.
	 * @param callback
	 *            your user info get callback.
	 */
	public void StartCheckAuthAccount(String Appid, String AppSecret,
			GetUserInfoCallback callback, String uid) {
		appid = Appid;
		appsecret = AppSecret;
		mGetUserInfoCallback = callback;
		Log.i(TAG, "===GetAuthToken=====Appid=" + Appid + "===uid=" + uid);
		if (TextUtils.isEmpty(Appid) || TextUtils.isEmpty(AppSecret)) {
			if (mGetUserInfoCallback != null) {
				mGetUserInfoCallback.onUserInfoGot(20108, mUserInfo);
			}
		} else {
			GetUserInfoService.checkUserToken(mContext, uid);
		}
	}

	/**
	 * 获取当前系统联动登陆情况
	 *
	 * @return 返回是否系统联动登陆情况, 有帐号返回true,没帐号返回false
	 */
	public boolean GetSystemAccountState() {
		// True only for a non-empty uid; a missing provider or a provider with no rows yields ""
		// and so false.
		String uid = Utils.getSystemUseId(mContext);
		if (!TextUtils.isEmpty(uid)) {
			return true;
		} else {
			return false;
		}

	}

	@SuppressWarnings("deprecation")
	public boolean isLetvDevice() {
		// Any non-empty model string counts as true.
		String model = LetvManager.getLetvModel();
		Log.i(TAG, "===model===" + model);
		if (TextUtils.isEmpty(model))
			return false;
		else
			return true;

	}

	/**
	 * The explicit component sends the intent only to that activity; it carries EXTRA_AOTHSDK set
	 * to 101 and the appid, and starts a new task when the kept context is not an activity.
	 */
	private void startAccountActivity(String appid) {
		ComponentName mComp = new ComponentName(
				"com.quadatec.t2.account",
				"com.quadatec.t2.account.activity.AccountGuideActivity");
		Intent mIntent = new Intent(ACTION_AUTH_SDK_TO_ACCOUNT);
		mIntent.setComponent(mComp);
		mIntent.putExtra(EXTRA_AOTHSDK, EXTRA_AOTHSDK_CODE);
		mIntent.putExtra(KEY_AUTHSDK_APP_ID, appid);
		if (!(mContext instanceof Activity)) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(mIntent);
	}

	/**
	 * Static, so it can be read without an instance.
	 */
	public static int getAuthType() {
		return mAuthType;
	}

}
