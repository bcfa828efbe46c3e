/*
 * Listens to an animation on the activity. At its start the web view fills its parent unless the
 * search bar is showing. At its end the extra panel's views are removed and footerVisible is
 * cleared.
 */
package com.velsator.mobile.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class ToolbarAnimationListener implements Animation.AnimationListener {

   final HtmlBrowserActivity activity;

   ToolbarAnimationListener(HtmlBrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      activity.extraPanel.removeAllViews();
      activity.footerVisible = false;
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      // nothing to see here
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      // While the search bar is visible the web view's current layout is left untouched.
      if (!activity.searchBarVisible) {
         activity.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      }
   }
}
