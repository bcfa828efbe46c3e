/*
 * On a click, opens the "geocoding" dialog screen for a result with request code 101, then
 * dismisses the activity's side panel if this item was shown there.
 */
package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;
import common.android.ui.DialogManager;

final class GeocodingClickListener implements View.OnClickListener {

   final HtmlBrowserActivity activity;
   final ActionItem item;

   GeocodingClickListener(HtmlBrowserActivity activity, ActionItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      DialogManager.getInstance().openForResult("geocoding", 101, activity);
      if (item.isShown()) {
         activity.getSidePanel().dismiss();
      }
   }
}
