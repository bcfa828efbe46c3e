/*
 * Runs after a failed login: it always closes the progress dialog first, then reports the error in
 * one of two ways. An AppException goes to the activity's retry dialog. Any other error shows the
 * home button, stores the message as the target URL, and opens a one-button error dialog. That
 * dialog's button exits the activity.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.velsator.mobile.Strings;

import common.android.url.AppException;
import common.android.ui.DialogManager;

import java.text.MessageFormat;

final class LoginErrorHandler implements Runnable {
	final LoginActivity activity;
	final Throwable error;
	final String message;
	
	LoginErrorHandler(LoginActivity activity, Throwable error, String message) {
		this.activity = activity;
		this.error = error;
		this.message = message;
	}

    /**
     * Dismisses the progress dialog and reports the login error.
     */
    @Override
    public final void run() {
        DialogManager.getInstance().dismissProgress();
        
        // An AppException only goes to the retry dialog; no home button is shown and no target URL
        // is stored.
        if (error instanceof AppException) {
            activity.showRetryDialog();
        }
        else {
            activity.showHomeButton();
            activity.targetUrl = message;
            // All strings and the dialog come from dialogOwner, so the error appears on whichever
            // activity currently owns the dialogs.
            Activity owner = activity.dialogOwner();
            String errorMessage = error.getMessage();
            String alertMessage = null;
            
            // When the error has a message, it is inserted into the format string as argument 0.
            // Otherwise a fixed generic message is used, so the dialog never shows a null.
            if (errorMessage != null) {
                String formatString = owner.getString(Strings.loginErrorFormat);
                alertMessage = MessageFormat.format(formatString, errorMessage);
            }
            else {
                alertMessage = owner.getString(Strings.loginErrorMessage);
            }
            
            DialogInterface.OnClickListener listener = new LoginRetryListener(this);
            common.android.ui.DialogManager.getInstance().showButtonDialog(
                    owner.getString(Strings.loginErrorTitle),
                    alertMessage,
                    new String[]{ owner.getString(Strings.loginErrorButton) },
                    new DialogInterface.OnClickListener[]{ listener },
                    owner);
        }
    }
}
