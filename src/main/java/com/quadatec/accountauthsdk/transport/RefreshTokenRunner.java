/*
 * Exchanges a refresh token for new tokens. It POSTs client id, refresh token, uid and redirect
 * URI to the refresh-token path. When "status" is 1 it reads uid, access token and refresh token
 * from the "result" object.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

import org.json.JSONObject;

public class RefreshTokenRunner extends BaseRunner {

    private static final String reqUrl = "/oauthopen/refreshtoken";

    public RefreshTokenRunner(Context c) {
        super(BaseRunner.getIptvServiceAddr(c, BaseRunner.PROTO_HTTPS)
                + reqUrl, c);

    }


    public void setParams(String client_id, String refreshtoken, String uid,String redirect_uri) {
        mTransport.setParam(KEY_CLIENT_ID, client_id);
        // Sent under "refreshtoken". The reply returns the new token under "refresh_token", which
        // getRefreshToken reads.
        mTransport.setParam(KEY_REFRESHTOKEN, refreshtoken);
        mTransport.setParam(KEY_UID,uid);
        mTransport.setParam(KEY_REDIRECT_URI,redirect_uri);
    }

    @Override
    public void doWork() {
        doPostWork();
    }

    /**
     * Success only when Utils.safeInteger gives exactly 1 for the "status" field.
     */
    public boolean getStatus(){
        int status = Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS));
        return  status==1?true:false;
    }
    public String getUid(){
        String uid = "";
        // Each getter checks the status again and reads the "result" object again; a failed reply
        // yields an empty string.
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            uid = Utils.getJSONString(resultObj, KEY_LETV_UID);
        }

        return uid;
    }
    public String getAccessToken(){
        String accToken = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            accToken = Utils.getJSONString(resultObj,KEY_ACCESS_TOKEN );
        }

        return accToken;
    }

    public String getRefreshToken(){
        String refreshToken = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            refreshToken = Utils.getJSONString(resultObj, KEY_REFRESH_TOKEN);
        }

        return refreshToken;

    }
    /**
     * Gives -1 on success and the converted "error_code" value otherwise.
     */
    public int getErrorCode(){
        int errCode = -1;
        if (!getStatus())
            errCode = Utils.safeInteger(getErrCode());
        return errCode;
    }

}
