/*
 * Runnable that plays the task's transition on the task's activity.
 */
package com.velsator.mobile.ui;

final class TransitionRunnable implements Runnable {
	final TransitionTask task;
	
	TransitionRunnable(TransitionTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
	    task.activity.playTransition(task.transition);
	}
}
