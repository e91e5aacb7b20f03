/*
 * Handles the auth-code broadcast and routes its outcome into LetvAccountAuthSDK's static state.
 * It reads the success flag and error code from the intent extras, fetches the code and app id
 * through Utils.getAccountAuthCode, and compares that app id with LetvAccountAuthSDK.appid. On a
 * match and success, token-type auth hands the code to GetUserInfoService; otherwise the code goes
 * to mGetAuthCodeCallback. Failures and app id mismatches report APP_NO_PERMISSION or
 * AUTHORIZE_FAIL with an empty code.
 */
package com.quadatec.accountauthsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AccountAuthSdkReceiver extends BroadcastReceiver {
	public static final String ACTION_SEND_AUTHCODE = "com.letv.account_send_authcode";
	public static final String KEY_AUTHCODE_SUCCESS = "com.letv.authcode_success";
	public static final String KEY_AUTHCODE_ERRORCODE = "com.letv.authcode_errorcode";
	private static final String TAG = "CIBNAccountAuthSdkReceiver1.3.4";
	private static final int NO_ERROR = 0;
	private static final int APP_NO_PERMISSION = 20103;
	private static final int AUTHORIZE_FAIL = 20104;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(ACTION_SEND_AUTHCODE.equals(intent.getAction())){
			// A missing success extra counts as success, and a missing error code stays -1, which
			// maps to AUTHORIZE_FAIL below.
			boolean success = true;
			int errorcode = -1;
		    if(intent.hasExtra(KEY_AUTHCODE_SUCCESS)){
		    	success = intent.getBooleanExtra(KEY_AUTHCODE_SUCCESS, true);
		    }
		    if(intent.hasExtra(KEY_AUTHCODE_ERRORCODE)){
		    	errorcode = intent.getIntExtra(KEY_AUTHCODE_ERRORCODE, -1);
		    }

		    // Element 0 is taken as the auth code and element 1 as the app id.
		    String [] result = Utils.getAccountAuthCode(context);
		    String code = result[0];
		    String appid = result[1];
		    
		    // The code is printed only when it is empty; any real code is logged as "***".
		    Log.d(TAG,"== AccountAuthSdkReceiver == =code=="+(TextUtils.isEmpty(code) ? code : "***")+"===SDK.appid===="+LetvAccountAuthSDK.appid+"===appid====="+appid+"===success==="+success);
			//appid must be same
		    if(!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(LetvAccountAuthSDK.appid) && appid.equalsIgnoreCase( LetvAccountAuthSDK.appid)){
		    	// In token mode the callback is not called here; GetUserInfoService takes over
		    	// with the code.
		    	if(success && LetvAccountAuthSDK.getAuthType() == LetvAccountAuthSDK.mAuthTypeToken){
		    		Log.d(TAG,"== AccountAuthSdkReceiver == ==get token success======");
		    		GetUserInfoService.getUserTokenThroughCode(context, code);
		    	}else{
		    		// Success with a null callback falls through to the inner else and only logs.
		    		if(success && LetvAccountAuthSDK.mGetAuthCodeCallback!= null){
		        		Log.d(TAG,"== AccountAuthSdkReceiver == ==authorize success======");
		        		LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(NO_ERROR, code);

		        	}else{
		        		if(LetvAccountAuthSDK.mGetAuthCodeCallback!= null){
			        		// Any error code other than APP_NO_PERMISSION, including the default
			        		// -1, reports AUTHORIZE_FAIL.
			        		if(errorcode == APP_NO_PERMISSION){
		    					Log.d(TAG,"== AccountAuthSdkReceiver == ==SDK_ERROR_APP_NO_PERMISSION======");
		    					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(APP_NO_PERMISSION, "");
			        		}else{
		    					Log.d(TAG,"== AccountAuthSdkReceiver == ==authorize fail======");
			    				LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(AUTHORIZE_FAIL,"");
			        		}


		        		}else{
		        			Log.d(TAG,"== AccountAuthSdkReceiver == ==wrong else======");	
		        			
		        		}

		            	
		        	}
		    	}
	        	
	        	
	        
	        }else{
    				Log.d(TAG,"== AccountAuthSdkReceiver == ==authorize fail=====");
    				// An app id mismatch is reported even when success was true, using the same
    				// error-code mapping as the branch above.
    				if(LetvAccountAuthSDK.mGetAuthCodeCallback != null){
                		if(errorcode == APP_NO_PERMISSION){
        					Log.d(TAG,"== AccountAuthSdkReceiver == ==SDK_ERROR_APP_NO_PERMISSION===2222===");
        					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(APP_NO_PERMISSION, "");
                		}else{
        					Log.d(TAG,"== AccountAuthSdkReceiver == ==authorize fail===2222===");
	    					LetvAccountAuthSDK.mGetAuthCodeCallback.onAuthCodeGot(AUTHORIZE_FAIL,"");
                		}

        				
        				
        			}else{
    					Log.d(TAG,"== AccountAuthSdkReceiver == ==mGetAuthCodeCallback===is null===");
        			}
        		}
	    }
	}
	




}
