/*
 * Button listener that only cancels its dialog; the dialog's cancel listener then drops it from
 * the manager's stack.
 */
package common.android.ui;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final DialogManager dialogManager;

	CancelClickListener(DialogManager dialogManager) {
		super();
		this.dialogManager = dialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
