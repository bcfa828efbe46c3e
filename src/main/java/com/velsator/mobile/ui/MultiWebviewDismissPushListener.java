package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.urbanairship.push.PushManager;

/**
 * Dialog button handler that closes the dialog and then turns push messaging on through the static
 * PushManager, whichever button index was pressed; it holds the activity it was built with.
 */
final class MultiWebviewDismissPushListener implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	MultiWebviewDismissPushListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The dialog is cancelled first, then the static PushManager.enablePush() is called.
        PushManager.enablePush();
    }
}
