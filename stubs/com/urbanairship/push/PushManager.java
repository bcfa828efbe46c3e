/*
 * Stand-in for the Urban Airship push SDK (2013, obfuscated build): PushManager. No push service
 * is reached from this build. Enabling push makes a local push id and sends the SDK's
 * registration-finished broadcast to the receiver class set with setIntentReceiver; disabling
 * turns push off and keeps the id.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager
{
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";

	private static PushManager instance;

	private b_2 notificationBuilder;
	private Class intentReceiver;
	private f preferences;

	PushManager () {}

	public static synchronized PushManager shared ()
	{
		if (instance == null)
		{
			instance = new PushManager ();
		}
		return instance;
	}

	/** setNotificationBuilder */
	public void a (b_2 builder)
	{
		notificationBuilder = builder;
	}

	public void setIntentReceiver (Class receiver)
	{
		intentReceiver = receiver;
	}

	public synchronized f getPreferences ()
	{
		if (preferences == null)
		{
			preferences = new f (UAirship.getApplicationContext ());
		}
		return preferences;
	}

	public static void enablePush ()
	{
		PushManager manager = shared ();
		f prefs = manager.getPreferences ();
		prefs.setPushEnabled (true);
		if (prefs.d () == null)
		{
			prefs.setPushId (UUID.randomUUID ().toString ());
		}
		Context context = UAirship.getApplicationContext ();
		if (context != null && manager.intentReceiver != null)
		{
			Intent intent = new Intent (ACTION_REGISTRATION_FINISHED);
			intent.setClass (context, manager.intentReceiver);
			intent.putExtra (EXTRA_APID, prefs.d ());
			intent.putExtra (EXTRA_REGISTRATION_VALID, true);
			context.sendBroadcast (intent);
		}
	}

	public static void disablePush ()
	{
		shared ().getPreferences ().setPushEnabled (false);
	}
}
