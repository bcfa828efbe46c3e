package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

/**
 * Search toggle for the multi-webview activity. A click stores the requested state in
 * searchEnabled and passes it to showSearchBar; for example, a visible bar (searchShown true)
 * gives searchEnabled false, which asks for the bar to be hidden. Items that the overflow listener
 * marked as shown also close the activity's toolbar popup.
 */
final class MultiWebviewToggleClickListener implements View.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	final ActionItem item;
	
	MultiWebviewToggleClickListener(HtmlBrowserActivityMultiWebview activity, ActionItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
        // Toggles from the bar's current visibility (searchShown), not from searchEnabled. The
        // popup is dismissed only when this item reports it was shown there.
        activity.searchEnabled = !activity.searchShown;
        activity.showSearchBar(activity.searchEnabled);
        if (item.isShown()) {
            activity.getToolbar().dismiss();
        }
    }
}
