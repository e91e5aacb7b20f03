/*
 * Configures and drives an activity-popup SDK. A singleton LanveriaAPI writes host settings
 * (texts, drawables, animations, timeouts) into StaticParameter statics and opens or closes popups
 * through PopupwindowManager by posting messages to its Handler. The nested LanveriaData holds the
 * caller's identity fields in statics, builds the parameter strings and signatures for requests,
 * and runs background HTTP calls whose results reach a host class through reflection. The expected
 * order is: set the identity fields, then call InitAllUrl, whose stored endpoint URLs are read by
 * finish, the display methods and the count and push requests.
 */
package com.solmelor.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.base.JSONHelper;
import com.solmelor.base.PushCallBack;
import com.solmelor.common.HttpProxy;
import com.solmelor.common.LogUtil;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.LeftHuodongPopuWindow;
import com.solmelor.window.LeftRelatedHuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Popup ids used here and in PopupwindowManager are 11 (main activity page), 12 (related sub
 * page), 13 and 14 (single URL, windowed or full screen); dismiss and the handler must agree on
 * them.
 */
public class LanveriaAPI {

	/**
	 * Set once by getInstance and never replaced, so the Context of the first call is the one
	 * every toast, popup and request uses afterwards.
	 */
	private static LanveriaAPI instance = null;
	/**
	 * The handler casts this to Activity before each showPopupWindow call, so the first
	 * getInstance must be given an Activity for popups to open.
	 */
	Context _context;
	String type = "0";
	/**
	 * Overwritten from LanveriaData's static mid at the start of every handler message, so it
	 * always reflects the latest setMid value.
	 */
	String mid = "";
	int refresh = 0;
	/**
	 * Passed unchanged as the last argument of every showPopupWindow call in the handler.
	 */
	HashMap<String, HashMap<String, Integer>> _huodong_hashmap;

	private static final String TAG = "LanveriaAPI";

