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
 * 이미지 필터
 */
public final class ImgSrcFilter implements JsBridgeHandler {

	private DiskCache cache = null;
	private String densityDir = ""; //$NON-NLS-1$
	
	/**
	 * 생성자
	 */
	public ImgSrcFilter() {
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
		// 외부 목록파일 갱신 여부
		boolean listUpdated = false;
		
		// 새로운 문자열버퍼 객체 생성
		StringBuffer strBuf = new StringBuffer(url);
		url = strBuf.toString();
		
		if (parent instanceof Activity) {
			Activity activity = (Activity) parent;
			for (int offset = -1, next = -1; (offset = url.indexOf("<img ", next + 1)) >= 0; next = offset) { //$NON-NLS-1$
				// The tag ends at the first '>' after it; src and its closing quote must lie
				// before that.
				int endOffset = url.indexOf(">", offset); //$NON-NLS-1$
				
				if (endOffset >= 0) {
				}else{
					continue;
				}
					
				// src 속성 추출
				int srcOffset = url.indexOf("src=\"", offset); //$NON-NLS-1$
				if (srcOffset >= 0 && srcOffset < endOffset) {
				}else{
					continue;
				}
				
				int srcOffset2 = url.indexOf("\"", srcOffset + 5); //$NON-NLS-1$
				if (srcOffset2 >= 0 && srcOffset2 < endOffset) {
				}else{
					continue;
				}
				
				// 캐쉬 속성으로 처리제한된 이미지는 건너뜀
				String imgUrl = url.substring(srcOffset + 5, srcOffset2);
				if (imgUrl.indexOf("cache=0") == -1) { //$NON-NLS-1$
				}else{
					continue;
				}
				
				String imgUrl2 = client.resolveUrl(imgUrl);
				if (imgUrl2.startsWith("resource://")) { //$NON-NLS-1$
					imgUrl2 = "file:///android_asset/" + imgUrl2.substring(11).replace('\\', '/'); //$NON-NLS-1$

					String assetPath = imgUrl2.substring(imgUrl2.indexOf("android_asset") + 13 + 1); //$NON-NLS-1$
					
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
						imgUrl2 = "file:///android_asset/" + densityDir + imgUrl2.substring(22).replace('\\', '/'); //$NON-NLS-1$
					}
					
					strBuf.replace(srcOffset + 5, srcOffset + 5 + imgUrl.length(), imgUrl2);
					url = strBuf.toString();
					
					continue;
				}else if (imgUrl2.startsWith("file://") || imgUrl2.startsWith("data:image")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				
				// 캐쉬된 외부파일 여부 체크
				File imgFile = cache.getCachedFile(imgUrl2);
				if (imgFile == null) {
					// A failed download leaves the original src in place.
					byte[] imgData = FileUtils.fetch(imgUrl2).getContent();
					if (imgData != null) {
					}else{
						continue;
					}
					
					// 이미지 캐쉬
					imgFile = cache.cacheResource(imgUrl2, imgData);
					// Lets the cache index be written once per page rather than once per image.
					listUpdated = true;
				}
				
				imgUrl2 = "file://" + imgFile.getAbsolutePath().replace('\\', '/'); //$NON-NLS-1$
				strBuf.replace(srcOffset + 5, srcOffset + 5 + imgUrl.length(), imgUrl2);
				
				url = strBuf.toString();
			}
		}
		
		// 외부 목록파일 저장
		if (listUpdated) {
			cache.writeConfig();
		}
    	
		return url;
	}

}
