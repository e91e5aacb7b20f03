/*
 * Static helpers around MobclickAgent that all pass AppActivity.mActivity as context, so that
 * activity must be set before any call.
 */
package com.lanveria.thirdpart;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

public class Umen {
	public static void init(){
		// Ties session tracking to HandMachine events: event 1002 triggers onResume and event 1001
		// triggers onPause.
		HandMachine.getHandMachine().addEventListener(1002,new HandMachine.EventFunc(){
			@Override
			public void run(Object param){
				MobclickAgent.onResume(AppActivity.mActivity);
			}
		});
		
		HandMachine.getHandMachine().addEventListener(1001,new HandMachine.EventFunc(){
			@Override
			public void run(Object param){
				MobclickAgent.onPause(AppActivity.mActivity);
			}
		});
		
	}
	public static void event(String event) {
		MobclickAgent.onEvent(AppActivity.mActivity, event);
	}

	/**
	 * Pairs with eventEnd through the same event string.
	 */
	public static void eventBegin(String event) {
		MobclickAgent.onEventBegin(AppActivity.mActivity, event);
	}

	public static void eventEnd(String event) {
		MobclickAgent.onEventEnd(AppActivity.mActivity, event);
	}

	public static void error(String text){
		MobclickAgent.reportError(AppActivity.mActivity, text);
	}
}
