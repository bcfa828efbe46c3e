package common.android.handlers;

import common.android.ServiceRegistry;
import common.android.cache.DiskCache;
import common.android.ui.DialogManager;
import common.android.url.FileLogger;
import common.android.url.FileUtils;
import common.android.url.UrlUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles image related requests.
 * 
 */
public final class ImageHandler extends UrlActionHandler {

	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		if (data != null) {
			
			String aux = null;
			int queryStart = -1;
			boolean allowCache = false;
			String [] params = null;
			
			// Cut the scheme from the url
			aux = data.substring(8);
			
			// Cut the last slash from the url by String manipulation 
			if (aux.endsWith("/")) {
				
				// Trimming happens before the query is found, so a slash just before the query
				// stays: in "a/b/?cache=1" the text ends with "1", nothing is trimmed, and the
				// address becomes "a/b/".
				aux = aux.substring(0, aux.length() - 1);
			}
			
			// Options parameters
			queryStart = aux.indexOf("?");

			if(queryStart != -1) {
		
				params = aux.substring(queryStart+1).split("&");
				
				for(int i=0; i<params.length; i++){
					
					String[] splitedParam = UrlUtils.splitParam(params[i]);
					
					if(splitedParam.length == 2) {
						
						String name = splitedParam[0];
						String value = splitedParam[1];
						
						if(name.equals("title")) {
							
							try {
								
								URLDecoder.decode(value, "UTF-8");
							} catch (Exception e) {
								
								FileLogger.log("Common", "Exception decoding image title: " + e.getMessage(), e);
							}
						} else if (name.equals("cache")) {
							
							// Any value other than exactly "1" leaves caching off, and a later
							// cache parameter overrides an earlier one.
							allowCache = value.equals("1");
						}
					}
				}
				
				// The options are not part of the image's address
				aux = aux.substring(0, queryStart);
			}
			
			File receivedFile = null;
			Map requestExtras = new HashMap();
			
			if (aux.startsWith("file://")) {
				
				requestExtras.put("picture_uri", aux);
			} else {
				
				if (allowCache) {
					
					receivedFile = DiskCache.getInstance().getCachedFile(aux);
					
					// On a cache miss the bytes are fetched and cached, and the cache config is
					// written only when the download produced content.
					if (receivedFile == null) {
						
						byte [] fileContents = FileUtils.fetch(aux).getContent();
						
						if (fileContents != null) {
						
							receivedFile = DiskCache.getInstance().cacheResource(aux, fileContents);
							DiskCache.getInstance().writeConfig();
						}
					} 
				} else {
					
					// Without the cache flag the image is still cached, but the config is not
					// written. Its address is also registered under image_url.
					byte [] fileContents = FileUtils.fetch(aux).getContent();
					
					if (fileContents != null) {
						
						//We store this on cache no matter what 
						receivedFile = DiskCache.getInstance().cacheResource(aux, fileContents);
					
						ServiceRegistry.getInstance().putService("image_url", aux);
					}
				}
				
				// receivedFile stays null when the fetch returned no content, so the picture
				// screen can receive a null file.
				requestExtras.put("picture_file", receivedFile);
			}
			
			if (allowCache) {
				
				//Cached images are opened without waiting for a result
				DialogManager.getInstance().navigate("picture", requestExtras, activity);
			} else {
				
				DialogManager.getInstance().navigateForResult("picture", requestExtras, 4, this.activity);
			}
		}

		return null;
	}
}
