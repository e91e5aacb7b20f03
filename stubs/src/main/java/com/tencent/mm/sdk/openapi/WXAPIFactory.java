package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not installed on this machine. */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
