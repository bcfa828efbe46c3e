package com.velsator.mobile.ui;

import android.widget.TextView;
import com.velsator.mobile.Ids;

/**
 * Task for updating alert text
 * 
 */
final class AlertTextUpdater implements Runnable {
	/**
	 * Alert activity
	 */
	final AlertHtmlActivity activity;

	/**
	 * Text to show
	 */
	final String text;

	/**
	 * 
	 * @param activity
	 *            Alert activity
	 * @param text
	 *            Text to show
	 */
	AlertTextUpdater(AlertHtmlActivity activity, String text) {
		this.activity = activity;
		this.text = text;

	}

	@Override
	public final void run() {
		/* get the text view */
		TextView tv = (TextView) activity.findViewById(Ids.alertText);

		// Whitespace-only text clears the view. A null text throws NullPointerException at trim().
		if (!text.trim().equals("")) {
			/* set output */
			tv.setText(text);
		} else {
			/* unset output */
			tv.setText("");
		}
	}
}
