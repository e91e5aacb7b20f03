/*
 * Forwards activity results from Java to Lua as onActivityEvent, posting the call onto the Lua
 * thread; one shared instance comes from getInstance, which creates it on first use.
 */
package com.lanveria.thirdpart;

import android.util.Log;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;

public class ActivityServiceSdk {
  final private String TAG = "ActivityServiceSdk";
  private boolean mInit = false;
  /**
   * Handler for the Lua activityStart event; it returns an empty string for any input.
   */
  private NativeHandler.NativeFunc mActivityStartNativeFunc = new NativeHandler.NativeFunc(){
    @Override
    public String run(String param){
      return "";
    }
  };

  private static ActivityServiceSdk mInstance = null;
  public static ActivityServiceSdk getInstance(){
    if (mInstance == null){
      mInstance = new ActivityServiceSdk();
    }
    return mInstance;
  }

  public ActivityServiceSdk(){
    init();
  }

  public void init() {
  }

  /**
   * Removes the activityStart handler by the same function reference used for registering it.
   */
  public void uninit(){
    unregisterLuaEvent();
  }

  private void registerLuaEvent(){
    NativeHandler.getInstance().addEventListener("activityStart", mActivityStartNativeFunc);
  }

  private void unregisterLuaEvent(){
    NativeHandler.getInstance().removeEventListener("activityStart", mActivityStartNativeFunc);
  }

  private void invokeLua(final String method, final String json_data){
    AppActivity.mActivity.runOnLuaThread(new Runnable(){
      @Override
      public void run(){//在lua线程中调用
        Game.onLuaJCall(method,json_data);
      }
    });
  }

  /**
   * Only resp reaches Lua; request is logged and otherwise ignored.
   */
  public void onActivityResult(String request,String resp){
    Log.d(TAG,"onActivityResult env=" + request + ",json_data=" + resp);


    invokeLua("onActivityEvent",resp);
  }
}
