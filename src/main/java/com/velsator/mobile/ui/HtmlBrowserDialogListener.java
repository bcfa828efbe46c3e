package com.velsator.mobile.ui;

import android.content.DialogInterface;

/**
 * Listener for dialogs
 * 
 */
final class HtmlBrowserDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Browser activity
	 */
	final HtmlBrowserActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Browser activity
	 */
	HtmlBrowserDialogListener(HtmlBrowserActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the dialog first, then calls the activity's own dismiss(), not finish().
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		/* cancel dialog */
		dialog.cancel();

		/* dismiss activity */
		activity.dismiss();
	}
}
