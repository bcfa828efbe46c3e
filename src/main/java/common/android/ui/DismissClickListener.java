/*
 * Cancel button of the exit prompt: cancelling closes the dialog, and its cancel listener drops it
 * from the stack.
 */
package common.android.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final DialogManager dialogManager;
	
	DismissClickListener(DialogManager dialogManager) {
		super();
		this.dialogManager = dialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
