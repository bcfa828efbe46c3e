package common.android.browser;

import android.content.DialogInterface;

/**
 * Listener that cancels the dialog on click.
 * 
 *
 */
final class CancelListener implements DialogInterface.OnClickListener {
	
	final BrowserClient owner;
	
	/**
	 * Constructor
	 *  
	 * @param owner
	 */
	CancelListener(BrowserClient owner) {
		super();
		this.owner = owner;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only cancels the dialog; BrowserClient.dismissDialog is not called, unlike the confirm
		// and item listeners.
		dialog.cancel();
	}
	
}
