package common.android.prefs;

import android.content.SharedPreferences;

import java.util.List;

import common.android.location.LocationFix;

/**
 * Defines the contract that a settings implementation must
 * fulfil so that the preferences manager can load and save it.
 * 
 *
 */
public interface PreferencesListener {
	
	/**
	 * Load settings from the given preferences.
	 * 
	 * @param prefs
	 */
	public void onLoad(SharedPreferences prefs);
	
	/**
	 * Callback
	 * 
	 * @param items
	 */
	public void onItemsLoaded(List items);

	/**
	 * Callback
	 * 
	 * @param session
	 */
	public void setSession(LocationFix session);
	
	/**
	 * Save settings to the given preferences.
	 * 
	 * @return true/false
	 */
	public boolean save(SharedPreferences prefs);
	
	/**
	 * PreferencesManager itself calls only onLoad and save; these accessors serve other callers.
	 */
	public int getVersion();
	
	public String getToken();
	
	public LocationFix getSession();
	
	public List getItems();
	
}
