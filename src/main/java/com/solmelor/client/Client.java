/*
 * Exposes Java methods to page JavaScript in the popup web views. A call either forwards a JSON
 * string to a script-side method found by reflection, acts on whichever popup StaticParameter
 * flags, starts a system activity, or hands sharing to an optional class loaded by name. Each
 * reflective forward reads the class name, method name and call type from StaticParameter, so
 * these must be set before a page calls in. The popup is chosen by testing isHuodongWindow,
 * isLeftHuodongWindow and isLeftRelatedHuodongWindow in that order, with the sub popup (id 12) as
 * the fallback.
 */
package com.solmelor.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solmelor.data.StaticParameter;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.LeftHuodongPopuWindow;
import com.solmelor.window.LeftRelatedHuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;
import com.solmelor.window.WXConfirmDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 供WebView中JavaScript调用的Java接口
 */
@SuppressLint("JavascriptInterface")
public class Client {

	private static final String TAG = "Client";
	//问题网页输入框的输入类型
	public static String inputtype = "";
	/**
	 * Bound to the looper of the thread that constructs Client, so anything posted through it runs
	 * on that thread rather than on the JavaScript bridge thread.
	 */
	Handler mHandler = new Handler();
	Activity _context;
	
	public Client(Activity context) {
		this._context = context;
	}

	/**
	 * 00，WEBVIEW切换活动页面
	 * @param json_str="{type="",url=""}"
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void goTo(String json_str) throws Exception{
		// Parsing first means a malformed string throws JSONException back to the caller before
		// any forwarding happens.
		JSONObject json=new JSONObject(json_str);
		if (StaticParameter.is_toast_show==true) {
			Toast.makeText(StaticParameter._context, json.toString(), Toast.LENGTH_LONG).show();
		}
		Log.i("调用lua方法", json_str);
		String currentCall_LUA_TYPE=StaticParameter.current_calllua_type;
		// The class is resolved and a fresh instance is made on every call. It must therefore have
		// an accessible no-argument constructor and a public method taking the call type and the
		// JSON string.
		Class<?> handMachine = Class.forName(StaticParameter.call_lua);
		Method method = handMachine.getMethod(StaticParameter.call_lua_method, String.class,String.class);
		method.invoke(handMachine.newInstance(),currentCall_LUA_TYPE, json.toString());
		// Closes the current popup after forwarding, using the configured exit animation; popUp
		// below makes the same forward but leaves the popup open.
		close(StaticParameter.huodong_anim_out);
	}

	/**
	 * 00，WEBVIEW弹泡页面
	 * @param json_str="{type="",url="",width_height="" }"
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void popUp(String json_str) throws Exception{
		JSONObject json=new JSONObject(json_str);
		if (StaticParameter.is_toast_show==true) {
			Toast.makeText(StaticParameter._context, json.toString(), Toast.LENGTH_LONG).show();
		}
		Log.i("调用lua方法", json_str);
		String currentCall_LUA_TYPE=StaticParameter.current_calllua_type;
		Class<?> handMachine = Class.forName(StaticParameter.call_lua);
		Method method = handMachine.getMethod(StaticParameter.call_lua_method, String.class,String.class);
		method.invoke(handMachine.newInstance(),currentCall_LUA_TYPE, json.toString());
	}
	/**
	 * 00，WEBVIEW刷新页面
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void refresh() throws Exception{
		
		// Ids 11, 14, 13 and 12 belong to the main, left, left-related and sub popups; if several
		// flags are set, the first one in this order wins.
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow huodong=(HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			huodong.refresh();
		}else if(StaticParameter.isLeftHuodongWindow){
			LeftHuodongPopuWindow huodong=(LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			huodong.refresh();
		}else if(StaticParameter.isLeftRelatedHuodongWindow){
			LeftRelatedHuodongPopuWindow huodong=(LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			huodong.refresh();
		}else{
			SubHuodongPopuWindow sub_huodong=(SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			sub_huodong.refresh();
		}
	}
	/**
	 * 00，WEBVIEW获取用户信息
	 * @throws Exception 
	 * @param json_str="{type="lua方法的全局变量名"}"
	 */
	@JavascriptInterface
	public void getUser(String json_str) throws Exception{
		JSONObject json=new JSONObject(json_str);
		// type is inserted without quotes, so the page reads it as a script expression such as a
		// global variable name; for example, type "u" produces javascript:userInfo(u).
		final String type=json.getString("type");
		final WebView web;
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow  popup=(HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			web=popup.getHelpWebView();
		}else if(StaticParameter.isLeftHuodongWindow){
			LeftHuodongPopuWindow huodong=(LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			web=huodong.getHelpWebView();
		}else if(StaticParameter.isLeftRelatedHuodongWindow){
			LeftRelatedHuodongPopuWindow huodong=(LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			web=huodong.getHelpWebView();
		}else{
			SubHuodongPopuWindow sub_huodong=(SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			web=sub_huodong.getHelpWebView();
		}
		//JS接口在后台线程调用，WebView只能在UI线程操作
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				web.loadUrl("javascript:userInfo("+type+")");
			}
		});
	}
	
