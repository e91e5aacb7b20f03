package com.solmelor.base;

/** Result of a server check: true when it succeeded. */
public interface LanveriaCallBack {
	void execute(boolean success);
}
