/*
 * Handles only the HTTP download timeout code, passing it to
 * RefactorAppHttpGetUpdate.HandleTimeout; every other message code is ignored.
 */
package com.lanveria.TVGames.NativeLuaEvent;

import android.os.Handler;
import android.os.Message;

import com.lanveria.download.RefactorAppHttpGetUpdate;

public class NativeMessageHandler extends Handler{
	/**
	 * http下载handler
	 */
	public final static int HANDLER_HTTPGET_UPDATE_TIMEOUT = 1001000;
	
	@Override   
	public void handleMessage(Message msg) {  
	    switch (msg.what) {
		case HANDLER_HTTPGET_UPDATE_TIMEOUT:
			RefactorAppHttpGetUpdate.HandleTimeout(msg);
			break;
		default:
			break;
		}
	}
}
