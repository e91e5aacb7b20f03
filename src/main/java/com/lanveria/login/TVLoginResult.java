package com.lanveria.login;

import com.lanveria.pay.TVPayResult;

/**
 * A login result for Lua, as JSON in the manner of TVPayResult: {"status"}, and "params" when
 * info is given.
 */
public class TVLoginResult extends TVPayResult {
	public static int LOGINSUCCESS = 0;
	public static int LOGINFAILED = 1;

	public TVLoginResult(int status) {
		super(status, null);
	}

	public TVLoginResult(int status, String info) {
		super(status, info);
	}
}
