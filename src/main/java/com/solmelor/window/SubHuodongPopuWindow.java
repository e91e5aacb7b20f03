/*
 * Shows a web page in an overlay laid over the current activity: the constructor builds a
 * transparent WebView inside nested layouts sized from the screen, the app id and the size tier,
 * then attaches them to the activity. show() loads the page. close, refresh, back navigation and
 * JavaScript calls are all posted to one Handler, so view changes run on the thread that built the
 * window. The page drives the window in three ways: links with the client-api scheme close it,
 * console messages carrying a clientSdk object are passed to Client, and JS prompts open an input
 * dialog whose answer is sent back through a javascript: call. A full-screen frame under the popup
 * consumes every touch, which keeps the activity below from receiving them while the window is
 * open.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.CloseCallBack;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.LogUtil;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SubHuodongPopuWindow extends PopupWindowBase{
	private final static String TAG = "SubHuodongPopuWindow";

	/**
	 * Its visibility is the open/closed flag: close() acts only while it is not GONE, and the
	 * HUODONG_CLOSE handler sets it to GONE as its last step.
	 */
	private RelativeLayout _huodongLayout = null;

	private Activity context;
	private WebView helpWebView = null;
	
	private String huodongInfo;
	private String mid;
	/**
	 * Size tier: 2 is the largest box, 1 is the middle one, and any other value gives the
	 * 4/7-of-screen box.
	 */
	private int _size;
	private RelativeLayout relative;
	private FrameLayout fullscreen;
	private RelativeLayout top_relative;
	/**
	 * When true, the next finished page clears the back history and the flag is reset.
	 */
	private boolean needToClearHistory = false;
	/**
	 * Start of the current slow-load period in milliseconds. It is 0 once a load reaches 100%, and
	 * onProgressChanged uses it to decide when to warn about the network.
	 */
	private Long webview_loading_time;
	
	/**
	 * Message codes handled by handler below; each public action only posts one of these.
	 */
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS         = 2;	
	public static final int HUODONG_GOBACK          = 3;
	public static final int HUODONG_CLOSE           = 4;	
	private LanveriaProgressDialog proDialog = null;
	/**
	 * The whole view tree is built and attached here, but no page loads until show(). proDialog is
	 * still null while initView runs, which is why its uses are null-checked.
	 */
	public SubHuodongPopuWindow(Activity context, String huodongInfo,
			String mid, int size, HashMap<String, HashMap<String,Integer>>subhuodong_hashmap) {
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		this._size = size;
		initView();
		proDialog =  new LanveriaProgressDialog(context,subhuodong_hashmap);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new RelativeLayout(context);
		helpWebView = new BOWebView(context);
		try {
			// Looked up by reflection so that where WebView lacks setLayerType, the
			// NoSuchMethodException is caught and the default layer type stays; otherwise software
			// rendering is forced.
			Method setLayerTypeMethod = helpWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
			if(setLayerTypeMethod!=null)
				setLayerTypeMethod.invoke(helpWebView, WebView.LAYER_TYPE_SOFTWARE, null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}		
		// The cache is wiped under LOAD_NO_CACHE, then the mode is switched so later loads use the
		// cache before the network.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();
		helpWebView.setDownloadListener(new WebViewDownLoadListener());
		// Returning true keeps every navigation inside this view. Client-api URLs close the window
		// and have their jump values parsed, and any other URL is loaded here with the progress
		// dialog shown until onPageFinished.
		helpWebView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				if (url
						.startsWith("lanveria-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
				} else {
					if (proDialog != null) {
						proDialog.show();
					}
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the progress dialog started by show() or by a link load.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (needToClearHistory == true) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		helpWebView.setWebChromeClient(new WebChromeClient(){
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// The whole console message must be a JSON object with a clientSdk key, e.g.
				// {"clientSdk":{...}}; its inner object is passed as a string to Client.goTo.
				// Parse failures are silently ignored, and Client is built on
				// StaticParameter._context, not on this window's activity.
				if (message.contains("clientSdk")) {
					try {
						JSONObject temp_obj = new JSONObject(message)
								.getJSONObject(
										"clientSdk");
						Client bProxy = new Client(
								(Activity) StaticParameter._context);
						bProxy.goTo(temp_obj.toString());
					} catch (Exception e) {
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Throttled network warning. If progress stays below 100 for longer than Timeout,
				// one toast is shown and the timer restarts, so a stuck load warns at most once
				// per Timeout; progress 100 resets the timer to 0. super is called only for
				// progress below 100.
				if (webview_loading_time == 0
						&& newProgress != 100) {
					webview_loading_time = System
							.currentTimeMillis();
				}
				if (newProgress == 100) {
					webview_loading_time = 0L;
				} else {
					if ((System.currentTimeMillis() 
							- webview_loading_time > StaticParameter.Timeout)) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
					super.onProgressChanged(view, newProgress);
				}
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,String defaultValue,
					final JsPromptResult result) {
				try {
					// defaultValue must be JSON holding return_name and return_method, otherwise
					// the prompt is cancelled. Returning true tells WebView the prompt is answered
					// later, from the dialog callback.
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					LanveriaInputDialog.Builder builder = new LanveriaInputDialog.Builder(context,obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new LanveriaInputDialog.InputDialog() {
						
						@Override
						public void CallBack(String results) {
							try {
								JSONStringer json_string = new JSONStringer();
								// The answer goes back as {"return_content": text, "return_name":
								// name} to the page function named by return_method, e.g.
								// javascript:fn("{...}").
								json_string.object().key("return_content").value(results)
								.key("return_name").value(obj.getString("return_name")).endObject();
								loadurl(obj.getString("return_method"), json_string.toString());
								result.confirm(results);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								// The prompt is still confirmed on failure, so the page's prompt()
								// call does not stay blocked.
								result.confirm(results);
								dialog.cancel();
							}
						}
						
						public void CancelBack() {
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}
		});
		// The Client bridge is exposed to page scripts only when a global name for it is
		// configured.
		if (StaticParameter.WebFuncList != null) {
			helpWebView.addJavascriptInterface(new Client(
					context), StaticParameter.WebFuncList);
		}
		helpWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back either steps back in the page history or, when there is none, closes the
				// window; both cases consume the key. For app id 9802, d-pad and enter keys call
				// the page functions left, right, up, down or ascertain with an empty string, e.g.
				// javascript:left(""). All other keys fall through to the WebView.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& helpWebView.canGoBack()) {
						webview_loading_time = 0L;
						helpWebView.clearCache(true);
						helpWebView.goBack();						
						return true;
					} else if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& !helpWebView.canGoBack()) {
						close(StaticParameter.huodong_anim_out);
						return true;
					}
					if (StaticParameter.appid.equalsIgnoreCase("9802")) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							loadurl("left", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							loadurl("right", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							loadurl("up", "");
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							loadurl("down", "");
							return true;
						} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
								|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
							loadurl("ascertain", "");
							return true;
						}
					}

				}
				return false;
			}
		});
		RelativeLayout.LayoutParams huodongLayout_params;
		_huodongLayout.setFocusableInTouchMode(true);
		int width = 0;
		int height = 0;
		// Integer division runs before multiplication, so sizes round down per step: a 1280 width
		// with _size 2 and app id 9007 gives 1280/10*8 = 1024, and 1000/7*4 = 142*4 = 568.
		if (StaticParameter.appid.equals("9007")) {

			if (_size == 2) {
				width = StaticParameter.screen_width / 10 * 8;
			} else if (_size == 1) {
				width = StaticParameter.screen_width / 5 * 3;
			} else {
				width = StaticParameter.screen_width / 7 * 4;
			}

			if (_size == 2) {
				height = StaticParameter.screen_height / 10 * 9;
			} else if (_size == 1) {
				height = StaticParameter.screen_height / 5 * 3;
			} else {
				height = StaticParameter.screen_height / 7 * 4;
			}
		} else {

			if (_size == 2) {
				width = StaticParameter.screen_width / 10 * 9;
			} else if (_size == 1) {
				width = StaticParameter.screen_width / 5 * 3;
			} else {
				width = StaticParameter.screen_width / 7 * 4;
			}

			if (_size == 2) {
				height = StaticParameter.screen_height / 10 * 8;
			} else if (_size == 1) {
				height = StaticParameter.screen_height / 5 * 3;
			} else {
				height = StaticParameter.screen_height / 7 * 4;
			}
		}
		LogUtil.d(TAG, "宽高为:" + width + "--" + height);
		relative = new RelativeLayout(context);
		Button cancel = new Button(context);
		// Close-button side by screen width: up to 860 gives 30, 861–1280 gives 80, 1281–1920
		// gives 120, and wider screens go back to 30.
		int button_width = 30;
		int button_height = 30;
		if ((StaticParameter.screen_width <= 1280 && StaticParameter.screen_width > 860)) {
			button_width = 80;
			button_height = 80;
		} else if ((StaticParameter.screen_width <= 1920 && StaticParameter.screen_width > 1280)) {
			button_width = 120;
			button_height = 120;
		}

		RelativeLayout.LayoutParams button_params;
		int dominuo_button_width = 0;
		// For 9007 the button is a square with side height/10, inset from the right edge. With
		// height 972 the side is 97, the left margin is width - 9*14 = width - 126, and the top
		// margin is 9*3 = 27.
		if (StaticParameter.appid.equals("9007")) {
			int dominuo_button_height = height / 10;
			dominuo_button_width = height / 10;
			button_params = new RelativeLayout.LayoutParams(
					dominuo_button_width, dominuo_button_height);
			button_params.setMargins(width - dominuo_button_width / 10 * 14,
					dominuo_button_height / 10 * 3, 0, 0);

		} else {
			button_params = new RelativeLayout.LayoutParams(button_width,
					button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		}
		cancel.setLayoutParams(button_params);
		Drawable drawable;
		if(StaticParameter.bitmap_hash.containsKey("related_cancelbutton")){
			drawable = StaticParameter.bitmap_hash.get("related_cancelbutton");
		}
		else{		
			JSONParseLayout jsonparse = new JSONParseLayout(context);
			drawable = jsonparse.getRelatedCancelButton();
		}
		cancel.setBackgroundDrawable(drawable);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(StaticParameter.huodong_anim_out);
			}
		});

		if (!StaticParameter.appid.equals("9007")) {
			// The content area is narrowed by half a button. Its left margin shrinks with the
			// tier: button_width/10, button_width/8, or a fixed 5 px.
			huodongLayout_params = new RelativeLayout.LayoutParams(width
					- button_width / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
			huodongLayout_params.setMargins(
					_size == 2 ? button_width / 10
							: ((_size == 1) ? button_width / 8 :5), button_height / 12, 0,
					1);
		} else {
			LogUtil.d(TAG, "9007,修改_huodongLayout");
			
			// Extra height added to the 9007 content area: 7 px for tier 2, 5 px otherwise.
			int extraHeight = _size == 2 ? 7 : ((_size == 1) ? 5 : 5);
			huodongLayout_params = new RelativeLayout.LayoutParams(width
					- dominuo_button_width / 2 - 2, height / 8 * 7
					- dominuo_button_width / 5 * 3
					+ extraHeight);
			huodongLayout_params.setMargins(dominuo_button_width / 4 + 2,
					height / 8, 0, 5);

		}
		_huodongLayout.setLayoutParams(huodongLayout_params);

		RelativeLayout sub_relative = new RelativeLayout(context);
		RelativeLayout.LayoutParams sub_params;

		if (!StaticParameter.appid.equals("9007")) {
			sub_params = new RelativeLayout.LayoutParams(width
					- button_width / 3, height);
			sub_params.setMargins(0, button_height / 3, 0, 0);
		} else {
			LogUtil.d(TAG, "9007,修改sub_relative");
			sub_params = new RelativeLayout.LayoutParams(width, height);
			sub_params.setMargins(0, 0, 0, 0);
		}
		sub_relative.setLayoutParams(sub_params);
		Drawable drawable1;
		if(StaticParameter.bitmap_hash.containsKey("subhuodongbg")){
			drawable1 = StaticParameter.bitmap_hash.get("subhuodongbg");
		}
		else{		
			JSONParseLayout jsonparse = new JSONParseLayout(context);
			drawable1 = jsonparse.getSubHuodongLayoutBG();
		}
		sub_relative.setBackgroundDrawable(drawable1);
		// The WebView gets its own width/height params for app ids 1000, 9300 and 9605 and fills
		// its parent for 9007. For other ids it shares one params object with _huodongLayout.
		// Reassigning huodongLayout_params for 9007 does not change _huodongLayout, which already
		// holds the earlier object.
		if ((StaticParameter.appid
				.equalsIgnoreCase("1000"))
				|| StaticParameter.appid
						.equalsIgnoreCase("9300")
				|| StaticParameter.appid
						.equalsIgnoreCase("9605")) {
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(width
					- button_width / 3, height);
			helpWebView.setLayoutParams(temp_params);
		} else {
			if (StaticParameter.appid.equals("9007")) {
				huodongLayout_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				helpWebView.setLayoutParams(huodongLayout_params);
			} else {
				helpWebView.setLayoutParams(huodongLayout_params);
			}
		}
		_huodongLayout.addView(helpWebView);
		
		sub_relative.addView(_huodongLayout);
		// The top image is added after the web content, so it is drawn above it.
		if ((StaticParameter.appid.equalsIgnoreCase("1000"))
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")) {
			top_relative = new RelativeLayout(context);
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(width
					- button_width / 3, height);
			top_relative.setLayoutParams(temp_params);
			Drawable drawable2;
			if(StaticParameter.bitmap_hash.containsKey("huodongtop")){
				drawable2 = StaticParameter.bitmap_hash.get("huodongtop");
			}
			else{		
				JSONParseLayout jsonparse = new JSONParseLayout(context);
				drawable2 = jsonparse.getHuodongLayoutTop();
			}
			top_relative.setBackgroundDrawable(drawable2);
			top_relative.setVisibility(View.VISIBLE);
			sub_relative.addView(top_relative);
		}
		relative.addView(sub_relative);
		relative.addView(cancel);
		relative.setVisibility(View.VISIBLE);
		// The extra button_height leaves room for the close button. The box is centred
		// horizontally and its top margin is a third of the spare height: screen height 720 with
		// height 576 gives 48.
		FrameLayout.LayoutParams relative_params = new FrameLayout.LayoutParams(
				width, height + button_height);
		relative_params.setMargins((StaticParameter.screen_width - width) / 2,
				(StaticParameter.screen_height - height) / 3, 0, 0);
		relative.setVisibility(View.VISIBLE);
		relative.setLayoutParams(relative_params);
		FrameLayout.LayoutParams fullscreen_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fullscreen = new FrameLayout(context);
		fullscreen.addView(relative);
		// Consuming every touch keeps taps outside the popup from reaching the activity
		// underneath.
		fullscreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Attaching to the activity's content makes the popup visible at once; only show() loads
		// the page.
		context.addContentView(fullscreen, fullscreen_params);
	}

	/**
	 * Starts cookie syncing and drops session cookies, so a page loaded afterwards starts without
	 * them.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}
	/**
	 * Reads the jump and jump_param values from a client api url.
	 */
	private void startGame(String url) {
		// Both keys must appear after position 0. jump ends at the next '&' after it or at the
		// end, while jump_param takes the rest of the URL. "x?jump=3&jump_param=a&b" gives jump
		// "3" and jump_param "a&b".
		int jumpInt = url
				.indexOf("jump=");
		int jumpParamInt = url
				.indexOf("jump_param=");
		String jumpString = "";
		String jump_param = "";
		if (jumpInt > 0) {
			jumpString = url.substring(jumpInt
					+ 5, url.indexOf("&", jumpInt) > 0 ? url
					.indexOf("&", jumpInt) : url.length());

		}
		if (jumpParamInt > 0) {
			jump_param = url.substring(jumpParamInt
					+ 11,
					url.length());
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jumpString);
		map.put("jump_param", jump_param);
	}

	@Override
	public void show(String api, String _mid) {
		// Also clears isHuodongWindow, so a later close() picks single_close unless other code
		// sets the flag again.
		_huodongLayout.setVisibility(View.VISIBLE);
		if (proDialog != null) {
			proDialog.show();
		}
		
		helpWebView.loadUrl(pageUrl(huodongInfo));
		StaticParameter.isHuodongWindow= false;
		StaticParameter.has_show_huodong = true;
	}

	/** The page show() loads; the windows built on this one override it. */
	protected String pageUrl(String huodongInfo) {
		// The parts are joined with no separators, so each configured piece must carry its own
		// '?', '&' or '/'.
		LanveriaAPI.LanveriaData data = LanveriaAPI.getInstance(
				StaticParameter._context)
				.getLanveriaData(StaticParameter._context);
		return StaticParameter.related_url+huodongInfo+data.getSerializeUrl()+StaticParameter.related_act;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean close(int anim_out) {
		// Teardown is posted to the handler, but the callback and has_show_huodong are updated
		// immediately, before the views are removed.
		if (_huodongLayout.getVisibility() != View.GONE){
			Message message = new Message();
			message.what = HUODONG_CLOSE;
			handler.sendMessage(message);
			// window 11 (isHuodongWindow) tells getCloseCallBack's callback, the others getRelatedCloseCallBack's
			CloseCallBack callback = StaticParameter.isHuodongWindow ? StaticParameter.close : StaticParameter.single_close;
			if (callback != null){
				callback.close();
			}
			StaticParameter.has_show_huodong = false;
			return true;
		} else{
			return false;
		}
	}
	/**
	 * The Handler is created on the calling thread, so that thread needs a Looper; the post then
	 * forwards a refresh message to handler.
	 */
	public void refresh() {	
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});		

	}
	public WebView getHelpWebView(){
		return helpWebView;
	}
	public void goBack(){
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);
	}
	
	/**
	 * JSONObject.quote turns the argument into an escaped, double-quoted JS string, e.g.
	 * loadurl("left","") gives javascript:left(""). The method name is inserted as is.
	 */
	public void loadurl(String method,String url){
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		message.obj  = "javascript:"+method+"("+JSONObject.quote(url)+")"; 
		handler.sendMessage(message);
	}
	
	/**
	 * Created by a field initializer, so it exists before the constructor body runs and is bound
	 * to the looper of the thread building the window. Exceptions from any case are caught and
	 * printed.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(
								context,
								StaticParameter.refresh_webview_toast,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0l;
						helpWebView.clearCache(true);
						helpWebView.goBack();
					}
					break;
				case HUODONG_CLOSE:
					// Order matters: the popup box is detached from the frame and the frame from
					// the activity before PopupwindowManager is released. Setting _huodongLayout
					// to GONE last makes later close() calls return false.
					relative.removeAllViews();
					relative.setBackgroundDrawable(null);
					relative.setVisibility(View.GONE);
					ViewGroup vg = (ViewGroup) relative.getParent();
					vg.removeView(relative);
					fullscreen.setVisibility(View.GONE);
					ViewGroup vgf = (ViewGroup)fullscreen.getParent();
					vgf.removeView(fullscreen);
					PopupwindowManager.getInstance().release();
					if (proDialog != null){
						proDialog.dismiss();
					}
					_huodongLayout.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Downloads are handed to the system as an ACTION_VIEW intent for the URL. startActivity
	 * throws ActivityNotFoundException if no app can open it.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
}
