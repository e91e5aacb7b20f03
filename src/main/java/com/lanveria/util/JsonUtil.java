/*
 * Turns one key and int into JSON text, e.g. key "level" and value 3 give {"level":3}.
 */
package com.lanveria.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/** {"key":value} as text. */
	public static String getJsonString(String key, int value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
