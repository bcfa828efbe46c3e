package com.velsator.mobile.ui;

import android.content.DialogInterface;

/**
 * Listener for cancel
 * 
 */
final class BarcodeCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Barcode activity
	 */
	final BarcodeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Barcode activity
	 */
	BarcodeCancelListener(BarcodeActivity activity) {
		this.activity = activity;

	}

	/**
	 * No action is taken, and the activity's state stays as it is.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}
}
