/*
 * Stand-in for the Urban Airship push SDK (2013): CustomPushNotificationBuilder. Holds the layout
 * and resource ids the app sets; PushManager.deliver draws the notification from them.
 */
package com.urbanairship.push;

import android.net.Uri;

public class CustomPushNotificationBuilder
{
	/** layout of the notification */
	public int layout;
	/** id of the subject view */
	public int layoutSubjectId;
	/** id of the icon view */
	public int layoutIconId;
	/** id of the message view */
	public int layoutMessageId;
	/** status bar icon */
	public int statusBarIconDrawableId;
	/** sound, or null for the default */
	public Uri soundUri;
}
