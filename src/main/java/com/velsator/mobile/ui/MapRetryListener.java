/*
 * Dialog button handler that cancels the dialog and then reloads the page of the activity that the
 * map load task belongs to.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class MapRetryListener implements DialogInterface.OnClickListener {
	final MultiWebviewMapLoadTask task;
	
	MapRetryListener(MultiWebviewMapLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        task.activity.reload();
     }
}
