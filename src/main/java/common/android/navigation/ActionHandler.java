package common.android.navigation;

import android.app.Activity;

import common.android.browser.BrowserClient;

/**
 * Navigator attaches the activity and browser before a handler runs for a known scheme.
 */
public interface ActionHandler {
	/**
	 * Call this method at first before calling fetchValue
	 */
	void attach(Activity context);
	
	/**
     * Call this method at first before calling fetchValue
     */
    void attachBrowser(BrowserClient browser);
	
	/**
	 * Performs the desired action and fetches the return value.
	 */
	Object fetchValue(String paramsString);
}
