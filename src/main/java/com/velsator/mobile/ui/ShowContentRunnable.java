package com.velsator.mobile.ui;

import android.view.View;

import common.android.ui.DialogManager;

/**
 * Swaps from the map back to the web view.
 */
final class ShowContentRunnable implements Runnable {

   final DelayedShowTask owner;

   ShowContentRunnable(DelayedShowTask owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {

      // show web view, hide map view
      owner.activity.webView.setVisibility(View.VISIBLE);
      owner.activity.mapView.setVisibility(View.GONE);

      // turn off the progress indicator
      if (!owner.visible) {
         DialogManager.getInstance().dismissProgress();
      }
   }
}
