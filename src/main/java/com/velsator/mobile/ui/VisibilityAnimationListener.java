package com.velsator.mobile.ui;

import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	final HtmlBrowserActivityMultiWebview webview;
	
	private VisibilityAnimationListener(HtmlBrowserActivityMultiWebview webview) {
		this.webview = webview;
	}

	/**
	 * The byte argument is ignored. It only selects this package-visible constructor over the
	 * private one.
	 */
	VisibilityAnimationListener(HtmlBrowserActivityMultiWebview webview, byte ignored) {
		this(webview);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
        // Clearing the flag lets ViewFlipperRunnable switch pages directly again.
        webview.transitionDelayed = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * Track view transition status to delay when necessary.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        webview.transitionDelayed = true;
    }

}
