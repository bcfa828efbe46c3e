/*
 * Listens to an animation on the multi-webview activity. When it starts, the ticker flag is turned
 * on. When it ends, the content flipper is shortened by the banner's height.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class LayoutAnimationListener implements Animation.AnimationListener {

   final HtmlBrowserActivityMultiWebview activity;

   LayoutAnimationListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      // Both heights come from the last layout pass, so a 900-pixel flipper with a 100-pixel
      // banner is set to 800 pixels.
      activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.contentFlipper.getHeight() - activity.bannerLayout.getHeight()));
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      // nothing to see here
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      activity.tickerEnabled = true;
   }
}
