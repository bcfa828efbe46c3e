/*
 * Fallback button for showConfirm: cancelling the dialog runs its cancel listener, which removes
 * it from the manager's open-dialog list.
 */
package common.android.ui;

import android.content.DialogInterface;

final class DefaultClickListener implements DialogInterface.OnClickListener {
	final DialogManager dialogManager;

	DefaultClickListener(DialogManager dialogManager) {
		super();
		this.dialogManager = dialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
