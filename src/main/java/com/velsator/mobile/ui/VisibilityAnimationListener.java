/*
 * Banner animation listener that sets the activity's transitionDelayed flag while a slide runs, so
 * content flips can wait for it to finish.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	final HtmlBrowserActivityMultiWebview activity;
	
	VisibilityAnimationListener(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
        // Cleared at the end so later content switches use the fade animation again.
        activity.transitionDelayed = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * Track view transition status to delay when necessary.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        activity.transitionDelayed = true;
    }

}
