/*
 * Timer callback that passes the transition to the UI thread through runOnUiThread.
 */
package com.velsator.mobile.ui;

import java.util.TimerTask;

/**
 * Plays the given transition on the UI thread.
 */
final class TransitionTask extends TimerTask {
	final HtmlBrowserActivityMultiWebview activity;
	final TransitionType transition;
	
	TransitionTask(HtmlBrowserActivityMultiWebview activity, TransitionType transition) {
		this.activity = activity;
		this.transition = transition;
	}

	@Override
	public final void run() {
	    // TimerTask.run is called on the timer's background thread, so touching views needs this
	    // hop to the UI thread.
	    activity.runOnUiThread(new TransitionRunnable(this));
	}
}
