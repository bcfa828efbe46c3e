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
			String tmp = null;
			String str = null;
			String[] params = null;
			
			aux = data.indexOf("?") != -1 ? data.substring(6, data.indexOf("?")) : data.substring(6);
			
			Map<String, Object> options = new HashMap<String, Object>();
			aux = data.substring(data.indexOf("?")+1);
			params = aux.split("&");

			for(int i=0; i<params.length; i++) {

				String [] splitedParam = UrlUtils.splitParam(params[i]);
				
				if(splitedParam.length == 2) {
					
					tmp = splitedParam[0];
					str = splitedParam[1];
					
					if(tmp.equals("title")) {
					
						try {
							
							str = URLDecoder.decode(str, "UTF-8");
						} catch (Exception e) {}
						
						options.put("title", str);
					} else if (tmp.equals("lat")) {
						
						options.put("lat", str);
					} else if (tmp.equals("lon")) {
						
						options.put("lon", str);
					} else if (tmp.equals("label")) {
						
						try {
							
							str = URLDecoder.decode(str, "UTF-8");
						} catch (Exception e) {}
						
						options.put("label", str);
					} else if (tmp.equals("address")) {
						
						try {
							
							str = URLDecoder.decode(str, "UTF-8");
						} catch (Exception e) {}
						
						options.put("address", str);
					} else if (tmp.equals("curpos")) {
						
						boolean curPos = str.equals("1");
						options.put("curpos", curPos);
						
					} else if (tmp.equals("pts")) {
						
						options.put("pts", str);						
					} else if (tmp.equals("id")) {
						
						options.put("id", str);						
					}
				}
			}
			
			String kmlResource = (String)options.get("id");
			
			if (kmlResource != null) {
				
				new KmlLoadTask(this).execute(new String[]{kmlResource});
			} else {
				
				//No kml id: show the message and open the map with the given options
				String message = activity.getString(StringIds.loading);
				DialogManager.getInstance().showMessage(message, activity);
				DialogManager.getInstance().navigate("map", options, activity);
			}
		}

		return null;
	}
}