	/**
	 * Double-checked creation: only the thread that finds instance null inside the lock builds it
	 * and records StaticParameter._context; later calls return the same object whatever Context
	 * they pass.
	 */
	public static LanveriaAPI getInstance(Context context) {
		if (instance == null) {
			synchronized (LanveriaAPI.class) {
				if (instance == null) {
					instance = new LanveriaAPI(context);
					StaticParameter._context = context;
					
				}

			}

			// Sits inside the outer null check, so the screen size is sampled only on the first
			// call (or on racing first calls), not after rotation or later calls.
			WindowManager wm = (WindowManager) StaticParameter._context
					.getSystemService(Context.WINDOW_SERVICE);

			// Display.getWidth and getHeight give the size in pixels for the current orientation
			// at the moment of this call.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			StaticParameter.screen_width = width;
			StaticParameter.screen_height = height;

			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return instance;
	}
	
	private LanveriaData lanveria_data = null;

	/**
	 * One LanveriaData is cached per LanveriaAPI; once it exists, the context argument is ignored.
	 */
	public LanveriaData getLanveriaData(Context context) {
		if(lanveria_data == null){
			synchronized (LanveriaData.class) {
				if (lanveria_data == null) {
					lanveria_data = new LanveriaData(context);
					// Also repoints StaticParameter._context, which getSerializeUrl uses to look
					// up the app's version name.
					StaticParameter._context = context;
					
					}
			}
		
				
		}
		return lanveria_data;
	}

	/**
	 * Private so that getInstance is the only way in; keeps StaticParameter._context in step with
	 * _context.
	 */
	private LanveriaAPI(Context context) {
		this._context = context;
		StaticParameter._context = context;
	}

	/**
	 * Reapplies the stored language_type; finish calls this, and set_language does the same right
	 * after changing the type.
	 */
	public static void init_language() {
		StaticParameter.CutLanguge(StaticParameter.language_type);
	}

	/* 界面超时时间设置 */
	public void set_webview_timeout(long time) {
		// getCenterData passes this to setConnectTimeout after an int cast, so it is in
		// milliseconds; for example 15000 gives a 15 second connect timeout.
		StaticParameter.Timeout = time;
	}

	/* 加载页面关闭提示 */
	public void set_close_webview_toast(String str) {
		StaticParameter.close_webview_toast = str;
	}

	/* 坏的请求网络提示 */
	public void set_network_bad_toast(String str) {
		StaticParameter.network_bad_toast = str;
	}

	/* 网络为非连接状态提示 */
	public void set_check_network_toast(String str) {
		StaticParameter.check_network = str;
	}

	/* 网络超时状态提示 */
	public void set_network_error_toast(String str) {
		StaticParameter.network_error_toast = str;
	}

	/* 刷新页面提示 */
	public void set_refresh_webview_toast(String str) {
		StaticParameter.refresh_webview_toast = str;
	}

	/* 在页面加载中提示 */
	public void set_loading_toast(String str) {
		StaticParameter.loading = str;
	}

	/* 获得活动相关数字为0的提示 */
	public void set_get_act_count_fail_toast(String str) {
		StaticParameter.get_act_count_fail = str;
	}

	/* 加载时是否显示取消按钮,cancel为true表示显示，false为不显示 */
	public void set_loading_cancel_show(boolean cancel) {
		StaticParameter.is_show_loading_cancel = cancel;
	}

	/* loading dialog的背景，旋转图片，旋转动画，取消按钮背景 */
	public void set_loading(int loading_back, int show, int show_anim,
			int cancel_back) {
		// Writes the same four fields as the single setters below, so whichever setter runs last
		// decides each value.
		StaticParameter.loading_dialog_bg = loading_back;
		StaticParameter.loading_dialog_show = show;
		StaticParameter.loading_dialog_show_anim = show_anim;
		StaticParameter.loading_button_bg = cancel_back;
	}

	/* 超时加载dialog背景色 */
	public void set_loading_dialog_bg(int DialogBackColor) {
		StaticParameter.loading_dialog_bg = DialogBackColor;
	}

	/* 旋转图片 */
	public void set_loading_dialog_show(int drawble) {
		StaticParameter.loading_dialog_show = drawble;
	}

	/* 旋转动画 */
	public void set_loading_dialog_show_anim(int Anim) {
		StaticParameter.loading_dialog_show_anim = Anim;
	}

	/* 设置取消按钮背景 */
	public void set_loading_button_bg(int colordrawble) {
		StaticParameter.loading_button_bg = colordrawble;
	}

	/* 活动页背景以及活动进出场动画，子页面背景取sublayout_bg */
	public void set_huodong(int layout_bg, int sublayout_bg,
			int anim_in, int anim_out) {
		// Same four fields as the individual set_huodong_* setters; the last call wins per field.
		StaticParameter.huodonglayoutbg = layout_bg;
		StaticParameter.sub_huodonglayoutbg = sublayout_bg;
		StaticParameter.huodong_anim_in = anim_in;
		StaticParameter.huodong_anim_out = anim_out;
	}

	/* 设置活动页面背景 */
	public void set_huodong_layout_bg(int drawble) {
		StaticParameter.huodonglayoutbg = drawble;
	}

	/* 设置活动流页面背景 */
	public void set_sub_huodong_layout_bg(int drawble) {
		StaticParameter.sub_huodonglayoutbg = drawble;
	}

	/* 设置活动入场动画 */
	public void set_huodong_anim_in(int Anim) {
		StaticParameter.huodong_anim_in = Anim;
	}

	/* 设置活动退场动画 */
	public void set_huodong_anim_out(int Anim) {
		StaticParameter.huodong_anim_out = Anim;
	}

	public void set_huodong_isSDK_back(boolean is_huodong) {
		StaticParameter.is_sdk_back_button = is_huodong;
	}

	public void set_huodong_params(ViewGroup.LayoutParams params) {
		StaticParameter.layoutparams = params;
	}

	/**
	 * Closes one popup chosen by which window flag is set, checked in order main (11), left (14),
	 * left related (13), else sub (12). If several flags are true only the first match closes;
	 * nothing happens unless has_show_huodong is true.
	 */
	public void dismiss(int Anim) {
		if (StaticParameter.has_show_huodong) {
			if (StaticParameter.isHuodongWindow) {
				HuodongPopuWindow huodong = (HuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(11);
				if (huodong != null) {
					huodong.close(Anim);
				}
			}
			else if (StaticParameter.isLeftHuodongWindow) {
				LeftHuodongPopuWindow huodong = (LeftHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(14);
				if (huodong != null) {
					huodong.close(Anim);
				}
			}
			else if (StaticParameter.isLeftRelatedHuodongWindow) {
				LeftRelatedHuodongPopuWindow huodong = (LeftRelatedHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(13);
				if (huodong != null) {
					huodong.close(Anim);
				}
			}
			else {
				// Reached when none of the three flags is set, so a sub popup is assumed; id 12 is
				// the one the handler opens for related().
				SubHuodongPopuWindow sub_huodong = (SubHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(12);
				if (sub_huodong != null) {
					sub_huodong.close(Anim);
				}
			}
		}
	}

	/* 跳出活动之后是否通过一次点击关闭活动界面 */
	public void set_close_by_oneClick(boolean oneclick) {
		StaticParameter.is_close_huodong = oneclick;
	}

	/* 显示活动界面 */
	public void display() {

		// Clearing act_id and is_act_id makes the popup load the full activity list, unlike
		// displayAct which sets both for one activity.
		StaticParameter.need_time = System.currentTimeMillis();
		StaticParameter.act_id = null;
		StaticParameter.is_act_id = false;
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			StaticParameter.CutService(StaticParameter.service_cut);
			// isShowHuodong acts as a guard against opening the main popup twice; this class never
			// sets it back to false, so once true further display calls stop here.
			if (!StaticParameter.isShowHuodong) {
				StaticParameter.isShowHuodong = true;

				// A fresh LanveriaData is enough because its fields are static; FirstUrl returned
				// here is only filled after InitAllUrl has succeeded.
				LanveriaData lanveria_data = new LanveriaData(_context);

				StaticParameter.huodongUrl = lanveria_data.getHuodongUrl();
				StaticParameter.huodongAPI = lanveria_data.getAPIUrl();

				// what = 1 is handled by case 1 of the handler, which opens popup 11 on the
				// handler's thread even if display was called elsewhere.
				Message message = new Message();
				message.what = 1;

				handler.sendMessage(message);
			}
		}
	}

	/*****************************************************
	 * 功能：根据活动相关参数获取指定活动页面信息
	 * 参数：根据相关参数获取指定活动页面信息
	 ******************************************************/

	public void displayAct(String act_id) {
		StaticParameter.need_time = System.currentTimeMillis();
		StaticParameter.act_id = act_id;
		StaticParameter.is_act_id = true;
		// Unlike display, the service is switched before the network check, so it changes even
		// when the call ends with the no-network toast.
		StaticParameter.CutService(StaticParameter.service_cut);
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			if (!StaticParameter.isShowHuodong) {
				StaticParameter.isShowHuodong = true;

				LanveriaData lanveria_data = new LanveriaData(_context);

				StaticParameter.huodongUrl = lanveria_data.getHuodongUrl();
				StaticParameter.huodongAPI = lanveria_data.getAPIUrl();
				Message message = new Message();
				message.what = 1;

				handler.sendMessage(message);
			}
		}
	}

	/* 需要查看普通活动相关页面 */
	public void related(int type) {
		StaticParameter.CutService(StaticParameter.service_cut);
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			// related_url is only set by finish's push thread when the push response contains a
			// url; until then this call does nothing and shows no message.
			if (StaticParameter.related_url != null) {
				Message msg = new Message();
				msg.what = 2;
				// The type travels in arg1 and becomes the fifth argument of showPopupWindow for
				// popup 12.
				msg.arg1 = type;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds LanveriaAPI. The first
	 * getInstance call must therefore happen on a thread with a Looper, normally the main thread,
	 * and the popups below are shown there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created per message; it reads the shared static fields, so it sees whatever setters
			// ran before the message was handled.
			LanveriaData lanveria_data = new LanveriaData(_context);

			mid = lanveria_data.getMid();
			switch (msg.what) {
			case 1:
				// Checked again because the message may run after network state changed since
				// display or displayAct checked it.
				if (StaticParameter.checkNetWorkInfo(_context)) {
					
					// isfullscreen is set before each show: true for ids 11 and 14, false for 12
					// and 13.
					StaticParameter.isfullscreen = true;
					PopupwindowManager.getInstance().showPopupWindow((Activity)_context, 11, StaticParameter.huodongAPI,
							mid, 0, _huodong_hashmap);

				} else {
					Toast.makeText(_context, StaticParameter.check_network,
							Toast.LENGTH_LONG).show();
				}

				break;

			case 2:

				StaticParameter.isfullscreen = false;

				// Uses a freshly built API string rather than StaticParameter.huodongAPI, so it
				// reflects field changes made after display.
				PopupwindowManager.getInstance().showPopupWindow((Activity)_context, 12, lanveria_data.getAPIUrl(),
						mid, msg.arg1, _huodong_hashmap);

				break;

			case 3:

				// arg1 is 1 for a windowed page; for example SingleDisplay(u, true) sends arg1 0
				// and opens full-screen popup 14.
				if (msg.arg1 == 1) {

					StaticParameter.isfullscreen = false;

					// String.valueOf turns a null url into the text "null", which is then passed
					// on as the address.
					PopupwindowManager.getInstance().showPopupWindow((Activity)_context, 13, String.valueOf(msg.obj),
							mid, 0, _huodong_hashmap);

					
				} else {
					StaticParameter.isfullscreen = true;

					PopupwindowManager.getInstance().showPopupWindow((Activity)_context, 14, String.valueOf(msg.obj),
							mid, 0, _huodong_hashmap);

				
				}

				break;

			case 4:
				break;
			}
			// Called after the switch for every message, including case 4 and unknown codes.
			super.handleMessage(msg);
		}
	};

	/*****************************************************
	 * 功能：显示单独任务界面
	 * 参数：URL地址，是否全屏显示
	 ******************************************************/
	public void SingleDisplay(String url, boolean isFullScreen) {
		
		// There is no isShowHuodong guard here, so single pages can be opened repeatedly.
		StaticParameter.CutService(StaticParameter.service_cut);
		
		StaticParameter.need_time = System.currentTimeMillis();
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = url;
			// Maps full screen to 0 and windowed to 1 for the handler's case 3.
			msg.arg1 = isFullScreen ? 0 : 1;
			handler.sendMessage(msg);
		}
	}

	public void getCloseCallBack(CloseCallBack close) {
		// Stored in a static, so a later call replaces the earlier callback.
		StaticParameter.close = close;
	}

	public void getRelatedCloseCallBack(CloseCallBack close) {
		StaticParameter.single_close = close;
	}

	/**
	 * All fields except _context are static, so every LanveriaData shares them. That includes the
	 * throwaway ones made in the handler, getHuodongCount and SendPHPMessage, which see the values
	 * set through any other instance.
	 */
	public static class LanveriaData {
		Context _context;
		private static String url;
		private static String mid;
		private static String api;
		private static String version;
		private static String appid;

		private static String sitemid;
		private static String channeID;
		private static String usertype;
		private static String deviceno;
		private static String secret_key;
		private static String lang = "zh";
		private static String token = "";

		/**
		 * Both proxies are turned on only when the host is non-empty and the port is above zero;
		 * for example port 0 or -1, or an empty host, turns both off and prints a message.
		 */
		public void setProxy(String http_host, int http_port,
				String applicationName) {
			if (http_host != null && !http_host.equals("")) {
				if (http_port != 0 && http_port >= 0) {
					StaticParameter.http_proxyHost = http_host;
					StaticParameter.http_proxyPort = http_port;
					StaticParameter.isNeedHttpProxy = true;
					// The same host and port are used for HttpURLConnection requests and the
					// WebView.
					StaticParameter.webview_proxyPort = http_port;
					StaticParameter.webview_proxyHost = http_host;
					StaticParameter.webview_applicationName = applicationName;
					StaticParameter.isNeedWebViewProxy = true;
				} else {
					StaticParameter.isNeedWebViewProxy = false;
					StaticParameter.isNeedHttpProxy = false;
					System.out.println("proxyPort setting is failed");
				}

			} else {
				StaticParameter.isNeedWebViewProxy = false;
				StaticParameter.isNeedHttpProxy = false;
				System.out.println("proxyHost setting is failed");
			}
		}

		private String getDeviceno() {
			return deviceno;
		}

		public void setDeviceno(String deviceno) {
			LanveriaData.deviceno = deviceno;
		}

		/**
		 * Maps 1 to "th", 2 to "id" and any other value to "zh"; only getAPIUrl_Lang sends this
		 * code.
		 */
		public void set_language(int lang) {
			StaticParameter.language_type = lang;
			LanveriaData.lang = lang == 1 ? "th" : lang == 2 ? "id" : "zh";
			StaticParameter.CutLanguge(StaticParameter.language_type);
		}

		private String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			// Sets both copies: LanveriaData.appid, which finish requires, and
			// StaticParameter.appid, which the URLs use.
			LanveriaData.appid = appid;			
			StaticParameter.appid = appid;
			LogUtil.d(TAG, "调用了setAppid,设置为:"+StaticParameter.appid);
		}

		private String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			LanveriaData.url = url;
			StaticParameter.url = url;
		}

		private String getSecret_key() {
			return secret_key;
		}

		public void setSecret_key(String secret_key) {
			// Both copies are set; getSerializeUrl hashes with the StaticParameter one.
			StaticParameter.secret_key = secret_key;
			LanveriaData.secret_key = secret_key;
		}

		private String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			LanveriaData.mid = mid;
		}

