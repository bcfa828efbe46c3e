/*
 * Callback through which a media plugin reports events and returned params.
 */
package common.android.mediaplayer;

import java.util.Map;

public interface MediaPlayerListener {
	
	public void onEvent(String type, Map params);
	public void onParams(Map params);
}
