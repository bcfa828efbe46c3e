package com.velsator.mobile.ui;

import android.app.TimePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

final class EventTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	/**
	 * Event activity
	 */
	final EventActivity activity;

	/**
	 * View associated with this listener
	 */
	private View view;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Event activity
	 * @param v
	 *            View associated with this listener
	 */
	public EventTimeSetListener(EventActivity activity, View v) {
		this.activity = activity;
		view = v;
	}

	@Override
	public final void onTimeSet(final TimePicker picker, final int hourOfDay,
			final int minute) {
		long startMillis;
		long endMillis;
		Time localStartTime = activity.startTime;
		Time localEndTime = activity.endTime;

		// Matched by identity, so any view other than the start-time button counts as the end.
		if (view == activity.startTimeButton) {
			// The start time was changed.
			int hourDuration = localEndTime.hour - localStartTime.hour;
			int minuteDuration = localEndTime.minute - localStartTime.minute;

			localStartTime.hour = hourOfDay;
			localStartTime.minute = minute;
			startMillis = localStartTime.normalize(true);

			// Also update the end time to keep the duration constant.
			localEndTime.hour = hourOfDay + hourDuration;
			localEndTime.minute = minute + minuteDuration;
		} else {
			// The end time was changed.
			startMillis = localStartTime.toMillis(true);
			localEndTime.hour = hourOfDay;
			localEndTime.minute = minute;

			// Move to the next day if the end time is before the start time.
			if (localEndTime.before(localStartTime)) {
				// An end before the start is taken as the next day, and normalize handles a month
				// overflow.
				localEndTime.monthDay = localStartTime.monthDay + 1;
			}
		}

		endMillis = localEndTime.normalize(true);

		/* update fields */
		activity.formatDate(activity.endDateButton, endMillis);
		activity.formatTime(activity.startTimeButton, startMillis);
		activity.formatTime(activity.endTimeButton, endMillis);
	}

}
