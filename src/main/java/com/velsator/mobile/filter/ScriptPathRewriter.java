package com.velsator.mobile.filter;

import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;

/**
 * Points script sources that resolve to resource:// at the application assets, which the web
 * view can load.
 */
public final class ScriptPathRewriter implements JsBridgeHandler {

	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		StringBuffer strBuf = new StringBuffer(url);
		// Each tag ends at its first '>', and src must lie inside it.
		for (int offset = -1, next = -1; (offset = url.indexOf("<script ", next + 1)) >= 0; next = offset) { //$NON-NLS-1$
			int endOffset = url.indexOf(">", offset); //$NON-NLS-1$
			// The src search starts at the tag but can run into a later tag, which is why a src
			// beyond this tag's '>' is rejected.
			int srcOffset = url.indexOf("src=\"", offset); //$NON-NLS-1$
			if (endOffset < 0 || srcOffset < 0 || srcOffset > endOffset) {
				continue;
			}
			// Adding 5 skips the five characters src=" to reach the value.
			int srcOffset2 = url.indexOf("\"", srcOffset + 5); //$NON-NLS-1$
			if (srcOffset2 < 0 || srcOffset2 > endOffset) {
				continue;
			}

			String srcUrl = url.substring(srcOffset + 5, srcOffset2);
			String srcUrl2 = client.resolveUrl(srcUrl);
			if (srcUrl2.startsWith("resource://")) { //$NON-NLS-1$
				srcUrl2 = "file:///android_asset/" + srcUrl2.substring(11).replace('\\', '/'); //$NON-NLS-1$
				strBuf.replace(srcOffset + 5, srcOffset2, srcUrl2);
				// Edits happen only after offset, so this tag's start keeps its position in the
				// refreshed text and the next search continues from there.
				url = strBuf.toString();
			}
		}
		return url;
	}
}
