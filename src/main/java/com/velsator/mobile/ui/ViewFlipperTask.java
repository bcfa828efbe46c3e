package com.velsator.mobile.ui;

import java.util.TimerTask;

/**
 * Shows the current WebView in the ViewFlipper on the UI thread.
 */
final class ViewFlipperTask extends TimerTask {
	final HtmlBrowserActivityMultiWebview activity;
	
	ViewFlipperTask(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	    // Timer threads must not touch views, so the flipper change is posted to the UI thread.
	    activity.runOnUiThread(new ViewFlipperRunnable(this));
	}
}
