/*
 * Serves as the game activity on top of AppActivity: it keeps app-wide static state and forwards
 * lifecycle callbacks, activity results and handler messages to HandMachine and the native event
 * handlers as numeric codes. SetRes fills the name-to-id maps by reflection over a generated R
 * class, and the Get* lookups read them back. The output screen size survives recreation through
 * the saved-instance Bundle.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.TVGames.NativeLuaEvent.NativeLuaEvent;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.thirdpart.Umen;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AppGame extends AppActivity {
	public static int versionCode = 0;
	public static String versionName = "";

	public static String productName = "";
	public static String projectName = "";
	public static String targetPlatform = "";

	public static Map<String,Integer> mDrawableMap = new HashMap<String, Integer>();
	public static Map<String,Integer> mStyleMap = new HashMap<String, Integer>();
	public static Map<String,Integer> mLayoutMap = new HashMap<String, Integer>();
	public static Map<String,Integer> mIdMap = new HashMap<String, Integer>();
	public static Map<String,Integer> mStringMap = new HashMap<String, Integer>();
	public static Map<String,String> mStringMsgMap = new HashMap<String, String>();
	
	/**
	 * onCreate re-measures only when either value is -1, so with these defaults the 1280x720 size
	 * stands.
	 */
	public static int OutScreenWidth = 1280;
	public static int OutScreenHeight = 720;
	
	/**
	 * Copies each public field of one R group into map as name to int, reading it with
	 * getInt(null) as a static field: a field named icon holding 42 becomes the entry icon→42.
	 * Duplicate names overwrite, and an access error ends the loop but keeps the entries already
	 * put.
	 */
	public static void SetResItem(Class r,Map<String,Integer> map){
		Field[] FieldList = r.getFields();
		try {
			for( int j = 0 ; j < FieldList.length; j++ ) {
				Integer value = FieldList[j].getInt(null);
				String key = FieldList[j].getName();
				map.put(key, value);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only nested classes whose simple names are drawable, style, layout, id or string are routed
	 * to a map; any other group is skipped.
	 */
	public static void SetRes(Class R) {
		Class[] Classes = R.getClasses();
		try {
			for( int i = 0; i < Classes.length; i++ ) {
				Class group = Classes[i];
				String g = group.getSimpleName();
				if(g.equals("drawable"))
					SetResItem(group, mDrawableMap);
				else if(g.equals("style"))
					SetResItem(group, mStyleMap);
				else if(g.equals("layout"))
					SetResItem(group, mLayoutMap);
				else if(g.equals("id"))
					SetResItem(group, mIdMap);
				else if(g.equals("string"))
					SetResItem(group, mStringMap);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The Integer found is unboxed to int, so a name missing from the map throws
	 * NullPointerException; GetLayout, GetId and GetString behave the same way.
	 */
	public static int GetDrawable(String value) {
		return mDrawableMap.get(value);
	}

	/**
	 * A missing style name falls back to the id of the style named Transparent.
	 */
	public static int GetStyle(String value) {
        Integer rtn = mStyleMap.get(value);
		return rtn == null ? GetStyle("Transparent"):rtn;
	}

	public static int GetLayout(String value) {
		return mLayoutMap.get(value);
	}

	public static int GetId(String value) {
		return mIdMap.get(value);
	}

	public static int GetString(String value) {
		return mStringMap.get(value);
	}

	public static String GetStringMsg(String value) {
		return mStringMsgMap.get(value);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(OutScreenWidth == -1 || OutScreenHeight == -1)
		{
			// The saved size is restored after recreation, otherwise the default display is
			// measured, all before super.onCreate runs.
			if(savedInstanceState != null) {
				OutScreenWidth = savedInstanceState.getInt("OutScreenWidth");
				OutScreenHeight = savedInstanceState.getInt("OutScreenHeight");
			} else {
				DisplayMetrics dm = new DisplayMetrics();

				getWindowManager().getDefaultDisplay().getMetrics(dm);
				OutScreenWidth = dm.widthPixels;
				OutScreenHeight = dm.heightPixels;
			}
		}
		super.onCreate(savedInstanceState);
		Umen.init();
	}
	
	protected void onBeforeInitGL(){
		initVersion(this);
	}
	
	protected void onHandleMessage(Message msg){
		Log.d("AppGame", "onHandleMessage:" + msg.what);
		Bundle data = msg.getData();
		// Code 99 sends the event and data strings to both NativeLuaEvent and NativeHandler; 412
		// and 1005 pass only the code with an empty string; 101 passes the event name and the raw
		// data value; any other code passes the whole Bundle.
		switch (msg.what) {
		case 99:
			NativeLuaEvent.getInstance().handleNativeEvent(data.getString("event"), data.getString("data"), false);
			NativeHandler.getInstance().handleNativeEvent(data.getString("event"), data.getString("data"));
			break;
		case 412:
		{
			HandMachine.getHandMachine().handle(msg.what,"");
			break;
		}
		case 101:
		{
			HandMachine.getHandMachine().handle(data.getString("event"),data.get("data"));
			break;
		}
		case 1005:
		{
			HandMachine.getHandMachine().handle(msg.what,"");
			break;
		}
		default:
			HandMachine.getHandMachine().handle(msg.what,data);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is replaced so the request and result codes can always be attached before
		// HandMachine receives code 1003.
		if(data == null)
			data = new Intent();
		data.putExtra("onRequestCode", requestCode);
		data.putExtra("onResultCode", resultCode);
		HandMachine.getHandMachine().handle(1003, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	  @Override
	protected void onPause() {
		// Code 1001 is sent before super.onPause, whereas 1002 and 1004 are sent after the base
		// onResume and onDestroy.
		HandMachine.getHandMachine().handle(1001, null);
		Log.d("AppGame|onPause", "onPause");
	    super.onPause();
	}
	  
	@Override
	protected void onResume() {
		Log.d("AppGame|onResume", "onResume");
	    super.onResume();
	    HandMachine.getHandMachine().handle(1002, null);
	}
	
	protected void onDestroy(){
        super.onDestroy();
        HandMachine.getHandMachine().handle(1004, null);
	}
	public void initVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo;
		try {
			// The package name comes from AppActivity.mActivity, not from context; on failure the
			// version fields keep their previous values.
			pinfo = pm.getPackageInfo(AppActivity.mActivity.getPackageName(),
					0);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putInt("OutScreenWidth", OutScreenWidth);
	    outState.putInt("OutScreenHeight", OutScreenHeight);
	}	
}
