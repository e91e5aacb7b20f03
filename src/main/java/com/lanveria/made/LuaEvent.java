/*
 * Passes events between the Lua side and Java through AppActivity's string and int dictionaries,
 * its call_lua entry point and its main Handler. luajCallNative reads a JSON request left in a
 * dictionary and hands it to handLuaEvent. That method either posts the request to the Handler or,
 * for sync calls, runs it at once and writes the reply back to a dictionary for Lua to read. Key
 * events go the other way: values are written to a dictionary first, then the named Lua function
 * is called.
 */
package com.lanveria.made;

import android.os.Bundle;
import android.util.Log;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.TVGames.NativeLuaEvent.NativeLuaEvent;
import com.lanveria.common.CommonEvent;
import com.lanveria.entity.core.HandMachine;

import org.json.JSONObject;

public class LuaEvent {
	public static Thread mLuaThread;
	public static boolean isLuaBackToJava = false;
	public static Boolean mThreadWait = false;

	public static void luajCallNative(){
		// Expects a JSON object with a method, an optional sync_ flag that defaults to false, and
		// an optional params object; when params is missing, the data string stays empty.
		String luajDictParams = AppActivity
				.dict_get_string("luajDict_", "luajDictParams_");
		try {
			JSONObject jsonObject = new JSONObject(luajDictParams);
			Log.i("luajCallNative", "luajCallNative " + jsonObject.toString());
			String method = jsonObject.optString("method");
			boolean isSync = jsonObject.optBoolean("sync_", false);
			JSONObject params_jsonobj = jsonObject.optJSONObject("params");
			String data = "";
			if(params_jsonobj!=null){
				data = params_jsonobj.toString();
			}
			LuaEvent.handLuaEvent(method, data, isSync);
		} catch (Exception e) {
			Log.i("luajCallNative", "luajCallNative " + e.toString());
			e.printStackTrace();
		}
	}

	public static void CommonEvent() {
		CommonEvent.event();
	}

	public static void sendMessage(String key, int what) {
		String Data = HandMachine.getHandMachine().getParm(key);
		android.os.Message msg = new android.os.Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", Data);
		msg.what = what;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}

	public static void handLuaEvent(String event_string, String data, boolean isSync){
		if(!isSync){
			android.os.Message msg = new android.os.Message();
			Bundle bundle = new Bundle();
			bundle.putString("data", data);
			bundle.putString("event", event_string);
			// Code 99 marks an async Lua event, with the event name and the params JSON carried in
			// the bundle.
			msg.what = 99;
			msg.setData(bundle);
			AppActivity.getHandler().sendMessage(msg);
		}else{
			// Runs on the calling thread. A null reply is stored as an empty string, so the
			// dictionary always receives a string.
			String ret = NativeLuaEvent.getInstance().handleNativeEvent(event_string, data, true);
			if(ret == null){
				ret = "";
			}
			AppActivity.dict_set_string("luajDict_", "luajRerurnParams_", ret);
			// The reply is stored before NativeHandler also receives the same event and data.
			NativeHandler.getInstance().handleSyncNativeEvent(event_string, data);
		}
	}
	
	public static void sendMessage(String event_string, Bundle data) {
		android.os.Message msg = new android.os.Message();
		Bundle bundle = new Bundle();
		bundle.putBundle("data", data);
		bundle.putString("event", event_string);
		// Code 101 carries a nested Bundle under "data", unlike code 99, which carries a JSON
		// string.
		msg.what = 101;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}

	public static void sendMessage(int what, Bundle bundle) {
		android.os.Message msg = new android.os.Message();
		msg.what = what;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}

	public static void onAndroidKeyDown(int keyCode, int action) {
		// Both values must be set before call_lua, because the Lua function is called by name with
		// no arguments.
		AppActivity.dict_set_int("AndroidKeyDown", "keyCode", keyCode);
		AppActivity.dict_set_int("AndroidKeyDown", "action", action);
		AppActivity.call_lua("NativeEvent.onAndroidKeyDown");
	}

	public static void onAndroidKeyUp(int keyCode, int action) {
		// Key-up reuses the "AndroidKeyDown" dictionary entries, so it overwrites the last
		// key-down values.
		AppActivity.dict_set_int("AndroidKeyDown", "keyCode", keyCode);
		AppActivity.dict_set_int("AndroidKeyDown", "action", action);
		AppActivity.call_lua("NativeEvent.onAndroidKeyUp");
	}
	
	public static void onKeyLongPress(final int keyCode, final int action, final int repeatCount) {
		AppActivity.dict_set_int("onKeyLongPress", "keyCode", keyCode);
		AppActivity.dict_set_int("onKeyLongPress", "action", action);
		AppActivity.dict_set_int("onKeyLongPress", "repeatCount", repeatCount);
		AppActivity.call_lua("NativeEvent.onKeyLongPress");
	}
	
	public static void HttpPost() {
		AppHttpPost hp = new AppHttpPost();
		hp.Execute();
	}
}
