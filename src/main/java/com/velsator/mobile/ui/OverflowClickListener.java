/*
 * Opens a new context popup anchored at the clicked overflow button. Each overflowed item is
 * marked shown and added to it, and the popup is stored as the activity's side panel so item click
 * handlers can dismiss it.
 */
package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ContextPopup;
import com.velsator.mobile.ui.popup.ActionItem;

import java.util.List;

final class OverflowClickListener implements View.OnClickListener {

   final MenuLayoutRunnable owner;
   final List items;

   OverflowClickListener(MenuLayoutRunnable owner, List items) {
      this.owner = owner;
      this.items = items;
   }

   @Override
   public final void onClick(View view) {
      owner.activity.sidePanel = new ContextPopup(view);
      for (ActionItem item : (List<ActionItem>)items) {
         // if this is the geocoding entry, set the correct icon
         if (item.getKey() != null && item.getKey().equals("GEOCODING")) {
            item.setIcon(owner.activity.getTypeIcon(owner.activity.geocodingStatus));
         }
         item.markShown();
         owner.activity.sidePanel.addItem(item);
      }
      owner.activity.sidePanel.show();
   }
}
