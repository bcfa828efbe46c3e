package com.velsator.mobile.ui;

import common.android.ui.DialogManager;

/**
 * Task that shows a retry-dialog
 * 
 */
final class ActivationTask implements Runnable {
	/**
	 * Activity
	 */
	final ActivationActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
	 */
	ActivationTask(ActivationActivity activity) {
		this.activity = activity;

	}

	/**
	 * The progress dialog is dismissed first so it does not stay on top of the retry dialog.
	 */
	@Override
	public final void run() {
		/* dismiss the progress-dialog */
		DialogManager.getInstance().dismissProgress();

		/* show the retry dialog */
		activity.showRetryDialog();
	}
}
