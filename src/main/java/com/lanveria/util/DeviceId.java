/*
 * Derives hardware identifiers: MAC addresses from the Wi-Fi service or from the sysfs address
 * files of wlan0 and eth0, a code from the build serial and Android ID, and a persisted machine
 * code in getGuid. A MAC counts as usable only if it is non-empty, contains a colon and its
 * colon-separated parts are not all equal. getGuid keeps the value found in uuid_file and writes
 * one when the file is missing or empty, except that without an SD card a telephony device ID or
 * the device code is returned first without being stored.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceId {
	private static final String TAG = "DeviceId";
	public static final String safe_uuid = ".safe_uuid";

	/**
	 * Example: "00:00:00:00:00:00" gives true and "02:00:00:00:00:00" gives false; an empty string
	 * splits into one part and gives true.
	 */
	private static boolean checkStringAllSame(String string) {
		boolean same = true;
		String[] sourceStrArray = string.split(":");
		if (sourceStrArray.length > 0) {
			String first = sourceStrArray[0];
			for (int i = 0; i < sourceStrArray.length; i++) {
				if (!first.equals(sourceStrArray[i])) {
					same = false;
					break;
				}
			}
		}
		return same;
	}

	static String getDeviceWlan() {
		try {
			// Reads the first line of the interface's sysfs address file; returns null when there
			// is no output or the command fails.
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			LineNumberReader input = new LineNumberReader(new InputStreamReader(process.getInputStream()));
			String wlan = input.readLine();
			process.destroy();
			if (wlan != null) {
				return wlan.trim();
			}
		} catch (Exception e) {
			Log.e(TAG, "wlan0 error", e);
		}
		return null;
	}

	static String getDeviceCode(Context context) {
		String code = "";
		try {
			String strSerialNumber = Build.SERIAL;
			// The serial is kept only when present and not the literal "unknow".
			if (!TextUtils.isEmpty(strSerialNumber) && !strSerialNumber.equals("unknow")) {
				code += strSerialNumber;
			}

		} catch (Exception e) {

		}
		String androidId = getAndroidId(context);
		// The Android ID is appended only when it has at least 15 characters and is not one
		// specific excluded value; a valid serial and valid ID are concatenated, and if neither
		// passes the result is empty.
		if (!TextUtils.isEmpty(androidId) && !androidId.equals("unknow") && androidId.length() >= 15
				&& !androidId.equals("9774d56d682e549c")) {
			code += androidId;
		}

		return code;
	}

	static String getDeviceEth0() {
		try {
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address ");
			LineNumberReader input = new LineNumberReader(new InputStreamReader(process.getInputStream()));
			String eth0 = input.readLine();
			process.destroy();
			if (eth0 != null) {
				return eth0.trim();
			}
		} catch (Exception e) {
			Log.e(TAG, "Read eth0 error", e);
		}
		return null;
	}

	static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static String getMacWifi(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiMan != null) {
			try {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				if (wifiInf != null) {
					// getMacWifi returns null when the service, connection info or call is
					// unavailable or fails.
					return wifiInf.getMacAddress();
				}
			} catch (Exception e) {
				Log.e(TAG, "Read Mac Address(WifiManager) failed", e);
			}
		}
		return null;
	}

	public static String getMacStr(Context context){
		String mac_wlan = "";
		mac_wlan = getMacWifi(context);
		// Falls back from the Wi-Fi service MAC to the wlan0 file, then returns "" if neither is
		// usable.
		if (TextUtils.isEmpty(mac_wlan) || !mac_wlan.contains(":")
				|| checkStringAllSame(mac_wlan)) {
			mac_wlan = getDeviceWlan();
			Log.d(TAG, String.format("Wlan(wifi) is invalid: %s, so get wlan(wlan0)", mac_wlan, mac_wlan));
		}
		if (TextUtils.isEmpty(mac_wlan) || !mac_wlan.contains(":")
				|| checkStringAllSame(mac_wlan)) {
			mac_wlan = "";
		}
		return mac_wlan;
	}

	public static String getGuid(Context context, String uuid_file) {
		String machine_code = "";
		// 通过此接口获取的机器码会改变
		String can_change_uuid = "";
		String tmp_uuid = "";

		// With an SD card, the stored file wins; a missing or empty file is filled with
		// Game.mActivity.mUUID.
		if(TVFileUtil.hasSDCard()){
			if (TVFileUtil.isExists(uuid_file)) {
				machine_code = TVFileUtil.readFile(uuid_file);
				if (TextUtils.isEmpty(machine_code)) {
					machine_code = Game.mActivity.mUUID;
					TVFileUtil.saveFile(uuid_file,machine_code);
				}
			} else {
				machine_code = Game.mActivity.mUUID;
				TVFileUtil.saveFile(uuid_file,machine_code);
			}
		}else{
			// Without an SD card, a telephony device ID and then the device code are returned
			// directly and never written to uuid_file.
			TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
			    tmp_uuid = tm.getDeviceId();
			    if (!TextUtils.isEmpty(tmp_uuid)) {
			    	return tmp_uuid;
				}
			}
			
			tmp_uuid = getDeviceCode(context);
			if (!TextUtils.isEmpty(tmp_uuid)) {
				return tmp_uuid;
			}
			// 物理网卡
			can_change_uuid = getDeviceEth0();
			// The MAC is tried from eth0, then the Wi-Fi service, then wlan0, and becomes "" if
			// none is usable.
			if (TextUtils.isEmpty(can_change_uuid) || !can_change_uuid.contains(":")
					|| checkStringAllSame(can_change_uuid)) {
				// 无线网卡
				can_change_uuid = getMacWifi(context);
				if (TextUtils.isEmpty(can_change_uuid) || !can_change_uuid.contains(":")
						|| checkStringAllSame(can_change_uuid)) {
					can_change_uuid = getDeviceWlan();
					Log.d(TAG, String.format("Wlan(wifi) is invalid: %s, so get wlan(wlan0)", can_change_uuid, can_change_uuid));
				}
				if (TextUtils.isEmpty(can_change_uuid) || !can_change_uuid.contains(":")
						|| checkStringAllSame(can_change_uuid)) {
					can_change_uuid = "";
				}
			}
			// The computed MAC is used only when uuid_file is missing or empty; an existing
			// non-empty file value is returned instead.
			if (TVFileUtil.isExists(uuid_file)) {
				machine_code = TVFileUtil.readFile(uuid_file);
				if (TextUtils.isEmpty(machine_code)) {
					machine_code = can_change_uuid;
					TVFileUtil.saveFile(uuid_file,machine_code);
				}
			} else {
				machine_code = can_change_uuid;
				TVFileUtil.saveFile(uuid_file,machine_code);
			}
		}

		return machine_code;
	}

	public static String getTVWlan() {
		// eth0 is validated, but the wlan0 fallback is returned as read, with only null turned
		// into "".
		String mac = getDeviceEth0();
		if (TextUtils.isEmpty(mac) || !mac.contains(":")
				|| checkStringAllSame(mac)) {
			mac = getDeviceWlan();
			if (mac== null) {
				mac = "";
			}
		}
		return mac;
	}
}
