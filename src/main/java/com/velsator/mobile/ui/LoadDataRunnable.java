/*
 * Loads an HTML string into the current WebView and rebuilds the toolbar for it. If a
 * gateway-timeout flag is set in the shared ServiceRegistry, it also shows a one-button dialog
 * whose button reloads the page.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.velsator.mobile.Strings;

final class LoadDataRunnable implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;
	final String html;
	
	LoadDataRunnable(HtmlBrowserActivityMultiWebview activity, String html) {
		this.activity = activity;
		this.html = html;
	}

	/**
	 * Loads HTML into the current WebView and reports a recorded gateway timeout.
	 */
	@Override
	public final void run() {
	    // Uses the payment URL as the base, so relative links and resources in the HTML resolve
	    // against it.
	    activity.currentWebView.loadDataWithBaseURL(ActivityRouter.paymentUrl, html, "text/html", "UTF-8", null);
        // Rebuilt right after loading so the toolbar reflects the WebView that now holds the new
        // content.
        activity.rebuildToolbar(activity.currentWebView);
        
        Boolean service = (Boolean)common.android.ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
        
        if (service != null && service.booleanValue()) {
             DialogInterface.OnClickListener listeners[] = { new RetryDismissListener(this) };
             common.android.ui.DialogManager.getInstance().showButtonDialog(
                    "", 
                    activity.getString(Strings.gatewayTimeoutMessage), 
                    new String[] { activity.getString(Strings.gatewayTimeoutButton) }, 
                    listeners, 
                    activity);
            
            // Removing the flag after the dialog is shown means one recorded timeout gives one
            // dialog, not one per later load.
            common.android.ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
        }
	}
}
