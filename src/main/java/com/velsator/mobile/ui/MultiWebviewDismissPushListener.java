package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.urbanairship.push.d;

final class MultiWebviewDismissPushListener implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	MultiWebviewDismissPushListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The dialog is cancelled first, then the static d.e() is called.
        d.e();
    }
}
