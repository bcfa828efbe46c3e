/*
 * Dialog button handler that cancels the dialog and then has the browser activity reload its page.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class ClosePageListener implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	ClosePageListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
	    di.cancel();
	    activity.reload();
	}
}
