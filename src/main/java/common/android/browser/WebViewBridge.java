/*
 * Declares bridge callbacks for attaching a WebView, logging, dispatching named events with map
 * data, checking uris and commands, and setting a pending alert message.
 */
package common.android.browser;

import android.webkit.WebView;

import java.util.Map;

public interface WebViewBridge {
	void onReady();
	void attachView(WebView view);
	void logMessage(String message);
    void logError(String message, Throwable error);
	void dispatchEvent(String name, Map data, String additionalData);
	boolean shouldHandle(String uri, Map data);
	BrowserClient getRegistry();
	boolean isAllowed(String command);
	void setPendingAlert(String message);
}
