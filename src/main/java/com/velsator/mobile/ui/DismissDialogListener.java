/*
 * Dialog button handler that only cancels the dialog it was clicked in and leaves the browser
 * activity unchanged.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	DismissDialogListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
