package com.velsator.mobile.filter;

import com.velsator.mobile.ui.HtmlBrowserActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;

/**
 * 광고 필터
 */
public final class AdDivFilter implements JsBridgeHandler {

	/**
	 * 대체 광고 HTML 얻기
	 * 
	 * @param originalHtml HTML
	 * @return [0] 광고 HTML, [1] 설명 문구
	 */
	private static String[] buildAdHtml(String originalHtml) {
		// [0] is always set; [1] stays null when no paragraph text comes before a closing p.
		String[] result = new String[2];
		
		String url = null;
		String link = null;
		String msg = null;
		
		// Bare ampersands in query strings are escaped so the XML parser accepts them. The parser
		// decodes them back, so link values keep their original '&'.
		try {
			// Parser Instance Creation
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			
			// Set XML Input
			parser.setInput(new StringReader(originalHtml.replace("&", "&amp;"))); //$NON-NLS-1$ //$NON-NLS-2$
	
	    	// Parse XML
			String text = null;
			// nextToken reports comments, whitespace and entity references as tokens of their own.
			// Only tags and text are used here.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
					    		
				// 프로퍼티 추출
				switch (eventType) {
			
					// Start Element Tag...
					case XmlPullParser.START_TAG :
						// Each a or img tag overwrites the previous value, so the last one in the
						// snippet wins.
						if (parser.getName().equals("a")) {
					    	if (parser.getAttributeCount() > 0) {
					    		link = parser.getAttributeValue(null, "href"); //$NON-NLS-1$
					    	}
						} else if (parser.getName().equals("img")) {
					    	if (parser.getAttributeCount() > 0) {
					    		url = parser.getAttributeValue(null, "src"); //$NON-NLS-1$
					    	}
						}
							 
						break;

					// End Element Tag...
					case XmlPullParser.END_TAG :
						// 문단이 닫힐 때 직전 텍스트를 설명으로 사용
						if (parser.getName().equals("p")) {
							msg = text;
						}
						// Any end tag clears text, so only text directly before a closing p
						// becomes the description.
						text = null;
						
						break;

					// Tag Body...
					case XmlPullParser.TEXT :
						text = parser.getText();
						
						break;
				}// end of switch statement	  		
			}// end of for statement

		} catch (Exception ex) {
		}// end of try/catch
		
		// A parse failure keeps what was collected so far. With no link the body is empty, and the
		// image is only emitted inside the link.
		StringBuffer sbHtml = new StringBuffer();
		sbHtml.append("<html><body style=\"display: block; margin-left: auto; margin-right: auto;\">"); //$NON-NLS-1$
		if (link != null) {
			sbHtml.append("<a href=\""); //$NON-NLS-1$
			sbHtml.append(link);
			sbHtml.append("\">"); //$NON-NLS-1$
			
			if (url != null) {
				sbHtml.append("<img style=\"display: block; margin-left: auto; margin-right: auto;\""); //$NON-NLS-1$
				sbHtml.append(" src=\""); //$NON-NLS-1$
				sbHtml.append(url);
				sbHtml.append("\" />"); //$NON-NLS-1$
			}
			sbHtml.append("</a>"); //$NON-NLS-1$
		}
		sbHtml.append("</body></html>"); //$NON-NLS-1$
		
		result[0] = sbHtml.toString();
		result[1] = msg;
		
		return result;
	}
	
	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		// Only the first div whose markup starts exactly with id="adv" is handled.
		int startOffset = url.indexOf("<div id=\"adv\""); //$NON-NLS-1$
		if (startOffset >= 0) {
			int endOffset = startOffset;
			
			// 짝이 맞는 닫는 div 태그 탐색
			int next = startOffset + 2;
			// count starts at 1 for the opening tag, and starting at startOffset + 2 skips its own
			// "div". For a closing "</div>" at k, "div" is at k + 2 and endOffset is k + 6, just
			// past '>'.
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
			String[] result = buildAdHtml(snippet);
			
			if (parent instanceof HtmlBrowserActivity) {
				HtmlBrowserActivity browser = (HtmlBrowserActivity)parent;
				browser.updateSearchBar(true, result[0], result[1]);
			}
			
			// The block is removed from the markup whether or not the parent can show it.
			url = new StringBuffer(url).delete(startOffset, endOffset).toString();
		}
		
		return url;
	}

}
