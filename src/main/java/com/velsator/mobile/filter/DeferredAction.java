package com.velsator.mobile.filter;

import common.android.browser.BrowserClient;
import common.android.navigation.UrlRequest;

import java.util.HashMap;

/**
 * 지연 액션을 위한 후속처리 클래스
 */
public final class DeferredAction extends UrlRequest {

	private int position = 1;
	private BrowserClient browser = null;
	
	/**
	 * 생성자
	 * 
	 * @param browser 브라우저 객체
	 * @param position 탐색 위치 
	 */
	public DeferredAction(BrowserClient browser, int position) {
		this.browser = browser;
		this.position = position;
		// the navigation timeout reads params
		this.params = new HashMap();
	}
	
	/**
	 * Does nothing without a browser; otherwise passes position to goBack when the request runs.
	 */
	@Override
	public final void execute() {
		// 브라우저 참조 체크
		if (this.browser != null) {
		}else{
			return;
		}
		
		this.browser.goBack(this.position);
	}
}
