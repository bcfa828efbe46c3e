/*
 * Picks the current web view from activeWebIndex, with 1 selecting webViewA and 2 selecting
 * webViewB, and flips the content flipper to it.
 */
package com.velsator.mobile.ui;

final class ShowChildRunnable implements Runnable {

   final HtmlBrowserActivityMultiWebview activity;

   ShowChildRunnable(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {

      // set the child 'current' and flip to it
      if (activity.activeWebIndex == 1) {
         activity.currentWebView = activity.webViewA;
      } else if (activity.activeWebIndex == 2) {
         activity.currentWebView = activity.webViewB;
      }
      // Any other index leaves currentWebView unchanged, so the flipper shows whichever view was
      // current before.
      activity.contentFlipper.setDisplayedChild(activity.contentFlipper.indexOfChild(activity.currentWebView));
   }
}
