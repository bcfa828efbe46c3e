/*
 * Turns map data delivered as HTML into a map display for the multi-webview activity.
 * doInBackground parses the markup into a Polyline off the UI thread. onPostExecute then switches
 * the activity's content flipper to the map view, adds one marker overlay per point whose icon is
 * already cached, zooms to every point unless the page came from back or reload, and finally shows
 * a pending gateway-timeout dialog once. The task reads the activity's package fields
 * contentFlipper, mapView and browser directly, so these must exist before execute is called.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Strings;
import com.velsator.mobile.ui.map.MapDataParser;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.map.BalloonDismissOverlay;
import com.velsator.mobile.ui.map.MapMarker;

import common.android.kml.KmlParser;
import common.android.kml.Point;
import common.android.kml.Polyline;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.cache.DiskCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses on a worker thread, then shows the map on the UI thread. backReload is written in
 * doInBackground and read in onPostExecute, which AsyncTask makes visible across threads.
 */
final class MultiWebviewMapLoadTask extends AsyncTask {
	/**
	 * Stored on the map view under Ids.map_url once loading has finished; it may be null.
	 */
	private String tagValue = null;
	/**
	 * Stays false until doInBackground has looked at the HTML.
	 */
	private boolean backReload = false;
	final HtmlBrowserActivityMultiWebview activity;
	
	/**
	 * execute must receive the page HTML as its first argument.
	 */
	public MultiWebviewMapLoadTask(HtmlBrowserActivityMultiWebview activity, String tagValue) {
		this.activity = activity;
		this.tagValue = tagValue;
	}
	
	/**
	 * Parses the map data in the background.
	 */
    @Override
    protected final Object doInBackground(Object[] params) {
    	Polyline path = null;
        // params must be a String[] with the HTML first; any other array type fails this cast.
        String[] info = (String[])params;
        String html = info[0];
        backReload = html.startsWith("<!-- back_reload -->");
        // The marker is 20 characters; substring(21) drops it plus the one character after it. A
        // back reload also skips zoomToFit below.
        html = backReload ? html.substring(21) : html;
        // getBytes() uses the platform default charset.
        InputStream is = new ByteArrayInputStream(html.getBytes());
        // The parser is built on the activity's browser; a missing polyline arrives in
        // onPostExecute as null.
        MapDataParser parser = new MapDataParser(activity.browser);
        parser.parse(is);
        path = parser.getPolyline();
        return path;
    }
    
    /** 
     * Add geographic overlays on main thread.
     */
    @Override
    protected final void onPostExecute(Object result) {
        Polyline path = (Polyline)result;
        // The fade animations are set before the child is switched, so the switch to the map uses
        // them.
        activity.contentFlipper.setInAnimation(activity.fadeInAnimation);
        activity.contentFlipper.setOutAnimation(activity.fadeOutAnimation);
        // The map view must be a child of the flipper for this index lookup to select it.
        activity.contentFlipper.setDisplayedChild(activity.contentFlipper.indexOfChild(activity.mapView));
        activity.mapView.setTag(Ids.map_url, tagValue);
        // Called before any overlay is added here, so anything it puts in the overlay list lies
        // beneath the overlays added below.
        activity.prepareMapView();
        // BalloonDismissOverlay goes in first, so the per-point icon overlays added later are drawn above
        // it.
        activity.mapView.getOverlays().add(new BalloonDismissOverlay(activity, activity.mapView));
        // Collects every point's location whether or not it gets a marker overlay, for the zoom
        // below.
        List points = new ArrayList();
        
        // With a null path, no markers are added and zoomToFit receives an empty list.
        if (path != null) {
            // The fix is read once. Without one, points that have no snippet of their own get no
            // directions link.
            LocationFix reference = LocationTracker.getInstance().getCurrentFix();
	        
	        // An empty point array adds nothing and leaves the zoom with an empty list.
	        for (int i = 0; i < path.points.length; i++) {
	            Point p = path.points[i];
	            GeoPoint location = MapActivity.toGeoPoint(p.getLatitude(), p.getLongitude());
	            MapMarker marker = null;
	            String title = null;
	            String description = null;
	            
	            // consider several permutations
	            if (!p.getName().equals("") && !p.getDescription().equals("")) {
	                // Name and description both present: the name is the title and the description
	                // the body; when both are empty, title and description stay null but a marker
	                // is still built.
	                title = p.getName();
	                description = p.getDescription();
	            }
	            else if (p.getName().equals("") && !p.getDescription().equals("")) {
	                // A description without a name becomes the title: name "" and description
	                // "Depot" give title "Depot" with no body.
	                title = p.getDescription();
	                description = null;
	            }
	            else if (!p.getName().equals("") && p.getDescription().equals("")) {
	                title = p.getName();
	                description = null;
	            }
	            
	            marker = new MapMarker(location, title, description);
	            
	            // Only null counts as missing, so an empty snippet still replaces the directions
	            // link.
	            if (p.getSnippet() != null) {
                    marker.setUrl(p.getSnippet());
                }
                else {
                    if (reference != null) {
                        // Directions lead from the current fix to this point: a fix at 48.1, 11.5
                        // and a point at 48.2, 11.6 give buildDirectionsUrl(48.1, 11.5, 48.2,
                        // 11.6).
                        String dirLink = KmlParser.buildDirectionsUrl(reference.getLatitude(), reference.getLongitude(),
                        		p.getLatitude(),
                        		p.getLongitude());
                        marker.setUrl(dirLink);
                    }
                }
	            
	            // Each point with a cached icon gets its own overlay. Points without one, or whose
	            // icon throws while loading, get no icon marker but still count for zooming.
	            File iconImage = DiskCache.getInstance().getCachedFile(p.getIconHref());
	            
	            // Icons are only looked up in the disk cache here, never downloaded, so an
	            // uncached href leaves the point without an overlay.
	            if (iconImage != null) {
		            try {
						InputStream imageIn = new FileInputStream(iconImage);
		                Drawable icon = Drawable.createFromStream(imageIn, "src");
		                imageIn.close();
		                // Each marker gets its own overlay carrying its own icon, added after
		                // BalloonDismissOverlay.
		                MarkerOverlay overlay = new MarkerOverlay(icon, activity.mapView, activity);
		                overlay.addMarker(marker);
		                activity.mapView.getOverlays().add(overlay);
		            }
		            catch (Exception e) {
		            }
	            }
	            
	            // The location is added even when the point has no icon or its icon failed to
	            // load.
	            points.add(location);
	        }
	    }
       
        // A back reload leaves the map's zoom and center as they are.
        if (!backReload) {
            MapActivity.zoomToFit(points, activity.mapView);
        }
        
        // Same timeout handling as LoadDataRunnable. The flag is removed after one dialog, and the
        // button reloads.
        Boolean service = (Boolean)common.android.ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
	    
        // A missing registry entry counts the same as false.
        if (service != null && service.booleanValue()) {
             // One listener matches the single button label passed below, by array position.
             DialogInterface.OnClickListener listeners[] = { new MapRetryListener(this) };
             // The dialog has an empty title; only the message and one button are shown.
             common.android.ui.DialogManager.getInstance().showButtonDialog(
                    "", 
                    activity.getString(Strings.gatewayTimeoutMessage), 
                    new String[] { activity.getString(Strings.gatewayTimeoutButton) }, 
                    listeners, 
                    activity);
            
            // The flag is removed once the dialog is shown, so the next load does not report the
            // same timeout.
            common.android.ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
        }
    }
}
