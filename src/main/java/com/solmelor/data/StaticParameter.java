/*
 * Holds SDK-wide settings as mutable static fields, plus helpers that work on them. CutLanguge and
 * CutService rewrite the prompt strings and request URLs in place. Each of the four Auto…Check
 * methods runs one GET on a new thread, sets isNetWorkRight or isCountRight on HTTP 200, and
 * reports that flag through a LanveriaCallBack. The first method of each pair falls back to
 * SecondUrl and replaces huodongUrl or huodongCountUrl from its JSON. The second method of each
 * pair instead posts to handler, which shows a toast. Both the checks and handler read _context,
 * so it must be assigned first.
 */
package com.solmelor.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.common.HttpProxy;
import com.solmelor.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class StaticParameter {
	public static CloseCallBack close;
	public static CloseCallBack single_close;
	public static int screen_width;
	public static int screen_height;
	public static boolean isDebug = false;
	public static boolean isNeedWebViewProxy = false;
	public static boolean isNeedHttpProxy = false;
	/**
	 * Last value passed to CutService, even one other than 0 or 1; nothing else in this class
	 * reads it.
	 */
	public static int service_cut = 0;
	
	
	public static String WebFuncList = "client";
	
	// 是否开启返回键关闭sdk
	public static boolean is_sdk_back_button = false;
	
	// 网页超时时间
	public static long Timeout = 10000;
	
	// 活动加载背景图
	public static int huodonglayoutbg = 0;
	// 活动中心提示语句
	public static String check_network = "网络连接出现异常，请检查网络再试！";
	public static String network_bad_toast = "您的网络状况不佳，加载时间过长...";
	public static String close_webview_toast = "再按一次退出活动中心";
	public static String network_error_toast = "获取网络数据异常，请稍后再试！";
	public static String refresh_webview_toast = "刷新成功";
	public static String loading = "加载中...";
	public static String get_act_count_fail = "获取活动数目失败...";
	/**
	 * CutLanguge does not switch this text. CutService posts it as a toast when cut 0 is requested
	 * while url is null.
	 */
	public static String hint_cut_url = "必须提供正式域名，才能切换到正式服务器哦！";
	
	// 活动窗口动画
	public static int huodong_anim_in = 3;
	public static int huodong_anim_out = 0;
	public static int sub_huodonglayoutbg = 0;
	// 是否是活动公告窗口
	public static boolean isHuodongWindow = false;
	// 是否是相关活动
	public static boolean isLeftHuodongWindow = false;
	// 是否是右边即将关联的活动公告窗口打开状态
	public static boolean isLeftRelatedHuodongWindow = false;
	// 支付用到的url+
	public static String PAY_URL = "http://192.168.204.68/operating/web/index.php?";
	// 是否已显示活动，默认false
	public static boolean isShowHuodong = false;
	// 是否显示输入框窗口
	public static boolean isShowInputDialog = false;
	/**
	 * Set to true by the count checks on HTTP 200 and never set back to false in this class, so a
	 * later failed check still reports true.
	 */
	public static boolean isCountRight = false;
	/**
	 * Same rule as isCountRight, for the activity checks.
	 */
	public static boolean isNetWorkRight = false;
	public static String appid = "";
	public static String secret_key = "";
	/**
	 * These URL strings take appid's value at class initialization. Assigning appid later changes
	 * them only once CutService rebuilds them.
	 */
	public static String get_related = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+ appid +"&";
	public static String related_act = "";
	/**
	 * Cleared by every CutService call.
	 */
	public static boolean has_get_related = false;
	/**
	 * Null until CutService runs.
	 */
	public static String current_url;
	public static String FirstUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid="+ appid +"&";
	public static String CountUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+ appid +"&";
	
	/**
	 * SendPHPUrl and SecondUrl use a separate host from FirstUrl. SecondUrl is what the first Auto
	 * checks query for replacement addresses.
	 */
	public static String SendPHPUrl = "http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid="+ appid +"&";
	public static String SecondUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data&appid="+ appid +"&";
	
	public static boolean isfullscreen = true;
	

	
	
	
	public static int current_service = 1;
	public static String StartUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data";
	// 显示弹出toast
	public static boolean is_toast_show = false;
	// 关闭活动中心
	public static boolean is_close_huodong = false;
	// 语言类,默认中文0，印尼2，泰国1
	public static int language_type = 0;
	public static boolean has_show_huodong = false;
	public static boolean is_need_qqshare_callback = false;
	public static boolean is_act_id = false;
	public static int standard_width = 1280;
	public static int standard_height = 720;
	public static float standard_textsize = (float) 12.0;
	public static float default_textsize;
	// 次数请求Url
	public static String huodongUrl, huodongAPI, huodongCountUrl;
	public static int loading_dialog_bg = 0;
	public static int loading_dialog_show = 0;
	public static int loading_dialog_hint = 0;
	public static int loading_button_bg = 0;
	public static int loading_dialog_show_anim = 2;
	public static boolean is_show_loading_cancel = true;
	public static Long need_time;
	/**
	 * Read by handler's toasts and by the Auto checks; it must be set before either runs.
	 */
	public static Context _context;
	public static String http_proxyHost;
	public static int http_proxyPort;
	public static String webview_proxyHost;
	public static int webview_proxyPort;
	public static String webview_applicationName;
	public static String http_applicationName;
	public static ViewGroup.LayoutParams layoutparams;
	public static String current_calllua_type;
	public static int refreshLoginActivityFlag;
	public static  HashMap<String , Boolean> tplMapping;
	public static String call_lua;
	public static String call_lua_method;
	public static String related_url;
	/**
	 * Base address for cut 0 in CutService, which appends query paths to it.
	 */
	public static String url;
	public static String act_id;
	/**
	 * Starts empty and is one map for the whole process.
	 */
	public static HashMap<String, Drawable> bitmap_hash = new HashMap<String, Drawable>();
	public static String ALIPAY_INFO;
	public static String USER_IP;
	public static String PRO_ID;
    public static String QQ_SHARE_TYPE;
    public static String WX_SHARE_TYPE;
    public static String QQ_API_ID;
    public static String WX_APP_ID;
	public static String WB_APP_ID;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first initializes this class, and that thread needs a Looper. Background threads post here
	 * so toasts appear on that thread. what 1 shows network_error_toast, 2 shows
	 * get_act_count_fail, 3 shows msg.obj as text, and other codes show nothing.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(_context, StaticParameter.network_error_toast, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(_context, StaticParameter.get_act_count_fail, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(_context, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 多语言切换时调用
	 * @param language
	 */
	public static void CutLanguge(int language) {
		// Any language value other than 0, 1 or 2 leaves every string unchanged. language_type is
		// not written here, and hint_cut_url keeps its text in every language.
		if (language == 0) {
			StaticParameter.check_network = "网络连接出现异常，请检查网络再试！";
			StaticParameter.network_bad_toast = "您的网络状况不佳，加载时间过长...";
			StaticParameter.close_webview_toast = "再按一次退出活动中心";
			StaticParameter.network_error_toast = "获取网络数据异常，请稍后再试！";
			StaticParameter.refresh_webview_toast = "刷新成功";
			StaticParameter.loading = "加载中...";
			StaticParameter.get_act_count_fail = "获取活动数目失败...";
		} else if (language == 1) {
			StaticParameter.check_network = "การเชื่อมต่อเน็ตผิดปกติ กรุณาตรวจสอบและลองใหม่อีกครั้งค่ะ!";
			StaticParameter.network_bad_toast = "เน็ตของคุณไม่ดีค่ะ เวลาในการโหลดนานเกินไป";
			StaticParameter.close_webview_toast = "กดอีกครั้งเพื่อออกจากศูนย์กิจกรรมค่ะ";
			StaticParameter.network_error_toast = "การรับข้อมูลเน็ตล้มเหลว โปรดลองใหม่อีกครั้งค่ะ!";
			StaticParameter.refresh_webview_toast = "รีเฟรชสำเร็จ";
			StaticParameter.loading = "กำลังโหลดอยู่...";
			StaticParameter.get_act_count_fail = "การโหลดกิจกรรมล้มเหลว...";
		} else if (language == 2) {
			StaticParameter.check_network = "Koneksi gagal, harap periksa kembali koneksi kamu!";
			StaticParameter.network_bad_toast = "Koneksi gagal, harap periksa kembali koneksi kamu!";
			StaticParameter.close_webview_toast = "Tekan lagi untuk keluar dari Pengumuman Event";
			StaticParameter.network_error_toast = "Gagal menarik data, silakan coba lagi!";
			StaticParameter.refresh_webview_toast = "Refresh berhasil";
			StaticParameter.loading = "Loading...";
			StaticParameter.get_act_count_fail = "Gagal menarii data event...";
		}
	}
	
	/**
	 * 切换服务器target：正式和测试服务器切换
	 * cut 的值: 1 --- 测试服务器
	 * 		 0 --- 正式服务器
	 * @param cut
	 */
	public static void CutService(int cut) {
		// Stored before the branch, so it changes even when cut 0 fails for lack of url or cut is
		// neither 0 nor 1.
		service_cut = cut;
		if (cut == 1) {
			// Test addresses are fixed hosts; only appid is inserted, using its current value.
			StaticParameter.current_url = "http://192.168.204.68/operating/web/index.php";
			StaticParameter.get_related = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+ appid +"&";
			StaticParameter.FirstUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid="+ appid +"&";
			StaticParameter.CountUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+ appid +"&";
			StaticParameter.SendPHPUrl = "http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid="+ appid +"&";
			StaticParameter.SecondUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data&appid="+ appid +"&";
		} else if (cut == 0) {
			// The formal branch needs url. For example, with url U, FirstUrl becomes U +
			// "/?m=activities&p=index&appid=" + appid + "&". SendPHPUrl and SecondUrl are fixed
			// strings not taken from url.
			if (url != null) {
				StaticParameter.current_url = url;
				StaticParameter.get_related = url + "/?m=activities&p=actrelated&appid="+ appid +"&";
				StaticParameter.FirstUrl = url + "/?m=activities&p=index&appid="+ appid +"&";
				StaticParameter.CountUrl = url + "/?m=activities&p=actrelated&appid="+ appid +"&";
				StaticParameter.SendPHPUrl = "http://activity.example/interface.php?m=data&p=initdata&appid="+ appid +"&";
				StaticParameter.SecondUrl = "http://activity.example/interface.php?m=apps&p=data&appid="+ appid +"&";
			} else {
				// Without url, every address keeps its previous value and handler shows
				// hint_cut_url as a what-3 toast.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = hint_cut_url;
				handler.sendMessage(msg);
			}
			
		}
		// Cleared for every cut value, including the branch that changed no address.
		has_get_related = false;
	}
	
	/**
	 * 测试网络质量，排除部分应用
	 * @return
	 */
	public static boolean checkNetWorkInfo(Context context) {
		boolean connCheck = true;
		// These three app ids skip the check and always count as connected.
		if (appid.equalsIgnoreCase("9802") || appid.equalsIgnoreCase("9006") || appid.equalsIgnoreCase("9007")) {
			connCheck = true;
			return connCheck;
		}
		ConnectivityManager conMan = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != conMan) {
			// mobile ConnectionManager
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null) {
				connCheck = true;
			} else {
				NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				// wifi ConnectionManager
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// Result is false only when mobile and Wi-Fi are both disconnected, disconnecting
				// or unknown. For example, mobile DISCONNECTED with Wi-Fi CONNECTING still yields
				// true.
				if ((mobile == NetworkInfo.State.DISCONNECTED || mobile == NetworkInfo.State.DISCONNECTING || mobile == NetworkInfo.State.UNKNOWN)  && (wifi == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTING || wifi == NetworkInfo.State.UNKNOWN)) {
					connCheck = false;
	            } else {
	            	connCheck = true;
	            }
			}
		} else {
			// A missing ConnectivityManager also counts as connected.
			connCheck = true;
		}
		return connCheck;
	}
	
	public static String getNetWorkAccess(Context context) {
		String result = "UNKNOWN";
		// The same three app ids get "UNKNOWN" without querying the ConnectivityManager.
		if (appid.equalsIgnoreCase("9802") || appid.equalsIgnoreCase("9006") || appid.equalsIgnoreCase("9007")) {
			return result;
		}
		NetworkInfo.State mobile_state = null;
		NetworkInfo.State wifi_state = null;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			mobile_state = mobile.getState();
		}
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			wifi_state = wifi.getState();
		}
		// Mobile is tested first, so when both are connected the mobile label is returned. Any
		// other state, including a missing NetworkInfo, gives "UNKNOWN".
		if (mobile_state == NetworkInfo.State.CONNECTED) {
			result = "WLAN";
		} else if (wifi_state == NetworkInfo.State.CONNECTED) {
			result = "WIFI";
		} else {
			result = "UNKNOWN";
		}
		return result;
	}

	/**
	 * 活动自动切换返回
	 */
	public static void AutoNetWorkCheck(final LanveriaCallBack callback) {
		// Work runs on a new thread. The callback runs on that thread, not the caller's, exactly
		// once on every path.
		new Thread() {
			@Override
			public void run() {
				try {
					LanveriaAPI.LanveriaData boyaadata = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					// The parts are joined with no separator, so huodongUrl must already end with
					// its own "&" or "?", as the fallback below ensures.
					String content = huodongUrl + huodongAPI + boyaadata.getSerializeUrl();
					URL url = new URL(content);
					HttpURLConnection conn = null;
					if (isNeedHttpProxy) {
						conn=HttpProxy.getProxyHttpUrlConnection(url,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第一个活动地址::" + huodongUrl + huodongAPI + boyaadata.getSerializeUrl()); 
					conn.setRequestMethod("GET");
					// Only status 200 counts as success; any other status leads to the SecondUrl
					// lookup.
					if (conn.getResponseCode() == 200) {
						isNetWorkRight = true;
					} else {
						// SecondUrl must return a JSON object. Its index_url plus "&" replaces
						// huodongUrl for later checks. isNetWorkRight is left as it was, so this
						// call still reports the old flag.
						URL url2 = new URL(SecondUrl);
						HttpURLConnection conn2 = null;
						if (isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort); 
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == 200) {
							InputStream inputStream = conn2.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							// Decoded with the platform default charset. A null from
							// convertIsToByteArray makes this throw, which sends control to the
							// catch.
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);
							if (json.has("index_url")) {
								huodongUrl = json.getString("index_url") + "&";
							}
						}
					}
				} catch (Exception e) {
					// Any exception in the try, including one raised during the non-200 fallback,
					// leads here to a second SecondUrl fetch with the same effect on huodongUrl.
					try {
						URL url2 = new URL(SecondUrl);
						HttpURLConnection conn2 = null;
						if (StaticParameter.isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort); 
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == 200) {
							InputStream inputStream = conn2.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);
							if (json.has("index_url")) {
								huodongUrl = json.getString("index_url") + "&";
							}
						}
					} catch (Exception e1) {
						// A failed fallback is swallowed; the callback still receives the current
						// flag.
						callback.execute(isNetWorkRight);
						return;
					}
					callback.execute(isNetWorkRight);
					return;
				}
				callback.execute(isNetWorkRight);
			};
		}.start();
	}
	
	/**
	 * Sends the same request as AutoNetWorkCheck with whatever huodongUrl now holds, including a
	 * value replaced by that method. There is no fallback: a non-200 status or any exception posts
	 * what 1, so handler shows network_error_toast.
	 */
	public static void AutoNetWorkCheck2(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					LanveriaAPI.LanveriaData boyaadata = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					String content = huodongUrl + huodongAPI + boyaadata.getSerializeUrl();
					URL url = new URL(content);
					HttpURLConnection conn = null;
					if (isNeedHttpProxy) {
						conn=HttpProxy.getProxyHttpUrlConnection(url,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第二个活动地址:" + huodongUrl + huodongAPI + boyaadata.getSerializeUrl()); 
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						isNetWorkRight = true;
					} else {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
				// Runs after both outcomes. The flag may still be true from an earlier success
				// even when this request failed.
				callback.execute(isNetWorkRight);
			};
		}.start();
	}
	
	/**
	 * 活动数目自动切换返回服务
	 */
	public static void AutoHuodongCountCheck(final LanveriaCallBack callback) {
		// Count version of AutoNetWorkCheck: it requests huodongCountUrl and sets isCountRight. On
		// failure it reads act_push from SecondUrl's JSON into huodongCountUrl, and the callback
		// again runs once on the background thread.
		new Thread() {
			@Override
			public void run() {
				try {
					LanveriaAPI.LanveriaData boyaadata = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					String content = huodongCountUrl + huodongAPI + boyaadata.getSerializeUrl();
					URL url = new URL(content);
					HttpURLConnection conn = null;
					if (isNeedHttpProxy) {
						conn = HttpProxy.getProxyHttpUrlConnection(url,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第一个数量地址:" + huodongCountUrl + huodongAPI + boyaadata.getSerializeUrl()); 
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						isCountRight = true;
					} else {
						URL url2 = new URL(SecondUrl);
						HttpURLConnection conn2 = null;
						if (isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort); 
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == 200) {
							InputStream inputStream = conn2.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);
							// act_push plus "&" becomes the new count base. Without that key,
							// huodongCountUrl keeps its old value.
							if (json.has("act_push")) {
								huodongCountUrl = json.getString("act_push") + "&";
							}
						}
					}
				} catch (Exception e) {
					// Same repeated fallback as in AutoNetWorkCheck, reached by any exception in
					// the try, including one from the fallback above.
					try {
						URL url2 = new URL(SecondUrl);
						HttpURLConnection conn2 = null;
						if (isNeedHttpProxy) {
							conn2 = HttpProxy.getProxyHttpUrlConnection(url2,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort); 
						} else {
							conn2 = (HttpURLConnection) url2.openConnection();
						}
						conn2.setRequestMethod("GET");
						if (conn2.getResponseCode() == 200) {
							InputStream inputStream = conn2.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData = new String(bytes);
							JSONObject json = new JSONObject(jsonData);
							if (json.has("act_push")) {
								huodongCountUrl = json.getString("act_push") + "&";
							}
						}
					} catch (Exception e1) {
						callback.execute(isCountRight);
						return;
					}
					callback.execute(isCountRight);
					return;
				}
				callback.execute(isCountRight);
			};
		}.start();
	}
	
	/**
	 * Count version of AutoNetWorkCheck2, with no fallback. A non-200 status or any exception
	 * posts what 2, so handler shows get_act_count_fail before the callback receives isCountRight.
	 */
	public static void AutoHuodongCountCheck2(final LanveriaCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					LanveriaAPI.LanveriaData boyaadata = LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					String content = huodongCountUrl + huodongAPI + boyaadata.getSerializeUrl();
					URL url = new URL(content);
					HttpURLConnection conn = null;
					if (isNeedHttpProxy) {
						conn = HttpProxy.getProxyHttpUrlConnection(url,StaticParameter.http_proxyHost,StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第二个数量地址:" + huodongCountUrl + huodongAPI + boyaadata.getSerializeUrl()); 
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						isCountRight = true;
					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				callback.execute(isCountRight);
			};
		}.start();
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns every byte; an empty stream
	 * gives a zero-length array. The stream is closed after a full read. On IOException the stack
	 * trace is printed and null is returned, which the callers above turn into an exception caught
	 * by their own handlers.
	 */
	public static byte[] convertIsToByteArray(InputStream inputStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte [] buffer = new byte [1024] ;
		int length = 0 ;
		try {
			while ((length = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			inputStream.close();
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return baos.toByteArray();
	}
}
