/*
 * Routes the push SDK's broadcasts by action. When registration finishes, it builds a form-encoded
 * POST of the token and the current notification preferences and sends it through Navigator.
 * RegistrationCallback then records the outcome, and a failed registration is marked pending at
 * once. When a notification is opened, it reuses the running browser activity found in the service
 * registry. If none is registered, it routes to the main screen with the URL as lurl.
 */
package com.velsator.mobile.ui.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.ActivityRouter;

import common.android.ServiceRegistry;
import common.android.navigation.Navigator;
import common.android.ui.DialogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push SDK's broadcasts. A finished registration sends the push token and options to
 * the server; an opened notification shows its "url" in the browser, or starts the app with it
 * when the browser is not running.
 */
public class NotificationIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction ();

		if (PushManager.ACTION_REGISTRATION_FINISHED.equals (action))
		{
			String token = intent.getStringExtra (PushManager.EXTRA_APID);
			// If there is no token, or the SDK flags the registration as invalid, the state is
			// stored as pending and nothing is sent.
			if (token == null || !intent.getBooleanExtra (PushManager.EXTRA_REGISTRATION_VALID, false))
			{
				RegistrationCallback.setState (AppSettings.PUSH_STATE_PENDING);
				return;
			}

			// Same request as PreferencesActivity: "token=...&text=1&sound=0&vibration=1".
			PushPreferences prefs = PushManager.shared ().getPreferences ();
			// Each preference maps to 1 or 0. With push and vibration on and sound off, the token
			// is followed by text=1, sound=0 and vibration=1.
			String requestParams = new StringBuilder ("token=").append (token)
					.append ("&text=").append (prefs.isPushEnabled () ? "1" : "0")
					.append ("&sound=").append (prefs.isSoundEnabled () ? "1" : "0")
					.append ("&vibration=").append (prefs.isVibrateEnabled () ? "1" : "0").toString ();
			Map params = new HashMap ();
			params.put ("http://method", "POST");
			params.put ("http://postdata", requestParams);
			// RegistrationCallback turns the reply or the error into the stored registration
			// state.
			Navigator.getInstance ().navigate (ActivityRouter.pushTokenUrl, params, null, new RegistrationCallback (), true);
		}
		else if (PushManager.ACTION_NOTIFICATION_OPENED.equals (action))
		{
			// Null when the notification carries no url extra; it is passed on unchanged.
			String url = intent.getStringExtra ("url");
			// Null when no browser instance is registered, which selects the main-screen branch.
			Activity browser = (Activity) ServiceRegistry.getInstance ().getService ("HTML_BROWSER_ACTIVITY_INSTANCE");
			Map params = new HashMap ();

			if (browser != null)
			{
				// The flag brings the running browser to the front with the url.
				params.put ("url", url);
				params.put ("pushNotification", "true");
				DialogManager.getInstance ().navigate ("browser", params, browser);
			}
			else
			{
				// The main screen receives the URL under the key lurl rather than url.
				params.put ("lurl", url);
				DialogManager.getInstance ().navigate ("main", params, context);
			}
		}
	}
}
