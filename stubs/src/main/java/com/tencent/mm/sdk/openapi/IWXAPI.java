package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPI (old libammsdk): the members Client calls. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();
}
