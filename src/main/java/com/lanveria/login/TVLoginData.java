/*
 * Plain public fields that default to empty strings and are all set by the constructor; toString
 * is its only behaviour.
 */
package com.lanveria.login;

import org.json.JSONObject;

/**
 * A signed-in user, given to Lua as {"uid","access_token","nickname","ext"}.
 */
public class TVLoginData {
	public String uid = "";
	public String accessToken = "";
	public String nickName = "";
	public String ext = "";

	public TVLoginData(String uid, String accessToken, String nickName, String ext) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.nickName = nickName;
		this.ext = ext;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			// A null field is left out of the JSON, since put with a null value removes the key. A
			// put that throws is ignored, leaving the keys put before it.
			obj.put("uid", uid);
			obj.put("access_token", accessToken);
			obj.put("nickname", nickName);
			obj.put("ext", ext);
		} catch (Exception e) {
		}
		return obj.toString();
	}
}
