package com.lanveria.made;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lanveria.entity.core.KeyDispose;
import com.lanveria.luaengine.LuaEngine;

/**
 * The activity the game engine runs in: it holds the Lua bridge's statics and hands the
 * activity's life cycle and keys on to Utility, KeyDispose and Lua.
 */
public class AppActivity extends Activity {
	public static AppActivity mActivity;
	/** The one sound player, where the engine's audio reaches it. */
	public static AppSound mSound;
	private static Handler mHandler;
	private AppStartDialog mStartDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 3 closes the start screen; every other code is the game's.
				if (msg.what == 3) {
					mStartDialog.dismiss();
				} else {
					onHandleMessage(msg);
				}
			}
		};
		Utility.instance.init(this);
		if (savedInstanceState != null) {
			Utility.instance.onRestoreInstanceState(savedInstanceState);
		}
		mStartDialog = new AppStartDialog(this);
		mStartDialog.show();
		onBeforeInitGL();
		LuaEngine.start();
		mSound = new AppSound();
	}

	protected void onBeforeInitGL() {
	}

	protected void onHandleMessage(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.instance.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utility.instance.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utility.instance.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (isVolumeKey(keyCode)) {
			return super.onKeyDown(keyCode, event);
		}
		// Tracking lets a held key report its long press.
		event.startTracking();
		runOnLuaThread(new Runnable() {
			public void run() {
				KeyDispose.instance().onKeyHandler2(keyCode, event.getAction());
			}
		});
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (isVolumeKey(keyCode)) {
			return super.onKeyUp(keyCode, event);
		}
		runOnLuaThread(new Runnable() {
			public void run() {
				LuaEvent.onAndroidKeyUp(keyCode, event.getAction());
			}
		});
		return true;
	}

	/** The remote's volume keys go on to the system, which sets the TV's volume. */
	private static boolean isVolumeKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	@Override
	public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
		runOnLuaThread(new Runnable() {
			public void run() {
				KeyDispose.instance().onKeyLongPress(keyCode, event.getAction(), event.getRepeatCount());
			}
		});
		return true;
	}

	public void runOnLuaThread(Runnable runnable) {
		LuaEngine.runOnLuaThread(runnable);
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public static String dict_get_string(String dict, String key) {
		return LuaEngine.getString(dict, key);
	}

	public static void dict_set_string(String dict, String key, String value) {
		LuaEngine.setString(dict, key, value);
	}

	public static void dict_set_int(String dict, String key, int value) {
		LuaEngine.setInt(dict, key, value);
	}

	public static void call_lua(String function) {
		LuaEngine.call(function);
	}

	public static String getCpuType() {
		return Build.CPU_ABI;
	}

	public static void terminateProcess() {
		mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
