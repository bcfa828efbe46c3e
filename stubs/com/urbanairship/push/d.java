/*
 * Stand-in for the Urban Airship push SDK (2013, obfuscated build): the obfuscated name d of
 * PushManager. Delegates to the stand-in PushManager.
 */
package com.urbanairship.push;

public final class d
{
	private static final d instance = new d ();

	private d () {}

	/** shared */
	public static d b () { return instance; }

	/** enablePush */
	public static void e () { PushManager.enablePush (); }

	/** disablePush */
	public static void f () { PushManager.disablePush (); }

	/** getPreferences */
	public f h () { return PushManager.shared ().getPreferences (); }
}
