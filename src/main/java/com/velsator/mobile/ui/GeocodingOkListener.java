package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.DialogInterface;
import common.android.task.TaskRegistry;

/**
 * Listener for geocoding ok-button
 * 
 */
final class GeocodingOkListener implements DialogInterface.OnClickListener {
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
	GeocodingOkListener(GeocodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * The result is set before finish() so that it reaches the calling activity.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		/* set return code */
		activity.setResult(Activity.RESULT_OK);

		/* cancel the dialog */
		dialog.cancel();

		/* re-initialise the position task */
		TaskRegistry.getInstance().getTask("position").init();

		/* finish this activity */
		activity.finish();
	}
}
