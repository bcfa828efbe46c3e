/*
 * Cancels the dialog it is attached to, then has the browser activity load its home page.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final HtmlBrowserActivity activity;

	CancelClickListener(HtmlBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.loadHome();
	}
}
