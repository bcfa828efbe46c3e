/*
 * Finds the first `<div id="pay"` block in a page, takes a payment provider and parameters from
 * the link inside it, shows that provider's button in the browser footer, and strips the block
 * from the returned HTML. extractHref parses the block to get the link.
 */
package com.velsator.mobile.filter;

import android.view.View;

import com.velsator.mobile.ui.HtmlBrowserActivity;

import common.android.browser.JsBridgeHandler;
import common.android.browser.BrowserClient;
import common.android.browser.WebViewBridge;
import common.android.payment.PaymentManager;
import common.android.url.UrlUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 유료결재 필터
 */
public final class PayDivFilter implements JsBridgeHandler {

	/**
	 * Returns the href of the last `<a>` seen; bare '&' is escaped so the XML parser accepts query
	 * strings, and a parse error ends the scan with what was found, or null.
	 */
	private static String extractHref(String originalHtml) {
		String href = null;
		
		try {
			// Parser Instance Creation
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			
			// Set XML Input
			parser.setInput(new StringReader(originalHtml.replace("&", "&amp;"))); //$NON-NLS-1$ //$NON-NLS-2$
	
	    	// Parse XML
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
					    		
				// 프로퍼티 추출
				switch (eventType) {
			
					// Start Element Tag...
					case XmlPullParser.START_TAG :
						if (parser.getName().equals("a")) { //$NON-NLS-1$
					    	if (parser.getAttributeCount() > 0) {
					    		href = parser.getAttributeValue(null, "href"); //$NON-NLS-1$
					    	}
						}
						
						break;
				}// end of switch statement	  		
			}// end of for statement

		} catch (Exception ex) {
		}// end of try/catch
		
		return href;
	}
	
	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		int startOffset = url.indexOf("<div id=\"pay\""); //$NON-NLS-1$
		if (startOffset >= 0) {
			int endOffset = startOffset;
			
			// 짝이 맞는 닫는 div 태그 탐색
			int next = startOffset + 2;
			// count starts at 1 for the opening div, skipped by searching from two past it. For
			// `<div id="pay">x</div>`, "div" is found at 17 after "</", so count hits 0 and
			// endOffset is 21.
			for (int count = 1; count > 0 && next >= 0; next++) {
				next = url.indexOf("div", next); //$NON-NLS-1$
				
				String tag = url.substring(next - 1, next);
				
				if (tag.equals("<")) { //$NON-NLS-1$
					count++;
				}else if (url.substring(next - 2, next).equals("</")) { //$NON-NLS-1$
					count--;
					
					if (count == 0) {
						endOffset = next + 4;
					}
				}
			}
			
			String snippet = url.substring(startOffset, endOffset);
			String href = extractHref(snippet);
			
			String provider = null;
			Map<String, String> properties = new HashMap<String, String>();
			
			// Without a link (or when the parser gave up before one) there is no provider.
			int argStart = href == null ? -1 : href.indexOf("?"); //$NON-NLS-1$
			if (argStart != -1) {
				// The first six characters of href are skipped; the rest up to '?' names the
				// provider.
				provider = href.substring(6, argStart);
				
				String[] paramPairs = href.substring(argStart + 1).split("&"); //$NON-NLS-1$
				for (int i = 0; i < paramPairs.length; i++) {
					String[] nvPairs = UrlUtils.splitParam(paramPairs[i]);
					
					if (nvPairs != null && nvPairs.length == 2) {
						properties.put(nvPairs[0], nvPairs[1]);
					}
				}
			}else if (href != null) {
				provider = href.substring(6);
			}
			
			if (parent instanceof HtmlBrowserActivity) {
				HtmlBrowserActivity browser = (HtmlBrowserActivity)parent;
				
				try {
					View button = PaymentManager.getInstance().getProvider(provider).getView();
					button.setOnClickListener(browser);
					
					browser.updateFooterPanel(true, button);
				} catch (Exception ex) {
				}
			}
			
			// The block is removed even when no button could be shown.
			url = new StringBuffer(url).delete(startOffset, endOffset).toString();
		}
		
		return url;
	}

}
