/*
 * Runnable that shows the given text in an untitled message dialog through the shared
 * DialogManager, with the browser activity as owner.
 */
package com.velsator.mobile.ui;

final class DialogShower implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;
	final String text;
	
	DialogShower(HtmlBrowserActivityMultiWebview activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {
	    common.android.ui.DialogManager.getInstance().showMessage(null, text, activity);
	}
}
