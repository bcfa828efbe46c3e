/*
 * Listens to a slide animation. At its start it clears payEnabled and, unless the ticker is
 * enabled, lets the content flipper fill its parent again. At its end it empties the bottom
 * layout.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class SlideStartListener implements Animation.AnimationListener {

   final HtmlBrowserActivityMultiWebview activity;

   SlideStartListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      // sub view removal requested, do it now
      activity.bottomLayout.removeAllViews();
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      // nothing to see here
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      activity.payEnabled = false;
      // The ticker check matches SlideEndListener, which shortens the flipper only when the ticker
      // is off.
      if (!activity.tickerEnabled) {
         activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      }
   }
}
