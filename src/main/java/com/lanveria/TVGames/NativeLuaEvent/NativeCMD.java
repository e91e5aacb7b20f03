/*
 * Holds the command words passed between the Lua layer and Java. NativeLuaEvent.handleNativeEvent
 * matches its method argument against the request words with equals. NativeLuaEvent registers
 * httpGetFile, httpFileCancel and L2J_CreateQRImage as listener names with NativeHandler.
 * J2L_OnCreateQRImageResponse goes the other way, as the name given to Game.onLuaJCall.
 */
package com.lanveria.TVGames.NativeLuaEvent;

public class NativeCMD {
	/**
	 * lua请求java的命令字
	 */
	public static final String CloseStartScreen = "CloseStartScreen";
	public static final String ExitApp = "ExitApp";
	public static final String getDeviceInfo = "getDeviceInfo";
	public static final String getSystemTime = "getSystemTime";
	public static final String httpGetFile = "httpGetFile";
	public static final String httpFileCancel = "httpFileCancel";
	public static final String isDirExists = "isDirExists";
	public static final String createDirectory = "createDirectory";
	public static final String reportError = "reportError";
	public static final String reportEvent = "reportEvent";
	public static final String getStorageInfo = "getStorageInfo";
	public static final String HttpDownloadImage = "HttpDownloadImage";
	/**
	 * The value is the bare word without the L2J_ prefix, so Lua must send "CopyFolder". The same
	 * holds for the next five constants.
	 */
	public static final String L2J_CopyFolder = "CopyFolder";
	public static final String L2J_DeleteFolder = "DeleteFolder";
	public static final String L2J_StopTaskThread = "StopTaskThread";
	public static final String L2J_CreateQRImage = "CreateQRImage";
	public static final String L2J_SaveDict = "SaveDict";
	public static final String L2J_LoadDict = "LoadDict";
	/**
	 * OpNative命令字
	 */
	public static final String IJAVA_ACTIVITY_CLOSED = "onActivityClosed";
	public static final String ILUA_ACTIVITY_START = "activityStart";
	public static final String ILUA_LOGIN_SUCCESS = "onLoginSuccess";
	public static final String IJAVA_ACTIVITY_EVENT = "onActivityEvent";
	/**
	 * These two values end with an underscore, unlike every other command word in this class.
	 */
	public static final String OnSDKLoginResult="onSDKLoginResult_";
	public static final String OnPayResult="onPayResult_";
	/**
	 * Java请求lua的命令字
	 */
	public static final String J2L_OnCreateQRImageResponse = "OnCreateQRImageResponse";
	
}
