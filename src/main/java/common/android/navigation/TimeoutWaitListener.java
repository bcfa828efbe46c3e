/*
 * Click handler for the timeout dialog's wait button. It first closes the dialog, then starts a
 * fresh timeout on the parent's timer task.
 */
package common.android.navigation;

import android.content.DialogInterface;

/**
 * OnClickListener that keeps waiting for the request by rescheduling the timeout.
 */
final class TimeoutWaitListener implements DialogInterface.OnClickListener {
	/**
	 * The timer task is looked up through this reference on each click, so whichever task the
	 * dialog holds at that moment is the one rescheduled.
	 */
	final TimeoutDialog parent;
	
	TimeoutWaitListener(final TimeoutDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Rescheduling starts a new full timeout period, so the dialog can appear again.
		dialog.cancel();
		// Keep waiting for timeout
		parent.timeoutTimer.task.scheduleTimeout();
	}
}
