package com.velsator.mobile.ui;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import common.android.ui.DialogManager;

/**
 * Listener for scan button
 * 
 */
final class BarcodeScanListener implements View.OnClickListener {
	/**
	 * Barcode activity
	 */
	final BarcodeActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Barcode Activity
	 */
	BarcodeScanListener(BarcodeActivity activity) {
		this.activity = activity;
	}

	/**
	 * A new map is built on each click, so extras never carry over between scans.
	 */
	@Override
	public final void onClick(final View view) {
		/* navigate and set result code */
		Map dataMap = new HashMap();
		dataMap.put("SCAN_MODE", "ONE_D_MODE");
		// 9 is passed as the request code.
		DialogManager.getInstance().navigateForResult("capture", dataMap, 9,
				activity);
	}
}
