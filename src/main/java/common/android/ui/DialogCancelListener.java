/*
 * Removes a cancelled button dialog from the manager's dialogs list, so that stack matches the
 * dialogs still open.
 */
package common.android.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final DialogManager dialogManager;

	DialogCancelListener(DialogManager dialogManager) {
		super();
		this.dialogManager = dialogManager;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.dialogManager.dialogs.remove(dialog);
	}
}
