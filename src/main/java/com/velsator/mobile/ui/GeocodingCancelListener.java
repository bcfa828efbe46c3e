package com.velsator.mobile.ui;

import android.content.DialogInterface;
import common.android.task.TaskRegistry;

/**
 * Listener for cancel button
 * 
 */
final class GeocodingCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Geocoding activity
	 */
	final GeocodingActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Geocoding activity
	 */
	GeocodingCancelListener(GeocodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Re-initialises the "position" task before finishing so the next lookup starts fresh. No
	 * result code is set, so the caller gets RESULT_CANCELED.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		/* cancel the dialog */
		dialog.cancel();

		/* re-initialise the position task */
		TaskRegistry.getInstance().getTask("position").init();

		/* finish this activity */
		activity.finish();

	}
}
