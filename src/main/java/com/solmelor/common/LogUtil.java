/*
 * Static logging helpers that pass messages to android.util.Log only while StaticParameter.isDebug
 * is true, and do nothing otherwise. The one-argument forms use the fixed tag "way"; the
 * two-argument forms take the caller's tag.
 */
package com.solmelor.common;

import android.util.Log;

import com.solmelor.data.StaticParameter;

/**
 * 打印日志
 */
public class LogUtil {
    public static final String TAG = "way";

    /**
     * Throwing here blocks instantiation, even by reflection, because the class only holds static
     * helpers.
     */
    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        // The flag is read on every call, so changing it at runtime takes effect for the next
        // message.
        if (StaticParameter.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (StaticParameter.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (StaticParameter.isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (StaticParameter.isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (StaticParameter.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (StaticParameter.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (StaticParameter.isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (StaticParameter.isDebug) {
            Log.v(tag, msg);
        }
    }
}
