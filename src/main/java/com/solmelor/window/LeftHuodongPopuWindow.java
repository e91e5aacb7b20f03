package com.solmelor.window;

import android.app.Activity;
import android.view.View;

import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/** Window 14: the page given to SingleDisplay, full screen. */
public class LeftHuodongPopuWindow extends SubHuodongPopuWindow {

	public LeftHuodongPopuWindow(Activity context, String url, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context, url, mid, size, huodong_hashmap);
	}

	@Override
	protected String pageUrl(String url) {
		return url;
	}

	@Override
	public void show(String api, String _mid) {
		super.show(api, _mid);
		StaticParameter.isLeftHuodongWindow = true;
	}

	@Override
	public boolean close(int anim_out) {
		StaticParameter.isLeftHuodongWindow = false;
		return super.close(anim_out);
	}

	/** The page's display(): shows the page and gives it the keys. */
	public void display() {
		getHelpWebView().setVisibility(View.VISIBLE);
		getHelpWebView().requestFocus();
	}
}
