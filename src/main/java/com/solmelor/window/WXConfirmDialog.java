package com.solmelor.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** WXPay's notice: the content and an OK button that closes it. */
public class WXConfirmDialog extends AlertDialog {

	public WXConfirmDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
	}

	public void set_content(String content) {
		setMessage(content);
	}
}
