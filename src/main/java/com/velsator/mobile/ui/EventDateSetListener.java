package com.velsator.mobile.ui;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;

/**
 * Applies a picked date to the start or end. Any view other than the start-date button is treated
 * as the end.
 */
final class EventDateSetListener implements DatePickerDialog.OnDateSetListener {

	/**
	 * Event activity
	 */
	final EventActivity activity;

	/**
	 * View associated with this listener
	 */
	View view;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Event activity
	 * @param v
	 *            View associated with this listener
	 */
	public EventDateSetListener(EventActivity activity, View v) {
		this.activity = activity;
		view = v;
	}

	@Override
	public final void onDateSet(DatePicker picker, int year, int month, int monthDay) {
		long startMillis;
		long endMillis;
		Time localStartTime = activity.startTime;
		Time localEndTime = activity.endTime;

		if (view == activity.startDateButton) {
			// The start date was changed.
			int yearDuration = localEndTime.year - localStartTime.year;
			int monthDuration = localEndTime.month - localStartTime.month;
			int monthDayDuration = localEndTime.monthDay
					- localStartTime.monthDay;
			localStartTime.year = year;
			localStartTime.month = month;
			localStartTime.monthDay = monthDay;
			startMillis = localStartTime.normalize(true);
			localEndTime.year = year + yearDuration;
			localEndTime.month = month + monthDuration;
			localEndTime.monthDay = monthDay + monthDayDuration;
			endMillis = localEndTime.normalize(true);
		} else {
			// The end date was changed.
			startMillis = localStartTime.toMillis(true);
			localEndTime.year = year;
			localEndTime.month = month;
			localEndTime.monthDay = monthDay;
			endMillis = localEndTime.normalize(true);

			// Do not allow an event to have an end time before the start time.
			if (localEndTime.before(localStartTime)) {
				// endMillis is set to startMillis because the end now equals the start.
				localEndTime.set(localStartTime);
				endMillis = startMillis;
			}
		}
		activity.formatDate(activity.startDateButton, startMillis);
		activity.formatDate(activity.endDateButton, endMillis);
		// Only the end time is reformatted, because the end-date clamp can change the end's time
		// of day.
		activity.formatTime(activity.endTimeButton, endMillis);

	}

}
