package com.velsator.mobile.ui;

import android.content.DialogInterface;

import common.android.navigation.Navigator;

final class TabCancelListener implements DialogInterface.OnCancelListener {

   final ShowTabRunnable owner;

   TabCancelListener(ShowTabRunnable owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      // cancel current navigation
      Navigator.getInstance().cancelCurrent();
      // Navigation is cancelled first, then the browser's history is put back as before the load.
      owner.activity.browser.restoreHistory();
   }
}
