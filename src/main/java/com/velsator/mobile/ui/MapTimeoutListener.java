/*
 * Button handler for the map's gateway-timeout dialog that cancels the dialog, then finishes the
 * activity held by the owning MapLoadTask.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class MapTimeoutListener implements DialogInterface.OnClickListener {

   final MapLoadTask owner;

   MapTimeoutListener(MapLoadTask owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.cancel();
      owner.activity.finish();
   }
}
