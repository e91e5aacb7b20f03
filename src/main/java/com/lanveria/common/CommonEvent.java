package com.lanveria.common;

import android.util.Log;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.LuaEvent;

import org.json.JSONObject;

/**
 * Lua's generic call: the parameter left under "CommonEvent" is {"method","params"} and goes the
 * way of an async luajCallNative.
 */
public class CommonEvent {
	public static void event() {
		try {
			JSONObject json = new JSONObject(HandMachine.getHandMachine().getParm("CommonEvent"));
			JSONObject params = json.optJSONObject("params");
			LuaEvent.handLuaEvent(json.optString("method"), params == null ? "" : params.toString(), false);
		} catch (Exception e) {
			Log.i("CommonEvent", "CommonEvent " + e.toString());
		}
	}
}
