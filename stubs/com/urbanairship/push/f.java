/*
 * Stand-in for the Urban Airship push SDK (2013, obfuscated build): PushPreferences, obfuscated as
 * f. Kept in the "com.urbanairship.push" shared preferences once UAirship.takeOff has run, and in
 * memory before that.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

public final class f
{
	final Context context;
	private final SharedPreferences store;
	private boolean pushEnabled;
	private boolean soundEnabled;
	private boolean vibrateEnabled;
	private String pushId;

	f (Context context)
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

	/** isPushEnabled */
	public boolean a () { return pushEnabled; }

	/** isSoundEnabled */
	public boolean b () { return soundEnabled; }

	/** setSoundEnabled */
	public void b (boolean enabled) { soundEnabled = enabled; save (); }

	/** isVibrateEnabled */
	public boolean c () { return vibrateEnabled; }

	/** setVibrateEnabled */
	public void c (boolean enabled) { vibrateEnabled = enabled; save (); }

	/** getPushId: null until push has been enabled once */
	public String d () { return pushId; }

	void setPushEnabled (boolean enabled) { pushEnabled = enabled; save (); }

	void setPushId (String id) { pushId = id; save (); }
}
