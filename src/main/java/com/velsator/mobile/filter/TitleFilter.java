/*
 * Pulls the text between the first <title...> tag and its closing tag, trims it, and always hands
 * the result to logMessage, even when it is empty; the page itself is returned unchanged.
 */
package com.velsator.mobile.filter;

import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;

/**
 * Passes the page title ("" if none) to the bridge, which shows it in the footer.
 */
public final class TitleFilter implements JsBridgeHandler {

	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		String title = "";
		String lower = url.toLowerCase();
		int start = lower.indexOf("<title");
		if (start >= 0) {
			// With no '>' after "<title", indexOf gives -1 and start becomes 0, and the start > 0
			// test below then leaves the title empty.
			start = lower.indexOf(">", start) + 1;
			int end = lower.indexOf("</title>", start);
			if (start > 0 && end >= start) {
				title = url.substring(start, end).trim();
			}
		}
		parent.logMessage(title);
		return url;
	}
}
