package common.android.browser;

/**
 * Handles one request string, with the client and bridge at hand, and returns a String reply.
 */
public interface JsBridgeHandler {
	/**
	 * @param data request data
	 * @param client browser client
	 * @param bridge callback
	 */
	String handleRequest(String data, BrowserClient client, WebViewBridge bridge);
}
