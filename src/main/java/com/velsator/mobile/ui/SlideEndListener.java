/*
 * Listens to a slide animation. At its start it sets payEnabled. At its end, unless the ticker is
 * enabled, it shortens the content flipper by the top layout's height.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class SlideEndListener implements Animation.AnimationListener {

   final HtmlBrowserActivityMultiWebview activity;

   SlideEndListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      if (!activity.tickerEnabled) {
         // For example, a 900-pixel flipper with a 200-pixel top layout is set to 700 pixels; both
         // heights come from the last layout pass.
         activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.contentFlipper.getHeight() - activity.topLayout.getHeight()));
      }
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      // nothing to see here
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      activity.payEnabled = true;
   }
}
