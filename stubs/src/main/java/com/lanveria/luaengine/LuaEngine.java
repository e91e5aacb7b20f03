package com.lanveria.luaengine;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game engine (the Lua VM and its GL thread that AppActivity binds to): it keeps
 * the Lua dicts (string and int values by dict name and key), runs the Lua global functions that
 * the script registered by name, and owns the one Lua thread. The script's part is played by
 * whoever registers functions here.
 */
public class LuaEngine {
	private static final String TAG = "LuaEngine";

	public interface LuaFunction {
		void call();
	}

	private static final Map<String, Map<String, Object>> mDicts = new HashMap<String, Map<String, Object>>();
	private static final Map<String, LuaFunction> mFunctions = new HashMap<String, LuaFunction>();
	private static ExecutorService mLuaThread;

	/** Starts the Lua thread unless it already runs. */
	public static synchronized void start() {
		if (mLuaThread == null) {
			mLuaThread = Executors.newSingleThreadExecutor();
		}
	}

	public static synchronized void runOnLuaThread(Runnable runnable) {
		start();
		mLuaThread.execute(runnable);
	}

	public static synchronized void register(String name, LuaFunction function) {
		mFunctions.put(name, function);
	}

	/** Runs the Lua function of that name on the calling thread; logs when the script has none. */
	public static void call(String name) {
		LuaFunction function;
		synchronized (LuaEngine.class) {
			function = mFunctions.get(name);
		}
		if (function == null) {
			Log.w(TAG, "no Lua function " + name);
		} else {
			function.call();
		}
	}

	private static Map<String, Object> dict(String name) {
		Map<String, Object> values = mDicts.get(name);
		if (values == null) {
			values = new HashMap<String, Object>();
			mDicts.put(name, values);
		}
		return values;
	}

	public static synchronized String getString(String dict, String key) {
		return (String) dict(dict).get(key);
	}

	public static synchronized void setString(String dict, String key, String value) {
		dict(dict).put(key, value);
	}

	public static synchronized Integer getInt(String dict, String key) {
		return (Integer) dict(dict).get(key);
	}

	public static synchronized void setInt(String dict, String key, int value) {
		dict(dict).put(key, value);
	}
}
