package com.velsator.mobile.ui;

import android.graphics.Rect;
import android.view.Window;
import android.widget.LinearLayout;

final class LayoutResizer implements Runnable {
	final HtmlBrowserActivityMultiWebview webview;

	LayoutResizer(HtmlBrowserActivityMultiWebview webview) {
		this.webview = webview;
	}

	/**
	 * Resizes content flipper to fill available space after other layer heights
	 * become known.
	 */
	@Override
	public final void run() {
		int buttonLayoutHeight = webview.rootLayout.getHeight();
		int displayHeight = webview.getWindowManager().getDefaultDisplay().getHeight();

		final Rect rect = new Rect();
		final Window window = webview.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		// compute the view height
		int adjustedHeight = displayHeight - rect.top - buttonLayoutHeight;
		// Each optional layer is subtracted only while its flag is set. Example: display 800,
		// visible frame top 38, root layout 60 gives 702; an enabled 40-pixel banner leaves 662.
		adjustedHeight -= (webview.tickerEnabled ? webview.bannerLayout.getHeight() : 0);
		adjustedHeight -= (webview.searchShown ? webview.savedLayoutHeight : 0);
		adjustedHeight -= (webview.payEnabled ? webview.topLayout.getHeight() : 0);
		adjustedHeight -= (webview.tabBarEnabled ? webview.tabBarLayout.getHeight() : 0);

		webview.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, adjustedHeight));
	}
}
