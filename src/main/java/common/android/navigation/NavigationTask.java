package common.android.navigation;

import android.os.AsyncTask;

import common.android.ui.DialogManager;

/**
 * Background task that executes a UrlRequest and schedules a timeout for it.
 */
final class NavigationTask extends AsyncTask<Void, Void, String> {
    final Navigator navigator;
    UrlRequest request = null;
    private TimeoutTimer timeoutTimer = null;
    private long timeoutMillis = 30000;
    /**
     * Queued tasks live in navigator.pending and start the next task when done. The constructor
     * with a byte argument clears this flag and does not use the byte value.
     */
    private boolean queued = true;
    
    /**
     * Constructor for NavigationTask
     */
    public NavigationTask(Navigator navigator, UrlRequest request, long timeoutMillis) {
        super();
        this.navigator = navigator;
        this.request = request;
        this.timeoutMillis = timeoutMillis;
    }
    
    /**
     * Constructor for a NavigationTask that is not queued
     */
    public NavigationTask(Navigator navigator, UrlRequest request, long timeoutMillis, byte type) {
        super();
        this.navigator = navigator;
        this.request = request;
        this.timeoutMillis = timeoutMillis;
        queued = false;
    }
    
    /**
     * Executes the request, returning "OK" or "KO".
     */
    private String runRequest() {
        // Any Throwable from execute yields "KO" and is swallowed. onPostExecute does not look at
        // the result.
        String result = "KO";
        try {
            request.execute();
            result =  "OK";
        }
        catch (Throwable ex) {
        }
        return result;
    }
    
    /**
     * Schedules the timeout timer for this task 
     */
    final void scheduleTimeout() {
        // Each call creates a new TimerTask on the navigator's shared Timer. getTimeoutTimer
        // returns the most recent one.
        timeoutTimer = new TimeoutTimer(navigator, this);
        navigator.timer.schedule(timeoutTimer, timeoutMillis);
    }
    
    /**
     * Returns the timeout timer for this task
     */
    public final TimeoutTimer getTimeoutTimer() {
        return timeoutTimer;
    }
    
    /**
     * The runnable to execute when doInBackground is running.
     */
    @Override
    protected final String doInBackground(final Void [] params) {
        return runRequest();
    }
    
    /**
     * Method to execute when the task is cancelled
     */
    @Override
    protected final void onCancelled() {
        // The cleanup matches onPostExecute but skips request.finish(), so the listener gets no
        // onError or onResult after a cancel.
        DialogManager.getInstance().dismissProgress();
        synchronized(navigator) {
            navigator.currentTask = null;
            if (queued) {
                navigator.pending.remove(this);
                navigator.runNext();
            }
        }
    }
    
    /**
     * The runnable to execute when onPostExecute is running.
     */
    @Override
    protected final void onPostExecute(final String result) {
        // Cancel the timer
        timeoutTimer.cancel();
        // finish runs here, after the background execute, so listener onError and onResult calls
        // happen on this thread.
        request.finish();
        synchronized(navigator) {
            navigator.currentTask = null;
            if (queued) {
                navigator.pending.remove(this);
                navigator.runNext();
            }
        }
    }
    
    /**
     * The runnable to execute when onPreExecute is running.
     */
    @Override
    protected final void onPreExecute() {
        synchronized(navigator) {
            // The task is marked current before its timeout is scheduled.
            navigator.currentTask = this;
        }
        
        scheduleTimeout();
    }
}
