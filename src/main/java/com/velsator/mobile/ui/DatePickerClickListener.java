package com.velsator.mobile.ui;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;

/**
 * Listener for click on date picker
 * 
 */
final class DatePickerClickListener implements View.OnClickListener {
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
	 *            Time to set of changed date
	 */
	public DatePickerClickListener(EventActivity activity, Time time) {
		this.activity = activity;
		this.time = time;
	}

	@Override
	public final void onClick(final View v) {

		// A new listener is bound to the clicked view on every click, which decides start versus
		// end. The dialog opens at the current values of the shared Time.
		new DatePickerDialog(activity, new EventDateSetListener(
				activity, v), time.year, time.month,
				time.monthDay).show();
	}
}
