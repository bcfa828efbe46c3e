/*
 * Dialog button handler that cancels the dialog and resends the login request to the login URL
 * with the activity's stored post data.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	
	LoginCancelListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.sendRequest(ActivityRouter.loginUrl, activity.postData);
    }
}
