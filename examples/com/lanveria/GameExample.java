/*
 * Drives the game activity under Robolectric while standing in for the Lua side. A registered
 * NativeEvent.onLuaJCall function prints each method and JSON the game sends to Lua, and call()
 * posts a JSON command onto the Lua thread the way a script would. Each call clears the return
 * slot, sets the parameter, runs luajCallNative and prints what came back. It then idles the main
 * looper. Commands go in order: device info, closing the start screen, two engine lines, then the
 * end gate.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.luaengine.LuaEngine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches Game in Robolectric and plays the Lua script's part: it registers NativeEvent functions
 * that print what they receive, then sends commands through LuaEvent.luajCallNative().
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * The caller takes done's monitor before posting the runnable, and the Lua thread must take it
	 * again to notify. So the notify cannot fire before wait has started and released the lock.
	 */
	private static void call(final String json) throws InterruptedException {
		final Object done = new Object();
		synchronized (done) {
			LuaEngine.runOnLuaThread(new Runnable() {
				public void run() {
					// Clearing the return slot first means the printed value is null unless this
					// command wrote one, rather than whatever the previous call left.
					AppActivity.dict_set_string("luajDict_", "luajRerurnParams_", null);
					AppActivity.dict_set_string("luajDict_", "luajDictParams_", json);
					LuaEvent.luajCallNative();
					System.out.println("Lua <- " + json + " returns " + AppActivity.dict_get_string("luajDict_", "luajRerurnParams_"));
					synchronized (done) {
						done.notify();
					}
				}
			});
			// Waits at most 10 seconds; if the Lua thread has not finished by then, the method
			// carries on without an error.
			done.wait(10000);
		}
		// Runs the main thread past the next frame, where async commands are handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void run() throws Exception {
		ShadowChoreographer.setPaused(true);
		LuaEngine.register("NativeEvent.onLuaJCall", new LuaEngine.LuaFunction() {
			public void call() {
				System.out.println("NativeEvent.onLuaJCall " + AppActivity.dict_get_string("luajDict_", "luajCallMethod_")
						+ " " + AppActivity.dict_get_string("luajDict_", "luajCallParams_"));
			}
		});
		Robolectric.buildActivity(Game.class).setup();
		// The same line is printed before and after CloseStartScreen, so the two outputs show
		// whether that command dismissed the dialog.
		System.out.println("start screen showing: " + ShadowDialog.getLatestDialog().isShowing());
		call("{\"method\":\"getDeviceInfo\",\"sync_\":true}");
		call("{\"method\":\"CloseStartScreen\"}");
		System.out.println("start screen showing: " + ShadowDialog.getLatestDialog().isShowing());
		call("{\"method\":\"Gui2Engine\",\"params\":{\"line\":\"position startpos\"}}");
		call("{\"method\":\"Gui2Engine\",\"params\":{\"line\":\"go depth 5\"}}");
		// Gives work started by the engine commands two seconds of real time; the main looper is
		// not idled during this sleep.
		Thread.sleep(2000);
		call("{\"method\":\"LoadEndGate\"}");
		Thread.sleep(1000);
	}
}
