/*
 * Sets the content flipper to a fixed height: the screen height minus the status area, the root
 * layout, and whichever optional bars are enabled.
 */
package com.velsator.mobile.ui;

import android.graphics.Rect;
import android.view.Window;
import android.widget.LinearLayout;

final class LayoutResizer implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;

	LayoutResizer(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

	/**
	 * Resizes content flipper to fill available space after other layer heights
	 * become known.
	 */
	@Override
	public final void run() {
		int buttonLayoutHeight = activity.rootLayout.getHeight();
		int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

		final Rect rect = new Rect();
		final Window window = activity.getWindow();
		// The visible frame's top edge is the space taken above the app window, such as the status
		// bar.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		// compute the view height
		int adjustedHeight = displayHeight - rect.top - buttonLayoutHeight;
		// Each flag adds one bar height to subtract. Example: display 800, rect.top 25, root 100,
		// and ticker banner 50 give 800 - 25 - 100 - 50 = 625.
		adjustedHeight -= (activity.tickerEnabled ? activity.bannerLayout.getHeight() : 0);
		adjustedHeight -= (activity.searchShown ? activity.savedLayoutHeight : 0);
		adjustedHeight -= (activity.payEnabled ? activity.topLayout.getHeight() : 0);
		adjustedHeight -= (activity.tabBarEnabled ? activity.tabBarLayout.getHeight() : 0);

		activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, adjustedHeight));
	}
}
