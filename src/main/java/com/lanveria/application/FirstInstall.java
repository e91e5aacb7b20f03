package com.lanveria.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across starts, which games were loaded: load(name) gives 1 the first time a name is
 * asked for and 0 after.
 */
public class FirstInstall {
	private static FirstInstall mInstall = null;

	public static FirstInstall getInstall() {
		if (mInstall == null) {
			mInstall = new FirstInstall();
		}
		return mInstall;
	}

	public int load(String name) {
		SharedPreferences loaded = Game.mActivity.getSharedPreferences("FirstInstall", Context.MODE_PRIVATE);
		if (loaded.getBoolean(name, false)) {
			return 0;
		}
		loaded.edit().putBoolean(name, true).commit();
		return 1;
	}
}
