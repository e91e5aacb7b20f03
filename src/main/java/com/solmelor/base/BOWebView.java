package com.solmelor.base;

import android.content.Context;
import android.webkit.WebView;

/** The WebView the activity windows load their pages in. */
public class BOWebView extends WebView {
	public BOWebView(Context context) {
		super(context);
	}
}
