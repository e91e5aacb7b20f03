/*
 * Gives the running device's Android API level as a plain static call.
 */
package com.lanveria.entity.common;

import android.os.Build;

public class SdkVersion {
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
