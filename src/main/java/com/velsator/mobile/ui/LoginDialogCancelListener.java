/*
 * Dialog button handler for LoginActivity that cancels the dialog first, then asks DialogManager
 * to exit the activity returned by dialogOwner, passing true.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

import common.android.ui.DialogManager;

final class LoginDialogCancelListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;
    
    LoginDialogCancelListener(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        DialogManager.getInstance().exitActivity(true, activity.dialogOwner());
    }
}
