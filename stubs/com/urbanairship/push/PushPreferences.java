/*
 * Stand-in for the Urban Airship push SDK (2013): PushPreferences. Kept in the
 * "com.urbanairship.push" shared preferences once UAirship.takeOff has run, and in memory before
 * that.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the push, sound and vibrate flags and the push id from shared preferences, and every
 * setter writes all four back; with a null context they stay in memory only, with push off and
 * sound and vibrate on.
 */
public final class PushPreferences
{
	final Context context;
	private final SharedPreferences store;
	private boolean pushEnabled;
	private boolean soundEnabled;
	private boolean vibrateEnabled;
	private String pushId;

	PushPreferences (Context context)
	{
		this.context = context;
		store = context != null ? context.getSharedPreferences ("com.urbanairship.push", Context.MODE_PRIVATE) : null;
		pushEnabled = store != null && store.getBoolean ("pushEnabled", false);
		soundEnabled = store == null || store.getBoolean ("soundEnabled", true);
		vibrateEnabled = store == null || store.getBoolean ("vibrateEnabled", true);
		pushId = store != null ? store.getString ("pushId", null) : null;
	}

	private void save ()
	{
		if (store != null)
		{
			store.edit ().putBoolean ("pushEnabled", pushEnabled).putBoolean ("soundEnabled", soundEnabled)
				.putBoolean ("vibrateEnabled", vibrateEnabled).putString ("pushId", pushId).commit ();
		}
	}

	public boolean isPushEnabled () { return pushEnabled; }

	public boolean isSoundEnabled () { return soundEnabled; }

	public void setSoundEnabled (boolean enabled) { soundEnabled = enabled; save (); }

	public boolean isVibrateEnabled () { return vibrateEnabled; }

	public void setVibrateEnabled (boolean enabled) { vibrateEnabled = enabled; save (); }

	/** Null until push has been enabled once. */
	public String getPushId () { return pushId; }

	void setPushEnabled (boolean enabled) { pushEnabled = enabled; save (); }

	void setPushId (String id) { pushId = id; save (); }
}
