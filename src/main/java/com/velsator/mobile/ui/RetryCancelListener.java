/*
 * Button handler for the page gateway-timeout dialog that cancels the dialog, then finishes the
 * activity of the owning LoadPageRunnable without retrying.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnClickListener {

   final LoadPageRunnable owner;

   RetryCancelListener(LoadPageRunnable owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
      owner.activity.finish();
   }
}
