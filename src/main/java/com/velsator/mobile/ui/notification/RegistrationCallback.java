/*
 * Navigation callback for the push token POST that turns its outcome into the stored push
 * registration state. setState casts the preferences listener to AppSettings, so the app's
 * settings object must be that listener whenever a callback runs.
 */
package com.velsator.mobile.ui.notification;

import com.velsator.mobile.settings.AppSettings;

import common.android.navigation.NavigationCallback;
import common.android.prefs.PreferencesManager;

import java.io.InputStream;
import java.util.Map;

/**
 * Records whether the push token reached the server: registered on a reply, pending on an error
 * (retried when the browser starts).
 */
final class RegistrationCallback implements NavigationCallback
{
	static void setState (int state)
	{
		AppSettings settings = (AppSettings) PreferencesManager.getInstance ().getListener ();
		settings.setPushRegistrationState (state);
		// Persisting right after the change keeps the state across restarts.
		PreferencesManager.getInstance ().persist ();
	}

	@Override
	public final boolean shouldOverride (String url, Map params)
	{
		// Returns true for every url.
		return true;
	}

	@Override
	public final void onSuccess (String url, InputStream stream, Map params)
	{
		// The reply is not needed.
	}

	@Override
	public final void onResult (String url, Map params)
	{
		// A result marks the token as registered. onSuccess only receives the stream and leaves
		// the state alone.
		setState (AppSettings.PUSH_STATE_REGISTERED);
	}

	@Override
	public final void onError (String url, Throwable e)
	{
		setState (AppSettings.PUSH_STATE_PENDING);
	}
}
