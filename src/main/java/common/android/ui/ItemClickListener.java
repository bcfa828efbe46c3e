/*
 * Handles a tap in the item dialog, where which indexes the list shared with the adapter. The
 * dialog is always cancelled. Only an item without an action has its URL resolved and loaded
 * through the BrowserClient, so action items are just closed here.
 */
package common.android.ui;

import android.content.DialogInterface;

import common.android.browser.BrowserClient;
import common.android.ui.adapter.DialogItem;

import java.util.List;

final class ItemClickListener implements DialogInterface.OnClickListener {
	final DialogManager dialogManager;
	final List items;
	final BrowserClient handler;

	ItemClickListener(DialogManager dialogManager, List items, BrowserClient handler) {
		super();
		this.dialogManager = dialogManager;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogItem item = (DialogItem)items.get(which);
        String action = item.getAction();
        dialog.cancel();
        if(action == null) {
        	String url = handler.resolveUrl(item.getUrl());
        	handler.loadUrl(url);
        }
	}
	
}
