/*
 * Tests the Client JavaScript interface as a page would use it, through the popup windows that
 * display (id 11) and SingleDisplay (id 14) open. Each call is checked by its effect: a Lua call,
 * a web-view action, a toast, a started intent, a dialog, or a close callback. Several effects
 * only appear after the main looper is idled.
 */
package com.solmelor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solmelor.SdkFixture;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.WXConfirmDialog;

import java.util.concurrent.ForkJoinPool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
	@Rule
	public SdkFixture fx = new SdkFixture();

	private Client page(int id) {
		// The page's Client is the object registered on the web view under the name
		// StaticParameter.WebFuncList.
		return (Client) shadowOf(fx.window(id).getHelpWebView()).getJavascriptInterface(StaticParameter.WebFuncList);
	}

	@Test
	public void pageCallsReachLuaAndTheOpenWindow() throws Exception {
		fx.api.display();
		Client page = page(11);
		WebView web = fx.window(11).getHelpWebView();
		page.popUp("{\"type\":\"shop\"}");
		// The page's JSON reaches Lua unchanged.
		assertEquals("{\"type\":\"shop\"}", fx.awaitLua("shop"));
		page.update("{\"type\":\"update\"}");
		fx.awaitLua("update");
		page.refresh();
		// The reload and its toast are posted, so they only show after idling.
		SdkFixture.idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(StaticParameter.refresh_webview_toast, ShadowToast.getTextOfLatestToast());
		shadowOf(web).setCanGoBack(true);
		page.goBack();
		// getUser is called off the main thread; the assert below shows that its loadUrl waits
		// until the main looper runs.
		ForkJoinPool.commonPool().submit(() -> {
			page.getUser("{\"type\":\"user\"}");
			return null;
		}).get();
		assertNotEquals("javascript:userInfo(user)", shadowOf(web).getLastLoadedUrl());
		SdkFixture.idle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("javascript:userInfo(user)", shadowOf(web).getLastLoadedUrl());
		page.goTo("{\"type\":\"room\"}");
		fx.awaitLua("room");
		SdkFixture.idle();
		// goTo sends the JSON to Lua, closes window 11 and fires the close callback once.
		assertEquals(1, fx.closes);
		assertNull(fx.window(11));

		fx.api.SingleDisplay("http://127.0.0.1/left", true);
		web = fx.window(14).getHelpWebView();
		// Made invisible first, so the visibility check after idle shows that display() posts
		// making it visible again.
		web.setVisibility(View.INVISIBLE);
		Client left = page(14);
		left.display();
		left.getUser("{\"type\":\"left\"}");
		assertEquals(View.INVISIBLE, web.getVisibility());
		SdkFixture.idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("javascript:userInfo(left)", shadowOf(web).getLastLoadedUrl());
		// Closing window 14 fires the related close callback, not the main one.
		page(14).close(0);
		SdkFixture.idle();
		assertEquals(1, fx.singleCloses);
	}

	@Test
	public void pageCallsOpenIntentsAndDialogsAndShareWithoutAJar() throws Exception {
		fx.api.display();
		Client page = page(11);
		page.explorer("http://127.0.0.1/news");
		Intent view = shadowOf(fx.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/news", view.getAction() + " " + view.getData());
		page.shareToMessage("come and play");
		Intent sms = shadowOf(fx.activity).getNextStartedActivity();
		// The sms URI has no recipient, and the text goes in the sms_body extra.
		assertEquals("smsto: come and play", sms.getData() + " " + sms.getStringExtra("sms_body"));

		StaticParameter.WX_APP_ID = "wx1";
		// With no app installed for the configured id, WXPay shows a confirm dialog with this
		// fixed message instead of paying.
		page.WXPay();
		WXConfirmDialog dialog = (WXConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("您尚未安装微信，点击确定安装微信", ((ShadowAlertDialog) shadowOf(dialog)).getMessage());
	}
}
