/*
 * Dialog button handler that cancels the dialog and then finishes the activity, so the screen
 * closes whichever button index is reported.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

   final HtmlBrowserActivity activity;

   ExitConfirmListener(HtmlBrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {

      // just kill the activity
      dialogInterface.cancel();
      activity.finish();
   }
}
