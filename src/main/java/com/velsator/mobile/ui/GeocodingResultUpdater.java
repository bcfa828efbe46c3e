package com.velsator.mobile.ui;

/**
 * Updater for geocoding result
 * 
 */
final class GeocodingResultUpdater implements Runnable {
	/**
	 * Geocoding thread
	 */
	final GeocodingThread thread;

	/**
	 * Geocoding result
	 */
	final String address;

	/**
	 * 
	 * @param thread
	 *            Geocoding thread
	 * @param address
	 *            Geocoding address
	 */
	GeocodingResultUpdater(GeocodingThread thread, String address) {
		this.thread = thread;
		this.address = address;
	}

	/**
	 * Runs on the UI thread via runOnUiThread and reaches the activity through the thread that
	 * produced the address.
	 */
	@Override
	public final void run() {
		thread.activity.coordinatesView.setText(address);
	}
}
