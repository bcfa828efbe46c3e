/*
 * Writes the given text into the activity's footer info view; text that is empty or only
 * whitespace is written as an empty string.
 */
package com.velsator.mobile.ui;

import android.widget.TextView;

import com.velsator.mobile.Ids;

final class SetTextRunnable implements Runnable {

	final HtmlBrowserActivity activity;
	final String text;

	SetTextRunnable(HtmlBrowserActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
		TextView footerInfoField = (TextView) activity.findViewById(Ids.footerInfo);
		if (!text.trim().equals("")) {
			footerInfoField.setText(text);
		} else {
			footerInfoField.setText("");
		}
	}
}
