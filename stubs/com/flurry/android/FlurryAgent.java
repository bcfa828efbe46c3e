/*
 * Stand-in for the Flurry analytics agent: no analytics service is reached from this build, so a
 * session only records whether it is open.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	private static boolean sessionOpen;

	private FlurryAgent () {}

	/**
	 * Only sets a flag, unlike Flurry's agent, which starts a reporting session.
	 */
	public static void onStartSession (Context context, String apiKey) { sessionOpen = true; }

	public static void onEndSession (Context context) { sessionOpen = false; }
}
