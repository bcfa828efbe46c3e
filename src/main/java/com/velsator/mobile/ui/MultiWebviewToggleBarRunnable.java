package com.velsator.mobile.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows or hides the search bar and resizes the content flipper to match, updating searchShown, so
 * it touches views and must run on the UI thread. Showing passes the text box's current query to
 * the browser. Hiding with keepText false clears the browser's keyword, and reloads the page only
 * when the text box holds non-blank text. Each call installs brand-new LinearLayout parameters
 * holding only width and height, so any weight or margins set on the flipper before are dropped.
 * The new height is based on the flipper's measured height at the moment the runnable runs.
 */
final class MultiWebviewToggleBarRunnable implements Runnable {

   final HtmlBrowserActivityMultiWebview activity;
   final boolean visible;
   final boolean keepText;

   MultiWebviewToggleBarRunnable(HtmlBrowserActivityMultiWebview activity, boolean visible, boolean keepText) {
      this.activity = activity;
      this.visible = visible;
      this.keepText = keepText;
   }

   @Override
   public final void run() {

      // Showing subtracts savedLayoutHeight and hiding adds it back, so calls must alternate. For
      // example, with 80, 900 becomes 820 and then returns to 900.
      if (visible) {
         // show the search bar
         activity.mainLayout.setVisibility(View.VISIBLE);
         activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.contentFlipper.getHeight() - activity.savedLayoutHeight));
         activity.searchShown = true;

         // update with the current query text
         activity.browser.setKeyword(activity.searchEdit.getText().toString());
      } else {
         // hide the search bar
         activity.mainLayout.setVisibility(View.GONE);
         activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.contentFlipper.getHeight() + activity.savedLayoutHeight));
         activity.searchShown = false;

         // keepText hides the bar without dropping the browser's query.
         if (!keepText) {
            // clear text box
            activity.browser.setKeyword(null);

            // update webview, if needed
            if (activity.searchEdit.getText().toString().trim().length() > 0) {
               activity.browser.reload();
            }
         }
      }
   }
}
