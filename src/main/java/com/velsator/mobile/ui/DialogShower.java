package com.velsator.mobile.ui;

final class DialogShower implements Runnable {
	final HtmlBrowserActivityMultiWebview webview;
	final String text;
	
	DialogShower(HtmlBrowserActivityMultiWebview webview, String text) {
		this.webview = webview;
		this.text = text;
	}

	@Override
	public final void run() {
	    // Shows the text as a message with a null title over the activity.
	    common.android.ui.DialogManager.getInstance().showMessage(null, text, webview);
	}
}
