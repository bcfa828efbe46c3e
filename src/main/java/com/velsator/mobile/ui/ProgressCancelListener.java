/*
 * When the progress dialog is cancelled, stops the navigation in progress and then asks the
 * activity's browser session to restore its history.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

import common.android.navigation.Navigator;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

   final ShowProgressRunnable owner;

   ProgressCancelListener(ShowProgressRunnable owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      // cancel current navigation
      Navigator.getInstance().cancelCurrent();
      owner.activity.browserSession.restoreHistory();
   }
}
