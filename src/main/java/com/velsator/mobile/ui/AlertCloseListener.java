package com.velsator.mobile.ui;

import android.view.View;

/**
 * Listener for close button
 * 
 */
final class AlertCloseListener implements View.OnClickListener {
	/**
	 * Alert activity
	 */
	final AlertHtmlActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Alert activity
	 */
	AlertCloseListener(AlertHtmlActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closing the alert ends the whole activity, not just a view.
	 */
	@Override
	public final void onClick(final View view) {
		/* finish the activity */
		activity.finish();
	}
}
