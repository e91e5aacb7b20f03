/*
 * Tests LanveriaAPI and its data object against ActivityServer through the SdkFixture rule. finish
 * sends the push image, the activity list and the count to Lua and fills related_url and
 * tplMapping. InitAllUrl, getPushActivity and the auto checks are tested with live, stopped and
 * proxied servers. The remaining tests cover opening and dismissing the windows, the no-network
 * toast, the exact URL strings the builders make, proxy settings and template marking. Each case
 * asserts what reaches Lua, a callback or StaticParameter.
 */
package com.solmelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmelor.SdkFixture;
import com.solmelor.stub.ActivityServer;
import com.solmelor.window.LeftHuodongPopuWindow;
import com.solmelor.window.LeftRelatedHuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanveriaAPITest {
	@Rule
	public SdkFixture fx = new SdkFixture();

	@Test
	public void finishSendsPushAndCountToLuaAndLoadsCentreData() throws Exception {
		fx.data.finish();
		// Slashes in the src URL arrive escaped as \/ in the JSON.
		assertEquals("{\"target\":\"act_image\",\"src\":\"" + fx.server.url.replace("/", "\\/") + "\\/act.png\"}",
				fx.awaitLua("act_image\",\"src"));
		assertTrue(fx.awaitLua("\"act_id\":\"7\"").contains("cm.png"));
		// related_url is built from the server URL with this test's appid 2001.
		assertEquals(fx.server.url + "/?m=activities&p=related&appid=2001&", StaticParameter.related_url);
		assertEquals("{\"target\":\"activityNumber\",\"count\":3}", fx.awaitLua("activityNumber"));
		// tplMapping is filled asynchronously, so it is polled for up to ten seconds.
		for (int i = 0; i < 100 && StaticParameter.tplMapping == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("{1=true, 2=false}", String.valueOf(StaticParameter.tplMapping));
	}

	@Test
	public void finishNamesAMissingFieldAndADownServerCountsZero() throws Exception {
		fx.data.setDeviceno(null);
		// A missing required field makes finish throw, with a message that starts with the field's
		// name.
		assertEquals("deviceno不能为空", assertThrows(Exception.class, fx.data::finish).getMessage());
		fx.data.setDeviceno("d1");
		// With the server down, finish still reports a count of 0 to Lua.
		fx.server.stop();
		fx.data.finish();
		assertEquals("{\"target\":\"activityNumber\",\"count\":0}", fx.awaitLua("activityNumber"));
	}

	@Test
	public void initAllUrlTakesTheStartAnswerAndPushGoesToTheCallback() throws Exception {
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		StaticParameter.StartUrl = fx.server.startUrl();
		// A start answer in the expected form gives true and sets all the URLs checked below from
		// the server's address.
		fx.data.InitAllUrl(results::add);
		assertEquals(true, results.poll(10, TimeUnit.SECONDS));
		assertEquals(fx.server.url + "/?m=activities&p=index&", StaticParameter.FirstUrl);
		assertEquals(fx.server.url + "/?m=activities&p=actrelated&", StaticParameter.CountUrl);
		assertEquals(StaticParameter.CountUrl, StaticParameter.get_related);
		assertEquals(fx.server.url + "/?m=data&p=initdata&", StaticParameter.SendPHPUrl);
		// SecondUrl is the start URL with "&" appended.
		assertEquals(fx.server.startUrl() + "&", StaticParameter.SecondUrl);
		fx.data.getPushActivity(results::add);
		assertTrue(((String) results.poll(10, TimeUnit.SECONDS)).startsWith("{\"act_num\":3,"));
		// A start URL the server doesn't answer in the expected form makes the callback get false.
		StaticParameter.StartUrl = fx.server.url + "/?p=index";
		fx.data.InitAllUrl(results::add);
		assertEquals(false, results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aProxyCarriesTheRequestsAndAFailedPushStillAnswers() throws Exception {
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		ActivityServer down = new ActivityServer();
		down.stop();
		// StartUrl points at a stopped server, but the proxy, whose port is parsed from the live
		// server's URL, carries the request, so init still succeeds.
		StaticParameter.StartUrl = down.startUrl();
		fx.data.setProxy("127.0.0.1", Integer.parseInt(fx.server.url.substring(fx.server.url.lastIndexOf(':') + 1)), "app");
		try {
			fx.data.InitAllUrl(results::add);
			assertEquals(true, results.poll(10, TimeUnit.SECONDS));
			StaticParameter.get_related = down.url + "/?m=activities&p=actrelated&";
			fx.data.getPushActivity(results::add);
			assertTrue(((String) results.poll(10, TimeUnit.SECONDS)).startsWith("{\"act_num\":3,"));
		} finally {
			// Cleared in finally so a failed assertion doesn't leave the proxy set for the rest of
			// the test.
			fx.data.setProxy("", 0, "app");
		}
		// Without the proxy, get_related points at the stopped server; the callback still gets an
		// answer, a message ending in the ConnectException.
		fx.data.getPushActivity(results::add);
		assertTrue(((String) results.poll(10, TimeUnit.SECONDS)).startsWith("网路请求失败：java.net.ConnectException"));
	}

	@Test
	public void aFailedCheckCallsBackOnceAndTheCountFallbackMovesTheCountUrl() throws Exception {
		BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		ActivityServer down = new ActivityServer();
		down.stop();
		// Both check URLs point at a stopped server, and isNetWorkRight is false, so each check
		// must fall back.
		StaticParameter.huodongUrl = StaticParameter.huodongCountUrl = down.url + "/?";
		StaticParameter.huodongAPI = "";
		StaticParameter.SecondUrl = fx.server.startUrl();
		StaticParameter.isNetWorkRight = false;
		StaticParameter.AutoNetWorkCheck(results::add);
		// Exactly one false result: the empty second poll shows there is no second callback.
		assertEquals(false, results.poll(10, TimeUnit.SECONDS));
		assertNull(results.poll(1, TimeUnit.SECONDS));
		// After the fallback, huodongUrl is moved to the index URL on the live server named by
		// SecondUrl.
		assertEquals(fx.server.url + "/?m=activities&p=index&", StaticParameter.huodongUrl);
		StaticParameter.AutoHuodongCountCheck(results::add);
		assertEquals(false, results.poll(10, TimeUnit.SECONDS));
		assertNull(results.poll(1, TimeUnit.SECONDS));
		// The count check moves only huodongCountUrl, to the actrelated URL; huodongUrl keeps what
		// the network check set.
		assertEquals(fx.server.url + "/?m=activities&p=actrelated&", StaticParameter.huodongCountUrl);
		assertEquals(fx.server.url + "/?m=activities&p=index&", StaticParameter.huodongUrl);
	}

	@Test
	public void displayRelatedAndSingleOpenTheirWindowsAndDismissClosesThem() throws Exception {
		// Window 11 loads FirstUrl followed by the API fields and the serialized identify part.
		String page = StaticParameter.FirstUrl + fx.data.getAPIUrl() + fx.data.getSerializeUrl();
		fx.api.display();
		assertEquals(page, fx.loaded(11));
		fx.api.dismiss(0);
		SdkFixture.idle();
		assertNull(PopupwindowManager.getInstance().getPopupWindow(11));
		fx.api.displayAct("9");
		// displayAct opens the same page with &act_id=9 appended.
		assertEquals(page + "&act_id=9", fx.loaded(11));
		fx.api.dismiss(0);
		// Each dismiss of window 11 fires the main close callback, so two dismissals give 2.
		assertEquals(2, fx.closes);

		StaticParameter.related_url = fx.server.url + "/rel?";
		// related opens window 12 on related_url.
		fx.api.related(1);
		assertEquals(StaticParameter.related_url + fx.data.getAPIUrl() + fx.data.getSerializeUrl(), fx.loaded(12));
		fx.api.dismiss(0);
		fx.api.SingleDisplay("http://127.0.0.1/one", true);
		// SingleDisplay with true opens window 14 as a LeftHuodongPopuWindow; with false it opens
		// window 13 as a LeftRelatedHuodongPopuWindow.
		assertTrue(fx.window(14) instanceof LeftHuodongPopuWindow);
		assertEquals("http://127.0.0.1/one", fx.loaded(14));
		fx.api.dismiss(0);
		fx.api.SingleDisplay("http://127.0.0.1/two", false);
		assertTrue(fx.window(13) instanceof LeftRelatedHuodongPopuWindow);
		fx.api.dismiss(0);
		SdkFixture.idle();
		// The dismissals of windows 12, 14 and 13 each fire the related close callback: 3 in all.
		assertEquals(3, fx.singleCloses);
		assertNull(PopupwindowManager.getInstance().getPopupWindow(13));
	}

	@Test
	public void withoutNetworkDisplayOnlyToasts() {
		ConnectivityManager cm = (ConnectivityManager) fx.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are ConnectivityManager's mobile and Wi-Fi types; both are marked
		// disconnected.
		for (int type = 0; type < 2; type++) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		fx.api.display();
		SdkFixture.idle();
		assertEquals(StaticParameter.check_network, ShadowToast.getTextOfLatestToast());
		assertNull(PopupwindowManager.getInstance().getPopupWindow(11));
	}

	@Test
	public void urlBuildersCarryTheFieldsAndIdentify() {
		// The space in "a b" is dropped in the output, which shows "ab".
		fx.data.setHashMap(new HashMap<String, String>() {{ put("nick", "a b"); }});
		String fields = "\"mid\":\"42\",\"api\":\"7\",\"version\":\"1.0\",\"sitemid\":\"s42\",\"appid\":\"tv\",\"sid\":\"1\",";
		String tail = "\"deviceno\":\"d1\",\"nick\":\"ab\",\"networkstate\":\"WLAN\",\"osversion\":\"15\"}";
		assertEquals("newapi={" + fields + tail, fx.data.getAPIUrl());
		// Language 0 adds lang "zh"; set_language(1) switches it to "th".
		assertEquals("newapi={" + fields + "\"lang\":\"zh\"," + tail, fx.data.getAPIUrl_Lang());
		fx.data.set_language(1);
		assertEquals("newapi={" + fields + "\"lang\":\"th\"," + tail, fx.data.getAPIUrl_Lang());
		fx.data.set_language(0);
		assertEquals("appid=2001&mid=42&api=7&version=1.0&sitemid=s42&sid=1&deviceno=d1", fx.data.getMd5());
		// The identify value is fixed for these field values, so any change to getMd5's string
		// changes it.
		assertEquals("&identify=3685bf5ac65ece2c33f240e415008a10&sdkversion=1.0", fx.data.getSerializeUrl());
		assertEquals(fx.server.url + "?m=activities&p=sdkonline&appid=2001&" + fx.data.getAPIUrl_Lang()
				+ fx.data.getSerializeUrl(), fx.data.getAct_list_url());
		// Reset to an empty map so the extra nick doesn't carry into later calls.
		fx.data.setHashMap(new HashMap<String, String>());
	}

	@Test
	public void setProxyNeedsAHostAndAPositivePort() {
		fx.data.setProxy("proxy.local", 8080, "app");
		assertTrue(StaticParameter.isNeedHttpProxy && StaticParameter.isNeedWebViewProxy);
		assertEquals("proxy.local:8080", StaticParameter.http_proxyHost + ":" + StaticParameter.webview_proxyPort);
		// A port of 0, or an empty host, clears both proxy flags.
		fx.data.setProxy("proxy.local", 0, "app");
		assertFalse(StaticParameter.isNeedHttpProxy || StaticParameter.isNeedWebViewProxy);
		fx.data.setProxy("proxy.local", 8080, "app");
		fx.data.setProxy("", 8080, "app");
		assertFalse(StaticParameter.isNeedHttpProxy || StaticParameter.isNeedWebViewProxy);
	}

	@Test
	public void dealDataToMappingMarksNewFrameworkTemplates() {
		// From these entries: one underscore before "tpl" marks true (a, e), none or two mark
		// false (b, c), a missing tpl gives false (d), and an entry without an id is skipped.
		fx.data.dealDataToMapping("{\"actList\":[{\"id\":\"a\",\"tpl\":\"abc_def1tpl\"},{\"id\":\"b\",\"tpl\":\"abctpl\"},"
				+ "{\"id\":\"c\",\"tpl\":\"a_b_ctpl\"},{\"id\":\"d\"},{\"tpl\":\"x_tpl\"},{\"id\":\"e\",\"tpl\":\"_tpl\"}]}");
		assertEquals("{a=true, b=false, c=false, d=false, e=true}", String.valueOf(StaticParameter.tplMapping));
		// JSON without actList leaves an empty mapping, not null.
		fx.data.dealDataToMapping("{}");
		assertTrue(StaticParameter.tplMapping.isEmpty());
	}
}