		private String getApi() {
			return api;
		}

		public void setApi(String api) {
			LanveriaData.api = api;
		}

		private String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			LanveriaData.version = version;
		}

		private String getChanneID() {
			return channeID;
		}

		public void setChanneID(String channeID) {
			LanveriaData.channeID = channeID;
		}

		private String getSitemid() {
			return sitemid;
		}

		public void setSitemid(String sitemid) {
			LanveriaData.sitemid = sitemid;
		}

		private String getUsertype() {
			return usertype;
		}

		public void setUsertype(String usertype) {
			LanveriaData.usertype = usertype;
		}

		/**
		 * Builds a JSON fragment like "k":"v", from each entry, each ending with a comma; for
		 * example {a="b c"} gives "a":"bc", because every space is removed, also inside values. A
		 * null map keeps the old fragment, an empty map clears it, and entry order follows HashMap
		 * iteration.
		 */
		public void setHashMap(HashMap<String, String> hashmap) {

			if (hashmap != null) {

				Iterator<Map.Entry<String, String>> iter = hashmap.entrySet().iterator();
				token = "";
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					// A null key or value throws here through toString, leaving token partly
					// built.
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();

					// The trailing comma is kept because the builders always append networkstate
					// and osversion after token and strip only the final comma.
					token += "\"" + key + "\"" + ":" + "\"" + value + "\""
							+ ",";

				}
				token = token.replaceAll(" ", "");

			}
		 
		}

		/****************************************** lua call java start ***************************************************/
		public void set_lua_class(String lua_class) {
			// The class named here is loaded by Class.forName and created with newInstance, so it
			// needs a public no-argument constructor and a public method, named by set_lua_method,
			// taking two Strings.
			StaticParameter.call_lua = lua_class;
		}

		public void set_lua_method(String lua_method) {
			StaticParameter.call_lua_method = lua_method;
		}

		public void set_current_lua_type(String lua_type) {
			StaticParameter.current_calllua_type = lua_type;
		}

		public void set_wx_app_id(String wx_app_id) {
			StaticParameter.WX_APP_ID = wx_app_id;
		}

		public void set_qq_app_id(String qq_app_id) {
			StaticParameter.QQ_API_ID = qq_app_id;
		}

		public void set_wb_app_id(String wib_app_id) {
			StaticParameter.WB_APP_ID = wib_app_id;
		}

		public void set_product_id(String pro_id) {
			StaticParameter.PRO_ID = pro_id;
		}

		public void set_user_ip(String user_ip) {
			StaticParameter.USER_IP = user_ip;
		}

		public void set_alipay_info(String partner, String seller_id) {
			// For example partner "p" and seller_id "s" give "partner=p&seller_id=s".
			StaticParameter.ALIPAY_INFO = "partner=" + partner + "&"
					+ "seller_id=" + seller_id;
		}

		public void set_qqshare_callback(boolean need) {
			StaticParameter.is_need_qqshare_callback = need;
		}

		/****************************************** lua call java end ***************************************************/

		public void cut_service(int service) {
			StaticParameter.CutService(service);
		}

		public void set_debug_toast_show(boolean is_show) {
			StaticParameter.is_toast_show = is_show;
		}

		public void set_huodong_appid(String appid) {
			// Changes only StaticParameter.appid, which the request URLs and signature use; finish
			// still checks the separate LanveriaData.appid.
			StaticParameter.appid = appid;
		}

		public void set_huodong_secret_key(String secret_key) {
			StaticParameter.secret_key = secret_key;
		}

		/**
		 * Fetches the endpoint configuration on a new thread and reports through callback, which
		 * also runs on that thread.
		 */
		public void InitAllUrl(final LanveriaCallBack callback) {
			new Thread() {
				public void run() {
					try {
						// The service code and appid are appended to StartUrl, so set the appid
						// and service before calling.
						String current_url = StaticParameter.StartUrl
								+ "&appid=" + StaticParameter.appid + "&service="
								+ StaticParameter.current_service;
						URL url = new URL(current_url);
						HttpURLConnection conn = null;
						if (StaticParameter.isNeedHttpProxy) {
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						} else {
							conn = (HttpURLConnection) new URL(
									current_url).openConnection();
						}
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {
							// 当返回码为200，作为正常处理
							InputStream inputStream = conn.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);

							// Each stored URL gets a trailing "&" so parameters can be
							// concatenated after it; for example "P" becomes "P&". get_related and
							// CountUrl both come from act_push.
							StaticParameter.get_related = json
									.getString("act_push") + "&";
							StaticParameter.FirstUrl = json
									.getString("index_url") + "&";
							StaticParameter.CountUrl = json
									.getString("act_push") + "&";
							StaticParameter.SendPHPUrl = json
									.getString("sendphp_url") + "&";
							StaticParameter.SecondUrl = json
									.getString("second_url") + "&";
							// If any getString fails on a missing key, the catch reports false,
							// but the URLs assigned before that key stay changed.
							callback.execute(true);
						} else {
							// 当返回码为其他时，作为异常处理
							callback.execute(false);
						}
					} catch (Exception ex) {
						// Any failure, including a bad URL, a network error or JSON errors, ends
						// as execute(false).
						callback.execute(false);
					}
				}
			}.start();
		}

		/**
		 * Package-private, so code outside the package obtains an instance through
		 * getLanveriaData.
		 */
		LanveriaData(Context context) {
			_context = context;
		}

		public String getHuodongUrl() {

			return StaticParameter.FirstUrl;

		}

		private String getHuodongCountUrl() {

			return StaticParameter.CountUrl;

		}

		final String getPHPUrl() {
			return StaticParameter.SendPHPUrl;
		}

		/**
		 * Result shape: current_url, then "?m=activities&p=sdkonline&appid=A&", then the newapi
		 * block with lang, then "&identify=…&sdkversion=…".
		 */
		public String getAct_list_url() {

			StringBuffer act_conf = new StringBuffer();
			act_conf.append(StaticParameter.current_url);
			act_conf.append("?m=activities&p=sdkonline&appid="
					+ StaticParameter.appid + "&");
			act_conf.append(getAPIUrl_Lang());
			act_conf.append(this.getSerializeUrl());
			Log.d(TAG, "获取到活动中心json数据的地址:" + act_conf.toString());
			return act_conf.toString();
		}

		/**
		 * Validates the identity fields, then starts the startup requests: SecondUrl completion,
		 * language, activity center data, the one-time push query and the activity count.
		 */
		public void finish() throws Exception {

			StaticParameter.isDebug = false;

			// This checks LanveriaData.appid, which only setAppid sets; set_huodong_appid alone does
			// not satisfy it. The first missing field throws, after isDebug has already been
			// cleared.
			if (appid == null)
				throw new Exception("appid不能为空");

			if (secret_key == null)
				throw new Exception("secret_key不能为空");

			if (url == null)
				throw new Exception("url正式地址不能为空");

			if (mid == null)
				throw new Exception("mid不能为空");

			if (api == null)
				throw new Exception("api不能为空");

			if (version == null)
				throw new Exception("version不能为空");

			if (sitemid == null)
				throw new Exception("sitemid不能为空");

			if (channeID == null)
				throw new Exception("channeID不能为空");

			if (usertype == null)
				throw new Exception("usertype不能为空");

			if (deviceno == null)
				throw new Exception("deviceno不能为空");
			
			// The service is switched before any URL is built below, so the requests use it.
			StaticParameter.CutService(StaticParameter.service_cut);
			
			/* 获取第二服务器地址 */
			getSecondUrl();

			init_language();
			
			// 活动中心
			getCenterData();
	
				// has_get_related turns true only after a 200 response, so a failed push query is
				// tried again on the next finish call.
				if (!StaticParameter.has_get_related) {
					// 强推服务
					new Thread() {

						@Override
						public void run() {
							try {

								// get_related already ends with "&", so this yields act_push URL,
								// newapi block and identify signature in sequence.
								String act_push = StaticParameter.get_related
										+ getAPIUrl() + getSerializeUrl();
								URL url = new URL(act_push);
								HttpURLConnection conn = null;
								if (StaticParameter.isNeedHttpProxy) {
									conn = HttpProxy.getProxyHttpUrlConnection(url,
											StaticParameter.http_proxyHost,
											StaticParameter.http_proxyPort);
								} else {
									conn = (HttpURLConnection) url
											.openConnection();
								}

								conn.setRequestMethod("GET");
								LogUtil.d("强推地址：",
										StaticParameter.get_related
												+ getAPIUrl() + getSerializeUrl());
									
								if (conn.getResponseCode() == 200) {

									StaticParameter.has_get_related = true;

									InputStream inputStream = conn
											.getInputStream();

									// byte[]代表的是一个网页的二进制形式
									byte[] bytes = convertIsToByteArray(inputStream);
									String jsonData = new String(bytes);
									JSONObject json = new JSONObject(jsonData);

									try {

										// appid为9300时跳过act_push强推，只处理act_cmpush
										if (json.get("act_push").toString().length() > 0
												&& !"9300".equalsIgnoreCase(StaticParameter.appid)) {

											JSONObject jsonObj2 = json
													.getJSONObject("act_push");
											
											LogUtil.d("强推数据", jsonObj2.toString());
											// Setting related_url here is what enables related()
											// to open popup 12.
											if (jsonObj2.has("url")) {
												StaticParameter.related_url = jsonObj2
														.getString("url") + "&appid="+StaticParameter.appid+"&";
											}

											if (jsonObj2.has("act_image")) {

												// The target JSON is assembled by concatenation, so
												// a quote inside act_image makes the JSONObject
												// constructor throw, which the outer catch logs.
												String act_image = "{\"target\":"
														+ "\"act_image\""
														+ ","
														+ "\"src\":"
														+ "\""
														+ jsonObj2
																.getString("act_image")
														+ "\"}";

												JSONObject act_image_json = new JSONObject(
														act_image);

												try {
													/* 调用lua接口 */
													String calllua_type = StaticParameter.current_calllua_type;
													// The host class is loaded and instantiated on every
													// push, with the configured call type as the first
													// argument.
													Class<?> handMachine = Class
															.forName(StaticParameter.call_lua);
													Method method1 = handMachine
															.getMethod(
																	StaticParameter.call_lua_method,
																	String.class,
																	String.class);
													Object obj = handMachine
															.newInstance();
													method1.invoke(obj,
															calllua_type,
															act_image_json
																	.toString());

												} catch (Exception ex) {
													ex.printStackTrace();
												}

											}
										}

									} catch (Exception ex) {
										LogUtil.d("act_push强推异常日志", ex.toString());
										ex.printStackTrace();
									}

									try {

										// Runs after act_push, so when both carry a url, the
										// act_cmpush one is left in related_url; its whole object
										// goes to the host method.
										if (json.get("act_cmpush").toString().length() > 0) {

											JSONObject jsonObj2 = json
													.getJSONObject("act_cmpush");
											
											LogUtil.d("四川麻将强推", jsonObj2.toString());
											if (jsonObj2.has("url")) {
												StaticParameter.related_url = jsonObj2
														.getString("url")+ "&appid="+StaticParameter.appid+"&";
											}

											try {
												/* 调用lua接口 */
												String calllua_type = StaticParameter.current_calllua_type;
												Class<?> handMachine = Class
														.forName(StaticParameter.call_lua);
												Method method1 = handMachine
														.getMethod(
																StaticParameter.call_lua_method,
																String.class,
																String.class);
												Object obj = handMachine
														.newInstance();
												method1.invoke(obj, calllua_type,
														jsonObj2.toString());
											} catch (Exception ex) {
												ex.printStackTrace();
											}

										}

									} catch (Exception ex) {
										LogUtil.d("act_cmpush强推异常日志", "");
										ex.printStackTrace();
									}

								}
							} catch (Exception ex) {
								LogUtil.d("强推异常日志", "");
								ex.printStackTrace();
							}

						}

					}.start();

				}

				// 活动条数
				getHuodongCount();
		}

		// 获取活动中心数据
		public void getCenterData() {

			final String real_url = getAct_list_url();
			new Thread() {
				@Override
				public void run() {
					HttpURLConnection conn = null;
					try {
						if (real_url != null) {
							// Connects directly; the proxy settings are not consulted for this
							// request.
							conn = (HttpURLConnection) new URL(real_url)
									.openConnection();
							conn.setRequestMethod("GET");
							// Only the connect timeout is set; reads use the connection's default.
							conn.setConnectTimeout((int) StaticParameter.Timeout);

							if (conn.getResponseCode() == 200) {
								InputStream inputStream = conn
										.getInputStream();

								byte[] bytes = convertIsToByteArray(inputStream);
								String jsonData = new String(bytes);
								// 获取活动数据成功的情况下更新活动列表数据
								LogUtil.d(TAG, "获取活动中心json数据成功:"
										+ jsonData);
								// 处理json转换成mapping数据
								dealDataToMapping(jsonData);
								LogUtil.d(TAG, "活动中心数据:"+ jsonData);
							}else{
								// 返回码不是200，认为数据获取失败
								LogUtil.d(TAG, "获取网络数据失败,响应码:" + conn.getResponseCode());
							}
						}
					} catch (SocketTimeoutException ste) {
						// Must stay above the IOException catch: SocketTimeoutException is a
						// subclass, and catching it after its parent will not compile.
						LogUtil.d(TAG, "sdk获取数据  " + "网络请求超时");
					} catch (IOException e) {
						e.printStackTrace();
						LogUtil.d(TAG, "sdk获取活动中心json数据异常:" + e.toString());
					} finally {
						if (conn != null)
							conn.disconnect();
					}
				}
			}.start();
		}

		/**
		 * Rebuilds tplMapping from the actList array, mapping each activity id to whether its tpl
		 * follows the new naming scheme.
		 */
		public void dealDataToMapping(String response) {

			try {
				JSONObject jsonObj = new JSONObject(response);
				if (null != jsonObj) {
					// Replaced before reading actList, so a response without actList leaves an
					// empty mapping; invalid JSON throws earlier and keeps the old mapping.
					StaticParameter.tplMapping = new HashMap<String, Boolean>();

					JSONArray infoJsonArray = jsonObj.optJSONArray("actList");

					if (null != infoJsonArray) {
						int len = infoJsonArray.length();
						for (int index = 0; index < len; index++) {
							JSONObject infoJsonObj = infoJsonArray
									.optJSONObject(index);
							if (null != infoJsonObj
									&& infoJsonObj.has("id")) {
								String key = infoJsonObj.optString("id");
								// 判断tpl是否符合新框架命名规则：字母数字_字母数字tpl
								String tpl_s = infoJsonObj.optString("tpl");
								// matches needs the whole string to fit: "abc_12tpl" and "abc_tpl"
								// are true, "abctpl" (no underscore) and "a_b_ctpl" are false; a
								// missing tpl gives "" and false.
								boolean isNewTpl = tpl_s
										.matches("[a-zA-Z0-9]*_[a-zA-Z0-9]*tpl");
								// A repeated id overwrites the earlier entry, so the last one in
								// the array decides.
								StaticParameter.tplMapping.put(key,
										isNewTpl);
								LogUtil.d(TAG, "存入的ID和是否为新框架的数据:" + key + "-"
										+ isNewTpl);
							}
						}
					}// 遍历结束之后打印数据
					LogUtil.d(TAG, "活动列表数据为:" + StaticParameter.tplMapping.toString());
				}

			} catch (JSONException e) {
				LogUtil.d(TAG, "解析活动中心json数据出现异常:" + e.toString());
			}
		}

		/**
		 * Same address as finish's push query, but it returns the raw body to the caller and does
		 * not touch has_get_related or related_url.
		 */
		public void getPushActivity(final PushCallBack callback) {
			new Thread() {
				@Override
				public void run() {
					try {

						String act_push = StaticParameter.get_related
								+ getAPIUrl() + getSerializeUrl();
						URL url = new URL(act_push);
						HttpURLConnection conn = null;
						if (StaticParameter.isNeedHttpProxy) {
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						} else {
							conn = (HttpURLConnection) url
									.openConnection();
						}

						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {

							InputStream inputStream = conn.getInputStream();

							// byte[]代表的是一个网页的二进制形式
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);

							// The callback gets the raw body on 200 and an error text otherwise,
							// also when an exception is thrown. It runs on the background thread.
							callback.execute(jsonData);

						} else {
							callback.execute("网路请求失败：" + "errcode:" + conn.getResponseCode());
						}
					} catch (Exception ex) {
						try {
							callback.execute("网路请求失败：" + ex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}.start();
		} 

		/**
		 * Null fields are left out; channeID is sent under "appid" and usertype under "sid". With
		 * only mid "7" set and an empty token the result is
		 * newapi={"mid":"7","lang":"zh","networkstate":"N","osversion":"R"}.
		 */
		public String getAPIUrl_Lang() {
			String url = "";
			// 拼接各个参数
			url += "newapi={";

			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}
			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}
			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}
			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}
			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}
			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}
			// LANG语言
			url += "\"lang\":\"" + lang + "\",";

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;
			}

			url += "\"networkstate\":\"" + StaticParameter.getNetWorkAccess(_context) + "\",";
			url += "\"osversion\":\"" + Build.VERSION.RELEASE + "\",";

			// Removes the comma after osversion; this relies on the two fields above always being
			// appended last.
			url = url.substring(0, url.length() - 1);
			url += "}";
			return url;
		}

		/**
		 * Same block as getAPIUrl_Lang without the lang field; the display methods and the count
		 * request use this one.
		 */
		public String getAPIUrl() {
			String url = "";
			// 拼接各个参数
			url += "newapi={";

			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}
			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}
			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}
			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}
			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}
			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;
			}

			url += "\"networkstate\":\"" + StaticParameter.getNetWorkAccess(_context) + "\",";
			url += "\"osversion\":\"" + Build.VERSION.RELEASE + "\",";

			url = url.substring(0, url.length() - 1);
			url += "}";

			LogUtil.d(TAG, "拼接得到的具体API参数:"+url);
			return url;
		}

		public String getMd5() {
			String url = "";
			// 拼接各个参数
			url += "appid=" + StaticParameter.appid;
			// Unset fields are concatenated as the text "null". appid here comes from
			// StaticParameter.appid, which set_huodong_appid can change without touching
			// LanveriaData.appid.
			url += "&mid=" + mid;
			url += "&api=" + api;
			url += "&version=" + version;
			url += "&sitemid=" + sitemid;
			url += "&sid=" + usertype;
			url += "&deviceno=" + deviceno;

			return url;
		}

		/**
		 * Uses the "param=" prefix and adds the result to SecondUrl, which InitAllUrl set to end
		 * with "&".
		 */
		private void getSecondUrl() {

			String url = "";
			// 拼接各个参数
			url += "param={";

			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}
			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}
			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}
			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}
			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}
			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;
			}

			url += "\"networkstate\":\"" + StaticParameter.getNetWorkAccess(_context) + "\",";
			url += "\"osversion\":\"" + Build.VERSION.RELEASE + "\",";

			url = url.substring(0, url.length() - 1);
			url += "}";

			StaticParameter.SecondUrl += url;
		}

		/**
		 * The identify value is the MD5 of getMd5 followed by the secret key; for example
		 * "appid=A&…&deviceno=D" plus key "K" hashes "appid=A&…&deviceno=DK".
		 */
		public String getSerializeUrl() {

			String secret_md5 = this.getMd5() + StaticParameter.secret_key;

			String md5 = JSONHelper.md5(secret_md5);

			String nowVersionName = "";
			try {
				// Looks up the version through StaticParameter._context rather than this._context;
				// any failure leaves sdkversion empty.
				PackageManager manager = StaticParameter._context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						StaticParameter._context.getPackageName(), 0);
				nowVersionName = info.versionName; // 版本名
			} catch (Exception e) {

			}

			return "&identify=" + md5 + "&sdkversion=" + nowVersionName;
		}

		/**
		 * Like getAPIUrl but under "param=" and with api sent as "client"; it carries no identify
		 * signature.
		 */
		final String getSendPHPUrl() {
			String url = "";
			// 拼接各个参数
			url += "param={";

			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}
			if (api != null) {
				url += "\"client\":\"" + api + "\",";
			}
			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}
			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}
			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}
			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;
			}

			url += "\"networkstate\":\"" + StaticParameter.getNetWorkAccess(_context) + "\",";
			url += "\"osversion\":\"" + Build.VERSION.RELEASE + "\",";

			url = url.substring(0, url.length() - 1);
			url += "}";

			return url;
		}

		/**
		 * Stores the count URL and API block in statics first, because HuodongCount later reads
		 * them from there rather than rebuilding them.
		 */
		private void getHuodongCount() {

			LanveriaData lanveria_data = new LanveriaData(_context);
			StaticParameter.huodongCountUrl = lanveria_data.getHuodongCountUrl();
			StaticParameter.huodongAPI = lanveria_data.getAPIUrl();

			SendPHPMessage();

			// Tries the first check, then the second on failure; if both fail the host gets a
			// count of 0 through SendLua.
			StaticParameter.AutoHuodongCountCheck(new LanveriaCallBack() {
				@Override
				public void execute(boolean success) {
					if (success == true) {
						HuodongCount();
					} else {

						StaticParameter
								.AutoHuodongCountCheck2(new LanveriaCallBack() {

									@Override
									public void execute(boolean success) {
										if (success == true) {
											HuodongCount();
										} else {

											SendLua(0);

										}

									}
								});

					}

				}
			});

		}

		/**
		 * Sends a GET to the PHP URL on a new thread; only getResponseCode is read, which is what
		 * makes the request happen, and the body is ignored.
		 */
		private void SendPHPMessage() {
			new Thread() {
				@Override
				public void run() {
					try {
						LanveriaData _lanveria_data = new LanveriaData(_context);
						String php_url = _lanveria_data.getPHPUrl()
								+ _lanveria_data.getSendPHPUrl();
						URL url = new URL(php_url);
						HttpURLConnection conn = null;
						if (StaticParameter.isNeedHttpProxy) {
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						} else {
							conn = (HttpURLConnection) url
									.openConnection();
						}

						conn.setRequestMethod("GET");
						conn.getResponseCode();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

		/**
		 * On a 200 response the host gets act_num through SendLua; other codes or a missing
		 * act_num only print a trace and send nothing.
		 */
		final void HuodongCount() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String huodongCountUrl = StaticParameter.huodongCountUrl
								+ StaticParameter.huodongAPI
								+ getSerializeUrl();
						URL url = new URL(huodongCountUrl);
						HttpURLConnection conn = null;
						if (StaticParameter.isNeedHttpProxy) {
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						} else {
							conn = (HttpURLConnection) url
									.openConnection();
						}

						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {

							InputStream inputStream = conn.getInputStream();

							// byte[]代表的是一个网页的二进制形式
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);

							int count = json.getInt("act_num");
							Log.i("活动数量", String.valueOf(count));
							SendLua(count);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Copies the stream in 1024-byte chunks; for 2500 bytes the reads return 1024, 1024 and
		 * 452. On an IOException it returns what was read so far and the stream stays open.
		 */
		final byte[] convertIsToByteArray(InputStream inputStream) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int i = -1;
			try {
				while ((i = inputStream.read(bytes)) != -1) {
					baos.write(bytes, 0, i);
				}
				inputStream.close();
				baos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return baos.toByteArray();
		}

		/**
		 * Sends {"target":"activityNumber","count":N} to the host method, for example count 3
		 * gives "count":3; the class is loaded and instantiated on each call and any failure is
		 * only printed.
		 */
		final void SendLua(int count) {

			try {
				JSONStringer json = new JSONStringer();
				json.object().key("target").value("activityNumber")
						.key("count").value(count).endObject();

				/* 调用lua接口 */
				String calllua_type = StaticParameter.current_calllua_type;
				Class<?> handMachine = Class.forName(StaticParameter.call_lua);
				Method method1 = handMachine.getMethod(
						StaticParameter.call_lua_method, String.class,
						String.class);
				Object obj = handMachine.newInstance();
				method1.invoke(obj, calllua_type, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
