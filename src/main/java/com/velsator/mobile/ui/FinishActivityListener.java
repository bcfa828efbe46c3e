/*
 * Dialog button handler for the multi-webview activity: whichever button index was pressed, it
 * cancels the dialog and then finishes the activity.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog, then finishes the activity.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

   final HtmlBrowserActivityMultiWebview activity;

   FinishActivityListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {

      // just kill the activity
      dialogInterface.cancel();
      // The activity is finished only after the dialog has been cancelled.
      activity.finish();
   }
}
