/*
 * Starts the launcher activity. It sets the static handle, makes a new random UUID on each
 * creation and registers resources, then runs the base start-up before initialising the Lua and
 * chess event handlers. A listener on code 1003 turns an Intent's extras into JSON and passes them
 * to ActivityServiceSdk, together with the extras' onRequestCode. The channel flag picks which
 * pay/login template is built. onLuaJCall posts to the Lua thread; the map overload converts the
 * map to JSON first.
 */
package com.lanveria.application;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.TVGames.ChessLuaEvent.ChessLuaEvent;
import com.lanveria.TVGames.NativeLuaEvent.NativeLuaEvent;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.pay.templates.HaiwaiLetv;
import com.lanveria.pay.templates.HuanWang;
import com.lanveria.thirdpart.ActivityServiceSdk;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The launcher activity: it starts the Lua bridge, the chess engine and the pay/login channel, and
 * calls Lua through onLuaJCall.
 */
public class Game extends AppGame {
	public static Game mActivity;
	public String mUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static is already in place while the base class shows
		// the start dialog and starts the Lua engine.
		mActivity = this;
		mUUID = UUID.randomUUID().toString();
		// The start dialog looks its style, layout and icons up by name.
		AppGame.SetRes(R.class);
		// The base class starts LuaEngine, so the two init calls below run only after the engine
		// exists.
		super.onCreate(savedInstanceState);
		NativeLuaEvent.getInstance().init();
		ChessLuaEvent.getInstance().init(this);
		HandMachine.getHandMachine().addEventListener(1003, new HandMachine.EventFunc() {
			@Override
			public void run(Object param) {
				Bundle extras = ((Intent) param).getExtras();
				JSONObject json = new JSONObject();
				try {
					// Each extra is copied under its own key; if put throws, the error is printed
					// and only the keys added so far are kept.
					for (String key : extras.keySet()) {
						json.put(key, extras.get(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getInt gives 0 when onRequestCode is absent, so the request code passed on is
				// then "0".
				ActivityServiceSdk.getInstance().onActivityResult(String.valueOf(extras.getInt("onRequestCode")), json.toString());
			}
		});
		if (ChannelParam.getInstance().isHuanChannel()) {
			new HuanWang(this);
		} else {
			new HaiwaiLetv(this);
		}
	}

	@Override
	protected void onDestroy() {
		NativeLuaEvent.getInstance().uninit();
		ChessLuaEvent.getInstance().uninit();
		super.onDestroy();
	}

	public String getAppID() {
		return GameHelp.getInstance().getChannelParam().optString("appID");
	}

	public String getAppKEY() {
		return GameHelp.getInstance().getChannelParam().optString("appKey");
	}

	/**
	 * Calls Lua's NativeEvent.onLuaJCall on the Lua thread, with the method in
	 * luajDict_/luajCallMethod_ and the JSON in luajDict_/luajCallParams_.
	 */
	public static void onLuaJCall(final String method, final String json) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Both values are written in the same Lua-thread task that calls Lua, so the
				// function reads the pair set for this call.
				AppActivity.dict_set_string("luajDict_", "luajCallMethod_", method);
				AppActivity.dict_set_string("luajDict_", "luajCallParams_", json);
				AppActivity.call_lua("NativeEvent.onLuaJCall");
			}
		});
	}

	public static void onLuaJCall(String method, Map<String, Object> map) {
		onLuaJCall(method, new JSONObject(map).toString());
	}
}
