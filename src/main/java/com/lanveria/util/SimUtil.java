package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SimUtil {
	/** The first IPv4 address of this device that is not a loopback one, or "". */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSimOperator() {
		String operator = getTelephony().getSimOperator();
		return operator == null ? "" : operator;
	}

	/** The SIM's phone number, or "" when it is unknown or may not be read. */
	public static String getPhoneNumbers() {
		try {
			String number = getTelephony().getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony() {
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
