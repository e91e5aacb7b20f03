/*
 * Routes requests from Lua to Java actions and answers with JSON strings. handleNativeEvent picks
 * a branch by isSync. Asynchronous words start an action or queue work on GameTaskThread, and that
 * work reports back to Lua later through Game.onLuaJCall. Synchronous words compute and return a
 * JSON string at once. init also registers listeners by name with NativeHandler and by number with
 * HandMachine, and asks NativeTerminal to register its own. One lazily created instance is shared
 * through getInstance, and it owns the Handler given to HTTP downloads for timeout messages.
 */
package com.lanveria.TVGames.NativeLuaEvent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.lanveria.TVFramework.HttpDownloadImage;
import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.FirstInstall;
import com.lanveria.application.Game;
import com.lanveria.download.RefactorAppHttpGetUpdate;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.Utility;
import com.lanveria.patchupdate.GameTaskThread;
import com.lanveria.thirdpart.Umen;
import com.lanveria.util.DeviceId;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.QREncodingHandler;
import com.lanveria.util.SimUtil;
import com.lanveria.util.TVFileUtil;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 处理lua和java之间的通信,采用单例模式.
 *              原生层分为同步和异步两种调用,同步调用使用
 *              handleNativeEvent方法,异步调用使用HandMachine发送事件由HandMachine调用
 *              lua层提供类似方法onLuaJCall来进行交互.原生层提供类似方法CloseStartScreen给lua调用
 * 
 */
public class NativeLuaEvent {
	/**
	 * Set on the first getInstance call and returned from then on; the constructor is public, so
	 * this field holds only the instance that getInstance made.
	 */
	static NativeLuaEvent mInstance = null;
	/**
	 * Controls only the debug logging in the httpGetFile and httpFileCancel listeners.
	 */
	private boolean mDebug = true;
	/**
	 * Given to each RefactorAppHttpGetUpdate download together with NativeMessageHandler's timeout
	 * code.
	 */
	private Handler mLuaEventHandler;
	private final String TAG="NativeLuaEvent";
	public NativeLuaEvent() {
		// The no-argument Handler constructor binds to the calling thread's Looper and throws
		// without one, so the first getInstance call must come from a thread that has a Looper.
		mLuaEventHandler = new NativeMessageHandler();
		
	}

	public static NativeLuaEvent getInstance() {
		if (mInstance == null) {
			mInstance = new NativeLuaEvent();
		}
		return mInstance;
	}

	/**
	 * 处理lua请求事件
	 * @param method 命令字
	 * @param data 传参
	 * @param isSync 是否同步请求
	 */
	public String handleNativeEvent(String method, String data, boolean isSync) {
		// Returns null for any unmatched word and for most asynchronous words. In async mode only
		// StopTaskThread (empty string), CopyFolder and DeleteFolder return a value.
		String ret = null;
		Log.i("handleNativeEvent", "method " + method+",isSync="+isSync);
		// A word sent in the wrong mode falls through and returns null; e.g. getDeviceInfo with
		// isSync false does nothing. CopyFolder and DeleteFolder are matched in both branches.
		if (!isSync) {
			if (method.equals(NativeCMD.CloseStartScreen)) {
				CloseStartScreen();
			} else if (method.equals(NativeCMD.ExitApp)) {
				ExitApp();
			} else if (method.equals(NativeCMD.reportError)){
				reportError(data);
			} else if (method.equals(NativeCMD.reportEvent)){
				reportEvent(data);
			} else if (method.equals(NativeCMD.HttpDownloadImage)) {
				// A new HttpDownloadImage is made per request, and data is handed over without
				// parsing.
				HttpDownloadImage httpDownLoad = new HttpDownloadImage();
				httpDownLoad.startDownLoad(data);
			}else if(method.equals(NativeCMD.L2J_StopTaskThread)){//退游戏时调用，停止lua任务线程
				GameTaskThread.getInstance().stopThread();
				ret = "";
			}else if(method.equals(NativeCMD.L2J_CopyFolder)){
				// Returns directly instead of through ret; the copy's outcome reaches Lua later
				// via Game.onLuaJCall("CopyFolder", ...).
				return onCopyFoler(data, false);
			}else if(method.equals(NativeCMD.L2J_DeleteFolder)){
				return onDeleteFoler(data, false);
			}
		} else {
			if (method.equals(NativeCMD.getDeviceInfo)) {
				ret = getDeviceInfo();
			}  else if (method.equals(NativeCMD.getSystemTime)) {
				ret = getSystemTime(data);
			} else if (method.equals(NativeCMD.isDirExists)) {
				ret = isDirExists(data);
			} else if (method.equals(NativeCMD.createDirectory)){
				ret = createDirectory(data);
			} else if (method.equals(NativeCMD.getStorageInfo)){
				ret = getStorageInfo(data);
			}else if (method.equals(NativeCMD.L2J_LoadDict)){
				ret = onLoadDict(data);
			}else if (method.equals(NativeCMD.L2J_SaveDict)){
				ret = onSaveDict(data);
			}else if(method.equals(NativeCMD.L2J_CopyFolder)){
				return onCopyFoler(data, true);
			}else if(method.equals(NativeCMD.L2J_DeleteFolder)){
				return onDeleteFoler(data, true);
			}else if(method.equals("getGameFirstLoadStatus")){
				return getGameFirstLoadStatus(data);
			}
		}
		return ret;
	}

