/*
 * Loads a KML document in the background for a MapHandler and then opens the map with it.
 * onPreExecute shows the loading message on the owner's activity. doInBackground fetches and
 * parses the owner's baseUrl plus the id plus ".kml". onPostExecute passes the document under the
 * kml option. Any failure yields a null document, and the map is still opened.
 */
package common.android.handlers;

import android.os.AsyncTask;

import common.android.StringIds;
import common.android.kml.KmlDocument;
import common.android.kml.KmlParser;
import common.android.ui.DialogManager;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Async Task designed to load kml resources from the selected
 * location, parse them and generate a KmlDocument.
 * 
 */
final class KmlLoadTask extends AsyncTask {

	final MapHandler owner;
	
	KmlLoadTask(MapHandler owner) {
		
		super();
		
		this.owner = owner;
	}
	
	private KmlDocument loadKml(String ... params) {
		
		KmlDocument kmlDoc = null;
		String kmlStr = params[0];
		
		// Example: a baseUrl of "maps/" and an id of "route" give "maps/route.kml".
		String urlStr = owner.baseUrl + kmlStr + ".kml";
		InputStream inputStream = null;
		
		try {
			
			URL url = new URL(urlStr);
			inputStream = url.openStream();
			kmlDoc = KmlParser.parse(inputStream);
		} catch(Exception e) {
			
			//Error getting the kml source from the specified location
			//Nothing to do here
		} finally {
			
			try {
				
				// inputStream is null when creating the URL or opening it failed, so close is only
				// attempted on a stream that was opened.
				if(inputStream != null) {
					
					inputStream.close();
				}
			} catch (Exception ioe) {
				
				//Nothing to do here
			}
		}
				
		return kmlDoc;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		
		// The cast relies on execute being called with a String array, as MapHandler does.
		return loadKml((String[])params);
	}
	
	/**
     * {@inheritDoc} 
     */
	@Override
	protected void onPostExecute(Object result) {
		
		// A null result from a failed load is placed in the options just like a parsed document.
		KmlDocument kmlResult = (KmlDocument)result;
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("kml", kmlResult);
		
		//Open the map with the loaded kml document
		DialogManager.getInstance().navigate("map", options, owner.activity);
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	protected void onPreExecute() {
		
		String labelLoading = owner.activity.getString(StringIds.loading);
		DialogManager.getInstance().showMessage(labelLoading, owner.activity);
	}
}
