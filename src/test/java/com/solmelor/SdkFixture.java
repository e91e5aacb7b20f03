/*
 * JUnit rule that, before each test, clears the LanveriaAPI singleton, the popup manager and the
 * StaticParameter flags earlier tests may have set. It builds an activity and an API configured
 * against a fresh ActivityServer. Close callbacks are counted, and the JSON of each Lua-bridge
 * call is queued. awaitLua picks calls out of that queue by content in any order. window and
 * loaded idle the main looper before reading the popup that the SDK posted.
 */
package com.solmelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.stub.ActivityServer;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** A fresh SDK set up as a game does, against the stand-in server, with a recording Lua bridge. */
public class SdkFixture extends ExternalResource {
	/**
	 * Static because the SDK is given only the class and method names, so whatever Lua instance it
	 * makes must reach the same queue.
	 */
	static final BlockingQueue<String> lua = new LinkedBlockingQueue<String>();

	public static class Lua {
		public void call(String type, String json) {
			// Only the JSON is kept; the type argument is dropped.
			lua.add(json);
		}
	}

	public ActivityServer server;
	public Activity activity;
	public LanveriaAPI api;
	public LanveriaAPI.LanveriaData data;
	/**
	 * closes counts the main close callback; singleCloses counts the related close callback.
	 */
	public int closes, singleCloses;
	/**
	 * Calls already polled but not yet matched, kept so that a later awaitLua can still find them.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Override
	protected void before() throws Throwable {
		server = new ActivityServer();
		// Clears the singleton so getInstance below builds a new API on this test's activity.
		Field instance = LanveriaAPI.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PopupwindowManager.getInstance().release();
		// Static flags and URLs survive between tests in one JVM, so they are reset to a known
		// start.
		StaticParameter.isShowHuodong = StaticParameter.has_show_huodong = StaticParameter.isCountRight = false;
		StaticParameter.isHuodongWindow = StaticParameter.isLeftHuodongWindow = StaticParameter.isLeftRelatedHuodongWindow = false;
		StaticParameter.related_url = null;
		StaticParameter.tplMapping = null;
		StaticParameter.appid = "";
		lua.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		api = LanveriaAPI.getInstance(activity);
		api.getCloseCallBack(() -> closes++);
		api.getRelatedCloseCallBack(() -> singleCloses++);
		data = api.getLanveriaData(activity);
		data.setAppid("2001");
		data.setSecret_key("secret");
		data.setUrl(server.url);
		data.setMid("42");
		data.setApi("7");
		data.setVersion("1.0");
		data.setSitemid("s42");
		data.setChanneID("tv");
		data.setUsertype("1");
		data.setDeviceno("d1");
		data.setHashMap(null);
		data.set_lua_class(Lua.class.getName());
		data.set_lua_method("call");
		data.cut_service(0);
	}

	@Override
	protected void after() {
		try {
			// after() cannot throw a checked exception, so a failure to stop the server is
			// rethrown unchecked.
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits (bounded) for a Lua call containing the text; the others stay for later waits. */
	public String awaitLua(String text) throws InterruptedException {
		while (true) {
			// Removing during the loop is fine only because the method returns right away.
			for (String call : seen) {
				if (call.contains(text)) {
					seen.remove(call);
					return call;
				}
			}
			// Each poll waits up to ten seconds, so the total wait grows with every non-matching
			// call that arrives.
			String call = lua.poll(10, TimeUnit.SECONDS);
			if (call == null) {
				fail("no Lua call with " + text + " in " + seen);
			}
			seen.add(call);
		}
	}

	public SubHuodongPopuWindow window(int id) {
		// Idles first, because opening the window is posted to the main looper.
		idle();
		return (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(id);
	}

	public String loaded(int id) {
		return shadowOf(window(id).getHelpWebView()).getLastLoadedUrl();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
