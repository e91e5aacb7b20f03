/*
 * Parses a product JSON string into public fields, keeping the raw input and a one-key JSON copy
 * of the notify URL.
 */
package com.lanveria.pay;

import org.json.JSONObject;

public class TVProduct {
	public String order = "";
	public String productID = "";
	public String app_store_id = "";
	public String notify_url = "";
	public String notify_url_json = "";
	public String chips = "";
	public String name = "";	//商品名称
	public String jsonStr = "";
	public double amount = 0;


	public TVProduct(String param) {
		try {
			JSONObject jsonobj = new JSONObject(param);
			order = jsonobj.optString("ORDER");
			// optDouble yields NaN when PAMOUNT is absent; missing string keys become empty
			// strings.
			amount = jsonobj.optDouble("PAMOUNT");
			notify_url = jsonobj.optString("NOTIFY_URL");
			chips = jsonobj.optString("PCHIPS");
			productID = jsonobj.optString("PAYCONFID");
			app_store_id = jsonobj.optString("app_store_id");
			name = jsonobj.optString("name");
			
			JSONObject jsonnotify = new JSONObject();
			jsonnotify.put("notify_url", notify_url);
			notify_url_json =jsonnotify.toString();
			
			// Set last, so jsonStr stays empty when the input is not valid JSON, in which case
			// every field keeps its default.
			jsonStr = param;
			
		} catch (Exception e) {
		}
		
	}
}
