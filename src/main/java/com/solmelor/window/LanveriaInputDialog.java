/*
 * Builds the view of a prompt box from a page's JSON: a vertical stack of the prompt text, an
 * input field, and a row of OK and cancel buttons whose clicks go to an InputDialog callback.
 */
package com.solmelor.window;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelor.client.Client;

import org.json.JSONObject;

/** The input box a page's prompt() opens. */
public class LanveriaInputDialog {

	/**
	 * Answers to the two buttons: OK passes the entered text and cancel passes nothing. The box is
	 * not dismissed here, so the receiver decides what becomes of the view.
	 */
	public interface InputDialog {
		void CallBack(String text);

		void CancelBack();
	}

	/** Builds the box's view: the JSON's "prompt", an input field typed by Client.inputtype, two buttons. */
	public static class Builder {
		private Activity context;
		private JSONObject json;
		private String positive, negative;
		private InputDialog callback;

		public Builder(Activity context, JSONObject json) {
			this.context = context;
			this.json = json;
		}

		public void setPositiveButton(String text) {
			positive = text;
		}

		public void setNegativeButton(String text) {
			negative = text;
		}

		public void setCallback(InputDialog callback) {
			this.callback = callback;
		}

		public View create() {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView prompt = new TextView(context);
			prompt.setText(json.optString("prompt"));
			final EditText input = new EditText(context);
			// Client.inputtype is read when create() runs; any value other than number or password
			// leaves the EditText's default text input.
			if ("number".equals(Client.inputtype)) {
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("password".equals(Client.inputtype)) {
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Button ok = new Button(context);
			ok.setText(positive);
			// The callback field is read at click time, so setCallback may come after create() but
			// must run before a button is pressed.
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.CallBack(input.getText().toString());
				}
			});
			Button cancel = new Button(context);
			cancel.setText(negative);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.CancelBack();
				}
			});
			LinearLayout buttons = new LinearLayout(context);
			buttons.addView(ok);
			buttons.addView(cancel);
			layout.addView(prompt);
			layout.addView(input);
			layout.addView(buttons);
			return layout;
		}
	}
}
