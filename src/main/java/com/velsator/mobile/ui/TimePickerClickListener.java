package com.velsator.mobile.ui;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;

/**
 * Listener for click on time picker
 * 
 */
final class TimePickerClickListener implements View.OnClickListener {
	/**
	 * Event activity
	 */
	final EventActivity activity;

	/**
	 * Time to work with
	 */
	private Time time;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Event activity
	 * @param time
	 *            Time to set of changed time
	 */
	public TimePickerClickListener(EventActivity activity, Time time) {
		this.activity = activity;
		this.time = time;
	}

	@Override
	public final void onClick(final View v) {

		// Opens at the shared Time's hour and minute and follows the device's 24-hour setting.
		new TimePickerDialog(activity, new EventTimeSetListener(
				activity, v), time.hour, time.minute,
				DateFormat.is24HourFormat(activity)).show();

	}
}
