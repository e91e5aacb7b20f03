/*
 * Creates an activity window for an id, keeps the last one made for each id, and shows it at once;
 * one shared instance holds the map.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.base.PopupWindowBase;

import java.util.HashMap;

/** The process's activity windows by id: 11 centre, 12 related, 13 and 14 single pages. */
public class PopupwindowManager {
	private static PopupwindowManager instance;
	private HashMap<Integer, PopupWindowBase> windows = new HashMap<Integer, PopupWindowBase>();

	public static synchronized PopupwindowManager getInstance() {
		if (instance == null) {
			instance = new PopupwindowManager();
		}
		return instance;
	}

	public void showPopupWindow(Activity activity, int id, String api, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		PopupWindowBase window;
		// Ids other than 11, 13 and 14, such as 12, get a plain SubHuodongPopuWindow.
		if (id == 11) {
			window = new HuodongPopuWindow(activity, api, mid, size, huodong_hashmap);
		} else if (id == 13) {
			window = new LeftRelatedHuodongPopuWindow(activity, api, mid, size, huodong_hashmap);
		} else if (id == 14) {
			window = new LeftHuodongPopuWindow(activity, api, mid, size, huodong_hashmap);
		} else {
			window = new SubHuodongPopuWindow(activity, api, mid, size, huodong_hashmap);
		}
		// A window already stored under that id is replaced without being closed.
		windows.put(id, window);
		window.show(api, mid);
	}

	public PopupWindowBase getPopupWindow(int id) {
		return windows.get(id);
	}

	/**
	 * Only drops the references; windows still on screen are not closed here.
	 */
	public void release() {
		windows.clear();
	}
}
