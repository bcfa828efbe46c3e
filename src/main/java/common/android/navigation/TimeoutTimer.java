package common.android.navigation;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Timer task that, when the request times out, presents the timeout dialog on the UI thread
 * to ask the user what to do with the pending request.
 */
final class TimeoutTimer extends TimerTask {
    final Navigator navigator;
    NavigationTask task = null;
    
    /**
     * Constructor for TimeoutTimer.
     */
    public TimeoutTimer(Navigator navigator, NavigationTask task) {
        // The timer holds the task so the dialog listeners can reach it through
        // parent.timeoutTimer.task.
        super();
        this.navigator = navigator;
        this.task = task;
    }
    
    /**
     * Runs when the timeout expires.
     */
    @Override
    public final void run() {
        // Show the dialog only if the task is still running
        if (task.getStatus() != AsyncTask.Status.FINISHED) {
            // Check if the navigation request has been launched from an activity and display the dialog to notify the timeout if true
            if (task.request.params.get("calling_activity") instanceof Activity) {
                // run executes on the Timer thread, so the dialog is posted to the UI thread.
                // Without an Activity under "calling_activity" nothing is shown and the task keeps
                // running.
                Activity activity = (Activity) task.request.params.get("calling_activity");
                activity.runOnUiThread(new TimeoutDialog(this, activity));
            }
        }
    }
}
