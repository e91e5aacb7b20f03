/*
 * Forwards key presses and long presses to LuaEvent through one lazily created shared instance,
 * ignores the string-keyed handler, and ends the app via Utility on exit.
 */
package com.lanveria.entity.core;

import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

public class KeyDispose {

	public static KeyDispose mInstance;

	/**
	 * Builds the instance on first call only.
	 */
	public static KeyDispose instance() {
		if (mInstance == null) {
			mInstance = new KeyDispose();
		}
		return mInstance;
	}

	/**
	 * 拦截按键事件
	 * 
	 * @param keyCode
	 *            按键码
	 * @param type
	 *            按键动作
	 */
	public void onKeyHandler(final String keyCode, final int type) {
	}

	public void onKeyHandler2(final int keyCode, final int type) {
		LuaEvent.onAndroidKeyDown(keyCode, type);
	}

	public void onKeyLongPress(final int keyCode, final int type, final int repeatCount) {
		LuaEvent.onKeyLongPress(keyCode, type, repeatCount);
	}
	
	/**
	 * Both arguments go unused.
	 */
	public void exit(final String keyCode, final String type){
		Utility.instance.exitApp();
	}

}
