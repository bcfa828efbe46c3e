package common.android.prefs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import common.android.Application;

/**
 * This class implements preferences manager - singleton.
 * 
 *
 */
public final class PreferencesManager {

	private static PreferencesManager instance = null;
	
	private PreferencesListener listener = null;
	private SharedPreferences prefs = null;
	
	/**
	 * Constructor
	 */
	private PreferencesManager() {}
	
	/**
	 * Get singleton.
	 * 
	 * @return Preferences manager - singleton
	 */
	public static synchronized PreferencesManager getInstance() {
		if (PreferencesManager.instance == null) {
			PreferencesManager.instance = new PreferencesManager();
		}
		return PreferencesManager.instance;
	}
	
	/**
	 * Initialize preferences manager.
	 * 
	 * @param context
	 * @param listener Preferences listener implementation
	 */
	public final void init(ContextWrapper context, PreferencesListener listener) {
		// The name is fixed, so every init opens the same store.
		this.prefs = context.getSharedPreferences("MainPreferences", Context.MODE_PRIVATE);
		this.listener = listener;
		// listener must be non-null; it is loaded from the stored preferences straight away.
		this.listener.onLoad(prefs);
	}
	
	/**
	 * Get preferences listener implementation.
	 * 
	 * @return Preferences listener implementation
	 */
	public final PreferencesListener getListener() {
		return this.listener;
	}
	
	/**
	 * Save all settings.
	 */
	public final synchronized void persist() {
		// Needs a listener from init or reset first; before either it is null and this throws.
		this.listener.save(this.prefs);
	}
	
	/**
	 * Reset all settings.
	 */
	public final void reset() {
		
		//1. Clean up current preferences storage (if applicable)
		//
		if (this.prefs != null) {
			// commit writes synchronously, so the store is empty before the new defaults are
			// saved.
			this.prefs.edit().clear().commit();
		}
		
		//2. Create default preferences listener implementation
		//
		this.listener = Application.getInstance().createSettings();
		
		//3. Persist preferences
		//
		this.persist();
	}
	
	/**
	 * Save all settings again.
	 */
	public final void refresh() {
		this.persist();
	}
	
}
