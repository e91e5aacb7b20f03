/*
 * Bridges an account-auth SDK login to Lua. The constructor stores the context statically and
 * registers the Lua command HaiwaiLetvLogin, which calls doLogin. doLogin checks the device and
 * requests a token; the token callback requests user info, and the user-info callback builds a
 * TVLoginData. Login outcomes reach Lua through Game.onLuaJCall as onSDKLoginResult_, and payment
 * outcomes as onPayResult_ wrapped in a TVPayResult.
 */
package com.lanveria.pay.templates;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.Game;
import com.lanveria.login.TVLoginData;
import com.lanveria.login.TVLoginInterface;
import com.lanveria.login.TVLoginResult;
import com.lanveria.pay.TVPayInterface;
import com.lanveria.pay.TVPayResult;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;

import java.util.HashMap;

public class HaiwaiLetv implements TVPayInterface,TVLoginInterface{

	/**
	 * Static, so shared by all instances; each constructor call replaces it, and doLogin and both
	 * callbacks read it.
	 */
	private static Context TContext = null;
	private static String app_id = "YOUR_APP_ID";
	private static String app_key = "YOUR_APP_KEY";
	public static final int RESPONSE_NO_ERROR = 0;
	
	private int log_state = 0;
	
	/**
	 * These keys name entries of the user-info map; the callback reads the same keys as literal
	 * strings.
	 */
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_LETV_UID = "letv_uid";
	public static final String KEY_NICK_NAME = "nickname";
	public static final String KEY_FILE_200 = "file_200*200";
	public static final String KEY_FILE_300 = "file_300*300";
	public static final String KEY_FILE_50 = "file_50*50";
	public static final String KEY_FILE_70 = "file_70*70";
	
	
	/**
	 * On success asks the SDK for the user, whose callback reports to Lua; any other code reports
	 * LOGINFAILED.
	 */
	LetvAccountAuthSDK.GetAccessTokenCallback mAccessTokenCallback = new LetvAccountAuthSDK.GetAccessTokenCallback() {

        @Override
        public void onAccessTokenGot(int errorCode, String uid, String accesstoken, String refreshtoken) {
            Log.i("testDemo", "==onAccessTokenGot===errorCode==" + errorCode + "=uid====" + uid
                   + "====" + System.currentTimeMillis());
            Toast.makeText(TContext, "onAccessTokenGot=" + errorCode, Toast.LENGTH_LONG).show();
            log_state = 1;
            if (errorCode == RESPONSE_NO_ERROR) {
                // Chains the second SDK step with the same uid and tokens; its result arrives in
                // mUserInfoCallback.
                LetvAccountAuthSDK.getInstance(TContext).GetUserInfo(app_id, app_key, mUserInfoCallback, uid, accesstoken, refreshtoken);
            } else {
                onLoginResult(TVLoginResult.LOGINFAILED);
            }
        }
    };
    
    /**
     * Maps the user-info reply to a login result: a non-zero code reports LOGINFAILED, otherwise
     * uid, access token and nickname become a TVLoginData with an empty fourth field.
     */
    LetvAccountAuthSDK.GetUserInfoCallback mUserInfoCallback = new LetvAccountAuthSDK.GetUserInfoCallback() {

        @Override
        public void onUserInfoGot(int errorcode, HashMap<String, Object> userinfo) {
            Log.i("testDemo", "===errorcode==testdemo=" + errorcode + "====" + System.currentTimeMillis());
            if (errorcode != RESPONSE_NO_ERROR) {
            	onLoginResult(TVLoginResult.LOGINFAILED);
            } else {
            	if (userinfo != null) {
                    String uid = (String) userinfo.get("letv_uid");
                    String nickName = (String) userinfo.get("nickname");
                    String accessToken = (String) userinfo.get("access_token");
                    // The four file_* entries are only logged, not passed to Lua.
                    String file300 = (String) userinfo.get("file_300*300");
                    String file200 = (String) userinfo.get("file_200*200");
                    String file70 = (String) userinfo.get("file_70*70");
                    String file50 = (String) userinfo.get("file_50*50");
                    Toast.makeText(TContext, "log in!", Toast.LENGTH_LONG).show();
                    Log.i("testDemo", "==uid==" + uid + "==nickName==" + nickName
                            + "==file300==" + file300 + "==file200==" + file200 + "==file70==" + file70
                            + "==file50==" + file50);
                    
                    TVLoginData loginData = new TVLoginData(uid, accessToken, nickName, "");
                    onLoginResult(TVLoginResult.LOGINSUCCESS, loginData);
                }
            }
        }
    };
    
	private static String payLuaCMD = "HaiwaiLetvPay";
	private static String LoginLuaCMD = "HaiwaiLetvLogin";
	
	/**
	 * Called from the constructor; only the login command is registered here, and the handler
	 * returns null to NativeHandler.
	 */
	private void init() {
		NativeHandler.getInstance().addEventListener(LoginLuaCMD, new NativeHandler.NativeFunc() {

			@Override
			public String run(String data) {
				doLogin(data);
				return null;
			}
		});
	}
	
	public HaiwaiLetv(Context context) {
		TContext = context;
		init();
	}
	
	@Override
	public void doPay(String tvProduct) {
		
	}

	@Override
	public void onPayResult(int status, String ret) {
		// Example: status PAYSUCCESS (0) with ret "ok" sends {"status":0,"params":"ok"}.
		Game.onLuaJCall("onPayResult_", new TVPayResult(status, ret).toString());
	}

	@Override
	public void doLogin(String ret) {
		
		// The argument from Lua is only logged; the login depends on the device check below.
		Log.i("doLogin","doLogin "+ret);
		LetvAccountAuthSDK sdk = LetvAccountAuthSDK.getInstance(TContext);
        // On a device the SDK does not recognize, LOGINFAILED is reported at once and no token is
        // requested.
        if (sdk.isLetvDevice()) {
        	Log.d("NIODATA", "=====device is letv==000000000000=");
        	LetvAccountAuthSDK.getInstance(TContext).GetAuthToken(app_id, app_key, mAccessTokenCallback);
        }else {
        	onLoginResult(TVLoginResult.LOGINFAILED);
        }
		
	}
	
	@Override
	public void onLoginResult(int status, TVLoginData data) {
		// data must be non-null, since its toString() is embedded in the result.
		Game.onLuaJCall("onSDKLoginResult_", new TVLoginResult(status, data.toString()).toString());
	}
	
	/**
	 * Overload for failures, which carry no login data.
	 */
	public void onLoginResult(int status) {
		Game.onLuaJCall("onSDKLoginResult_", new TVLoginResult(status).toString());
	}
}
