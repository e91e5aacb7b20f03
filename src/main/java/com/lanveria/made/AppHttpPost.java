/*
 * Posts a form on a new thread and reports back through the Lua dictionary. Execute reads the
 * request Lua left, falling back to an empty URL and a 10-second timeout, then starts run. run
 * uses that timeout for connecting and reading, applies any system proxy, sends data's fields
 * URL-encoded as UTF-8, and reads the status and body. The reply is written and the Lua function
 * called on the Lua thread, so Lua also gets an answer on failure, with the exception text as
 * result.
 */
package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua's POST: the request {"url","data":{form fields},"timeout"} is the parameter left under
 * "HttpPost"; the answer {"url","code","result"} goes back in dict HttpPost/result and
 * NativeEvent.onHttpPost is called. code is the HTTP status, or -1 when no answer came.
 */
public class AppHttpPost implements Runnable {
	private String mUrl = "";
	private JSONObject mData;
	private int mTimeOut = 10000;

	public void Execute() {
		try {
			// Unreadable JSON leaves the defaults; the POST to an empty URL then fails inside run
			// and is reported with code -1.
			JSONObject json = new JSONObject(HandMachine.getHandMachine().getParm("HttpPost"));
			mUrl = json.optString("url", "");
			mData = json.optJSONObject("data");
			mTimeOut = json.optInt("timeout", 10000);
		} catch (Exception e) {
		}
		new Thread(this).start();
	}

	@Override
	public void run() {
		int code = -1;
		String result = "";
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", mTimeOut);
			client.getParams().setParameter("http.socket.timeout", mTimeOut);
			setProxy(client);
			HttpPost post = new HttpPost(mUrl);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			if (mData != null) {
				Iterator<String> keys = mData.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// optString turns each value into text, so a nested object or array is sent as
					// its JSON string.
					form.add(new BasicNameValuePair(key, mData.optString(key)));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			// If reading the body fails after this line, code keeps the real status while result
			// holds the exception text.
			code = response.getStatusLine().getStatusCode();
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			result = e.toString();
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("url", mUrl);
			json.put("code", code);
			json.put("result", result);
		} catch (JSONException e) {
		}
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("HttpPost", "result", json.toString());
				AppActivity.call_lua("NativeEvent.onHttpPost");
			}
		});
	}

	/** Sends the client through the system's HTTP proxy when one is set. */
	public static void setProxy(DefaultHttpClient client) {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			// The port defaults to 80. A non-numeric port throws here, and run's catch reports
			// that as code -1.
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
	}
}
