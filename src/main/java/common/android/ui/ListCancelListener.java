/*
 * Removes a cancelled item dialog from the manager's dialogs list, as DialogCancelListener does
 * for button dialogs.
 */
package common.android.ui;

import android.content.DialogInterface;

final class ListCancelListener implements DialogInterface.OnCancelListener {
	final DialogManager dialogManager;

	ListCancelListener(DialogManager dialogManager) {
		super();
		this.dialogManager = dialogManager;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.dialogManager.dialogs.remove(dialog);
	}
}
