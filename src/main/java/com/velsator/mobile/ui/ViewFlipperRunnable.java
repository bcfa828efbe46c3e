/*
 * Shows the current WebView in the content flipper, without animation on the first load and with
 * fades afterward. While a banner slide is in progress, it asks the activity to schedule a dismiss
 * wait instead.
 */
package com.velsator.mobile.ui;

final class ViewFlipperRunnable implements Runnable {
	final ViewFlipperTask task;
	
	ViewFlipperRunnable(ViewFlipperTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
	    // The first load switches at once, with no animations.
	    if (task.activity.firstLoad) {
	        task.activity.contentFlipper.setDisplayedChild(task.activity.contentFlipper.indexOfChild(task.activity.currentWebView));
	    }
	    else if (!task.activity.firstLoad && !task.activity.transitionDelayed) {
	        task.activity.contentFlipper.setInAnimation(task.activity.fadeInAnimation);
	        task.activity.contentFlipper.setOutAnimation(task.activity.fadeOutAnimation);
	        task.activity.contentFlipper.setDisplayedChild(task.activity.contentFlipper.indexOfChild(task.activity.currentWebView));
	    }
	    else if (!task.activity.firstLoad && task.activity.transitionDelayed) {
	        task.activity.scheduleDismissWait();
	    }
	}
}
