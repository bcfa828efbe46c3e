/*
 * When showing, replaces the extra panel's content with the given view and slides the footer panel
 * up from one footer height below; when hiding, slides it down by that height. Each move lasts one
 * second, fillAfter keeps its end position, and the activity's fadeInListener or fadeOutListener
 * handles the end.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class SwapViewRunnable implements Runnable {

	final HtmlBrowserActivity activity;
	final boolean show;

	final View view;

	SwapViewRunnable(HtmlBrowserActivity activity, boolean show, View view) {
		this.activity = activity;
		this.show = show;
		this.view = view;
	}

	@Override
	public final void run() {
		TranslateAnimation animation = null;
		if (show) {
			// The panel is cleared first, so it holds only the new view.
			activity.extraPanel.removeAllViews();
			activity.extraPanel.addView(view);
			animation = new TranslateAnimation(0, 0, activity.footerPanel.getHeight(), 0);
			animation.setAnimationListener(activity.fadeInListener);
		} else {
			animation = new TranslateAnimation(0, 0, 0, activity.footerPanel.getHeight());
			animation.setAnimationListener(activity.fadeOutListener);
		}
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		activity.footerPanel.startAnimation(animation);
	}
}
