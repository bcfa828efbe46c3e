package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ContextPopup;
import com.velsator.mobile.ui.popup.ActionItem;

import java.util.Iterator;
import java.util.List;

/**
 * Builds and shows the overflow popup each time its anchor view is clicked. A fresh ContextPopup,
 * anchored at the clicked view, replaces the activity's toolbar field. Items are added in list
 * order, and the GEOCODING item takes its icon from the activity's geocodingState at that moment.
 * Every item is marked shown, so its own click handler later dismisses activity.toolbar. The items
 * list belongs to the ToolbarRebuilder that created this listener, and the list is not copied.
 */
final class MultiWebviewOverflowClickListener implements View.OnClickListener {
	final ToolbarRebuilder owner;
	final List items;
	
	MultiWebviewOverflowClickListener(ToolbarRebuilder owner, List items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void onClick(View v) {
	    // Each click creates a new popup anchored at the clicked view and replaces the activity's
	    // toolbar field.
	    owner.activity.toolbar = new ContextPopup(v);
	    
	    Iterator iter = items.iterator();
	    
	    while (iter.hasNext()) {
	        ActionItem item = (ActionItem)iter.next();
	        
	        // The geocoding icon is refreshed from the current geocodingState every time the popup
	        // opens.
	        if (item.getKey() != null && item.getKey().equals("GEOCODING")) {
	            item.setIcon(owner.activity.getGeocodingIcon(owner.activity.geocodingState));
	        }
	        
	        // Marked as shown so the item's click handler dismisses this popup.
	        item.markShown();
	        owner.activity.toolbar.addItem(item);
	    }
	    
	    owner.activity.toolbar.show();
	}
}
