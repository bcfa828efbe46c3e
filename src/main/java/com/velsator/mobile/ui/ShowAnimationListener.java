/*
 * When its animation ends, shortens the web view by the search bar's height and marks the search
 * bar visible; start and repeat events do nothing.
 */
package com.velsator.mobile.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

final class ShowAnimationListener implements Animation.AnimationListener {

	final HtmlBrowserActivity activity;

	ShowAnimationListener(HtmlBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Uses the sizes at the moment the animation ends, so 800 px minus a 56 px bar gives 744
		// px.
		activity.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, activity.webView.getHeight() - activity.searchBar.getHeight()));
		activity.searchBarVisible = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}	
}
