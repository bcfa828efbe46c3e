/*
 * Dialog button handler that cancels the prompt and then sends the browser activity to its home
 * page through goHome.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class BackPromptListener implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	BackPromptListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
	    di.cancel();
	    activity.goHome();
	}
}
