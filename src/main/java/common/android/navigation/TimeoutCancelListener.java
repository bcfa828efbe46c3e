/*
 * Handles the cancel button of the timeout dialog: it closes the dialog and, if the timed-out
 * NavigationTask has not finished yet, cancels it, which runs that task's onCancelled cleanup.
 */
package common.android.navigation;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * OnClickListener for cancelling the request.
 */
final class TimeoutCancelListener implements DialogInterface.OnClickListener {
    final TimeoutDialog parent;
    
    TimeoutCancelListener(final TimeoutDialog parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (parent.timeoutTimer.task.getStatus() != AsyncTask.Status.FINISHED)
            parent.timeoutTimer.task.cancel(true);
    }
}
