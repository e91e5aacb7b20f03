package com.lanveria.login;

/**
 * Contract for a TV login channel: doLogin receives Lua's parameters, and onLoginResult reports
 * the outcome.
 */
public interface TVLoginInterface {
	public void doLogin(String ret);
	public void onLoginResult(int status, TVLoginData data);
}
