/*
 * Click handler for a link item that loads the item's subtitle as a URL in the browser, resolved
 * against the current page.
 */
package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

final class LinkClickListener implements View.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	final ActionItem item;
	
	LinkClickListener(HtmlBrowserActivityMultiWebview activity, ActionItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onClick(View v) {
        final String url = item.getSubtitle();
        // An empty subtitle or a bare "#" is treated as "no link", so the click does nothing and
        // the toolbar stays open.
        if (url != null && !url.equals("") && !url.equals("#")) {
            activity.browser.loadUrl(activity.browser.resolveUrl(url));
            
            // The toolbar is dismissed only when this item is currently shown in it.
            if (item.isShown()) {
                activity.getToolbar().dismiss();
            }
        }
    }
}
