/*
 * Forwards a click to submitInput on the LoginActivity it was built with, ignoring which view was
 * clicked.
 */
package com.velsator.mobile.ui;

import android.view.View;

/**
 * The submit button of the login input layout.
 */
final class LoginSubmitListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginSubmitListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.submitInput();
	}
}
