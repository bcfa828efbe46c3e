/*
 * Dialog button handler for the gateway-timeout dialog: it cancels the dialog and then reloads the
 * browser activity's page.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class RetryDismissListener implements DialogInterface.OnClickListener {
	final LoadDataRunnable task;
	
	RetryDismissListener(LoadDataRunnable task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        task.activity.reload();
     }
}
