/*
 * Rebuilds the activity's top bar from its toolbar items. A count set by orientation stays as
 * icons, and the rest go behind an overflow button that opens them in a popup. Each shown item
 * receives its inflated icon and text views, and the geocoding text is refreshed at the end.
 */
package com.velsator.mobile.ui;

import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.ui.popup.ActionItem;

import java.util.ArrayList;
import java.util.List;

final class MenuLayoutRunnable implements Runnable {

   final HtmlBrowserActivity activity;

   MenuLayoutRunnable(HtmlBrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      int orientation = activity.getResources().getConfiguration().orientation;

      // clean out the layout
      activity.topBar.removeAllViews();

      List<ActionItem> visible = new ArrayList<ActionItem>();
      List<ActionItem> overflow = new ArrayList<ActionItem>();

      // Two icons fit in portrait and five in landscape.
      int maxShown = 2;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         maxShown = 5;
      }

      // Once items overflow, up to maxShown - 1 shown items also move to the overflow, leaving one
      // icon beside the overflow button. For example, with six items in portrait, items 0 and 1
      // are shown as [1,0]. Item 2 moves item 1 out and adds itself, and items 3 to 5 are
      // appended, ending with visible [0] and overflow [1,2,3,4,5].
      int overflowSlots = maxShown - 1;
      for (int i=0; i<activity.toolbarItems.size(); i++) {
         ActionItem item = (ActionItem)activity.toolbarItems.get(i);
         if (i < maxShown) {
            // Inserting at the front reverses the shown items, so the first toolbar item is added
            // to the bar last. remove(0) above takes the most recently shown item.
            visible.add(0, item);
         } else {
            if (overflowSlots > 0) {
               overflow.add(visible.remove(0));
               overflowSlots--;
            }
            overflow.add(item);
         }
      }

      // The overflow button is added before the shown icons, so it comes first in the bar.
      if (!overflow.isEmpty()) {
         LinearLayout layout = (LinearLayout)activity.inflater.inflate(Layouts.toolbar_item, null);
         ImageView iconView = (ImageView)layout.findViewById(Ids.toolbar_item_icon);
         iconView.setImageDrawable(activity.getResources().getDrawable(Drawables.overflow_menu));
         iconView.setOnClickListener(new OverflowClickListener(this, overflow));
         activity.topBar.addView(layout);
      }

      for (ActionItem item : visible) {
         LinearLayout layout = (LinearLayout)activity.inflater.inflate(Layouts.toolbar_item, null);
         ImageView iconView = (ImageView)layout.findViewById(Ids.toolbar_item_icon);
         TextView textView = (TextView)layout.findViewById(Ids.toolbar_item_text);

         if (item.getIcon() != null) {
            iconView.setImageDrawable(item.getIcon());
         }
         // An item without a listener gets an icon that does nothing when tapped.
         if (item.getListener() != null) {
            iconView.setOnClickListener(item.getListener());
         }

         item.setImageView(iconView);
         item.setTextView(textView);

         activity.topBar.addView(layout);
      }

      activity.updateGeocodingText(true);
   }
}
