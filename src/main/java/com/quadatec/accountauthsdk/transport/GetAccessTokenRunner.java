/*
 * Exchanges an authorization code for tokens. It POSTs client id, secret, code and redirect URI to
 * the access-token path, then reads uid, access token and refresh token from the "result" object
 * when "status" is 1.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

import org.json.JSONObject;

public class GetAccessTokenRunner extends BaseRunner {

    private static final String reqUrl = "/oauthopen/accesstoken";
    public GetAccessTokenRunner(Context c) {
        // The path is appended to the service address from the system property or its default.
        super(BaseRunner.getIptvServiceAddr(c, BaseRunner.PROTO_HTTPS)
                + reqUrl, c);

    }
    public void setParams(String client_id, String client_secret,String code,String redirect_uri) {

        mTransport.setParam(KEY_CLIENT_ID, client_id);
        mTransport.setParam(KEY_CLIENT_SECRET, client_secret);
        mTransport.setParam(KEY_CODE, code);
        mTransport.setParam(KEY_REDIRECT_URI,redirect_uri);
    }

    @Override
    public void doWork() {
        doPostWork();
    }
    /**
     * Only a status that Utils.safeInteger turns into exactly 1 counts as success.
     */
    public boolean getStatus(){
        int status = Utils.safeInteger(mTransport.getStrResponse(KEY_STATUS));
        return  status==1?true:false;
    }
    public String getUid(){
        String uid = "";
        if (getStatus()){
            // Each getter checks the status again and reads "result" again, so on failure every
            // token getter returns an empty string.
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            uid = Utils.getJSONString(resultObj, KEY_LETV_UID);
        }

        return uid;
    }
    public String getAccessToken(){
        String accToken = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            accToken = Utils.getJSONString(resultObj, KEY_ACCESS_TOKEN);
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
     * Gives -1 on success. On failure it gives the "error_code" value converted by
     * Utils.safeInteger.
     */
    public int getErrorCode(){
        int errCode = -1;
        if (!getStatus())
            errCode = Utils.safeInteger(getErrCode());
        return errCode;
    }
}
