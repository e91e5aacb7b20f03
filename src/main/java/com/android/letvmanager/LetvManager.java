/*
 * Declares device-info, log-reporting, device-setting and input-injection methods, each of which
 * ignores its arguments and returns a fixed value: empty strings for text, false for booleans,
 * nothing for the void methods, and 1 and 0 for carrier and zone. The constructor only keeps the
 * given context. No method reads or changes any field, so calls can be made in any order, and
 * repeated calls give identical results.
 */
package com.android.letvmanager;

import android.content.Context;

import java.util.Map;

public class LetvManager {
    private static final String TAG = "LetvManager";
    
    /**
     * Zone codes run from 0 to 7; getLetvZone's fixed result of 0 equals ZONE_CN.
     */
    public static final int ZONE_CN = 0;
    public static final int ZONE_HK = 1;
    public static final int ZONE_TW = 2;
    public static final int ZONE_RU = 3;
    public static final int ZONE_KR = 4;
    public static final int ZONE_JP = 5;
    public static final int ZONE_US = 6;
    public static final int ZONE_EU = 7;

    public static final int TV_TYPE_INVALID = -1;
    public static final int TV_TYPE_THIRD = 0;
    public static final int TV_TYPE_WASU = 1;
    public static final int TV_TYPE_CNTV = 2;
    public static final int TV_TYPE_CIBN = 3;

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private final Context mContext;
    /**
     * Keeps the context, but every instance method returns the same fixed value whatever context
     * was given.
     */
    public LetvManager(Context context) {
        mContext = context;
    }

    /**
     * The context is not read; the result is an empty string even when context is null.
     */
    public static String getLetvUA(Context context) {
        return "";
    }

    public static String getID() {
        return "";
    }

    public static String getLetvSn() {
        return "";
    }

    public static String getLetvModel() {
        return "";
    }

    public static String getLetvHwVersion() {
        return "";
    }

    public static String getLetvReleaseVersion() {
        return "";
    }

    public static String getLetvSwVersion() {
        return "";
    }

    public static String getLetvUiVersion() {
        return "";
    }

    public static boolean isLetvDtmb() {
        return false;
    }

    public static boolean isLetv4K() {
        return false;
    }

    public static String getLetvDimensions() {
        return "";
    }

    public static String getLetvDeviceKey() {
        return "";
    }

    public static String getLetvUiType() {
        return "";
    }

    /**
     * Always 1, independent of device or configuration.
     */
    public static int getLetvCarrier() {
        return 1;
    }

    /**
     * Always 0, which matches ZONE_CN.
     */
    public static int getLetvZone() {
        return 0;
    }

    public static String getLetvMac() {
        return "";
    }

    private static String hexByte(byte b) {
        return "";
    }

    public static String getGeneralParam() {
        return "";
    }

    /**
     * Returns false, and isRunReportLog also returns false, so callers see logging as neither
     * started nor running.
     */
    public boolean startReportLog() {
        return false;
    }

    public boolean isRunReportLog() {
        return false;
    }

    /**
     * Each onReportLog overload that returns a boolean reports false for any input, including null
     * or empty JSON.
     */
    public boolean onReportLog(String jsonLog) {
        return false;
    }

    public boolean onReportLog(String streamID, String jsonLog) {
        return false;
    }

    private void parseTvRemoterMsg(String remoteMsg) {
    }

    private boolean isLongStr(String str) {
        return false;
    }

    public boolean onReportLog(String eventID, String msg, String jsonLog) {
        return false;
    }

    /**
     * This overload returns nothing and has no effect; the map is not read.
     */
    public void onReportLog(String eventID, String jsonLog, Map postParams) {
    }

    public boolean stopReportLog() {
        return false;
    }

    /**
     * Nothing is stored, so getDevice returns an empty string for any key, including one just set.
     */
    public static boolean setDevice(String key, String value) {
        return false;
    }

    public static String getDevice(String key) {
        return "";
    }

    /**
     * Returns false, and getBooleanDevice also returns false for every key.
     */
    public static boolean setBooleanDevice(String key, boolean value) {
        return false;
    }

    public static boolean getBooleanDevice(String key) {
        return false;
    }

    /**
     * Mouse methods return false for any coordinates, repeat count or button.
     */
    public boolean mouseMove(int axisX, int axisY) {
        return false;
    }

    public boolean mouseMoveTimes(int axisX, int axisY, int times) {
        return false;
    }

    public boolean mouseWheelUp() {
        return false;
    }

    public boolean mouseWheelDown() {
        return false;
    }

    public boolean mouseLeftClick() {
        return false;
    }

    public boolean mouseRightClick() {
        return false;
    }

    public boolean mouseMiddleClick() {
        return false;
    }

    public boolean keyInput(int keyCode) {
        return false;
    }

    /**
     * The path is not examined; the result is false even for a null path.
     */
    public boolean installMisc(String path) {
        return false;
    }

    /**
     * Returns an empty string for any array, including null or zero length.
     */
    public static String toHexString(byte[] bytes) {
        return "";
    }

    /**
     * Returns an empty string for any input rather than a digest.
     */
    public static String md5(String s) {
        return "";
    }
}
