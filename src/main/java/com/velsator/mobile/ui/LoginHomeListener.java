/*
 * Forwards a click to openTargetUrl on the LoginActivity it was built with, ignoring which view
 * was clicked.
 */
package com.velsator.mobile.ui;

import android.view.View;

/**
 * The home button shown after a login error: opens the target url.
 */
final class LoginHomeListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginHomeListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openTargetUrl();
	}
}
