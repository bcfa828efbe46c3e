/*
 * Watches the splash and wait pages during the first load. When either local page finishes, it
 * switches the first WebView to the main browser client, shows the web layout, and starts the
 * startup task with the pending URL.
 */
package com.velsator.mobile.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsator.mobile.MainActivity;
import com.velsator.mobile.StartupTask;

final class SplashWebViewClient extends WebViewClient {
	final HtmlBrowserActivityMultiWebview activity;
	
	SplashWebViewClient(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	/**
	 * Switches to the main web layout once the splash or wait page has loaded.
	 */
	@Override
	public final void onPageFinished (WebView view, String url) {
	    super.onPageFinished(view, url);
	    
	    // Only the first load is handled, so a later visit to the splash page does not start the
	    // startup task again.
	    if (activity.firstLoad) {
	        if (url.equals("file:///android_asset/www/splash.htm") || url.equals("file:///android_asset/www/wait.htm")) {
                // After the client is swapped, later page loads in this WebView go to the browser
                // client, so this handler stops being called there.
                activity.webViewA.setWebViewClient(activity.browser);
                activity.mainFlipper.setDisplayedChild(activity.mainFlipper.indexOfChild(activity.webLayout));
                StartupTask task = new StartupTask(new MainActivity());
                // The pending URL and the activity are passed in that order as the task's
                // arguments.
                task.execute(new Object[] { activity.pendingUrl, activity });
	        }
	    }
	}
}
