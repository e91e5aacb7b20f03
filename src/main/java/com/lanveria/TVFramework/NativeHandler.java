/*
 * Keeps a shared registry from event names to lists of callbacks and runs them on request.
 * handleNativeEvent and handleSyncNativeEvent pass the same parameter to every callback registered
 * under a name. Each callback's return string is written to one shared Lua dictionary key, so the
 * last callback's result is the one left there. The asynchronous variant posts each write to the
 * Lua thread, while the sync variant writes on the calling thread.
 */
package com.lanveria.TVFramework;

import com.lanveria.made.AppActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeHandler{
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	static NativeHandler mNativeHand=null;
	private HashMap<String, ArrayList<NativeFunc>> mNativeEventMap = new HashMap<String, ArrayList<NativeFunc>>();
	
	public static NativeHandler getInstance(){
		if(mNativeHand==null){
			mNativeHand=new NativeHandler();
		}
		return mNativeHand;
	}
	
	NativeHandler(){
	}
	
	public synchronized void handleNativeEvent(String funcName, String param){
		ArrayList<NativeFunc> event_list = mNativeEventMap.get(funcName);
		if (event_list != null) {
			for (NativeFunc func : event_list) {
				// Callbacks run on the caller's thread while holding the handler lock; only the
				// dictionary write is posted to the Lua thread.
				final String retString = func.run(param);
				AppActivity.mActivity.runOnLuaThread(new Runnable(){
					public void run(){
				    	AppActivity.dict_set_string("luajDict_", "luajRerurnParams_", retString);
					}
				});
			}
		}
	}

	public synchronized void handleSyncNativeEvent(String funcName, String param){
		ArrayList<NativeFunc> event_list = mNativeEventMap.get(funcName);
		if (event_list != null) {
			for (NativeFunc func : event_list) {
				final String retString = func.run(param);
		    	// Written immediately, so with two callbacks the second result overwrites the
		    	// first.
		    	AppActivity.dict_set_string("luajDict_", "luajRerurnParams_", retString);
			}
		}
	}

	public synchronized void addEventListener(String funcName, NativeFunc func){
		ArrayList<NativeFunc> event_list = mNativeEventMap.get(funcName);
		// Duplicates are allowed: registering the same callback twice makes it run twice per
		// event.
		if (event_list == null) {
			event_list = new ArrayList<NativeFunc>();
			mNativeEventMap.put(funcName, event_list);
		}

		event_list.add(func);
	}
	
	public synchronized void removeEventListener(String funcName, NativeFunc func){
		ArrayList<NativeFunc> event_list = mNativeEventMap.get(funcName);
		if (event_list != null) {
			// ArrayList.remove(Object) drops only the first matching entry, so a callback added
			// twice needs two removals.
			event_list.remove(func);
		}
	}
	
	public synchronized void removeNativeEventListeners(String funcName){
		ArrayList<NativeFunc> event_list = mNativeEventMap.get(funcName);
		if (event_list != null) {
			mNativeEventMap.remove(funcName);
		}
	}

	/**
	 * Not synchronized itself, but delegates to a synchronized method.
	 */
	public void removeEventListeners(String funcName){
		removeNativeEventListeners(funcName);
	}


	public interface NativeFunc{
		/**
		 * Receives the event parameter; the returned string becomes the value written for Lua.
		 */
		public String run(String info);
	}


}
