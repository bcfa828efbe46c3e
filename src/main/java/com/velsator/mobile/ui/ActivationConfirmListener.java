package com.velsator.mobile.ui;

import android.content.DialogInterface;
import common.android.ui.DialogManager;

/**
 * Listener for confirm-dialog
 * 
 */
final class ActivationConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Activation activity
	 */
	final ActivationActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activation activity
	 */
	ActivationConfirmListener(ActivationActivity activity) {
		this.activity = activity;

	}

	/**
	 * Closes the dialog before leaving the activity, so it is not left attached to a finishing
	 * activity.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		/* close the dialog */
		dialog.cancel();

		/* exit this activity */
		DialogManager.getInstance().exitActivity(true, activity);
	}
}
