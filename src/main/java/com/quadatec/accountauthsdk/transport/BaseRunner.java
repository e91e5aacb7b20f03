/*
 * Base class for the account-service request runners. The constructor reads the device key and
 * user agent from LetvManager, builds the host list and creates an HttpTransport for the request
 * URL. Subclasses put request parameters on mTransport and call doWork, which sends through
 * doPostWork or doGetWork. Callers then read the parsed reply through the getters. Every getter
 * reads the same transport, so values mean something only after the request has run.
 */
package com.quadatec.accountauthsdk.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.letvmanager.LetvManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseRunner {
    private static final String TAG = "CIBNAuthSDKBaseRunner1.3.4";
    protected String mUA;
    private Context mContext;
    /**
     * Hosts handed to the transport, filled once in the constructor from the comma-separated
     * service address.
     */
    private List<String> mIpList = new ArrayList<String>();
    protected HttpTransport mTransport;
    protected String mDeviceKey;

    public static final String PROTO_HTTP = "http://";
    public static final String PROTO_HTTPS = "https://";
    private static String SERVICE_ADDR_KEY = "persist.letv.apiUrl";
    private static String SERVICE_IP_ADDR_KEY = "persist.letv.apiIp";
    public static final String KEY_ACCESS_TOKEN ="access_token";
    public static final String KEY_UID ="uid";
    public static final String KEY_STATUS ="status";
    public static final String KEY_RESULT ="result";
    public static final String KEY_LETV_UID = "letv_uid";
    public static final String KEY_NICK_NAME = "nickname";
    public static final String KEY_FILE_300 = "file_300*300";
    public static final String KEY_FILE_200 = "file_200*200";
    public static final String KEY_FILE_70 = "file_70*70";
    public static final String KEY_FILE_50 = "file_50*50";
    public static final String KEY_REFRESHTOKEN = "refreshtoken";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_SECRET = "client_secret";
    public static final String KEY_REDIRECT_URI = "redirect_uri";
    public static final String KEY_CODE = "code";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ERRCODE = "error_code";
    protected static final String KEY_MOBILE = "mobile";

    private static final String LETV_IPTV_SERVICE_ADDR = "sso.example";
    private static final String SERVER_URL = "https://sso.example";


    public BaseRunner(String reqUrl,Context c){
        mContext = c;
        mDeviceKey = LetvManager.getLetvDeviceKey();
        mUA = LetvManager.getLetvUA(c);

        // The service address may hold several comma-separated entries
        String host = BaseRunner.LETV_IPTV_SERVICE_ADDR;
        // Splitting on commas turns a single-host value into a one-entry list; a value "a,b" would
        // give the two entries "a" and "b".
        String[] ip = host.split(",");
        mIpList.clear();
        for (int i = 0; i < ip.length; i++) {
            mIpList.add(ip[i]);
        }

        // The user agent and host are applied right after the transport is built, before any
        // subclass adds parameters or sends.
        mTransport = new HttpTransport(reqUrl, mIpList, host);
        mTransport.setUA(mUA);
        mTransport.setHost(host);
    }

    /**
     * Throws IllegalArgumentException for any protocol other than PROTO_HTTP or PROTO_HTTPS. The
     * address comes from the Java system property SERVICE_ADDR_KEY when it is set, otherwise from
     * SERVER_URL.
     */
    protected static String getIptvServiceAddr(Context ctx, String protocol)
    {
        if (!PROTO_HTTP.equals(protocol) && !PROTO_HTTPS.equals(protocol)) {
            throw new IllegalArgumentException();
        }

        return System.getProperty(SERVICE_ADDR_KEY, SERVER_URL);

    }

    /**
     * Sends the prepared parameters as a POST on the calling thread and logs once it returns. When
     * there is no transport it silently does nothing.
     */
    protected void doPostWork() {
        if (mTransport != null) {
            mTransport.doPost();
            Log.i(TAG, "doPostWork, response received");
        }
    }

    protected void doGetWork() {
        if (mTransport != null) {
            mTransport.doGet();
            Log.i(TAG, "doGetWork, response received");
        }
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Never returns null: a missing device key becomes an empty string.
     */
    protected String getDeviceKey() {
        Log.d(TAG, "======getDeviceKey======" + mDeviceKey);
        return (mDeviceKey != null ? mDeviceKey : "");
    }

    public abstract void doWork();

    /**
     * Reads the "result" key as a Boolean. The runners in this package judge success by the
     * "status" key instead.
     */
    public Boolean getResult() {
        return mTransport.getBooleanResponse("result");
    }

    /**
     * Returns -1 when "code" is missing or not a whole number, since Integer.parseInt throws
     * NumberFormatException for null too. For example "42" gives 42 and "abc" gives -1.
     */
    public int getResultCode() {
        String codeStr = mTransport.getStrResponse("code");
        int codeInt = -1;
        try {
            codeInt = Integer.parseInt(codeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return codeInt;
    }
    public String getMessage() {
        return mTransport.getStrResponse("message");
    }
    public String getErrCode() {
        return mTransport.getStrResponse("error_code");
    }

    public String getResponseStr() {
        return mTransport.getResponseStr();
    }

    /**
     * Returns null for empty input, for malformed JSON and when no usable value is found.
     */
    public static String parseLoginName(String jsonBean) {
        String loginName =null;
        if (!TextUtils.isEmpty(jsonBean)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonBean);
                // getString throws when "mobile" is absent. The catch then returns null, so
                // "email" is consulted only when "mobile" exists but is empty or the text "null".
                String mobile = jsonObj.getString(KEY_MOBILE);
                // A JSON null reads back as the string "null", so that text is treated the same as
                // an empty value.
                if (!TextUtils.isEmpty(mobile) && !"null".equals(mobile)) {
                    loginName = mobile;
                } else {
                    String email = jsonObj.getString("email");
                    if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
                        loginName = email;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginName;
    }

}
