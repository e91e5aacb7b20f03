package com.lanveria.pay.templates;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the HuanWang channel's billing screen (the channel's own library): it finishes at
 * once with RESULT_CANCELED, i.e. unpaid.
 */
public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
