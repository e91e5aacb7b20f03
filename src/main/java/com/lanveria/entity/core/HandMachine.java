package com.lanveria.entity.core;

import com.lanveria.made.AppActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listeners by key, a message code or an event name. handle runs the key's listeners in the order
 * they were added, on the caller's thread.
 */
public class HandMachine {
	private static HandMachine mHandMachine = null;
	private HashMap<Object, ArrayList<EventFunc>> mEventMap = new HashMap<Object, ArrayList<EventFunc>>();

	public static HandMachine getHandMachine() {
		if (mHandMachine == null) {
			mHandMachine = new HandMachine();
		}
		return mHandMachine;
	}

	public synchronized void addEventListener(Object key, EventFunc func) {
		ArrayList<EventFunc> event_list = mEventMap.get(key);
		if (event_list == null) {
			event_list = new ArrayList<EventFunc>();
			mEventMap.put(key, event_list);
		}
		event_list.add(func);
	}

	public void handle(Object key, Object param) {
		ArrayList<EventFunc> event_list;
		synchronized (this) {
			event_list = mEventMap.get(key);
			if (event_list == null) {
				return;
			}
			// A listener may add listeners while the others run.
			event_list = new ArrayList<EventFunc>(event_list);
		}
		for (EventFunc func : event_list) {
			func.run(param);
		}
	}

	/** The parameter Lua left under key. */
	public String getParm(String key) {
		return AppActivity.dict_get_string("luajDict_", key);
	}

	public interface EventFunc {
		public void run(Object param);
	}
}
