/*
 * Parses a map url's query into map options. It either opens the map directly or, when an id
 * parameter names a KML resource, hands loading to a KmlLoadTask. baseUrl is shared with that
 * task, which builds the KML address from it, so setBaseUrl must be called before a url carrying
 * id is handled.
 */
package common.android.handlers;

import common.android.StringIds;
import common.android.ui.DialogManager;
import common.android.url.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles map related requests.
 * 
 */
public final class MapHandler extends UrlActionHandler {

	/**
	 * Package-private so that KmlLoadTask can read it when it builds the resource address.
	 */
	String baseUrl = null;
	
	public void setBaseUrl(String base) {
		
		baseUrl = base;
	}
	
	/**
	 * Handles a url.
	 *  
	 * @param data - The data of the Uri to process, ignored when null.
	 */
	@Override
	public Object fetchValue(String data) {

		if (data != null) {
			
			String aux = null;
			String name = null;
			String value = null;
			String[] params = null;
			
			aux = data.indexOf("?") != -1 ? data.substring(6, data.indexOf("?")) : data.substring(6);
			
			Map<String, Object> options = new HashMap<String, Object>();
			// Without a question mark indexOf gives -1, so the whole url is parsed as parameters.
			aux = data.substring(data.indexOf("?")+1);
			params = aux.split("&");

			for(int i=0; i<params.length; i++) {

				String [] splitedParam = UrlUtils.splitParam(params[i]);
				
				if(splitedParam.length == 2) {
					
					name = splitedParam[0];
					value = splitedParam[1];
					
					// title, label and address are URL-decoded. lat, lon, pts and id stay raw
					// strings, and curpos becomes a Boolean.
					if(name.equals("title")) {
					
						try {
							
							value = URLDecoder.decode(value, "UTF-8");
						} catch (Exception e) {}
						
						options.put("title", value);
					} else if (name.equals("lat")) {
						
						options.put("lat", value);
					} else if (name.equals("lon")) {
						
						options.put("lon", value);
					} else if (name.equals("label")) {
						
						try {
							
							value = URLDecoder.decode(value, "UTF-8");
						} catch (Exception e) {}
						
						options.put("label", value);
					} else if (name.equals("address")) {
						
						try {
							
							value = URLDecoder.decode(value, "UTF-8");
						} catch (Exception e) {}
						
						options.put("address", value);
					} else if (name.equals("curpos")) {
						
						// Only the exact value "1" gives true.
						boolean curPos = value.equals("1");
						options.put("curpos", curPos);
						
					} else if (name.equals("pts")) {
						
						options.put("pts", value);						
					} else if (name.equals("id")) {
						
						options.put("id", value);						
					}
				}
			}
			
			// id is read back from the options, so the last id parameter wins. The other options
			// are not passed to the task.
			String kmlResource = (String)options.get("id");
			
			if (kmlResource != null) {
				
				new KmlLoadTask(this).execute(new String[]{kmlResource});
			} else {
				
				//No kml id: show the message and open the map with the given options
				String message = activity.getString(StringIds.loading);
				// Without a KML id the loading message is shown here, which in the other branch is
				// done by the task's onPreExecute.
				DialogManager.getInstance().showMessage(message, activity);
				DialogManager.getInstance().navigate("map", options, activity);
			}
		}

		return null;
	}
}