	/**
	 * Stores value under key in the SharedPreferences file named dictName and commits it
	 * synchronously before replying with the JsonUtil result 1. Malformed JSON or an empty
	 * dictName or key gives result 0 and writes nothing. A missing value is saved as an empty
	 * string.
	 */
	private String onSaveDict(String data) {
		
		try{
			JSONObject jsonObj = new JSONObject(data);
			final String dictName = jsonObj.optString("dictName", "");
			final String key = jsonObj.optString("key", "");
			final String value = jsonObj.optString("value", "");
			
			if(dictName.isEmpty() || key.isEmpty()){
				return JsonUtil.getJsonString("result", 0);
			}
			
			SharedPreferences dicts = Game.mActivity.getSharedPreferences(dictName,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = dicts.edit();
			editor.putString(key, value);
			editor.commit();
			
		}catch (JSONException e) {
			e.printStackTrace();
			return JsonUtil.getJsonString("result", 0);
		}
			
		return JsonUtil.getJsonString("result", 1);
	}

	/**
	 * Returns the raw stored string, not JSON. An empty dictName or key, malformed JSON and an
	 * absent key all yield an empty string, so Lua cannot tell a stored "" from no entry.
	 */
	private String onLoadDict(String data) {
		try{
			JSONObject jsonObj = new JSONObject(data);
			String dictName = jsonObj.optString("dictName", "");
			String key = jsonObj.optString("key", "");
			
			if(dictName.isEmpty() || key.isEmpty()){
				return "";
			}
			SharedPreferences dicts = Game.mActivity.getSharedPreferences(dictName, Context.MODE_WORLD_READABLE);
			return dicts.getString(key, ""); 
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**
	 * Reads srcDir and destDir from data and, when both are non-empty, copies with
	 * TVFileUtil.copyFolder. In sync mode the copy runs on the calling thread and the reply is
	 * {"result":1} or {"result":0}. In async mode the copy is queued, the immediate reply is an
	 * empty string, and Lua later gets a CopyFolder call with result, srcDir and destDir.
	 */
	private String onCopyFoler(String data, boolean isSync) {
		String srcDir = "";
		String destDir = "";
		try{

			JSONObject object = new JSONObject(data);
			
			srcDir = object.optString("srcDir", "");
			destDir = object.optString("destDir", "");
		}catch (JSONException e) {
			 e.printStackTrace();
		}finally{
			// Runs after a parse failure too, so broken JSON or a missing key both reply
			// {"result":0} without touching files. For example, {"srcDir":"/a"} leaves destDir
			// empty and stops here.
			if(srcDir.isEmpty() || destDir.isEmpty()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("result", 0);
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
			
		}
		
		String retStr = "";
		
		if(!isSync){
			// The anonymous Runnable can capture only effectively final locals, and srcDir and
			// destDir were reassigned inside the try.
			final String srcDirFinal = srcDir;
			final String destDirFinal = destDir;
			GameTaskThread.getInstance().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					boolean ret = TVFileUtil.copyFolder(srcDirFinal, destDirFinal);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("result", ret ? 1 : 0);
					map.put("srcDir", srcDirFinal);
					map.put("destDir", destDirFinal);
					// Runs from the GameTaskThread queue after handleNativeEvent has returned.
					// Here Lua gets a map, whereas the QR listener sends a JSON string.
					Game.onLuaJCall("CopyFolder", map);
				}
			});
		}else{
			boolean ret = TVFileUtil.copyFolder(srcDir, destDir);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", ret ? 1 : 0);
			JSONObject jsonObject = new JSONObject(map);
			retStr = jsonObject.toString();
		}
		
		return retStr;
	}
	
	/**
	 * Same shape as onCopyFoler with a single dir key. Empty or unparsable input replies
	 * {"result":0}. Sync mode returns {"result":1} or {"result":0} from TVFileUtil.deleteFolder.
	 * Async mode returns an empty string and later calls Lua's DeleteFolder with result and dir.
	 */
	private String onDeleteFoler(String data, boolean isSync) {
		String dir = "";
		try{
			JSONObject object = new JSONObject(data);
			dir = object.optString("dir", "");
		}catch (JSONException e) {
			 e.printStackTrace();
		}finally{
			if(dir.isEmpty()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("result", 0);
				JSONObject jsonObject = new JSONObject(map);
				return jsonObject.toString();
			}
		}
		
		String retStr = "";
		
		if(!isSync){
			final String dirFinal = dir;
			GameTaskThread.getInstance().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					boolean ret = TVFileUtil.deleteFolder(dirFinal);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("result", ret ? 1 : 0);
					map.put("dir", dirFinal);
					Game.onLuaJCall("DeleteFolder", map);
				}
			});
		}else{
			boolean ret = TVFileUtil.deleteFolder(dir);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", ret ? 1 : 0);
			JSONObject jsonObject = new JSONObject(map);
			retStr = jsonObject.toString();
		}
		
		return retStr;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Registers this class's listeners first, then NativeTerminal's.
		addNativeListener();
		NativeTerminal.getInstance().registerEvent();
	}
	
	public void uninit() {
		// Removes only NativeTerminal's listeners; those added by addNativeListener stay
		// registered.
		NativeTerminal.getInstance().unregisterEvent();
	}

	/**
	 * 添加注册lua事件,举例
	 */
	public void addNativeListener() {
		// 注册http通知
		NativeHandler.getInstance().addEventListener(NativeCMD.httpGetFile,
				new NativeHandler.NativeFunc() {

					@Override
					public String run(String param) {
						if (mDebug) {
							Log.d(TAG, NativeCMD.httpGetFile+" param="
									+ param);
						}
						RefactorAppHttpGetUpdate httpGetUpdate = new RefactorAppHttpGetUpdate();
						// NativeMessageHandler reacts to this code only by calling
						// RefactorAppHttpGetUpdate.HandleTimeout, so that is where a timeout
						// message sent to mLuaEventHandler ends up.
						httpGetUpdate.Execute(param,mLuaEventHandler, NativeMessageHandler.HANDLER_HTTPGET_UPDATE_TIMEOUT);
						return "";
					}
				});
		NativeHandler.getInstance().addEventListener(NativeCMD.httpFileCancel,
				new NativeHandler.NativeFunc() {
					@Override
					public String run(String param) {
						if (mDebug) {
							Log.d(TAG, NativeCMD.httpFileCancel+" param="
									+ param);
						}
						// param goes through unparsed as the id of the download to cancel.
						RefactorAppHttpGetUpdate.cancelUpdateDownloadById(param);
						return "";
					}
				});
		
		// 1002: 游戏恢复
		HandMachine.getHandMachine().addEventListener(1002, new HandMachine.EventFunc() {
			
			@Override
			public void run(Object obj) {
				// Forwards with an empty payload; the obj carried by the event is not used.
				Game.onLuaJCall("onResume", "");
			}
		});
		
		// 1001: 游戏暂停
		HandMachine.getHandMachine().addEventListener(1001, new HandMachine.EventFunc() {
			
			@Override
			public void run(Object obj) {
				Game.onLuaJCall("onPause", "");
			}
		});
		
		NativeHandler.getInstance().addEventListener(NativeCMD.L2J_CreateQRImage,
				new NativeHandler.NativeFunc() {

					@Override
					public String run(String param) {
						// Answers Lua through J2L_OnCreateQRImageResponse with str and a boolean
						// result, then returns null to the caller. result stays false if any step
						// from parsing to writing the PNG throws.
						boolean result = false;
						Map<String, Object> map = new HashMap<String, Object>();
						String str="";
						try {
							JSONObject jsonObject = new JSONObject(param);
							// Width and height default to 200 when absent. An empty filePath makes
							// FileOutputStream throw, which leaves result false.
							int width = jsonObject.optInt("width", 200);
							int height = jsonObject.optInt("height", 200);
							str = jsonObject.optString("str", "");
							String filePath = jsonObject.optString("filePath", "");
							Bitmap bmp = QREncodingHandler.createQRCode(str, width, height);
							FileOutputStream fos = new FileOutputStream(filePath);  
				            // PNG is lossless, so the quality argument 100 has no effect on the
				            // output.
				            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				            fos.flush();
				            fos.close();
				            bmp.recycle();
				            System.gc();
				            result = true;
				        } catch (Exception e) {
				            e.printStackTrace();
				        }  
							
						// str is read before the QR is built, so a failed attempt still echoes the
						// requested text. It is empty only when the JSON itself failed to parse.
						map.put("str", str);
						map.put("result", result);
						
						Game.onLuaJCall(NativeCMD.J2L_OnCreateQRImageResponse, new JSONObject(map).toString());
						
						return null;
					}
				});
	}

	

	/**
	 * 退出开屏，进入游戏主界面
	 */
	public void CloseStartScreen() {
		Log.i("Time", "lua close start screen");
		// Queues what = 3 on AppActivity's handler. The message is handled later on that handler's
		// thread, not before this method returns.
		Message msg = new Message();
		msg.what = 3;
		AppActivity.getHandler().sendMessage(msg);
	}

	/**
	 * 获取设备信息
	 */
	public String getDeviceInfo() {
		// If any put throws JSONException, the fields added before it are still returned and the
		// rest are missing.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("productName", AppGame.productName);
			jsonObject.put("projectName", AppGame.projectName);
			jsonObject.put("targetPlatform", AppGame.targetPlatform);
			jsonObject.put("versionName", AppGame.versionName);
			jsonObject.put("versionCode", AppGame.versionCode);
			jsonObject.put("OSVersion", android.os.Build.VERSION.RELEASE);
			// Build.VERSION.SDK is the string form of the API level, not the int SDK_INT.
			jsonObject.put("sdkVersion", android.os.Build.VERSION.SDK);

			String deviceID = DeviceId.getGuid(Game.mActivity, ".safe_uuid");
			jsonObject.put("deviceID", deviceID);
			jsonObject.put("deviceName", android.os.Build.MODEL);

			String mac = DeviceId.getMacStr(Game.mActivity);
			jsonObject.put("mac", mac);

			String ipAddress = SimUtil.getLocalIpAddress();
			jsonObject.put("ipAddress", ipAddress);

			String deviceImsi = SimUtil.getSimOperator();
			jsonObject.put("deviceImsi", deviceImsi);

			String phone_num = SimUtil.getPhoneNumbers();
			jsonObject.put("phoneNum", phone_num);

			String cpuType = AppActivity.getCpuType();
			jsonObject.put("cpuType", cpuType);

			// channelID and appID both carry getAppID().
			jsonObject.put("channelID", Game.mActivity.getAppID());
			jsonObject.put("appID", Game.mActivity.getAppID());
			jsonObject.put("channelKey", Game.mActivity.getAppKEY());
			
			jsonObject.put("writeablePath",TVFileUtil.getWriteablePath());
			jsonObject.put("hasSDcard", TVFileUtil.hasSDCard());
			// Same call and arguments as deviceID above, so uuid and deviceID carry the same
			// value.
			String uuid = DeviceId.getGuid(Game.mActivity , ".safe_uuid");
			jsonObject.put("uuid", uuid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 获取系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getSystemTime(String param) {
		// The date fields are always returned. formatTime is added only when Lua sends a non-empty
		// format and formatting yields a non-empty string.
		String format = "";
		String formatTime = "";
		try {
			JSONObject param_json = new JSONObject(param);
			format = param_json.optString("format", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (!format.equals("")) {
			// An invalid pattern makes this constructor throw IllegalArgumentException, which is
			// not caught and leaves handleNativeEvent.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			long currentTime = System.currentTimeMillis();
			Date curDate = new Date(currentTime);
			formatTime = formatter.format(curDate);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			// Time.month counts from 0, so March arrives as 2. monthDay counts from 1, weekDay
			// starts at 0 for Sunday, and yearDay starts at 0 for January 1.
			int month = t.month;
			int day = t.monthDay;
			int hour = t.hour;
			int min = t.minute;
			int sec = t.second;
			int yday = t.yearDay;
			int wday = t.weekDay;
			
			if (!format.equals("")&&!formatTime.equals("")) {
				jsonObject.put("formatTime", formatTime);
			}
			jsonObject.put("year", year);
			jsonObject.put("month", month);
			jsonObject.put("day", day);
			jsonObject.put("yday", yday);
			jsonObject.put("wday", wday);
			jsonObject.put("hour", hour);
			jsonObject.put("min", min);
			jsonObject.put("sec", sec);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 退出应用程序
	 */
	public void ExitApp() {
		Utility.instance.exitApp();
	}
	
	/**
	 * Sends msg to Umen.event, but logs under the reportError tag like reportError does. Malformed
	 * JSON reports nothing.
	 */
	public void reportEvent(String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			String msg = jsonObject.optString("msg", "");
			Log.i("reportError", "reportError " + msg);
			Umen.event(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交错误日志
	 */
	public void reportError(String param) {
		try {
			JSONObject jsonObject = new JSONObject(param);
			String msg = jsonObject.optString("msg", "");
			Log.i("reportError", "reportError " + msg);
			Umen.error(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取存储卡信息
	 */
	public  String getStorageInfo(String param){
		// param is not used. The four sizes come straight from TVFileUtil, in whatever units it
		// uses.
		try{
			JSONObject object = new JSONObject();
			long SDTotalSize = TVFileUtil.getSDTotalSize();
			object.put("SDTotalSize", SDTotalSize);
			long SDAvailableSize = TVFileUtil.getSDAvailableSize();
			object.put("SDAvailableSize", SDAvailableSize);
			long RomTotalSize = TVFileUtil.getRomTotalSize();
			object.put("RomTotalSize", RomTotalSize);
			long RomAvailableSize = TVFileUtil.getRomAvailableSize();
			object.put("RomAvailableSize", RomAvailableSize);
			return object.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 判断目录是否存在
	 */
	public String isDirExists(String param){
		// Echoes the request object with an added isExits boolean, so other keys Lua sent come
		// back too. For example, {"path":"/x"} becomes {"path":"/x","isExits":true} when the
		// directory exists.
		try{
			JSONObject object = new JSONObject(param);
			String path = object.optString("path", "");
			boolean isExits = TVFileUtil.isDirExists(path);
			object.put("isExits", isExits);
			return object.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String createDirectory(String param){
		try{
			JSONObject object = new JSONObject(param);
			String path = object.optString("path", "");
			// Reuses the isExits key to carry the boolean from TVFileUtil.createDirectory.
			boolean isExits = TVFileUtil.createDirectory(path);
			object.put("isExits", isExits);
			return object.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 用于检测游戏是否装过
	 */
	public String getGameFirstLoadStatus(String param) {
		try{
			JSONObject object = new JSONObject(param);
			
			String name = object.optString("name", "");
			// status is whatever FirstInstall.load returns for name, added to the echoed request
			// object.
			int status = FirstInstall.getInstall().load(name);
			object.put("status", status);
			return object.toString();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
