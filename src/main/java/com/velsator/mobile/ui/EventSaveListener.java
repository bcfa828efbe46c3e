/*
 * Turns a click into one more reminder row on the event activity, built from the activity's shared
 * reminder lists and its default reminder.
 */
package com.velsator.mobile.ui;

import android.view.View;

final class EventSaveListener implements View.OnClickListener {

	/**
	 * Event activity
	 */
	final EventActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Event activity
	 */
	EventSaveListener(EventActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each click only adds a row; no row is removed or saved here.
	 */
	@Override
	public final void onClick(final View view) {
		/* add another row */
		EventActivity.addReminderRow(this.activity, this.activity,
				this.activity.reminderRows, this.activity.reminderMinutes,
				this.activity.reminderLabels, this.activity.defaultReminder);
	}
}
