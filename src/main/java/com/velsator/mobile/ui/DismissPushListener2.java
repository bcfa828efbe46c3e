package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.urbanairship.push.PushManager;

final class DismissPushListener2 implements DialogInterface.OnClickListener {
	final HtmlBrowserActivityMultiWebview webview;
	
	DismissPushListener2(HtmlBrowserActivityMultiWebview webview) {
		this.webview = webview;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The dialog is cancelled first, then the static PushManager.enablePush() is called.
        PushManager.enablePush();
    }
}
