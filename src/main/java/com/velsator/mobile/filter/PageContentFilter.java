/*
 * A JsBridgeHandler that hands back its input unchanged and uses neither the client nor the
 * bridge, so adding it to a chain alters no page.
 */
package com.velsator.mobile.filter;

import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;

/**
 * Hook for page content rewriting; the page passes through unchanged.
 */
public final class PageContentFilter implements JsBridgeHandler {

	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		return url;
	}
}
