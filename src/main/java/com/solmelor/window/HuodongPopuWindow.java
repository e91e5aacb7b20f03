package com.solmelor.window;

import android.app.Activity;

import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

/** Window 11: the activity centre's index page (display, displayAct). */
public class HuodongPopuWindow extends SubHuodongPopuWindow {

	public HuodongPopuWindow(Activity context, String api, String mid, int size,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context, api, mid, size, huodong_hashmap);
	}

	/** huodongUrl + api + serialize, as the network checks build it, plus the act id of displayAct. */
	@Override
	protected String pageUrl(String api) {
		String url = StaticParameter.huodongUrl + api + LanveriaAPI.getInstance(StaticParameter._context)
				.getLanveriaData(StaticParameter._context).getSerializeUrl();
		return StaticParameter.is_act_id ? url + "&act_id=" + StaticParameter.act_id : url;
	}

	@Override
	public void show(String api, String _mid) {
		super.show(api, _mid);
		StaticParameter.isHuodongWindow = true;
	}

	/** Closing lets display() show the centre again. */
	@Override
	public boolean close(int anim_out) {
		boolean closed = super.close(anim_out);
		StaticParameter.isHuodongWindow = false;
		StaticParameter.isShowHuodong = false;
		return closed;
	}
}
