/*
 * Shows or hides the action bar, changes the web view's height by actionBarHeight to match, and
 * updates headerVisible. Showing copies the URL field text into the session keyword. Hiding clears
 * the keyword unless keepText is set, and in that case reloads the session only when the URL field
 * holds non-blank text.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class ToggleBarRunnable implements Runnable {

	final HtmlBrowserActivity activity;
	final boolean visible;
	final boolean keepText;
	
	ToggleBarRunnable(HtmlBrowserActivity activity, boolean visible, boolean keepText) {
		this.activity = activity;
		this.visible = visible;
		this.keepText = keepText;
	}

	@Override
	public final void run() {	
		if (visible) {
			activity.actionBar.setVisibility(View.VISIBLE);
			// The new height is based on the current one, so an 800 px web view with a 48 px bar
			// becomes 752 px, and hiding adds the 48 px back.
			activity.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, activity.webView.getHeight() - activity.actionBarHeight));
			activity.headerVisible = true;
			activity.browserSession.setKeyword(activity.urlField.getText().toString());
		} else {
			activity.actionBar.setVisibility(View.GONE);
			activity.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, activity.webView.getHeight() + activity.actionBarHeight));
			activity.headerVisible = false;
			if (!keepText) {
				activity.browserSession.setKeyword(null);
				if (activity.urlField.getText().toString().trim().length() > 0) {
					activity.browserSession.reload();
				}
			}
		}		
	}
}
