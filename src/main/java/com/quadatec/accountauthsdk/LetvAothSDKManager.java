/*
 * Starts the SDK's network calls on a background pool after a connectivity check, and reports
 * being offline through the user-info callback held in LetvAccountAuthSDK. Each public method
 * builds one transport task from its arguments and runs it on AsyncTask.THREAD_POOL_EXECUTOR, so
 * several requests can run at once; results arrive only through the callback given to that task.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.quadatec.accountauthsdk.transport.GetAccessTokenTask;
import com.quadatec.accountauthsdk.transport.GetUserInfoTask;
import com.quadatec.accountauthsdk.transport.RefreshTokenTask;

import java.util.HashMap;

public class LetvAothSDKManager {

	public static boolean GetAccessToken(Context context, String clientId,
			String clientSecret, String code, String redirect_uri,
			GetAccessTokenTask.AccesssTokenGotCallback callback) {

		if (checkNetwork(context)) {
			GetAccessTokenTask getAccessTokenTask = new GetAccessTokenTask(
					context, clientId, clientSecret, code, redirect_uri,
					callback);
			// Returning true only means the task was started; whether the request worked is
			// reported later through callback.
			getAccessTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		return false;
	}

	public static boolean RefreshToken(Context context, String clientId,
			String refreshtoken, String uid, String redirect_uri,
			RefreshTokenTask.RefreshedTokenGotCallback callback) {
		if (checkNetwork(context)) {
			RefreshTokenTask refreshTokenTask = new RefreshTokenTask(context,
					clientId, refreshtoken, uid, redirect_uri, callback);
			refreshTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		return false;
	}

	public static boolean GetUserInfo(Context context, String clientId,
			String uid, String accessToken,
			GetUserInfoTask.UserInfoGotCallback callback) {

		if (checkNetwork(context)) {
			GetUserInfoTask userInfoTask = new GetUserInfoTask(context, clientId,
					uid, accessToken, callback);
			userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		return false;
	}

	/**
	 * When offline, builds a fresh map with the seven user-info keys all set to "" and sends it
	 * with code 20101 to LetvAccountAuthSDK.mGetUserInfoCallback if one is set, whatever operation
	 * asked; the callback passed to GetAccessToken, RefreshToken or GetUserInfo is not called, so
	 * those callers see only the false return.
	 */
	static private boolean checkNetwork(Context context) {
		if (!Utils.isNetworkConnected(context)) {

			final HashMap<String, Object> mUserInfo = new HashMap<String, Object>();
			mUserInfo.put(LetvAccountAuthSDK.KEY_LETV_UID, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_NICK_NAME, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_ACCESS_TOKEN, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_FILE_300, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_FILE_200, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_FILE_70, "");
			mUserInfo.put(LetvAccountAuthSDK.KEY_FILE_50, "");

			if (LetvAccountAuthSDK.mGetUserInfoCallback != null) {
				LetvAccountAuthSDK.mGetUserInfoCallback.onUserInfoGot(20101, mUserInfo);
			}

			return false;
		}
		return true;
	}
}
