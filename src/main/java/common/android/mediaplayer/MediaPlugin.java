/*
 * Contract for scheme handlers: the registry calls init once after loading, then callers open
 * URIs.
 */
package common.android.mediaplayer;

import java.util.Map;

public interface MediaPlugin {

	void init();
	void open(String uri, Map params, MediaPlayerListener listener);
}
