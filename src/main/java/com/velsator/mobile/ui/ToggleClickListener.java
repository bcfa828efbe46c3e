/*
 * On a click, flips the header's visibility and locks it when it becomes visible or unlocks it
 * when it is hidden. It then dismisses the side panel if this item was shown there.
 */
package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

final class ToggleClickListener implements View.OnClickListener {

   final HtmlBrowserActivity activity;
   final ActionItem item;

   ToggleClickListener(HtmlBrowserActivity activity, ActionItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      activity.headerLocked = !activity.headerVisible;
      // The second argument passed here is false; headerLocked doubles as the new visibility.
      activity.setHeaderVisible(activity.headerLocked, false);
      if (item.isShown()) {
         activity.getSidePanel().dismiss();
      }
   }
}
