package com.velsator.mobile.ui;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Listener for checkbox to toggle all-day event
 * 
 */
final class AllDayCheckListener implements CompoundButton.OnCheckedChangeListener {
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
	AllDayCheckListener(EventActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// All-day events hide both time buttons. A midnight end is shifted between days so the
		// visible end date still covers the last day.
		if (isChecked) {
			/* all_day is checked; if the end time is midnight, move it back one day */
			if (activity.endTime.hour == 0 && activity.endTime.minute == 0) {
				// Day 1 becomes 0, which normalize(true) rolls back to the last day of the
				// previous month.
				activity.endTime.monthDay--;
				long endMillis = activity.endTime.normalize(true);
				// Moving back a day can put the end before the start, so the end is clamped to the
				// start.
				if (activity.endTime.before(activity.startTime)) {
					activity.endTime.set(activity.startTime);
					endMillis = activity.endTime.normalize(true);
				}
				activity.formatDate(activity.endDateButton, endMillis);
				activity.formatTime(activity.endTimeButton, endMillis);
			}
			activity.startTimeButton.setVisibility(View.GONE);
			activity.endTimeButton.setVisibility(View.GONE);
		} else {
			/* unchecking all_day */
			if (activity.endTime.hour == 0 && activity.endTime.minute == 0) {
				/* move the end to the next day */
				activity.endTime.monthDay++;
				// The shift only moves the end later, so no clamp against the start is needed.
				long endMillis = activity.endTime.normalize(true);
				activity.formatDate(activity.endDateButton, endMillis);
				activity.formatTime(activity.endTimeButton, endMillis);
			}
			activity.startTimeButton.setVisibility(View.VISIBLE);
			activity.endTimeButton.setVisibility(View.VISIBLE);
		}
	}
}
