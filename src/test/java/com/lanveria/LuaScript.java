package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.luaengine.LuaEngine;
import com.lanveria.made.AppActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays the Lua script's part in tests: it registers NativeEvent functions that record what they
 * receive, and sends commands as the script would.
 */
public class LuaScript {
	/** What reached NativeEvent.onLuaJCall, as "method json", in order. */
	public final LinkedBlockingQueue<String> luaJCalls = new LinkedBlockingQueue<String>();
	/** Names of the other NativeEvent functions called, in order. */
	public final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	public LuaScript() {
		// The start screen's icons bounce without end: frames run only when a test moves the clock.
		ShadowChoreographer.setPaused(true);
		// Robolectric keeps statics from test to test: each test starts with fresh singletons.
		reset(com.lanveria.TVFramework.NativeHandler.class, "mNativeHand");
		reset(com.lanveria.entity.core.HandMachine.class, "mHandMachine");
		reset(com.lanveria.TVGames.NativeLuaEvent.NativeLuaEvent.class, "mInstance");
		reset(com.lanveria.application.GameHelp.class, "mInstance");
		reset(com.lanveria.application.ChannelParam.class, "mInstance");
		LuaEngine.register("NativeEvent.onLuaJCall", new LuaEngine.LuaFunction() {
			public void call() {
				luaJCalls.add(AppActivity.dict_get_string("luajDict_", "luajCallMethod_") + " "
						+ AppActivity.dict_get_string("luajDict_", "luajCallParams_"));
			}
		});
		for (final String name : new String[] {"onAndroidKeyDown", "onAndroidKeyUp", "onKeyLongPress", "onHttpDownloadImage", "onHttpPost"}) {
			LuaEngine.register("NativeEvent." + name, new LuaEngine.LuaFunction() {
				public void call() {
					calls.add(name);
				}
			});
		}
	}

	private static void reset(Class<?> singleton, String field) {
		try {
			java.lang.reflect.Field f = singleton.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Game startGame() {
		return Robolectric.buildActivity(Game.class).setup().get();
	}

	/** Calls luajCallNative on the Lua thread, as the script does, and returns the sync result. */
	public String callNative(final String json) {
		onLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("luajDict_", "luajRerurnParams_", null);
				AppActivity.dict_set_string("luajDict_", "luajDictParams_", json);
				com.lanveria.made.LuaEvent.luajCallNative();
			}
		});
		idleMain();
		return AppActivity.dict_get_string("luajDict_", "luajRerurnParams_");
	}

	/** Runs r on the Lua thread and waits until it and everything queued before it ran. */
	public static void onLuaThread(final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		LuaEngine.runOnLuaThread(new Runnable() {
			public void run() {
				r.run();
				done.countDown();
			}
		});
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper past the next frame: a shown window holds its messages until then. */
	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits for the next onLuaJCall of that method, running the main looper meanwhile. */
	public String awaitLuaJCall(String method, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idleMain();
			String call = luaJCalls.poll(50, TimeUnit.MILLISECONDS);
			if (call != null && call.startsWith(method + " ")) {
				return call.substring(method.length() + 1);
			}
		}
		return null;
	}
}
