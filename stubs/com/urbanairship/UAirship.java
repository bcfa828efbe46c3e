/*
 * Stand-in for the Urban Airship push SDK (2013): UAirship. takeOff keeps the application and the
 * options so the stand-in PushManager can store its preferences and send its broadcasts.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public final class UAirship
{
	private static Context applicationContext;
	private static AirshipConfigOptions options;

	private UAirship () {}

	public static synchronized void takeOff (Application application, AirshipConfigOptions airshipConfigOptions)
	{
		// Only stores both in this stub; the SDK's takeOff also checks the options and starts its
		// services.
		applicationContext = application.getApplicationContext ();
		options = airshipConfigOptions;
	}

	/** Null until takeOff has run. */
	public static synchronized Context getApplicationContext ()
	{
		return applicationContext;
	}
}
