package com.velsator.mobile.ui;

import android.content.DialogInterface;

/**
 * Listener for retry dialog
 * 
 */
final class ActivationRetryListener implements DialogInterface.OnClickListener {
	/**
	 * Activation activity
	 */
	final ActivationActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activation activity
	 */
	ActivationRetryListener(ActivationActivity activity) {
		this.activity = activity;

	}

	/**
	 * Resends the activity's current url and postData, so those fields must still hold the last
	 * request.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		/* cancel the dialog */
		dialog.cancel();

		/* send the request again to retry */
		activity.sendRequest(activity.url, activity.postData);
	}
}
