/*
 * Tests the popup window's web-view behaviour through SdkFixture. The loading dialog shows while a
 * page loads, and its cancel button and back key close the window. The back key walks through the
 * page history, and a client-scheme link closes the window. The dialog's size follows the
 * screen-width buckets. A JavaScript prompt opens an input dialog whose OK button calls back into
 * the page.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.SdkFixture;
import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SubHuodongPopuWindowTest {
	@Rule
	public SdkFixture fx = new SdkFixture();

	@Test
	public void loadingDialogShowsWhileAPageLoadsAndItsCancelAndBackClose() {
		fx.api.display();
		WebView web = fx.window(11).getHelpWebView();
		// Opening the window shows the loading dialog; onPageFinished hides it.
		LanveriaProgressDialog loading = (LanveriaProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, fx.loaded(11));
		assertFalse(loading.isShowing());

		loading.show();
		// The third child of the dialog's root layout is the cancel button; clicking it closes the
		// window and fires the close callback.
		RelativeLayout layout = (RelativeLayout) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("取消", ((TextView) layout.getChildAt(2)).getText().toString());
		layout.getChildAt(2).performClick();
		SdkFixture.idle();
		assertEquals(1, fx.closes);
		assertFalse(loading.isShowing());

		fx.api.display();
		fx.window(11);
		loading = (LanveriaProgressDialog) ShadowDialog.getLatestDialog();
		// The back key on the loading dialog closes the window the same way, bringing closes to 2.
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SdkFixture.idle();
		assertEquals(2, fx.closes);
		assertFalse(loading.isShowing());
	}

	@Test
	public void backReturnsToTheLastPageAndAClientLinkCloses() {
		fx.api.display();
		WebView web = fx.window(11).getHelpWebView();
		// Three history entries, so goBack lands on b and a later back key lands on a.
		for (String page : new String[] { "a", "b", "c" }) {
			shadowOf(web).pushEntryToHistory("http://127.0.0.1/" + page);
		}
		fx.window(11).goBack();
		SdkFixture.idle();
		assertEquals("http://127.0.0.1/b", web.getOriginalUrl());
		// No public getter exists for a view's OnKeyListener, so it is read through the View's
		// internal fields.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://127.0.0.1/a", web.getOriginalUrl());
		// A link with the client scheme is intercepted (true) and closes the window.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:?from=page&jump=room&jump_param=2"));
		SdkFixture.idle();
		assertEquals(1, fx.closes);
	}

	@Test
	public void loadingDialogSizeFollowsTheScreenWidthBuckets() {
		// Each row is {screen width, width factor, height}: the expected width is
		// screen_width*factor/1280. For example 1920*426/1280 gives 639x294, and 2560 uses the 800
		// row's values, giving 284x98.
		int[][] buckets = { { 800, 142, 98 }, { 1280, 250, 162 }, { 1920, 426, 294 }, { 2560, 142, 98 } };
		StaticParameter.screen_height = StaticParameter.standard_height;
		for (int[] b : buckets) {
			StaticParameter.screen_width = b[0];
			LanveriaProgressDialog dialog = new LanveriaProgressDialog(fx.activity, null);
			dialog.show();
			assertEquals(b[0] + " wide", b[0] * b[1] / 1280 + "x" + b[2], dialog.getWindow().getAttributes().width
					+ "x" + dialog.getWindow().getAttributes().height);
			dialog.dismiss();
		}
		// With appid 1001 the dialog is a bar: the expected width is w*w/1280 (1280 gives
		// 1280x93), and 3000 falls back to height 66.
		StaticParameter.appid = "1001";
		int[][] bars = { { 800, 66 }, { 1280, 93 }, { 1920, 139 }, { 2560, 186 }, { 3000, 66 } };
		for (int[] b : bars) {
			StaticParameter.screen_width = b[0];
			LanveriaProgressDialog dialog = new LanveriaProgressDialog(fx.activity, null);
			dialog.show();
			assertEquals(b[0] * b[0] / 1280 + "x" + b[1], dialog.getWindow().getAttributes().width + "x"
					+ dialog.getWindow().getAttributes().height);
			dialog.dismiss();
		}
		// setVisible(false) hides the root's first child for both the default and the 1001
		// layouts.
		for (String appid : new String[] { "", "1001" }) {
			StaticParameter.appid = appid;
			LanveriaProgressDialog dialog = LanveriaProgressDialog.show(fx.activity, "Loading");
			dialog.setVisible(false);
			assertEquals(appid, View.GONE, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getVisibility());
			dialog.dismiss();
		}
	}

	@Test
	public void promptOpensTheInputDialogAndOkCallsThePageBack() {
		fx.api.display();
		WebView web = fx.window(11).getHelpWebView();
		new Client(fx.activity).setInputType("number");
		JsPromptResult result = new JsPromptResult(r -> { });
		// The prompt JSON gives the label text, the page function to call back and the name to
		// return with the input.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, fx.loaded(11), "",
				"{\"prompt\":\"Your age\",\"return_method\":\"setAge\",\"return_name\":\"age\"}", result);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
		assertEquals("Your age", ((TextView) box.getChildAt(0)).getText().toString());
		EditText input = (EditText) box.getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
		input.setText("12");
		((ViewGroup) box.getChildAt(2)).getChildAt(0).performClick();
		SdkFixture.idle();
		assertEquals("javascript:setAge(\"{\\\"return_content\\\":\\\"12\\\",\\\"return_name\\\":\\\"age\\\"}\")", fx.loaded(11));
		assertFalse(dialog.isShowing());
		Client.inputtype = "";
		// loadurl wraps the value in double quotes and leaves a single quote as it is.
		fx.window(11).loadurl("setName", "O'Brien");
		assertEquals("javascript:setName(\"O'Brien\")", fx.loaded(11));
	}
}
