package com.velsator.mobile.ui;

import android.widget.TextView;

import com.velsator.mobile.Ids;

final class TitleUpdater implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;
	final String text;
	
	TitleUpdater(HtmlBrowserActivityMultiWebview activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	/**
	 * Sets the title text, or clears it when the text is blank.
	 */
	@Override
	public final void run() {
		TextView title = (TextView)activity.findViewById(Ids.titleText);
		
		// Null or whitespace-only text counts as blank, so a title of only spaces is shown empty.
		if (text == null || text.trim().equals("")) {
		    title.setText("");
		}
		else {
		    title.setText(text);
		}
	}
}
