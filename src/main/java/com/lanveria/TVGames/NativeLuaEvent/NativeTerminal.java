/*
 * Registers four Lua-callable functions with NativeHandler under fixed names, and unregisterEvent
 * removes the same four, so both lists must change together. Three of them answer with a one-key
 * JSON object: SD card state, network type and internal storage path. The fourth restarts the app.
 * NativeLuaEvent.init and uninit call registerEvent and unregisterEvent on the single lazily
 * created instance.
 */
package com.lanveria.TVGames.NativeLuaEvent;

import android.os.Environment;
import android.util.Log;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.Game;
import com.lanveria.common.NetworkUtil;
import com.lanveria.common.SystemInfo;
import com.lanveria.made.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
*@description 提供新的本地接口设计,收口原生层接口
*/
public class NativeTerminal {
	  private static NativeTerminal mInstance = null;  
      /**
       * Gates only the debug logs inside the listeners.
       */
      private boolean  mDebug  = true;
      private static String TAG = "NativeTerminal";
      
     /*lua契约*/
      private static String  ILUA_GET_SDCARD_STATE = "getSDCardStateForLua";       //检测sdcard状态（null）--->{sdcard_state:number}
      private static String  ILUA_GET_NETWORK_TYPE = "getNetWorkTypeForLua";       //检测当前网络类型(null)--->{network_type:number}
      private static String  ILUA_GET_INTERNAL_UPATH = "getInternalSdcardPathForLua";     //获取应用所能使用的内部存储卡(null)--->{internal_sdcard_path:string}
      private static String  ILUA_REBOOT = "rebootApp";    //重启应用
     
    
      
      
	  /**
	   * Private, so getInstance is the only way to get an instance.
	   */
	  private NativeTerminal(){
      }
	  
	  public static NativeTerminal getInstance(){
	     if(mInstance == null){
	    	mInstance = new NativeTerminal();
	     }
	     return  mInstance;
	  }
	  
	  
	  /**
	     * @description 添加监听事件
	     */
	  public void registerEvent(){
	    //检测sdcard状态---》判断sdcard是否可以用
	    NativeHandler.getInstance().addEventListener(ILUA_GET_SDCARD_STATE,
	    		new NativeHandler.NativeFunc(){
	            @Override
	            public String run(String arg) {
	            	try{
	            		if(mDebug){
	            			Log.d(TAG, ILUA_GET_SDCARD_STATE+" param="+arg);
	            		}
	            		JSONObject ret = new JSONObject();
	            		String state = Environment.getExternalStorageState();
	            		// Any state other than mounted or mounted read-only, such as removed or
	            		// unmounted, reports 0. For example, a card mounted read-only gives
	            		// {"sdcard_state":2}.
	            		int  flag = 0;
	            		if(state.equals(Environment.MEDIA_MOUNTED)){
	            			//mounted 可用
	            			flag = 1;
	            		}
	            		else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
	            			//mounted_ro：以只读方式挂在
	            			flag = 2;
	            		} 
	            		ret.put("sdcard_state", flag);
	            		if(mDebug){
	        				Log.d(TAG, ILUA_GET_SDCARD_STATE+" ret ="+ret.toString());
	        			}
	            		return ret.toString();
	            	}catch(JSONException e){
	            		e.printStackTrace();
	            	}
	            	// Reached only if put throws, giving Lua an empty string instead of JSON.
	            	return "";
	            }
	        });
	    
	    
	    
	    //检测网络类型
	    NativeHandler.getInstance().addEventListener(ILUA_GET_NETWORK_TYPE,
	    		new NativeHandler.NativeFunc(){
	            @Override
	            public String run(String arg) {
	            	try{
	            		if(mDebug){
	            			Log.d(TAG, ILUA_GET_NETWORK_TYPE+" param="+arg);
	            		}
	            		JSONObject ret = new JSONObject();
	            		// Passed through unchanged, so the meaning of each number is set by
	            		// NetworkUtil.
	            		int networkType = NetworkUtil.getNetworkType(Game.mActivity);
	            		ret.put("network_type", networkType);
	            		return ret.toString();
	            	}catch(JSONException e){
	            		e.printStackTrace();
	            	}
	            	return "";
	            }
	        });
	    
	    //获取应用所能使用的内部存储卡(null)---》{internal_sdcard_path:string}
	    NativeHandler.getInstance().addEventListener(ILUA_GET_INTERNAL_UPATH,
	    		new NativeHandler.NativeFunc(){
	            @Override
	            public String run(String arg) {
	            	try{
	            		if(mDebug){
	            			Log.d(TAG, ILUA_GET_INTERNAL_UPATH+" param="+arg);
	            		}
	            		JSONObject ret = new JSONObject();
	            		String path = SystemInfo.getInternalSdcardPath(Game.mActivity);
	            		ret.put("internal_sdcard_path", path);
	            		return ret.toString();
	            	}catch(JSONException e){
	            		e.printStackTrace();
	            	}
	            	return "";
	            }
	        });
	    
	    
	    //重启应用
	    NativeHandler.getInstance().addEventListener(ILUA_REBOOT,
	    		new NativeHandler.NativeFunc(){
	            @Override
	            public String run(String arg) {
	            	// arg is not used, and the reply is an empty string with no data.
	            	Utility.instance.rebootApp();
	            	return "";
	            }
	        });
	    
	    
	    
	  }
      
      /**
       * Removes by the same names used in registerEvent; a name added there but not here would
       * stay active after uninit.
       */
      public void unregisterEvent(){
    	  NativeHandler.getInstance().removeNativeEventListeners(ILUA_GET_SDCARD_STATE);
    	  NativeHandler.getInstance().removeNativeEventListeners(ILUA_GET_NETWORK_TYPE);
    	  NativeHandler.getInstance().removeNativeEventListeners(ILUA_GET_INTERNAL_UPATH);
    	  NativeHandler.getInstance().removeNativeEventListeners(ILUA_REBOOT);
      }
}
