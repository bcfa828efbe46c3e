/*
 * Answers a module call url for an activity that is a ResultListener. The text after the first
 * nine characters is split into a check name, taken before the first slash, and query options.
 * When no check is registered under that name, the listener is answered at once with status 420,
 * echoing the call's callback and idcall.
 */
package common.android.handlers;

import common.android.check.CheckRegistry;
import common.android.check.ResultListener;
import common.android.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles url callbacks requests.
 * 
 */
public final class ModuleCallHandler extends UrlActionHandler {

	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		if (data != null) {
			
			String aux = null;
			
			// Cut the scheme from the url
			aux = data.substring(9);
			
			// A remainder with no slash makes indexOf return -1 and substring throw.
			String check = aux.substring(0, aux.indexOf("/"));
			String params = aux.indexOf("?") != -1 ? aux.substring(aux.indexOf("/") + 1, aux.indexOf("?")) : aux.substring(aux.indexOf("/") + 1);
			
			// With no query, indexOf gives -1 and the whole remainder is parsed as parameters.
			Map options = UrlUtils.parseParams(aux.substring(aux.indexOf("?") + 1));
			
			if (activity instanceof ResultListener) {
				
				if (CheckRegistry.getInstance().getCheck(check) != null) {
					
					//Registered checks need no answer here
				} else {
						
					ResultListener resultListener = (ResultListener)activity;
					
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("status", "420");
					result.put("statusmsg", "Operation not available");
					result.put("callback", options.get("callback"));
					result.put("idcall", options.get("idcall"));
					
					resultListener.onResult(result);
				}
			}	
		}

		return null;
	}
}
