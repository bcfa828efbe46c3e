package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

import common.android.ui.DialogManager;

/**
 * Click handler for the GEOCODING action item: it asks DialogManager to open the "geocoding"
 * screen for a result with request code 101 from this activity. MultiWebviewOverflowClickListener
 * marks items as shown, so when the item is tapped inside the overflow popup, the activity's
 * toolbar popup is closed as well.
 */
final class MultiWebviewGeocodingClickListener implements View.OnClickListener {
	final HtmlBrowserActivityMultiWebview activity;
	final ActionItem item;
	
	MultiWebviewGeocodingClickListener(HtmlBrowserActivityMultiWebview activity, ActionItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
        DialogManager.getInstance().openForResult(
                "geocoding", 
                101, 
                activity);
        // Dismisses the popup only when the item reports it was shown; otherwise only the
        // geocoding screen opens.
        if (item.isShown()) {
            activity.getToolbar().dismiss();
        }
    }
}
