/*
 * Keeps the event activity's calendar id in step with the calendar spinner by parsing the selected
 * option's value as an integer.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for the calendar spinner
 * 
 */
final class EventSpinnerListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Event activity
	 */
	final EventActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Event Activity
	 */
	EventSpinnerListener(EventActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View v,
			final int pos, final long id) {

		// Reads the spinner's selected item instead of pos, and a non-numeric value makes parseInt
		// throw NumberFormatException.
		activity.calendarId = Integer.parseInt(((SpinnerOption) activity.calendarSpinner
				.getSelectedItem()).getValue());
	}

	/**
	 * The last calendar id stays as it was.
	 */
	@Override
	public final void onNothingSelected(AdapterView parent) {
	}

}
