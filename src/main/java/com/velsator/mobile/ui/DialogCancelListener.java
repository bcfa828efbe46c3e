package com.velsator.mobile.ui;

import android.content.DialogInterface;

/**
 * Despite the name, this button finishes the activity after closing the dialog.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {

   final HtmlBrowserActivityMultiWebview activity;

   DialogCancelListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {

      // just kill the activity
      dialogInterface.cancel();
      activity.finish();
   }
}
