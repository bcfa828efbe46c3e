package com.velsator.mobile.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsator.mobile.Layouts;
import com.velsator.mobile.ui.popup.ActionItem;

import java.util.Iterator;
import java.util.List;

final class LinkBarUpdater implements Runnable {
	final HtmlBrowserActivityMultiWebview activity;
	final List items;
	
	LinkBarUpdater(HtmlBrowserActivityMultiWebview activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Rebuilds the tab bar based on a list of MenuItems, hiding it when the list is empty.
	 */
	@Override
	public final void run() {
	    activity.tabBarLayout.removeAllViews();
	    
        // A null list and an empty list both hide the bar.
        if (items != null && !items.isEmpty()) {
            Iterator iter = items.iterator();
            
            while (iter.hasNext()) {
                ActionItem item = (ActionItem)iter.next();
                TextView label = (TextView)activity.inflater.inflate(Layouts.tabItem, null);
                label.setOnClickListener(item.getListener());
                label.setText(item.getTitle());
                label.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
                // Equal weights split the bar evenly among the tabs.
                label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                activity.tabBarLayout.addView(label);
            }
            
            activity.tabBarLayout.setVisibility(View.VISIBLE);
            // tabBarEnabled makes LayoutResizer subtract the tab bar height from the content area.
            activity.tabBarEnabled = true;
            activity.refreshWebViews();
        }
        else {
            activity.tabBarLayout.setVisibility(View.GONE);
            // With the bar hidden, the flipper goes back to MATCH_PARENT height instead of a
            // computed one. Clearing tabBarEnabled makes later resizes skip the tab bar.
            activity.contentFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            activity.tabBarEnabled = false;
        }
	}
}
