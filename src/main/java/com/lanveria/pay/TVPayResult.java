/*
 * Wraps a payment status and its detail text into one JSON string of the form
 * {"status":...,"params":...}.
 */
package com.lanveria.pay;

import org.json.JSONObject;

public class TVPayResult {
	public static int PAYSUCCESS = 0;
	public static int PAYCANCLE = 1;
	public static int PAYFAILED = 2;
	
	JSONObject mJsonObject;
	public TVPayResult(int status, String info) {
		
		JSONObject obj = null;
		try {
			obj = new JSONObject(info);
		} catch (Exception e) {
		}
		
		try {
			mJsonObject = new JSONObject();
			mJsonObject.put("status", status);
			// Example: info {"a":1} is nested as a JSON object, while info abc fails parsing and
			// is stored as the plain string "abc".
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
