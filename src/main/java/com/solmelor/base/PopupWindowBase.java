package com.solmelor.base;

/** An activity window that PopupwindowManager builds, shows and closes. */
public abstract class PopupWindowBase {
	protected abstract void initView();

	public abstract void show(String api, String mid);

	public abstract boolean close(int anim_out);
}
