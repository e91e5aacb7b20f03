package com.solmelor.base;

/** Receives the push answer's body. */
public interface PushCallBack {
	void execute(String result) throws Exception;
}