	/**
	 * 00，WEBVIEW打开系统浏览器
	 * @param url 要打开的地址
	 */
	@JavascriptInterface
	public void explorer(String url){
		// Uri.parse does not validate the string, and if no app handles ACTION_VIEW for it,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		StaticParameter._context.startActivity(intent);
	}
	/**
	 * 00，WEBVIEW 分享到FB
	 * @param title 标题
	 * @param contentDes 描述
	 * @param ContentUrl 内容链接
	 * @param ImageUrl 图片链接
	 */
	@JavascriptInterface
	public void shareToFB(String title,String contentDes,String ContentUrl,String ImageUrl){
		try 
		{
			// The share class is looked up by name, so sharing works only when it is bundled; when
			// it is absent, the failure is logged and not thrown to the page.
			Class<?> clazz = Class.forName("com.solmelor.client.share.FBShared");
			Object instace =clazz.getConstructor().newInstance();
			Method method =clazz.getMethod("shared", String.class,String.class,String.class,String.class);
			method.invoke(instace, title,contentDes,ContentUrl,ImageUrl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("FB分享失败", "找不到分享jar包");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FB享失败","反射失败");
		}
	}
	/**
	 * 00，WEBVIEW 分享到QQ
	 * @param type 分享类型
	 * @param title 标题
	 * @param summary 描述
	 * @param url 链接
	 * @param image_json 图片
	 */
	@JavascriptInterface
	public void shareToQQ(String type,String title,String summary,String url,String image_json){
		// Only a null id blocks the share here, whereas WXPay also rejects an empty id.
		if(StaticParameter.QQ_API_ID!=null){
			try {
				
				Class<?> clazz = Class.forName("com.solmelor.client.share.QQShared");
				// QQShared is built from the five arguments and must be a Runnable; posting it
				// runs the share on the handler's thread.
				Runnable task =(Runnable) clazz.getConstructor(String.class, String.class,String.class,String.class,String.class).newInstance(type,title,summary,url,image_json);
				mHandler.post(task);
			} catch (ClassNotFoundException e) {
				Log.e("QQ空间分享失败","找不到分享jar包");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("QQ空间分享失败","反射失败");
				e.printStackTrace();
			}
		}else{
			Log.e("QQ空间分享失败","必须要先提供APP ID，才可以进行分享");
		}
	}
	/**
	 * 00，WEBVIEW 分享到短信
	 * @param content 短信内容
	 */
	@JavascriptInterface
	public void shareToMessage(String content){
		// smsto: with no number opens a messaging app with sms_body filled in, and the user picks
		// the recipient.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content);
		StaticParameter._context.startActivity(sendIntent);
	}
	
	
	
	/**
	 * 00，JS对接口传输数据给lua方法微信支付
	 * 
	 * @throws Exception 
	 */
	@JavascriptInterface
	public void WXPay() throws Exception{
		Log.d(TAG, "点击JS接口传输数据给lua方法");
		if(StaticParameter.WX_APP_ID==null || StaticParameter.WX_APP_ID.isEmpty()){
			Log.e(TAG, "微信appid未设置，请设置后重新试");
		}else{
			// The app id is registered before the install and version checks, so those checks run
			// against a registered API object.
			IWXAPI api = WXAPIFactory.createWXAPI(StaticParameter._context, StaticParameter.WX_APP_ID);
			api.registerApp(StaticParameter.WX_APP_ID);
			
			if(!api.isWXAppInstalled()){
				WXConfirmDialog dialog=new WXConfirmDialog(StaticParameter._context);
				dialog.set_content("您尚未安装微信，点击确定安装微信");
				dialog.show();
				return;
			}else if(!(api.getWXAppSupportAPI()>=0x22000001)){
				WXConfirmDialog dialog=new WXConfirmDialog(StaticParameter._context);
				dialog.set_content("您的微信版本尚不支持支付，点击下载最新微信");
				dialog.show();
				return;
			}
			//获取微信appid
			String wxappid=StaticParameter.WX_APP_ID;
			// The order fields are fixed string values in the code, not values from the page,
			// since this method takes no parameters.
			String partnerId="YOUR_PARTNER_ID";
			String nonceStr="3f0764a42c2e383319da374df218b5d6";
			String packageValue="Sign=WXPay";
			String prepayId="YOUR_PREPAY_ID";
			String timeStamp="1439804117";
			String sign="YOUR_SIGN";
			
			try {
				JSONStringer json = new JSONStringer();
 	           	// Builds a flat object with target "wxfield" plus appid and the six pay fields,
 	           	// then forwards it through the same reflective call as goTo; any failure is only
 	           	// logged.
 	           	json.object().key("target").value("wxfield")
	                 	  .key("appid").value(wxappid)
	                   	.key("partnerid").value(partnerId)
	                   	.key("noncestr").value(nonceStr)
	                   	.key("package").value(packageValue)
	                   	.key("prepayid").value(prepayId)
	                   	.key("timestamp").value(timeStamp)
	                   	.key("sign").value(sign)
	                   	.endObject();
				//通过反射调用lua方法 
				String currentCall_LUA_TYPE=StaticParameter.current_calllua_type;
				Class<?> handMachine = Class.forName(StaticParameter.call_lua);
				Method method = handMachine.getMethod(StaticParameter.call_lua_method, String.class,String.class);
				method.invoke(handMachine.newInstance(),currentCall_LUA_TYPE, json.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "传WX数据给客户端异常:"+e.toString());
			}
		}
	}
	
	
	/**
	 * 00，WEBVIEW 分享到微信
	 * @param way 分享目标
	 * @param title 标题
	 * @param image 图片
	 * @param url 链接
	 */
	@JavascriptInterface
	public void shareToWX(String way,String title,String image,String url){
		Log.d(TAG, "js交互的数据:--way:"+way+"--title:"+title+"--image:"+image+"--url:"+url);
		Log.d(TAG, "js点击后输出wx_appid:"+StaticParameter.WX_APP_ID);
		// Only a null id blocks the share; an empty id still reaches WXShared.
		if(StaticParameter.WX_APP_ID!=null){
			try {
				Log.d(TAG, "反射调用WX");
				Class<?> clazz = Class.forName("com.solmelor.client.share.WXShared");
				Object instace =clazz.getConstructor().newInstance();
				Method method =clazz.getMethod("shared", String.class,String.class,String.class,String.class);
				method.invoke(instace, way,title,image,url);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e("微信分享失败", "找不到分享jar包");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("微信分享失败","反射失败");
			}
		}else{
			Log.e("微信分享失败","必须要先提供APP ID，才可以进行分享");
		}
	}
	

	/**
	 * 01，向客户端请求更新
	 * @param json 传给lua的数据
	 */
	@JavascriptInterface
	public void update(String json){
		
		// Unlike goTo, any failure in the reflective forward is caught and logged, so the page
		// sees no exception. json is already a String, so toString returns it unchanged, and a
		// null value throws NullPointerException, which is also caught.
		try {
			//lua反射
			String currentCall_LUA_TYPE=StaticParameter.current_calllua_type;
			Class<?> handMachine = Class.forName(StaticParameter.call_lua);
			Method method = handMachine.getMethod(StaticParameter.call_lua_method, String.class,String.class);
			method.invoke(handMachine.newInstance(),currentCall_LUA_TYPE, json.toString());
		} catch (Exception e) {
			Log.e(TAG, "向客户端请求更新失败", e);
		}
		
	}
	
	/***
	 * 问题中心使用
	 * 01，问题中心设置网页输入内容的类型
	 * @param type 问题中心网页输入框类型
	 */
	@JavascriptInterface
	public void setInputType(String type){
		// Kept in a static field, so every Client shares it and it holds the last value set until
		// changed again.
		inputtype = type;
	}
	
	/**
	 * 00，WEBVIEW的关闭
	 */
	@JavascriptInterface
	public void close(int anim_out){
		// anim_out is passed straight to the chosen popup's close; goTo calls this method with
		// StaticParameter.huodong_anim_out.
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow huodong=(HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			huodong.close(anim_out);
		}else if(StaticParameter.isLeftHuodongWindow){
			LeftHuodongPopuWindow huodong=(LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			huodong.close(anim_out);
		}else if(StaticParameter.isLeftRelatedHuodongWindow){
			LeftRelatedHuodongPopuWindow huodong=(LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			huodong.close(anim_out);
		}else{
			SubHuodongPopuWindow sub_huodong=(SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			sub_huodong.close(anim_out);
		}
	}
	/**
	 * 00，WEBVIEW的返回
	 */
	@JavascriptInterface
	public void goBack(){
		// Uses the same popup selection as refresh and close, and runs on the calling thread
		// rather than through mHandler.
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow huodong=(HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			huodong.goBack();
		}else if(StaticParameter.isLeftHuodongWindow){
			LeftHuodongPopuWindow huodong=(LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			huodong.goBack();
		}else if(StaticParameter.isLeftRelatedHuodongWindow){
			LeftRelatedHuodongPopuWindow huodong=(LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			huodong.goBack();
		}else{
			SubHuodongPopuWindow sub_huodong=(SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			sub_huodong.goBack();
		}
	}
	
	/**
	 * 显示左侧活动界面
	 */
	@JavascriptInterface
	public void display(){
		// Does nothing unless the left popup is flagged. The reference is final so the posted
		// Runnable can capture it, and display then runs on the handler's thread.
		if(StaticParameter.isLeftHuodongWindow){
			final LeftHuodongPopuWindow huodong=(LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					huodong.display();
				}
			});
		}
	}
}
