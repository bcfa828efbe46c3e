/*
 * Listens to an animation on the multi-webview activity. When it starts, the ticker flag is turned
 * off and the content flipper is stretched to fill its parent. When it ends, the info web view is
 * emptied.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class BlankPageAnimationListener implements Animation.AnimationListener {

   final HtmlBrowserActivityMultiWebview activity;

   BlankPageAnimationListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      // Loading an empty HTML document at the browser's base URL blanks the info view's content
      // while the view itself stays in place.
      activity.infoWebView.loadDataWithBaseURL(activity.browser.getBaseUrl(), "<html><body></body></html>", "text/html", "UTF-8", null);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      // nothing to see here
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      activity.tickerEnabled = false;
      activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
   }
}
