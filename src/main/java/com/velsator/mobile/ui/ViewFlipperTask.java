package com.velsator.mobile.ui;

import java.util.TimerTask;

/**
 * Shows the current WebView in the ViewFlipper on the UI thread.
 */
final class ViewFlipperTask extends TimerTask {
	final HtmlBrowserActivityMultiWebview webview;
	
	ViewFlipperTask(HtmlBrowserActivityMultiWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void run() {
	    // Timer threads must not touch views, so the flipper change is posted to the UI thread.
	    webview.runOnUiThread(new ViewFlipperRunnable(this));
	}
}
