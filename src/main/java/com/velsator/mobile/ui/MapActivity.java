/*
 * Shows one map view whose content comes from the launching intent's extras, with satellite,
 * street view and traffic layers set from the service registry. A current-position marker is added
 * first when requested and a fix exists. After that, at most one of three sources is drawn,
 * checked in this order: one marker from lat/lon, a '!'-separated point list drawn as a route, or
 * a serialized KML document with lines and points. Each source either centres the map at a fixed
 * zoom or fits the bounding box of its points. As the MapListener, the activity opens marker URIs
 * through the dialog manager, and it closes the shared dialog once setup ends.
 */
package com.velsator.mobile.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.Strings;
import com.velsator.mobile.ui.map.MapListener;
import com.velsator.mobile.ui.map.MapMarker;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.map.BalloonDismissOverlay;

import common.android.ServiceRegistry;
import common.android.kml.KmlDocument;
import common.android.kml.KmlParser;
import common.android.kml.Placemark;
import common.android.kml.Point;
import common.android.kml.Polyline;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.cache.DiskCache;
import common.android.ui.DialogManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapActivity extends com.google.android.maps.MapActivity implements MapListener {

	MapView mapView = null;
	float density;

	boolean satelliteOff;
	boolean trafficEnabled;
	boolean streetViewEnabled;

	/**
	 * GeoPoint stores integer microdegrees, and the cast truncates toward zero, so 45.5 becomes
	 * 45500000 and -73.25 becomes -73250000.
	 */
	public static GeoPoint toGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * A comma is accepted as the decimal separator, so "45,5" parses as 45.5; text that is not a
	 * number throws NumberFormatException.
	 */
	private static GeoPoint parseGeoPoint(String lat, String lon) {
		return toGeoPoint(Double.parseDouble(lat.replace(",", ".")), Double.parseDouble(lon.replace(",", ".")));
	}

	/**
	 * Centres on the midpoint of the points' bounding box and zooms to its span; latitudes
	 * 45000000 and 46000000 give a centre of 45500000 and a span of 1000000, and a single point
	 * gives span 0.
	 */
	public static void zoomToFit(List points, MapView mapView) {
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		for (Iterator i = points.iterator(); i.hasNext();) {
			GeoPoint point = (GeoPoint) i.next();
			int lat = point.getLatitudeE6();
			int lon = point.getLongitudeE6();
			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);			
		}		
		mapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		mapView.getController().zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
	}

	@Override
	public final void navigateTo(String uri) {
		Map params = new HashMap();
		params.put("uri", uri);		
		DialogManager.getInstance().navigate("external_view", params, this);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.map);

		density = this.getResources().getDisplayMetrics().density;

		mapView = (MapView) findViewById(Ids.mapView);

		ServiceRegistry registry = ServiceRegistry.getInstance();
		// A missing registry entry means satellite off, street view off and traffic off; an entry
		// that is present must be a Boolean, and the satellite value is inverted into
		// satelliteOff.
		satelliteOff = registry.getService("satellite") == null ? true : !((Boolean) registry.getService("satellite"));
		streetViewEnabled = registry.getService("street_view") == null ? false : ((Boolean) registry.getService("street_view"));
		trafficEnabled = registry.getService("traffic") == null ? false : ((Boolean) registry.getService("traffic"));

		mapView.setSatellite(!satelliteOff);
		mapView.setStreetView(streetViewEnabled);
		mapView.setTraffic(trafficEnabled);

		ImageView info = (ImageView) findViewById(Ids.mapLayersButton);		
		info.setOnClickListener(new MapLayersDialog(this, registry));

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");
		String lat = intent.getStringExtra("lat");
		String lon = intent.getStringExtra("lon");
		String markerTitle = intent.getStringExtra("label");
		String markerSnippet = intent.getStringExtra("address");
		boolean currentPosition = intent.getBooleanExtra("curpos", false);
		String pts = intent.getStringExtra("pts");
		KmlDocument kmlDoc = (KmlDocument) intent.getSerializableExtra("kml");
		TextView titleField = (TextView) this.findViewById(Ids.mapTitle);

		GeoPoint currentGeoPoint = null;
		if (title != null) {
			titleField.setText(title);
		}

		mapView.setBuiltInZoomControls(true);
		List mapOverlays = mapView.getOverlays();
		// The balloon dismiss overlay is added first, so marker and route overlays added later
		// come after it in the overlay list.
		mapOverlays.add(new BalloonDismissOverlay(this, mapView));
		Drawable defaultMarkerImage = this.getResources().getDrawable(Drawables.marker);

		LocationTracker tracker = LocationTracker.getInstance();
		LocationFix fix = tracker.getCurrentFix();
		// Both the "curpos" extra and a tracker fix are needed; otherwise currentGeoPoint stays
		// null, and the branches below check for that.
		if (currentPosition && fix != null) {
			int latE6 = (int) (fix.getLatitude() * 1E6);
			int lonE6 = (int) (fix.getLongitude() * 1E6);
			currentGeoPoint = new GeoPoint(latE6, lonE6);
			String curPos = getString(Strings.currentPosition);
			MapMarker cur = new MapMarker(currentGeoPoint, curPos, tracker.reverseGeocode(fix));

			Drawable markerImageCurLoc = this.getResources().getDrawable(Drawables.currentLocationMarker);						
			// setBounds gives the drawable its intrinsic size; a Drawable's bounds are empty until
			// they are set.
			markerImageCurLoc.setBounds(0, 0, markerImageCurLoc.getIntrinsicWidth(), markerImageCurLoc.getIntrinsicHeight());
			MarkerOverlay markerOverlay = new MarkerOverlay(markerImageCurLoc, mapView, this);
			markerOverlay.addMarker(cur);
			mapView.getOverlays().add(markerOverlay);
		}

		if (lat != null && lon != null) {
			GeoPoint geoPoint = parseGeoPoint(lat, lon);
			MarkerOverlay markerOverlay = new MarkerOverlay(defaultMarkerImage, mapView, this);
			MapMarker mapMarker = new MapMarker(geoPoint, markerTitle, markerSnippet);
			// The directions URL uses the current fix as its start, so without a fix the marker
			// gets no URL.
			if (fix != null) {
				double latBounds = Double.parseDouble(lat.replace(",", "."));
				double lonBounds = Double.parseDouble(lon.replace(",", "."));
				mapMarker.setUrl(KmlParser.buildDirectionsUrl(fix.getLatitude(), fix.getLongitude(), latBounds, lonBounds));
			}
			markerOverlay.addMarker(mapMarker);
			mapView.getOverlays().add(markerOverlay);
			// With both points known, the map fits both of them; otherwise it centres on the
			// marker at zoom level 17.
			if (currentPosition) {
				if (currentGeoPoint != null) {
					List traces = new ArrayList();
					traces.add(geoPoint);
					traces.add(currentGeoPoint);
					zoomToFit(traces, mapView);					
				} else {					
					mapView.getController().animateTo(geoPoint);
					mapView.getController().setZoom(17);				
				}
			} else {
				mapView.getController().animateTo(geoPoint);
				mapView.getController().setZoom(17);
			}
		} else if (pts != null) {
			MarkerOverlay markerOverlay = new MarkerOverlay(defaultMarkerImage, mapView, this);
			List traces = new ArrayList();
			String[] locations;
			// A leading and a trailing '!' are removed, so "!45.5,9.1!46,9.2!" splits into exactly
			// two entries with no empty first one.
			String points = pts.trim();
			if (points.startsWith("!")) {
				points = points.substring(1);
			}
			if (points.endsWith("!")) {
				points = points.substring(0, points.length() - 1);
			}
			locations = points.split("!");
			for (int i = 0; i < locations.length; i++) {
				// Entries that do not split into exactly two comma-separated parts are skipped and
				// add no point.
				String[] latLon = locations[i].split(",");
				if (latLon != null) {
					if (latLon.length == 2) {
						GeoPoint geoPoint = parseGeoPoint(latLon[0], latLon[1]);
						traces.add(geoPoint);
						// i counts raw entries, so only the first and last entries get markers,
						// and a skipped first or last entry gets no marker at all.
						if (i == 0 || i == (locations.length - 1)) {
							markerOverlay.addMarker(new MapMarker(geoPoint, null, null));
						}						
					}
				}
			}
			mapOverlays.add(markerOverlay);
			// With no well-formed entry there is no route to draw or to fit.
			if (!traces.isEmpty()) {
				RouteOverlay routeOverlay = new RouteOverlay(this, traces, mapView);
				mapOverlays.add(routeOverlay);
				zoomToFit(traces, mapView);
			}
		} else if (kmlDoc != null) {
			List traces = new ArrayList();
			List placemarks = kmlDoc.getPlacemarks();
			for (Iterator i = placemarks.iterator(); i.hasNext();) {
				Placemark placemark = (Placemark) i.next();
				Polyline polyline = placemark.getLine();
				if (polyline != null) {
					// Each placemark line gets its own route overlay.
					RouteOverlay routeOverlay = new RouteOverlay(this, polyline);
					mapOverlays.add(routeOverlay);					
					// The line's points count toward the zoom bounds too (rows are lon, lat).
					for (int k = 0; k < polyline.coordinates.length; k++) {
						traces.add(toGeoPoint(polyline.coordinates[k][1], polyline.coordinates[k][0]));
					}
				}
				Point point = placemark.getPoint();
				if (point != null) {
					GeoPoint geoPoint = toGeoPoint(point.getLatitude(), point.getLongitude());
					String poiTitle = null;
					String poiSnippet = null;
					// A non-empty name and description become title and snippet; when only one is
					// non-empty it becomes the title; when both are empty, title and snippet stay
					// null.
					if ((!point.getName().equals("")) && (!point.getDescription().equals(""))) {
						poiTitle = point.getName();
						poiSnippet = point.getDescription();
					} else if (point.getName().equals("") && (!point.getDescription().equals(""))) {
						poiTitle = point.getDescription();
						poiSnippet = null;
					} else if ((!point.getName().equals("")) && point.getDescription().equals("")) {
						poiTitle = point.getName();
						poiSnippet = null;
					}
					MapMarker poi = new MapMarker(geoPoint, poiTitle, poiSnippet);					
					// A snippet from the KML becomes the marker URL; otherwise directions from the
					// current fix are used, if there is a fix.
					if (point.getSnippet() != null) {
						poi.setUrl(point.getSnippet());
					} else {
						if (fix != null) {
							String directionsUrl = KmlParser.buildDirectionsUrl(fix.getLatitude(), fix.getLongitude(), point.getLatitude(), point.getLongitude());
							poi.setUrl(directionsUrl);
						}
					}
					// A marker is drawn only for points whose icon is already in the disk cache,
					// but every point still counts toward the zoom bounds.
					File iconImageFile = DiskCache.getInstance().getCachedFile(point.getIconHref());
					if (iconImageFile != null) {
						try {
							FileInputStream iconStream = new FileInputStream(iconImageFile);
							Drawable markerImage = Drawable.createFromStream(iconStream, "src");
							iconStream.close();
							MarkerOverlay markerOverlay = new MarkerOverlay(markerImage, mapView, this);
							markerOverlay.addMarker(poi);
							mapView.getOverlays().add(markerOverlay);
						} catch (Exception e) {
							// markers whose icon cannot be loaded are skipped
						}
					}
					traces.add(geoPoint);
				}
			}
			// The current position joins the bounds, so the fitted view includes the user as well
			// as the KML content.
			if (currentPosition && currentGeoPoint != null) {
				traces.add(currentGeoPoint);
			}
			zoomToFit(traces, mapView);
		}

		// The shared dialog is dismissed whichever source was drawn, including when none was.
		DialogManager.getInstance().dismissDialog();
	}
}
