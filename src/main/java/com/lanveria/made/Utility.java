/*
 * Holds screen-fit values and activity-wide helpers that are shared through the static instance.
 * init must run before the mView fields are read: it forces a landscape width and height, scales
 * the fixed design size from AppGame to fit inside the screen, and centres it with side or top
 * bars. The other methods forward lifecycle moments to HandMachine, end or restart the process,
 * and save and restore the pending activity action across activity recreation.
 */
package com.lanveria.made;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.lanveria.entity.core.HandMachine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 * 存放一些activity共用的方法
 */
public class Utility {
	public static interface IOkOnUIDo {
		public void okOnUIDo();
	}
	
	public static Utility instance = new Utility();
	
	public Map<Integer, View> mViews;
	public static int mScreenWidth = 0;
	public static int mScreenHeight = 0;
	/**
	 * Read from AppGame once, when the class loads; init uses these two values as the design size.
	 */
	public static int mViewWidth = AppGame.OutScreenWidth;
	public static int mViewHeight = AppGame.OutScreenHeight;
	public static int mViewLeft = 0;
	public static int mViewTop = 0;
	public static float mViewScale = 1.0f;
	public static boolean mIsExiting = false;
	public static int mActivityActionCode = 0;
	public static final int PHOTO_PICKED_WITH_DATA = 1001; //相册需要数据
	public static final int PHOTO_PICKED_WITHOUT_DATA = 1002; //相册无需数据
	public static Map<String, String> mActivityActionValues = new HashMap<String, String>();
	public static int defaultBrightness = -1;

	public void init(AppActivity activity) {
		//分辨率适配
		Display display = activity.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// The swap makes width the longer side, so a display reported in portrait is treated as
		// landscape.
		if (mScreenWidth < mScreenHeight) {
			Log.d("Morgan", "Morgan: mScreenWidth < mScreenHeight. now switch them");
			int tempScreen = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = tempScreen;
		}
		float screen_aspect = (float)mScreenWidth/mScreenHeight;
		float view_aspect = (float)mViewWidth/mViewHeight;
		// This is an exact float match; aspects that are only nearly equal fall into a branch
		// below, which gives nearly the same scale with a thin bar.
		if(screen_aspect == view_aspect){
			mViewScale = (float)mScreenHeight/mViewHeight;
			mViewLeft = 0;
			mViewTop = 0;
		}else if(screen_aspect > view_aspect){
			mViewScale = (float)mScreenHeight/mViewHeight;
			mViewTop = 0;
			// The cast applies before the division, so the offset is truncated first and then
			// halved in integer math.
			mViewLeft = (int)(mScreenWidth - mViewWidth*mViewScale)/2;
		}else{
			mViewScale = (float)mScreenWidth/mViewWidth;
			mViewTop = (int)(mScreenHeight - mViewHeight*mViewScale)/2;
			mViewLeft = 0;
		}
		// Puts the Umeng analytics agent in debug mode and refreshes its online configuration.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(AppActivity.mActivity);
	}
	
	public void onResume() {
		HandMachine.getHandMachine().handle(1006, "");
	}

	public void onPause() {
	}

	public void exitApp() {
		// The HandMachine call comes first, so it runs before the process is terminated.
		HandMachine.getHandMachine().handle(1005, "");
		AppGame.terminateProcess();
	}
	
	public void killProcess() {
		AppGame.terminateProcess();
	}
	
	public void rebootApp() {
		Intent it = AppActivity.mActivity.getPackageManager().getLaunchIntentForPackage(AppActivity.mActivity.getPackageName());  
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        PendingIntent startit = PendingIntent.getActivity(AppActivity.mActivity, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);  
        AlarmManager mgr = (AlarmManager) AppActivity.mActivity.getSystemService(Context.ALARM_SERVICE);  
        // Schedules the launch intent 2000 ms from now by wall-clock time, then ends the process,
        // so the app starts again when the alarm fires.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+2000, startit);  
		AppActivity.terminateProcess();
	}

	public void onSaveInstanceState(Bundle outState) {
		//保存状态量
		outState.putInt("mActivityActionCode", mActivityActionCode);
		String url = mActivityActionValues.get("url");
        String data = mActivityActionValues.get("data");
        // Only non-null values are stored, so keys that are absent from the map stay absent from
        // the Bundle.
        if (url != null) {
            outState.putString("mActivityActionValues.url", url);
        }
        if (data != null) {
            outState.putString("mActivityActionValues.data", data);
        }
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		//恢复状态量
		mActivityActionCode = savedInstanceState.getInt("mActivityActionCode");
        String url = savedInstanceState.getString("mActivityActionValues.url");
        String data = savedInstanceState.getString("mActivityActionValues.data");
        if (url != null) {
            mActivityActionValues.put("url", url);
        }
        if (data != null) {
            mActivityActionValues.put("data", data);
        }
	}
	
}
