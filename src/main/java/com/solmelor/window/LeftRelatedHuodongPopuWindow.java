/*
 * Tracks window 13 in isLeftRelatedHuodongWindow, true from show until close, and leaves all other
 * work to SubHuodongPopuWindow.
 */
package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/** Window 13: the page given to SingleDisplay, not full screen. */
public class LeftRelatedHuodongPopuWindow extends SubHuodongPopuWindow {

	public LeftRelatedHuodongPopuWindow(Activity context, String url, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context, url, mid, size, huodong_hashmap);
	}

	@Override
	protected String pageUrl(String url) {
		// The given url is loaded as it is, with no base url or serialize part added.
		return url;
	}

	@Override
	public void show(String api, String _mid) {
		super.show(api, _mid);
		StaticParameter.isLeftRelatedHuodongWindow = true;
	}

	@Override
	public boolean close(int anim_out) {
		// The flag is cleared before the parent closes, even when close returns false.
		StaticParameter.isLeftRelatedHuodongWindow = false;
		return super.close(anim_out);
	}
}
