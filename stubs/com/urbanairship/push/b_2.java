/*
 * Stand-in for the Urban Airship push SDK (2013, obfuscated build): CustomPushNotificationBuilder,
 * obfuscated as b_2. Holds the layout and resource ids the app sets; PushManager.deliver draws
 * the notification from them.
 */
package com.urbanairship.push;

import android.net.Uri;

public class b_2
{
	/** layout of the notification */
	public int a;
	/** id of the subject view */
	public int b;
	/** id of the icon view */
	public int c_3;
	/** id of the message view */
	public int d_3;
	/** status bar icon */
	public int e;
	/** sound, or null for the default */
	public Uri h;
}
