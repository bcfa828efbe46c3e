/*
 * When its animation ends, marks the footer visible and, while the search bar is hidden, shortens
 * the web view by the footer panel's height.
 */
package com.velsator.mobile.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

final class RestoreLayoutAnimationListener implements Animation.AnimationListener {

	final HtmlBrowserActivity activity;

	RestoreLayoutAnimationListener(HtmlBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (!activity.searchBarVisible) {
			// Uses the sizes at the moment the animation ends, so a 700 px web view with a 60 px
			// footer becomes 640 px.
			activity.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, activity.webView.getHeight() - activity.footerPanel.getHeight()));
		}
		activity.footerVisible = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
