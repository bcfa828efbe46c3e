package com.velsator.mobile.filter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;

import common.android.browser.BrowserClient;
import common.android.browser.JsBridgeHandler;
import common.android.browser.WebViewBridge;
import common.android.cache.DiskCache;
import common.android.url.FileUtils;

/**
 * CSS 링크 필터
 */
public final class CssLinkFilter implements JsBridgeHandler {

	private DiskCache cache = null;
	/**
	 * Chosen once from the system screen density; stays empty for any density other than high, low
	 * or medium.
	 */
	private String densityDir = ""; //$NON-NLS-1$
	
	/**
	 * 생성자
	 */
	public CssLinkFilter() {
		cache = DiskCache.getInstance();
		
        switch (Resources.getSystem().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_HIGH :
				densityDir = "hdpi/"; //$NON-NLS-1$
				break;
				
			case DisplayMetrics.DENSITY_LOW :
				densityDir = "ldpi/"; //$NON-NLS-1$
				break;
				
			case DisplayMetrics.DENSITY_MEDIUM :
				densityDir = "mdpi/"; //$NON-NLS-1$
				break;
				
			default :
				break;
        }
	}
	
	@Override
	public final String handleRequest(String url, BrowserClient client, WebViewBridge parent) {
		
		// 새로운 문자열버퍼 객체 생성
		StringBuffer strBuf = new StringBuffer(url);
		// Offsets are searched in url but edits go into strBuf, so url is refreshed after each
		// edit to keep the two aligned.
		url = strBuf.toString();
		
		if (parent instanceof Activity) {
			Activity activity = (Activity) parent;
			for (int offset = -1, next = -1; (offset = url.indexOf("<link ", next + 1)) >= 0; next = offset) { //$NON-NLS-1$
				// The tag ends at the first " />" after it; +3 puts endOffset just past it, and
				// the type and href must lie before that point.
				int endOffset = url.indexOf(" />", offset); //$NON-NLS-1$
				
				if (endOffset < 0) {
					continue;
				}
				endOffset += 3;
					
				// type 속성 비교
				int offset2 = url.indexOf("type=\"text/css\"", offset); //$NON-NLS-1$
				if (offset2 >= 0 && offset2 < endOffset) {
				}else{
					continue;
				}
				
				// href 속성 추출
				int hrefOffset = url.indexOf("href=\"", offset); //$NON-NLS-1$
				if (hrefOffset >= 0 && hrefOffset < endOffset) {
				}else{
					continue;
				}
				
				int hrefOffset2 = url.indexOf("\"", hrefOffset + 6); //$NON-NLS-1$
				if (hrefOffset2 >= 0 && hrefOffset2 < endOffset) {
				}else{
					continue;
				}
				
				// 캐쉬된 외부파일 여부 체크
				String linkUrl = url.substring(hrefOffset + 6, hrefOffset2);
				String srcUrl = client.resolveUrl(linkUrl);
				File linkFile = cache.getCachedFile(srcUrl);
				if (linkFile == null) {
					String contents = BrowserClient.contentOf(srcUrl);
					// An empty or failed download leaves this link's href unchanged.
					if (contents == null || contents.length() <= 0) {
						continue;
					}
						
					if (contents.length() > 0) {
						String styleStr = contents.replace("resource://", "file:///android_asset/"); //$NON-NLS-1$ //$NON-NLS-2$
							
						for (int offset0 = -1, next0 = -1; (offset0 = styleStr.indexOf("url('", next0 + 1)) >= 0; next0 = offset0) { //$NON-NLS-1$
							int endOffset0 = styleStr.indexOf("')", offset0); //$NON-NLS-1$
							if (endOffset0 >= 0) {
							}else{
								continue;
							}
								
							String resUrl = styleStr.substring(offset0 + 5, endOffset0);
							if (resUrl.startsWith("file:///android_asset/") && !resUrl.startsWith("file:///android_asset/" + densityDir)) { //$NON-NLS-1$ //$NON-NLS-2$
								String assetPath  = "file:///android_asset/" + resUrl.substring(22).replace('\\', '/'); //$NON-NLS-1$
								assetPath = assetPath.substring(assetPath.indexOf("android_asset") + 13 + 1); //$NON-NLS-1$
								boolean assetExists = true;
								InputStream res = null;
								try {
									res = activity.getAssets().open(assetPath);
								} catch (Exception ex) {
									assetExists = false;
								} finally{
									if (res != null) {
										try {
											res.close();
										} catch (Exception ex) {
										}
									}
								}
								
								if (assetExists) {
								}else{
									styleStr = styleStr.replace(resUrl, "file:///android_asset/" + densityDir + resUrl.substring(22).replace('\\', '/')); //$NON-NLS-1$
								}
								continue;
							}else if (resUrl.startsWith("file://") || resUrl.startsWith("data:image")) { //$NON-NLS-1$ //$NON-NLS-2$
								continue;
							}
							// Other references are resolved against the page and fetched; a null
							// download leaves them unchanged.
							String resUrl2 = client.resolveUrl(resUrl);
							
							byte[] resData = FileUtils.fetch(resUrl2).getContent();
							if (resData != null) {
								File resFile = cache.cacheResource(resUrl2, resData);
								styleStr = styleStr.replace(resUrl, "file://" + resFile.getAbsolutePath().replace('\\', '/')); //$NON-NLS-1$
							}
						}
							
						// Cached after rewriting, so a later page linking the same URL reuses it
						// without refetching its resources.
						linkFile = cache.cacheResource(srcUrl, styleStr);
					}
				}
				if (linkFile != null) {
					String linkUrl2 = "file://" + linkFile.getAbsolutePath().replace('\\', '/'); //$NON-NLS-1$
					// Only the href value is replaced, sized by the original linkUrl.
					strBuf.replace(hrefOffset + 6, hrefOffset + 6 + linkUrl.length(), linkUrl2);
					
					url = strBuf.toString();
				}
			}
		}
		
		return url;
	}

}
