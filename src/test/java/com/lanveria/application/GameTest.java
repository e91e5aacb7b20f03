/*
 * Robolectric tests of the Game activity and of its bridge to Lua. They cover the start-up
 * resources and start dialog, sync and async calls, lifecycle and key events, sendMessage,
 * HttpPost, CommonEvent, the sound player, ExitApp and view scaling. listen() registers
 * HandMachine listeners by code, and probe() registers a native method named probe. Both record
 * what they receive in heard, in order of arrival, which later assertions read by index. Several
 * tests run an empty job through LuaScript.onLuaThread before reading results produced on the Lua
 * thread.
 */
package com.lanveria.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.lanveria.LuaScript;
import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.luaengine.LuaEngine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.AppSound;
import com.lanveria.made.AppStartDialog;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final LuaScript lua = new LuaScript();
	/**
	 * Shared by every listener a test adds; each test reads entries by position, so the order of
	 * arrival matters.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private void listen(Object key) {
		HandMachine.getHandMachine().addEventListener(key, new HandMachine.EventFunc() {
			@Override
			public void run(Object param) {
				heard.add(param);
			}
		});
	}

	private void probe() {
		// An async request whose method is probe reaches this function; the "pong" it returns is
		// read back from luajDict_ under luajRerurnParams_.
		NativeHandler.getInstance().addEventListener("probe", new NativeHandler.NativeFunc() {
			public String run(String info) {
				heard.add(info);
				return "pong";
			}
		});
	}

	/**
	 * Only an exact match of the message counts.
	 */
	private boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startFillsTheResourcesShowsTheStartScreenAndRegistersAnalytics() {
		Game game = LuaScript.startGame();
		assertSame(game, AppActivity.mActivity);
		assertSame(game, Game.mActivity);
		// Drawables are mapped by their resource name.
		assertEquals((Integer) R.drawable.spade, AppGame.mDrawableMap.get("spade"));
		assertEquals("1.0", AppGame.versionName);
		assertEquals(1, AppGame.versionCode);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppStartDialog);
		assertTrue(dialog.isShowing());
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotNull(AppActivity.mSound);
		// Starting the game also logs onResume to the analytics tag.
		assertTrue(logged("MobclickAgent", "onResume"));
	}

	@Test
	public void closeStartScreenFromLuaClosesTheStartDialog() {
		LuaScript.startGame();
		Dialog dialog = ShadowDialog.getLatestDialog();
		lua.callNative("{\"method\":\"CloseStartScreen\"}");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void syncCallsAnswerInTheDictAndAsyncCallsReachTheListeners() throws Exception {
		LuaScript.startGame();
		// A sync call with no params still answers.
		JSONObject time = new JSONObject(lua.callNative("{\"method\":\"getSystemTime\",\"sync_\":true}"));
		assertTrue(time.has("year"));

		probe();
		lua.callNative("{\"method\":\"probe\",\"params\":{\"a\":1}}");
		// The params object reaches the listener as JSON text, and it has already arrived when
		// callNative returns.
		assertEquals("{\"a\":1}", heard.get(0));
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		assertEquals("pong", AppActivity.dict_get_string("luajDict_", "luajRerurnParams_"));
	}

	@Test
	public void lifecycleReachesLuaAnalyticsAndHandMachine() throws Exception {
		// setup() runs the activity through create, start and resume, so listeners added after it
		// hear only later events.
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		listen(1003);
		listen(1004);
		// Turning to portrait with a width of half the height makes a configuration change.
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		turned.screenWidthDp = turned.screenHeightDp / 2;
		controller.configurationChange(turned);
		controller.pause();
		assertEquals("", lua.awaitLuaJCall("onPause", 5000));
		// The change kept the one Game, so its listeners answer once.
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		assertFalse(lua.luaJCalls.toString().contains("onPause"));
		assertTrue(logged("MobclickAgent", "onPause"));
		controller.resume();
		assertEquals("", lua.awaitLuaJCall("onResume", 5000));

		// Request code 7, result 0 and no data: a listener gets an Intent with onRequestCode, and
		// Lua gets onActivityEvent with the same code.
		shadowOf(controller.get()).callOnActivityResult(7, 0, null);
		assertEquals(7, ((Intent) heard.get(0)).getIntExtra("onRequestCode", -1));
		assertEquals(7, new JSONObject(lua.awaitLuaJCall("onActivityEvent", 5000)).getInt("onRequestCode"));

		Utility.mActivityActionCode = 3;
		Utility.mActivityActionValues.put("url", "http://127.0.0.1/a");
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();
		// The second entry heard comes from the pause, stop and destroy that follow the result.
		assertEquals(2, heard.size());
		// Both are cleared, so only the saved Bundle can bring back the 3 and the URL on the new
		// start.
		Utility.mActivityActionCode = 0;
		Utility.mActivityActionValues.clear();
		Robolectric.buildActivity(Game.class).setup(saved);
		assertEquals(3, Utility.mActivityActionCode);
		assertEquals("http://127.0.0.1/a", Utility.mActivityActionValues.get("url"));
	}

	@Test
	public void keysReachLuaWithTheirDicts() {
		Game game = LuaScript.startGame();
		// Volume keys return false, which leaves them to the system.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		assertEquals("onAndroidKeyDown", lua.calls.poll());
		assertEquals((Integer) KeyEvent.KEYCODE_DPAD_LEFT, LuaEngine.getInt("AndroidKeyDown", "keyCode"));
		assertEquals((Integer) KeyEvent.ACTION_DOWN, LuaEngine.getInt("AndroidKeyDown", "action"));

		game.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		game.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 4));
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		assertEquals("onAndroidKeyUp", lua.calls.poll());
		// A key up is written to the AndroidKeyDown dict too, with ACTION_UP as its action.
		assertEquals((Integer) KeyEvent.KEYCODE_ENTER, LuaEngine.getInt("AndroidKeyDown", "keyCode"));
		assertEquals((Integer) KeyEvent.ACTION_UP, LuaEngine.getInt("AndroidKeyDown", "action"));
		assertEquals("onKeyLongPress", lua.calls.poll());
		assertEquals((Integer) KeyEvent.KEYCODE_BACK, LuaEngine.getInt("onKeyLongPress", "keyCode"));
		// 4 is the repeat count passed as the last argument of the KeyEvent.
		assertEquals((Integer) 4, LuaEngine.getInt("onKeyLongPress", "repeatCount"));
	}

	@Test
	public void sendMessageHandsLuasParameterToTheListenersOfItsCode() {
		LuaScript.startGame();
		listen(2001);
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
				// sendMessage reads its parameter from luajDict_ under the given key, and
				// listeners of 2001 get it as the data string of a Bundle once the main looper
				// idles.
				AppActivity.dict_set_string("luajDict_", "gift", "{\"id\":9}");
				LuaEvent.sendMessage("gift", 2001);
			}
		});
		LuaScript.idleMain();
		assertEquals("{\"id\":9}", ((Bundle) heard.get(0)).getString("data"));
	}

	/**
	 * Puts the request in luajDict_ and calls HttpPost on the Lua thread, then waits up to 10 s
	 * for onHttpPost and reads the result from the HttpPost dict.
	 */
	private String post(final String request) throws Exception {
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("luajDict_", "HttpPost", request);
				LuaEvent.HttpPost();
			}
		});
		assertEquals("onHttpPost", lua.calls.poll(10, java.util.concurrent.TimeUnit.SECONDS));
		return AppActivity.dict_get_string("HttpPost", "result");
	}

	@Test
	public void httpPostAnswersLuaWithTheStatusAndBodyOrAFailure() throws Exception {
		LuaScript.startGame();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			// Echoes the request body back with status 201, so the form encoding of the data can
			// be checked.
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(201, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			JSONObject answer = new JSONObject(post("{\"url\":\"" + url + "\",\"data\":{\"name\":\"a b\"}}"));
			assertEquals(201, answer.getInt("code"));
			// The data object is sent form-encoded, so the space in "a b" becomes "+".
			assertEquals("name=a+b", answer.getString("result"));
			assertEquals(url, answer.getString("url"));
		} finally {
			server.stop(0);
		}
		// A URL that cannot be parsed answers code -1.
		assertEquals(-1, new JSONObject(post("{\"url\":\"not a url\"}")).getInt("code"));
	}

	@Test
	public void commonEventGoesTheWayOfAnAsyncCall() {
		LuaScript.startGame();
		probe();
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
				// The first call finds no CommonEvent entry yet; only the second reaches probe, as
				// heard.get(0) shows.
				LuaEvent.CommonEvent();
				AppActivity.dict_set_string("luajDict_", "CommonEvent", "{\"method\":\"probe\",\"params\":{\"x\":2}}");
				LuaEvent.CommonEvent();
			}
		});
		LuaScript.idleMain();
		assertEquals("{\"x\":2}", heard.get(0));
	}

	/** A field of the sound once its jobs have set it, waiting up to 5 s. */
	private static Object soundField(String name, String key) throws Exception {
		// Reads the field by reflection while holding the sound's lock, up to 100 times 50 ms
		// apart. With a key, the field must be a map that already holds that key.
		Field field = AppSound.class.getDeclaredField(name);
		field.setAccessible(true);
		for (int i = 0; i < 100; i++) {
			synchronized (AppActivity.mSound) {
				Object value = field.get(AppActivity.mSound);
				if (value != null && (key == null || ((java.util.Map<?, ?>) value).containsKey(key))) {
					return value;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(name);
	}

	/** The sound pool, noting the streams it is told to stop. */
	@Implements(SoundPool.class)
	public static class StoppingSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids in the order they were stopped; nothing is passed on to the real pool.
		 */
		final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = StoppingSoundPool.class)
	public void theSoundPlaysPreloadedAndDeferredEffects() throws Exception {
		LuaScript.startGame();
		AppSound sound = AppActivity.mSound;
		// Waits until the sound's jobs have created the pool.
		SoundPool soundPool = (SoundPool) soundField("mSoundPool", null);
		sound.preloadEffect("/sdcard/click.ogg");
		// Waits until the preload has recorded click.ogg, so playing it below finds it loaded.
		soundField("mPathSoundIDMap", "/sdcard/click.ogg");
		int id = sound.playEffect("/sdcard/click.ogg", false);
		assertTrue(shadowOf(soundPool).wasPathPlayed("/sdcard/click.ogg"));
		// win.ogg is not loaded yet: playEffect still returns an id above 0, but the path plays
		// only once the load is reported.
		assertTrue(sound.playEffect("/sdcard/win.ogg", true) > 0);
		assertFalse(shadowOf(soundPool).wasPathPlayed("/sdcard/win.ogg"));
		shadowOf(soundPool).notifyPathLoaded("/sdcard/win.ogg", true);
		// Polls for up to 5 s (100 times 50 ms).
		for (int i = 0; i < 100 && !shadowOf(soundPool).wasPathPlayed("/sdcard/win.ogg"); i++) {
			Thread.sleep(50);
		}
		assertTrue(shadowOf(soundPool).wasPathPlayed("/sdcard/win.ogg"));
		// Playing the loop again stops the stream it runs on (the shadow numbers each stream 1), not its sound id.
		sound.playEffect("/sdcard/win.ogg", true);
		List<Integer> stopped = ((StoppingSoundPool) Shadow.extract(soundPool)).stopped;
		assertEquals((Integer) 1, stopped.get(stopped.size() - 1));
		sound.stopEffect(id);
		sound.setEffectsVolume(1.7f);
		// A volume of 1.7 is clamped to 1.
		assertEquals(1f, sound.getEffectsVolume(), 0f);
	}

	@Test
	public void exitAppFromLuaEndsTheProcess() {
		Game game = LuaScript.startGame();
		listen(1005);
		lua.callNative("{\"method\":\"ExitApp\"}");
		// Listener 1005 hears the exit with an empty parameter before the activity finishes.
		assertEquals("", heard.get(0));
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp")
	public void unknownStylesFallBackAndTheViewFitsTheScreen() {
		Game game = LuaScript.startGame();
		// An unknown style name falls back to R.style.Transparent.
		assertEquals(R.style.Transparent, AppGame.GetStyle("NoSuchStyle"));
		// On the 1280x720 screen, a 1280x720 view needs no scaling.
		assertEquals(1f, Utility.mViewScale, 0f);
		try {
			Utility.mViewWidth = 800;
			Utility.mViewHeight = 480;
			Utility.instance.init(game);
			// 800x480 scales by min(1280/800, 720/480) = min(1.6, 1.5) = 1.5, making it 1200x720,
			// so it is centred with (1280 - 1200) / 2 = 40 on the left and 0 on top.
			assertEquals(1.5f, Utility.mViewScale, 0f);
			assertEquals(40, Utility.mViewLeft);
			assertEquals(0, Utility.mViewTop);
			Utility.mViewWidth = 1280;
			Utility.mViewHeight = 600;
			Utility.instance.init(game);
			// 1280x600 gives min(1, 1.2) = 1, so the view keeps its size and is centred with (720
			// - 600) / 2 = 60 on top.
			assertEquals(1f, Utility.mViewScale, 0f);
			assertEquals(0, Utility.mViewLeft);
			assertEquals(60, Utility.mViewTop);
		} finally {
			// The static view size is put back so later tests see 1280x720.
			Utility.mViewWidth = 1280;
			Utility.mViewHeight = 720;
		}
	}
}
