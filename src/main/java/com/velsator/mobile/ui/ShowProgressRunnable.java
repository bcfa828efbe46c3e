/*
 * Shows a progress dialog with the given message. Cancelling it runs ProgressCancelListener, which
 * stops the current navigation and restores the session history.
 */
package com.velsator.mobile.ui;

import common.android.ui.DialogManager;

final class ShowProgressRunnable implements Runnable {

   final HtmlBrowserActivity activity;
   final String message;

   ShowProgressRunnable(HtmlBrowserActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public final void run() {
      DialogManager.getInstance().showProgress("", message, activity, new ProgressCancelListener(this));
   }
}
