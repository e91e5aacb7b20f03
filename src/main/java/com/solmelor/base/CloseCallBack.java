package com.solmelor.base;

/** Told when an activity window closes. */
public interface CloseCallBack {
	void close();
}
