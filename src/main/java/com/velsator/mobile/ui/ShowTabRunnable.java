/*
 * Shows webViewC in the content flipper when the activity's waitAvailable flag is set. Otherwise
 * it shows a progress dialog whose cancellation stops the current navigation and restores the
 * browser history.
 */
package com.velsator.mobile.ui;

import com.velsator.mobile.Strings;
import common.android.ui.DialogManager;

final class ShowTabRunnable implements Runnable {

   final HtmlBrowserActivityMultiWebview activity;

   ShowTabRunnable(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {

      if (activity.waitAvailable) {
         activity.contentFlipper.setDisplayedChild(activity.contentFlipper.indexOfChild(activity.webViewC));
      } else {
         // show progress dialog
         String message = activity.getString(Strings.progress_message);
         DialogManager.getInstance().showProgress("", message, activity, new TabCancelListener(this));
      }
   }
}
