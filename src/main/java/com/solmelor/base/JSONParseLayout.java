/*
 * Turns a layout JSON read from the classpath into a view tree: decodeJSONLayout parses the text,
 * and build recurses through "children", creating each widget by reflection and giving every view
 * RelativeLayout params. Images for "src", "background" and the getters below come through the
 * same classpath read and are decoded into BitmapDrawables with the context's resources.
 */
package com.solmelor.base;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.data.StaticParameter;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds views from the SDK's JSON layout files and loads its images, both read from the classpath
 * (res/...). A view: {"view":"RelativeLayout|ImageView|Button|TextView", "width", "height" (px, -1
 * match_parent, -2 wrap_content), "margin":[l,t,r,b], "rules":[RelativeLayout rule names], "src",
 * "background" (image paths), "text", "textSize", "textColor", "children":[...]}.
 */
public class JSONParseLayout {
	private Context context;

	public JSONParseLayout(Context context) {
		this.context = context;
	}

	public View decodeJSONLayout(String path) {
		try {
			return build(new JSONObject(new String(read(path), "UTF-8")));
		} catch (Exception e) {
			// Any failure, from a missing file to a bad rule name or a wrong cast below, comes out
			// as one IllegalArgumentException naming the path.
			throw new IllegalArgumentException("bad layout " + path, e);
		}
	}

	private View build(JSONObject json) throws Exception {
		// The "view" value is a simple class name under android.widget, e.g. "Button" loads
		// android.widget.Button through its (Context) constructor.
		View view = (View) Class.forName("android.widget." + json.getString("view"))
				.getConstructor(Context.class).newInstance(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				json.optInt("width", RelativeLayout.LayoutParams.WRAP_CONTENT), json.optInt("height", RelativeLayout.LayoutParams.WRAP_CONTENT));
		JSONArray margin = json.optJSONArray("margin");
		if (margin != null) {
			// A margin array needs all four entries, or getInt throws.
			params.setMargins(margin.getInt(0), margin.getInt(1), margin.getInt(2), margin.getInt(3));
		}
		JSONArray rules = json.optJSONArray("rules");
		for (int i = 0; rules != null && i < rules.length(); i++) {
			// Each rule name is read as a static int field of RelativeLayout, e.g.
			// "CENTER_IN_PARENT", and addRule(int) sets it without an anchor view.
			params.addRule(RelativeLayout.class.getField(rules.getString(i)).getInt(null));
		}
		view.setLayoutParams(params);
		if (json.has("background")) {
			view.setBackgroundDrawable(getDrawable(json.getString("background")));
		}
		// "src" needs an ImageView, and "text" needs a TextView or a subclass such as Button; any
		// other kind makes the cast throw.
		if (json.has("src")) {
			((ImageView) view).setImageDrawable(getDrawable(json.getString("src")));
		}
		if (json.has("text")) {
			TextView text = (TextView) view;
			text.setText(json.getString("text"));
			// Without textSize the SDK-wide standard_textsize applies; the colour defaults to
			// white and goes through Color.parseColor, e.g. "#FF0000".
			text.setTextSize((float) json.optDouble("textSize", StaticParameter.standard_textsize));
			text.setTextColor(Color.parseColor(json.optString("textColor", "#FFFFFF")));
		}
		JSONArray children = json.optJSONArray("children");
		// Children are built depth first and appended in array order, so later entries draw above
		// earlier ones.
		for (int i = 0; children != null && i < children.length(); i++) {
			((ViewGroup) view).addView(build(children.getJSONObject(i)));
		}
		return view;
	}

	private byte[] read(String path) throws Exception {
		InputStream in = JSONParseLayout.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("no " + path);
		}
		return StaticParameter.convertIsToByteArray(in);
	}

	private Drawable getDrawable(String path) {
		try {
			byte[] png = read(path);
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(png, 0, png.length));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Drawable getRelatedCancelButton() {
		return getDrawable("res/img/related_cancel.png");
	}

	/** A background id set through set_huodong or set_sub_huodong_layout_bg replaces the SDK's image. */
	public Drawable getSubHuodongLayoutBG() {
		// Zero means no id was set; a non-zero value is used as an app resource id.
		if (StaticParameter.sub_huodonglayoutbg != 0) {
			return context.getResources().getDrawable(StaticParameter.sub_huodonglayoutbg);
		}
		return getDrawable("res/img/sub_huodong_bg.png");
	}

	public Drawable getHuodongLayoutTop() {
		return getDrawable("res/img/huodong_top.png");
	}
}
