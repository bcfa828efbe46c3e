/*
 * Button listener that stores a task name and its arguments. A click cancels the clicked dialog,
 * passes the owner to BrowserClient.dismissDialog, then calls the owner's loadPage with both
 * stored values.
 */
package common.android.browser;

import android.content.DialogInterface;

/**
 * Confirm button listener.
 * 
 *
 */
final class ConfirmListener implements DialogInterface.OnClickListener {
	
	final BrowserClient owner;
	final String taskName;
	final String arguments;
	
	/**
	 * 
	 * @param owner
	 * @param taskName
	 * @param arguments
	 */
	ConfirmListener(BrowserClient owner, String taskName, String arguments) {
		super();
		this.owner = owner;
		this.taskName = taskName;
		this.arguments = arguments;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		BrowserClient.dismissDialog(owner);
		// The page loads only after both dialog steps have run.
		owner.loadPage(this.taskName, this.arguments);
	}
	
}
