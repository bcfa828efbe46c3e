package com.velsator.mobile.ui;

import common.android.ui.DialogManager;

/**
 * Task that displays text
 * 
 */
final class AlertShowTask implements Runnable {
	/**
	 * Alert activity
	 */
	final AlertHtmlActivity activity;

	/**
	 * Text to show
	 */
	final String text;

	/**
	 * 
	 * @param activity
	 *            Alert activity
	 * @param text
	 *            Text to show
	 */
	AlertShowTask(AlertHtmlActivity activity, String text) {
		this.activity = activity;
		this.text = text;

	}

	/**
	 * Implemented as a Runnable so it can be posted to the UI thread, where dialogs must be shown.
	 */
	@Override
	public final void run() {
		DialogManager.getInstance().showLoading("", text, activity);
	}
}
