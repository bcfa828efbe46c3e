package com.velsator.mobile.ui;

final class ViewFlipperRunnable implements Runnable {
	final ViewFlipperTask task;
	
	ViewFlipperRunnable(ViewFlipperTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
	    // The first load switches without animation. Later loads fade, unless transitionDelayed is
	    // set, in which case the switch goes to scheduleDismissWait instead.
	    if (task.webview.firstLoad) {
	        task.webview.contentFlipper.setDisplayedChild(task.webview.contentFlipper.indexOfChild(task.webview.currentWebView));
	    }
	    else if (!task.webview.firstLoad && !task.webview.transitionDelayed) {
	        task.webview.contentFlipper.setInAnimation(task.webview.fadeInAnimation);
	        task.webview.contentFlipper.setOutAnimation(task.webview.fadeOutAnimation);
	        task.webview.contentFlipper.setDisplayedChild(task.webview.contentFlipper.indexOfChild(task.webview.currentWebView));
	    }
	    else if (!task.webview.firstLoad && task.webview.transitionDelayed) {
	        task.webview.scheduleDismissWait();
	    }
	}
}
