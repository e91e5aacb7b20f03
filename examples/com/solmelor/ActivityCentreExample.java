package com.solmelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solmelor.client.Client;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.stub.ActivityServer;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A game's use of the activity centre, against the stand-in activity server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class ActivityCentreExample {
	/**
	 * Static because LuaBridge is handed over only by class name, so any instance of it adds to
	 * this one queue. The blocking queue lets the test wait, with a timeout, for messages to
	 * arrive.
	 */
	static final BlockingQueue<String> toLua = new LinkedBlockingQueue<String>();

	/** The game's class that the SDK calls (set_lua_class / set_lua_method). */
	public static class LuaBridge {
		public void onActivity(String type, String json) {
			toLua.add(type + " " + json);
		}
	}

	@Test
	public void run() throws Exception {
		ActivityServer server = new ActivityServer();
		StaticParameter.StartUrl = server.startUrl();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		LanveriaAPI api = LanveriaAPI.getInstance(game);
		LanveriaAPI.LanveriaData data = api.getLanveriaData(game);
		data.setAppid("2001");
		data.setSecret_key("secret");
		data.setUrl(server.url);
		data.setMid("42");
		data.setApi("7");
		data.setVersion("1.0");
		data.setSitemid("site42");
		data.setChanneID("tv");
		data.setUsertype("1");
		data.setDeviceno("tv-0001");
		// Only names are given here, the class and the method onActivity(type, json); each call
		// lands in the queue as "type json".
		data.set_lua_class(LuaBridge.class.getName());
		data.set_lua_method("onActivity");
		data.set_current_lua_type("activity");
		data.cut_service(0);
		api.getCloseCallBack(() -> System.out.println("closed: activity centre"));
		api.getRelatedCloseCallBack(() -> System.out.println("closed: related window"));

		data.InitAllUrl(ok -> System.out.println("InitAllUrl: " + ok + ", index_url " + StaticParameter.FirstUrl));
		data.finish();
		// Expects three messages; a poll that times out returns null, which prints "to Lua: null"
		// instead of failing.
		for (int i = 0; i < 3; i++) {
			System.out.println("to Lua: " + toLua.poll(10, TimeUnit.SECONDS));
		}
		Thread.sleep(500);
		System.out.println("centre data: " + StaticParameter.tplMapping);

		api.display();
		System.out.println("window 11 loads: " + loaded(11));
		// The page's "client" JavaScript interface is taken from the shadow web view so the test
		// can call goTo as the page's script would.
		Client page = (Client) shadowOf(window(11).getHelpWebView()).getJavascriptInterface("client");
		page.goTo("{\"type\":\"room\",\"url\":\"match\"}");
		// Runs work that goTo posted to the main looper before the queue is polled for its
		// message.
		idle();
		System.out.println("to Lua: " + toLua.poll(10, TimeUnit.SECONDS));

		api.related(0);
		System.out.println("window 12 loads: " + loaded(12));
		api.dismiss(StaticParameter.huodong_anim_out);
		idle();

		api.SingleDisplay(server.url + "/?m=activities&p=single", true);
		System.out.println("window 14 loads: " + loaded(14));
		api.dismiss(StaticParameter.huodong_anim_out);
		idle();
		server.stop();
	}

	/**
	 * Idles the main looper first so a window opened by display, related or SingleDisplay is
	 * registered before it is looked up by id (11, 12 or 14 here).
	 */
	static SubHuodongPopuWindow window(int id) {
		idle();
		return (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(id);
	}

	static String loaded(int id) {
		return shadowOf(window(id).getHelpWebView()).getLastLoadedUrl();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
