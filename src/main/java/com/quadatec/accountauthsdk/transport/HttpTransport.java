package com.quadatec.accountauthsdk.transport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One request to the account service: parameters go as a form (POST) or as the query (GET), and
 * the JSON answer is read by key. A failed request leaves an empty response.
 */
public class HttpTransport {
    private static final String TAG = "CIBNHttpTransport";
    private final String mUrl;
    private String mUA;
    private String mHost;
    private final List<NameValuePair> mParams = new ArrayList<NameValuePair>();
    private String mResponseStr = "";
    private JSONObject mResponse = new JSONObject();

    // The request goes to url itself; the address list is not tried in its place.
    public HttpTransport(String url, List<String> ipList, String host) {
        mUrl = url;
        mHost = host;
    }

    public void setUA(String ua) {
        mUA = ua;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setParam(String key, String value) {
        mParams.add(new BasicNameValuePair(key, value));
    }

    public void doPost() {
        try {
            HttpPost post = new HttpPost(mUrl);
            post.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
            execute(post);
        } catch (Exception e) {
            Log.e(TAG, "doPost failed", e);
        }
    }

    public void doGet() {
        try {
            execute(new HttpGet(mUrl + "?" + URLEncodedUtils.format(mParams, "UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, "doGet failed", e);
        }
    }

    private void execute(HttpUriRequest request) {
        mResponseStr = "";
        mResponse = new JSONObject();
        request.setHeader("User-Agent", mUA);
        request.setHeader("Host", mHost);
        try {
            HttpResponse response = new DefaultHttpClient().execute(request);
            mResponseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
            mResponse = new JSONObject(mResponseStr);
        } catch (Exception e) {
            Log.e(TAG, "request to " + mUrl + " failed", e);
        }
    }

    public String getResponseStr() {
        return mResponseStr;
    }

    /** The value under key as text, or null when the response has no such key. */
    public String getStrResponse(String key) {
        return mResponse.has(key) ? mResponse.optString(key) : null;
    }

    public boolean getBooleanResponse(String key) {
        return mResponse.optBoolean(key);
    }

    public JSONObject getJSONObjResponse(String key) {
        return mResponse.optJSONObject(key);
    }
}
