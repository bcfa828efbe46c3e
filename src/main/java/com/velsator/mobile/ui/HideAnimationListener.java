/*
 * Listens to an animation on the browser activity. At its start the web view is set to fill its
 * parent. At its end the activity's searchBarVisible flag is cleared and the overlay web view gets
 * an empty HTML page against the session's base URL.
 */
package com.velsator.mobile.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

final class HideAnimationListener implements Animation.AnimationListener {

	final HtmlBrowserActivity activity;

	HideAnimationListener(HtmlBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.searchBarVisible = false;
		activity.overlayWebView.loadDataWithBaseURL(activity.browserSession.getBaseUrl(), "<html><body></body></html>", "text/html", "UTF-8", null);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
}
