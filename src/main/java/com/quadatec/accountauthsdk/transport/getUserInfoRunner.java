/*
 * Requests a user's basic profile with a GET carrying client id, uid and access token. When
 * "status" is 1 it reads the profile fields from the reply's "result" object: letv_uid, nickname
 * and the 300, 200, 70 and 50 pixel avatar entries.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;

import com.quadatec.accountauthsdk.Utils;

import org.json.JSONObject;

public class getUserInfoRunner extends BaseRunner {

    private static final String reqUrl = "/oauthopen/userbasic";

    public getUserInfoRunner(Context c) {
        // The request path is appended to the service address taken from the system property or
        // its default.
        super(BaseRunner.getIptvServiceAddr(c, BaseRunner.PROTO_HTTPS)
                + reqUrl, c);
    }
    public void setParams(String client_id, String uid, String access_token) {
        mTransport.setParam(KEY_CLIENT_ID, client_id);
        mTransport.setParam(KEY_UID, uid);
        mTransport.setParam(KEY_ACCESS_TOKEN, access_token);
    }

    @Override
    public void doWork() {
        // Unlike the token runners this sends a GET, so the parameters set above go with a GET
        // request.
        doGetWork();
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
        // Every field getter repeats this check and reads "result" again, so with a status other
        // than 1 each field comes back as an empty string.
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            uid = Utils.getJSONString(resultObj, KEY_LETV_UID);
        }

        return uid;
    }
    public String getNickname(){

        String nickName = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            nickName=Utils.getJSONString(resultObj, KEY_NICK_NAME);
        }

        return nickName;
    }
    public String getFile300(){
        String file300 = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            // The key includes the size, "file_300*300", and each avatar getter reads its own size
            // key in the same way.
            file300 = Utils.getJSONString(resultObj, KEY_FILE_300);
        }

        return file300;
    }
    public String getFile200(){
        String file200 = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            file200 = Utils.getJSONString(resultObj, KEY_FILE_200);
        }

        return file200;

    }
    public String getFile70(){
        String file70 = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            file70 = Utils.getJSONString(resultObj, KEY_FILE_70);
        }

        return file70;
    }
    public String getFile50(){
        String file50 = "";
        if (getStatus()){
            JSONObject resultObj = mTransport.getJSONObjResponse(KEY_RESULT);
            file50 = Utils.getJSONString(resultObj, KEY_FILE_50);
        }
        return file50;
    }
    /**
     * Gives -1 when the status is 1. Otherwise it gives the "error_code" string converted by
     * Utils.safeInteger.
     */
    public int getErrorCode(){
        int errCode = -1;
        if (!getStatus())
            errCode = Utils.safeInteger(getErrCode());
        return errCode;
    }


}
