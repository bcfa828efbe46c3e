/*
 * Fills the search bar with icons for the activity's action items. The number of slots depends on
 * orientation; items that do not fit go to an overflow popup behind a menu button, which is placed
 * first in the bar. After the bar is rebuilt, the range label is refreshed from the current page's
 * properties.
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
import java.util.Map;

final class ToolbarRebuilder implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;
	
	ToolbarRebuilder(HtmlBrowserActivityMultiWebview activity) {
		this.activity = activity;
	}

    /**
     * Rebuilds the search bar from the action items. Adds an overflow
     * menu button if there's too much to show.
     */
    @Override
    public final void run() {
        int orientation = activity.getResources().getConfiguration().orientation;
        activity.searchBarLayout.removeAllViews();
        
        List<ActionItem> bar = new ArrayList<ActionItem>();
        List<ActionItem> popup = new ArrayList<ActionItem>();
        // Portrait has 2 slots and landscape has 5. overflowLimit is the number of bar items that
        // may still be moved to the popup to free space.
        int size = orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 2;
        int overflowLimit = size - 1;
        
        for (int i = 0; i < activity.actionItems.size(); i++) {
            ActionItem item = (ActionItem)activity.actionItems.get(i);
            
            // Adding at index 0 reverses the order, so the first action item ends up as the
            // rightmost icon.
            if (i < size) {
                // fill icon bar
                bar.add(0, item);
            }
            else {
                // Each item past the slot count moves the most recently added bar item into the
                // popup until overflowLimit runs out. Example: portrait with A, B, C, D gives bar
                // [B, A], then C moves B out, so the bar is [A] and the popup is [B, C, D]; with
                // the menu button the bar again fills 2 slots.
                if (overflowLimit > 0) {
                    // move items to overflow menu
                    ActionItem overflow = bar.remove(0);
                    popup.add(overflow);
                    overflowLimit--;
                }
                
                // Items past the slot count always go to the popup, even after overflowLimit
                // reaches 0.
                popup.add(item);
            }
        }
    
        if (!popup.isEmpty()) {
            // add overflow menu button
            LinearLayout overflowWrapper = (LinearLayout)activity.inflater.inflate(Layouts.toolbarItem, null);
            ImageView iconView = (ImageView)overflowWrapper.findViewById(Ids.itemIcon);
            iconView.setImageDrawable(activity.getResources().getDrawable(Drawables.overflowIcon));
            // The overflow listener gets the popup list built here, so it shows exactly the items
            // left out of the bar.
            iconView.setOnClickListener(new MultiWebviewOverflowClickListener(this, popup));
            
            activity.searchBarLayout.addView(overflowWrapper);
        }
            
        for (ActionItem item : bar) {
            LinearLayout iconWrapper = (LinearLayout)activity.inflater.inflate(Layouts.toolbarItem, null);
            ImageView iconView = (ImageView)iconWrapper.findViewById(Ids.itemIcon);
            TextView textView = (TextView)iconWrapper.findViewById(Ids.itemLabel);
            
            // A missing icon or listener leaves the inflated layout's default image or no click
            // handler.
            if (item.getIcon() != null) {
                iconView.setImageDrawable(item.getIcon());
            }
            
            if (item.getListener() != null) {
                iconView.setOnClickListener(item.getListener());
            }
            
            // Each item keeps references to its icon and label views, so later updates to the item
            // can reach the views in this bar.
            item.setImageView(iconView);
            item.setTextView(textView);
            activity.searchBarLayout.addView(iconWrapper);
        }
        
        // reset search bar state according to the currently visible page
        Map info = (Map)activity.currentWebView.getTag(Ids.page_properties);
        
        // Without page info, updateRangeLabel is not called. A missing range passes true; otherwise
        // it passes true only for a positive range.
        if (info != null) {    
            Integer range = (Integer)info.get("range");
            
            if (range != null) {
                activity.updateRangeLabel(range.intValue() > 0);
            }
            else {
                activity.updateRangeLabel(true);
            }
        }
    }
	
}
