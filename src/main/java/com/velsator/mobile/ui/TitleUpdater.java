package com.velsator.mobile.ui;

import android.widget.TextView;

import com.velsator.mobile.Ids;

final class TitleUpdater implements Runnable {
	final HtmlBrowserActivityMultiWebview webview;
	final String text;
	
	TitleUpdater(HtmlBrowserActivityMultiWebview webview, String text) {
		this.webview = webview;
		this.text = text;
	}

	/**
	 * Sets the title text, or clears it when the text is blank.
	 */
	@Override
	public final void run() {
		TextView title = (TextView)webview.findViewById(Ids.titleText);
		
		// Null or whitespace-only text counts as blank, so a title of only spaces is shown empty.
		if (text == null || text.trim().equals("")) {
		    title.setText("");
		}
		else {
		    title.setText(text);
		}
	}
}
