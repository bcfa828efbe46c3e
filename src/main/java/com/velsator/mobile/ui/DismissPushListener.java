package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.urbanairship.push.PushManager;

/**
 * Closes the dialog before calling PushManager.enablePush(), so the dialog is gone even if that
 * call fails.
 */
final class DismissPushListener implements DialogInterface.OnClickListener {

   final HtmlBrowserActivity activity;

   DismissPushListener(HtmlBrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      // dismiss dialog
      dialogInterface.cancel();
      PushManager.enablePush();
   }
}
