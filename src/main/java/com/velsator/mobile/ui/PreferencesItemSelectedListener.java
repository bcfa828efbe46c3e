/*
 * Stores the value of the option chosen in the language spinner as the preferences activity's
 * language code each time the selection changes.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.AdapterView;

final class PreferencesItemSelectedListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Preferences activity
	 */
	final PreferencesActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Preferences Activity
	 */
	PreferencesItemSelectedListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View v,
			final int pos, final long id) {

		// The option's value becomes the code, not the label that toString shows.
		activity.languageCode = ((SpinnerOption) activity.languageSpinner
				.getSelectedItem()).getValue();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}

}
