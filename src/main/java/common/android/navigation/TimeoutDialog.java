package common.android.navigation;

import android.app.Activity;
import android.content.DialogInterface;

import common.android.StringIds;
import common.android.ui.DialogManager;

/**
 * Runnable for displaying the timeout dialog to the user
 */
final class TimeoutDialog implements Runnable {
    final TimeoutTimer timeoutTimer;
    final Activity activity;
    
    TimeoutDialog(final TimeoutTimer timeoutTimer, final Activity activity) {
        super();
        this.timeoutTimer = timeoutTimer;
        this.activity = activity;
    }
    
    /**
     * The runnable that should ask the user whether to keep waiting for the reply
     * or to cancel the request.
     */
    @Override
    public final void run() {
        String title = activity.getString(StringIds.timeoutTitle);
        String message = activity.getString(StringIds.timeoutMessage);
        // Listeners pair with labels by index.
        DialogInterface.OnClickListener [] listeners = new DialogInterface.OnClickListener [] {new TimeoutWaitListener(this), new TimeoutCancelListener(this)};
        String wait = activity.getString(StringIds.timeoutWait);
        String cancel = activity.getString(StringIds.timeoutCancel);
        DialogManager.getInstance().showButtonDialog(title,
                                                     message,
                                                     new String[] {wait, cancel},
                                                     listeners,
                                                     activity);
    }
}
