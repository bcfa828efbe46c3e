package com.velsator.mobile.ui;

import common.android.location.LocationFix;

/**
 * Thread to run geocoding in background
 * 
 */
final class GeocodingThread extends Thread {

	/**
	 * Geocoding activity
	 */
	final GeocodingActivity activity;

	/**
	 * Location lookup
	 */
	final LocationFix lookup;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Geocoding activity
	 * @param lookup
	 *            Location lookup
	 */
	GeocodingThread(GeocodingActivity activity, LocationFix lookup) {

		// Holds the activity and location so that run() can format the address off the UI thread.
		super();

		this.activity = activity;
		this.lookup = lookup;
	}

	/**
	 * Execute geocoding
	 */
	@Override
	public final void run() {
		/* get content */
		String address = GeocodingActivity.describeLocation(activity, lookup);

		/* update the text view of the geocoding activity */
		activity.runOnUiThread(new GeocodingResultUpdater(this, address));
	}

}
