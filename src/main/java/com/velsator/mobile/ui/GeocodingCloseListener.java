package com.velsator.mobile.ui;

import android.content.DialogInterface;
import common.android.task.TaskRegistry;

/**
 * Listener for close button
 * 
 */
final class GeocodingCloseListener implements DialogInterface.OnClickListener {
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
	GeocodingCloseListener(GeocodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does the same as cancel: re-initialise the "position" task, then finish without setting a
	 * result, so the caller gets RESULT_CANCELED.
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
