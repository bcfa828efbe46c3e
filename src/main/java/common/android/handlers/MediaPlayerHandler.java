/*
 * Dispatches a media url to the plugin registered for the inner scheme it carries, or reports that
 * no player supports it. Nothing happens unless the activity is a MediaPlayerListener.
 */
package common.android.handlers;

import common.android.mediaplayer.MediaPlayerListener;
import common.android.mediaplayer.MediaPlugin;
import common.android.mediaplayer.MediaPluginRegistry;
import common.android.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles media requests.
 * 
 */
public final class MediaPlayerHandler extends UrlActionHandler { 
	
	/**
	 * Handles a url.
	 *  
	 * @param data - The data to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		if (data != null) {
			
			// The plugin key runs from index 6 to the next colon at or after it. With no such
			// colon, indexOf returns -1 and substring throws.
			String scheme = data.substring(6, data.indexOf(":", 6));
			MediaPlugin mediaPlugin = MediaPluginRegistry.getInstance().getPlugin(scheme);
			String url = "";
			Map options = new HashMap<String, Object>();
			
			if (data.contains("?")) {
				
				options = UrlUtils.parseParams(data.substring(data.indexOf("?")+1));
			}
			
			// idcall is cut from the url given to the plugin. As the first parameter it takes the
			// whole query with it; otherwise only the last &idcall= and what follows are removed.
			// Every parameter still arrives in options.
			if(data.contains("?idcall=")){
				
				url = data.substring(6, data.indexOf("?"));
			}else if(data.contains("&idcall=")){
				
				url = data.substring(6, data.lastIndexOf("&idcall="));
			}else{
				
				url = data.substring(6);
			}
			
			if (activity instanceof MediaPlayerListener) {
				
				MediaPlayerListener mediaListener = (MediaPlayerListener)activity;
				
				if (mediaPlugin != null) {
					
					mediaPlugin.open(url, options, mediaListener);
				} else {
					
					//format not supported
					mediaListener.onEvent("Player not supported", options);
				}				
			}
		}

		return null;
	}
}
