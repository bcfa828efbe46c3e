package com.velsator.mobile.ui;

import android.content.DialogInterface;

import common.android.ui.DialogManager;

final class LoginRetryListener implements DialogInterface.OnClickListener {
	final LoginErrorHandler task;
	
	LoginRetryListener(LoginErrorHandler task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Cancels the dialog, then has DialogManager exit the login activity (for an external login,
        // the current one).
        DialogManager.getInstance().exitActivity(true, task.activity.dialogOwner());
    }
}
