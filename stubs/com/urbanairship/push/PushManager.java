/*
 * Stand-in for the Urban Airship push SDK (2013): PushManager. No push service is reached from
 * this build. Enabling push makes a local push id and sends the SDK's registration-finished
 * broadcast to the receiver class set with setIntentReceiver (once a process while push stays
 * on); disabling turns push off and keeps the id. deliver stands in for a push arriving from the
 * service.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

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

	private CustomPushNotificationBuilder notificationBuilder;
	private Class intentReceiver;
	private PushPreferences preferences;
	private int notificationId = 0;
	private Context registeredIn;

	PushManager () {}

	public static synchronized PushManager shared ()
	{
		if (instance == null)
		{
			instance = new PushManager ();
		}
		return instance;
	}

	public void setNotificationBuilder (CustomPushNotificationBuilder builder)
	{
		notificationBuilder = builder;
	}

	public void setIntentReceiver (Class receiver)
	{
		intentReceiver = receiver;
	}

	public synchronized PushPreferences getPreferences ()
	{
		// A new takeOff (a new process) reads the stored preferences again.
		if (preferences == null || preferences.context != UAirship.getApplicationContext ())
		{
			preferences = new PushPreferences (UAirship.getApplicationContext ());
		}
		return preferences;
	}

	public static void enablePush ()
	{
		PushManager manager = shared ();
		PushPreferences prefs = manager.getPreferences ();
		Context context = UAirship.getApplicationContext ();
		// Registers when push was off, and once a process (a new takeOff) while it stays on.
		boolean register = !prefs.isPushEnabled () || manager.registeredIn != context;
		prefs.setPushEnabled (true);
		if (prefs.getPushId () == null)
		{
			prefs.setPushId (UUID.randomUUID ().toString ());
		}
		if (register && context != null && manager.intentReceiver != null)
		{
			manager.registeredIn = context;
			Intent intent = new Intent (ACTION_REGISTRATION_FINISHED);
			intent.setClass (context, manager.intentReceiver);
			intent.putExtra (EXTRA_APID, prefs.getPushId ());
			intent.putExtra (EXTRA_REGISTRATION_VALID, true);
			// In this stub the broadcast goes out at once and always reports a valid registration;
			// the SDK sends it only after the push service answers.
			context.sendBroadcast (intent);
		}
	}

	public static void disablePush ()
	{
		shared ().getPreferences ().setPushEnabled (false);
	}

	/**
	 * A push arriving while push is enabled: shown with the builder's layout, icon and sound;
	 * opening it sends the notification-opened broadcast, with the url, to the intent receiver.
	 */
	public synchronized void deliver (String title, String text, String url)
	{
		PushPreferences prefs = getPreferences ();
		if (!prefs.isPushEnabled ()) return;
		Context context = UAirship.getApplicationContext ();
		CustomPushNotificationBuilder builder = notificationBuilder;
		RemoteViews views = new RemoteViews (context.getPackageName (), builder.layout);
		views.setTextViewText (builder.layoutSubjectId, title);
		views.setTextViewText (builder.layoutMessageId, text);
		views.setImageViewResource (builder.layoutIconId, builder.statusBarIconDrawableId);

		Intent opened = new Intent (ACTION_NOTIFICATION_OPENED);
		opened.setClass (context, intentReceiver);
		opened.putExtra (EXTRA_ALERT, text);
		opened.putExtra ("url", url);
		notificationId++;
		PendingIntent open = PendingIntent.getBroadcast (context, notificationId, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder notification = new Notification.Builder (context)
				.setSmallIcon (builder.statusBarIconDrawableId).setContent (views).setTicker (text)
				.setContentIntent (open).setAutoCancel (true);
		int defaults = 0;
		if (prefs.isSoundEnabled ())
		{
			if (builder.soundUri != null) notification.setSound (builder.soundUri);
			else defaults |= Notification.DEFAULT_SOUND;
		}
		if (prefs.isVibrateEnabled ()) defaults |= Notification.DEFAULT_VIBRATE;
		notification.setDefaults (defaults);
		((NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE)).notify (notificationId, notification.build ());
	}
}
