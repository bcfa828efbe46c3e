/*
 * Flips the activity's content flipper to the map view, found by its child index within the
 * flipper.
 */
package com.velsator.mobile.ui;

final class ShowViewRunnable implements Runnable {

   final HtmlBrowserActivityMultiWebview activity;

   ShowViewRunnable(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.contentFlipper.setDisplayedChild(activity.contentFlipper.indexOfChild(activity.mapView));
   }
}
