/*
 * Slides the top layout vertically over one second. To show, it replaces the bottom layout's
 * content with the given view and slides up from one top-layout height below into place. To hide,
 * it slides down by that height. The back-in and back-out listeners handle each direction.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class SlideAnimationRunnable implements Runnable {

   final HtmlBrowserActivityMultiWebview activity;
   final boolean visible;
   final View view;

   SlideAnimationRunnable(HtmlBrowserActivityMultiWebview activity, boolean visible, View view) {
      this.activity = activity;
      this.visible = visible;
      this.view = view;
   }

   @Override
   public final void run() {

      TranslateAnimation slide;

      if (visible) {
         // remove any previous views
         activity.bottomLayout.removeAllViews();
         activity.bottomLayout.addView(view);

         // The offset is read when the runnable runs, so it uses the top layout's height from the
         // last layout pass.
         slide = new TranslateAnimation(0, 0, activity.topLayout.getHeight(), 0);
         slide.setAnimationListener(activity.backInAnimationListener);
      } else {
         slide = new TranslateAnimation(0, 0, 0, activity.topLayout.getHeight());
         slide.setAnimationListener(activity.backOutAnimationListener);
      }

      // define animation parameters
      slide.setDuration(1000);
      slide.setInterpolator(new LinearInterpolator());
      // fillAfter keeps the top layout drawn at its end position after the slide finishes.
      slide.setFillAfter(true);

      // apply animation
      activity.topLayout.startAnimation(slide);
   }
}
