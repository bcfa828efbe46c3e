/*
 * Passes the range directive's on/off result from MetaTagFilter to
 * HtmlBrowserActivity.updateGeocodingText when the UI thread runs it.
 */
package com.velsator.mobile.filter;

import com.velsator.mobile.ui.HtmlBrowserActivity;

/**
 * Shows or clears the range label of the geocoding item on the UI thread.
 */
final class RangeLabelRunnable implements Runnable {

	final HtmlBrowserActivity activity;
	final boolean show;

	RangeLabelRunnable(HtmlBrowserActivity activity, boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	public final void run() {
		activity.updateGeocodingText(show);
	}
}
