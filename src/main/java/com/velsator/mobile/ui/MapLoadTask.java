/*
 * Loads map data in two phases. doInBackground parses the string passed to execute into a polyline
 * through MapDataParser. onPostExecute, on the UI thread, swaps the web view for the map view and
 * adds a balloon-dismiss overlay. It then adds one marker overlay for each point whose icon is
 * cached, and zooms to fit. A gateway-timeout flag in the service registry leads to a dialog whose
 * button finishes the activity.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.velsator.mobile.Strings;
import com.velsator.mobile.ui.map.MapDataParser;
import com.velsator.mobile.ui.map.MapMarker;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.map.BalloonDismissOverlay;

import common.android.ServiceRegistry;
import common.android.cache.DiskCache;
import common.android.kml.KmlParser;
import common.android.kml.Point;
import common.android.kml.Polyline;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.ui.DialogManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

final class MapLoadTask extends AsyncTask {

   final HtmlBrowserActivity activity;
   /**
    * Set in doInBackground when the data begins with the back-reload marker; onPostExecute reads
    * it to keep the current map zoom.
    */
   private boolean backReload = false;

   MapLoadTask(HtmlBrowserActivity activity) {
      this.activity = activity;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // get the stream
      String[] array = (String[])params;
      // Only the first parameter is read; the cast requires execute to have been called with a
      // String array.
      String data = array[0];

      backReload = data.startsWith("<!-- back_reload -->");
      if (backReload) {
         data = data.substring(21);
      }
      // getBytes uses the platform default charset to build the stream the parser reads.
      ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
      MapDataParser mdp = new MapDataParser(activity.browserSession);

      // parse map data
      mdp.parse(bais);
      // The polyline may be null; onPostExecute then adds no markers and passes an empty point
      // list to zoomToFit.
      Polyline polyline = mdp.getPolyline();

      return polyline;
   }

   @Override
   protected final void onPostExecute(Object param) {
      Polyline polyline = (Polyline)param;

      // show map view, hide html view
      activity.webView.setVisibility(View.GONE);
      activity.mapView.setVisibility(View.VISIBLE);

      // turn off the progress indicator
      DialogManager.getInstance().dismissProgress();

      // Added before any marker overlay, so it comes first in the map's overlay list.
      activity.mapView.getOverlays().add(new BalloonDismissOverlay(activity, activity.mapView));

      List<GeoPoint> points = new ArrayList<GeoPoint>();

      // currentFix is read once for all points and may be null when no location is known.
      if (polyline != null) {
         // get our current location
         LocationFix currentFix = LocationTracker.getInstance().getCurrentFix();

         // loop over markers, create in map
         for (int i = 0; i < polyline.points.length; i++) {
            Point point = polyline.points[i];

            GeoPoint geoPoint = MapActivity.toGeoPoint(point.getLatitude(), point.getLongitude());
            String label = null;
            String detail = null;
            // Both name and description set give label name and detail description. Only one set
            // makes it the label with no detail, and both empty leave both null. For example, name
            // "" and description "Cafe" give label "Cafe" and no detail.
            if (!point.getName().equals("") && !point.getDescription().equals("")) {
               label = point.getName();
               detail = point.getDescription();
            } else if (point.getName().equals("") && !point.getDescription().equals("")) {
               label = point.getDescription();
            } else if (!point.getName().equals("") && point.getDescription().equals("")) {
               label = point.getName();
            }

            MapMarker marker = new MapMarker(geoPoint, label, detail);

            // update marker with the directions url, if we have one, or can get one
            if (point.getSnippet() != null) {
               marker.setUrl(point.getSnippet());
            } else if (currentFix != null) {
               marker.setUrl(KmlParser.buildDirectionsUrl(currentFix.getLatitude(), currentFix.getLongitude(), point.getLatitude(), point.getLongitude()));
            }

            // create marker icon
            File diskImage = DiskCache.getInstance().getCachedFile(point.getIconHref());
            // Only points whose icon file is already in the disk cache get a marker overlay. A
            // point without one shows no marker, but its position is still added to the zoom list
            // below.
            if (diskImage != null) {
               // Each point gets its own MarkerOverlay holding a single marker. Any failure
               // opening or decoding the icon skips that marker without notice.
               try {
                  FileInputStream fis = new FileInputStream(diskImage);
                  Drawable icon = Drawable.createFromStream(fis, "src");
                  fis.close();
                  MarkerOverlay overlay = new MarkerOverlay(icon, activity.mapView, activity);
                  overlay.addMarker(marker);
                  activity.mapView.getOverlays().add(overlay);
               } catch (Exception e) {
                  // do nothing
               }
            }

            // store geo point
            points.add(geoPoint);
         }
      }

      // On a back reload the map keeps its zoom. Otherwise zoomToFit receives every point
      // position, including those whose marker was skipped.
      if (!backReload) {
         // zoom to fill markers
         MapActivity.zoomToFit(points, activity.mapView);
      }

      Boolean gatewayTimeout = (Boolean)ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
      // The flag is removed after the dialog is shown, so the timeout is reported once;
      // MapTimeoutListener finishes the activity.
      if (gatewayTimeout != null && gatewayTimeout) {
         DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[1];
         listeners[0] = new MapTimeoutListener(this);
         DialogManager.getInstance().showButtonDialog("", activity.getString(Strings.gateway_timeout_message), new String[] {activity.getString(Strings.gateway_timeout_button)}, listeners, activity);
         ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
      }
   }
}
