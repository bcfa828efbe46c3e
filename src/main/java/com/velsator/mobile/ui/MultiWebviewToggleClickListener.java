package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

final class MultiWebviewToggleClickListener implements View.OnClickListener {
	final HtmlBrowserActivityMultiWebview webview;
	final ActionItem item;
	
	MultiWebviewToggleClickListener(HtmlBrowserActivityMultiWebview webview, ActionItem item) {
		this.webview = webview;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
        // Toggles from the bar's current visibility (searchShown), not from searchEnabled. The
        // popup is dismissed only when this item reports it was shown there.
        webview.searchEnabled = !webview.searchShown;
        webview.showSearchBar(webview.searchEnabled);
        if (item.isShown()) {
            webview.getToolbar().dismiss();
        }
    }
}
