package com.velsator.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Listener for clicks on 'search'-button
 * 
 */
final class HtmlSearchListener implements View.OnClickListener {
	/**
	 * HTML Browser activity
	 */
	final HtmlBrowserActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Browser Activity
	 */
	HtmlSearchListener(HtmlBrowserActivity activity) {

		this.activity = activity;

	}

	/**
	 * The field text becomes the filter keyword exactly as typed, with no trimming.
	 */
	@Override
	public final void onClick(final View view) {
		/* get user-supplied keyword */
		String url = activity.urlField.getText().toString();

		/* hide input method */
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the URL field's window token, so the field must be attached
		// to a window.
		imm.hideSoftInputFromWindow(activity.urlField.getWindowToken(), 0);

		/* set keyword and reload browser */
		activity.browserSession.setKeyword(url);
		activity.browserSession.reload();

	}
}
