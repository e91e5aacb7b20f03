package com.lanveria.login;

import org.json.JSONObject;

public class TVLoginResult {
	public static int LOGINSUCCESS = 0;
	public static int LOGINFAILED = 1;

	JSONObject mJsonObject;

	/**
	 * Builds {"status"} alone.
	 */
	public TVLoginResult(int status) {
		mJsonObject = new JSONObject();
		try {
			mJsonObject.put("status", status);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds {"status", "params"}: info nested as an object when it parses as one, else kept as
	 * the plain string.
	 */
	public TVLoginResult(int status, String info) {
		this(status);
		JSONObject obj = null;
		try {
			obj = new JSONObject(info);
		} catch (Exception e) {
		}

		try {
			if (obj == null) {
				mJsonObject.put("params", info);
			}else {
				mJsonObject.put("params", obj);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		return mJsonObject.toString();
	}
}
