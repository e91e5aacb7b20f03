package com.lanveria.application;

import com.lanveria.made.AppActivity;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The channel's parameters, from the settings file assets/channel.json (appID, appKey, appPayKey,
 * validateType, isHuan). An absent or unreadable file gives an empty object.
 */
public class GameHelp {
	private static GameHelp mInstance = null;
	private JSONObject mChannelParam = null;

	public static GameHelp getInstance() {
		if (mInstance == null) {
			mInstance = new GameHelp();
		}
		return mInstance;
	}

	public JSONObject getChannelParam() {
		if (mChannelParam == null) {
			try {
				InputStream in = AppActivity.mActivity.getAssets().open("channel.json");
				mChannelParam = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
			} catch (Exception e) {
				mChannelParam = new JSONObject();
			}
		}
		return mChannelParam;
	}
}
