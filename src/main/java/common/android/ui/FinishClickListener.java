/*
 * OK button of the exit prompt. It cancels the dialog first, which removes it from the manager's
 * stack, then terminates the application and finishes the activity.
 */
package common.android.ui;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final DialogManager dialogManager;

	FinishClickListener(DialogManager dialogManager, Activity activity) {
		super();
		this.dialogManager = dialogManager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.dialogManager.app.terminate();
		this.activity.finish();
	}
}
