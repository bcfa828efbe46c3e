/*
 * Implemented by activities that take navigation params before an intent is started.
 */
package common.android.ui;

import java.util.Map;

public interface ActivityCallback {

	void receiveParams(Map params);
	void onNavigate(String url);
}
