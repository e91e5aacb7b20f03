/*
 * Creates and caches two app-private directories, sets each to mode 755 through a shell chmod, and
 * returns their paths ending in a separator.
 */
package com.lanveria.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class SystemInfo {

	/**
	 * Each cache is filled on its getter's first call; later calls return it and ignore their
	 * Context.
	 */
	private static String internalUpdatePath = null;
	private static String internalSdcardPath = null;

	public static String getInternalSdcardPath(Context context) {
		if (TextUtils.isEmpty(internalSdcardPath)) {
			File dir = context.getDir("sdcard", Context.MODE_PRIVATE);
			if (!dir.exists()) dir.mkdirs();
			chmod("755", dir.getAbsolutePath());
			internalSdcardPath = dir.getAbsolutePath();
			if (!internalSdcardPath.endsWith(File.separator)) {
				internalSdcardPath += File.separator;
			}
		}
		return internalSdcardPath;
	}

	public static String getInternalUpdatePath(Context context) {
		if (TextUtils.isEmpty(internalUpdatePath)) {
			String internalFilePath = context.getFilesDir().getAbsolutePath();
			// Example: a files dir of "/d/files" yields "/d/files/update/" once the separator is
			// appended.
			File internalUpdate = new File(internalFilePath, "update");
			if (!internalUpdate.exists()) internalUpdate.mkdirs();
			chmod("755", internalUpdate.getAbsolutePath());
			internalUpdatePath = internalUpdate.getAbsolutePath();
			if (!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}
		}
		return internalUpdatePath;
	}

	public static void chmod(String permission, String path) {
		try {
			// Joins the permission and path with spaces into one command string for Runtime.exec.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
		}
	}

}
