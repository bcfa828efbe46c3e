package common.android.browser;

import android.content.DialogInterface;

/**
 * Listener for selected item events.
 * 
 *
 */
final class ItemClickListener implements DialogInterface.OnClickListener {
	
	final BrowserClient owner;
	/**
	 * The index is fixed at construction; the which argument of onClick is not used.
	 */
	final int index;
	
	/**
	 * 
	 * @param owner
	 * @param index
	 */
	ItemClickListener(BrowserClient owner, int index) {
		super();
		this.owner = owner;
		this.index = index;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		BrowserClient.dismissDialog(owner);
		// The dialog is closed before goBack runs.
		owner.goBack(index);
	}
	
}
