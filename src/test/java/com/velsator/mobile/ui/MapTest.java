/*
 * Drives the map screen end to end on Robolectric: a browser page served by the test server holds
 * map links, and a tap on one is passed to the WebView client, which must start MapActivity.
 * Helpers give the location tracker a GPS fix and a geocoded street, then read the map's overlays
 * back as marker and route lists in overlay order. The tests check markers, routes, centring,
 * layer modes and balloon taps, and one parses KML directly. Coordinates are compared as GeoPoints
 * in microdegrees, so 45.4641 becomes 45464100.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.ui.map.MapMarker;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.map.BalloonDismissOverlay;

import common.android.kml.KmlDocument;
import common.android.kml.KmlParser;
import common.android.kml.Placemark;
import common.android.kml.Point;
import common.android.kml.Polyline;
import common.android.location.LocationTracker;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class MapTest
{
	/** Opens the browser on the stand-in's maps page, with the scheme handlers the app registers at start. */
	private static HtmlBrowserActivity browser () throws Exception
	{
		// Routed through ActivityRouter as "browser" with a url param, so the browser starts the
		// way app links start it.
		Map<String, Object> params = new HashMap<String, Object> ();
		params.put ("url", App.server ().baseUrl () + "maps-links.aspx");
		HtmlBrowserActivity browser = App.open (ActivityRouter.getInstance ().createIntent ("browser", params));
		MainActivity.configureServices (browser);
		WebView web = (WebView) browser.findViewById (Ids.webView);
		// The page reaches the view through loadDataWithBaseURL, so readiness means the last such
		// load contains the page's "Places" text; polls for up to 10 s.
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != null && shadowOf (web).getLastLoadDataWithBaseURL ().data.contains ("Places"), 10000);
		return browser;
	}

	/** Taps the page's link with this id, as the WebView would, and opens the map screen it starts. */
	private static MapActivity tap (String id) throws Exception
	{
		HtmlBrowserActivity browser = browser ();
		WebView web = (WebView) browser.findViewById (Ids.webView);
		// Needs the id attribute directly before href with one space between, as the page writes
		// them; another attribute order would make find() fail.
		Matcher href = Pattern.compile ("id=\"" + id + "\" href=\"([^\"]+)\"").matcher (shadowOf (web).getLastLoadDataWithBaseURL ().data);
		assertTrue (href.find ());
		// Hands the raw href to the client as a WebView link tap would; the boolean result is not
		// checked, only the activity it starts.
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, href.group (1));
		Intent map = App.nextStarted (10000);
		assertEquals (MapActivity.class.getName (), map.getComponent ().getClassName ());
		return App.open (map);
	}

	/** The device reports a GPS fix, and its geocoder knows the address there. */
	private static void fixAt (double lat, double lon, String street) throws Exception
	{
		LocationTracker tracker = LocationTracker.getInstance ();
		// The geocoder is a private field, so it is reached by reflection; setFromLocation makes
		// its shadow answer every lookup with this one address.
		Field geocoder = LocationTracker.class.getDeclaredField ("geocoder");
		geocoder.setAccessible (true);
		Address address = new Address (Locale.ITALY);
		address.setThoroughfare (street);
		shadowOf ((Geocoder) geocoder.get (tracker)).setFromLocation (Collections.singletonList (address));
		// This fix becomes saddr=45.46,9.18 in the marker URLs the tests expect.
		Location location = new Location ("gps");
		location.setLatitude (lat);
		location.setLongitude (lon);
		location.setTime (System.currentTimeMillis ());
		tracker.onLocationChanged (location);
	}

	// Items are gathered overlay by overlay and item by item, so list order follows overlay order;
	// the tests index into it (e.g. current position first).
	private static List<MapMarker> markers (MapView mapView)
	{
		List<MapMarker> markers = new ArrayList<MapMarker> ();
		for (Overlay overlay : mapView.getOverlays ())
			if (overlay instanceof MarkerOverlay)
				for (int i = 0; i < ((MarkerOverlay) overlay).size (); i++) markers.add (((MarkerOverlay) overlay).getItem (i));
		return markers;
	}

	private static List<RouteOverlay> routes (MapView mapView)
	{
		List<RouteOverlay> routes = new ArrayList<RouteOverlay> ();
		for (Overlay overlay : mapView.getOverlays ())
			if (overlay instanceof RouteOverlay) routes.add ((RouteOverlay) overlay);
		return routes;
	}

	// Sends a single ACTION_UP with no ACTION_DOWN before it; the balloon test shows the map
	// treats this as a tap.
	private static void tapMap (MapView mapView, int x, int y)
	{
		long now = SystemClock.uptimeMillis ();
		mapView.onTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pointLinkShowsTitleLabelledPointAndCurrentPosition () throws Exception
	{
		// Given before the tap, so the map opens with a current-position marker whose snippet
		// starts with the geocoded street.
		fixAt (45.46, 9.18, "Via Dante");
		MapActivity map = tap ("point");

		assertEquals ("Milan centre", ((TextView) map.findViewById (Ids.mapTitle)).getText ().toString ());
		// Overlay 0 is the balloon-dismiss overlay, placed ahead of every marker overlay.
		assertTrue (map.mapView.getOverlays ().get (0) instanceof BalloonDismissOverlay);
		List<MapMarker> markers = markers (map.mapView);
		assertEquals (2, markers.size ());
		MapMarker here = markers.get (0);
		assertEquals ("You are here", here.getTitle ());
		assertTrue (here.getSnippet ().startsWith ("Via Dante, "));
		MapMarker duomo = markers.get (1);
		// 45.4641, 9.1916 as microdegrees.
		assertEquals (new GeoPoint (45464100, 9191600), duomo.getPoint ());
		assertEquals ("Duomo", duomo.getTitle ());
		assertEquals ("Piazza del Duomo", duomo.getSnippet ());
		// The marker's link runs from the device fix (saddr) to the point (daddr).
		assertEquals ("http://maps.google.com/maps?f=d&hl=en&saddr=45.46,9.18&daddr=45.4641,9.1916&ie=UTF8&0&om=0&output=kml", duomo.getUrl ());
		// both points fit: the map centres between them
		assertEquals (new GeoPoint ((45464100 + 45460000) / 2, (9191600 + 9180000) / 2), map.mapView.getMapCenter ());
	}

	@Test
	public void ptsLinkDrawsRouteWithStartAndEndMarkers () throws Exception
	{
		MapActivity map = tap ("route");

		List<MapMarker> markers = markers (map.mapView);
		// Three route points but only two markers: one on the first point and one on the last.
		assertEquals (2, markers.size ());
		assertEquals (new GeoPoint (45460000, 9180000), markers.get (0).getPoint ());
		assertEquals (new GeoPoint (45470000, 9190000), markers.get (1).getPoint ());
		List<RouteOverlay> routes = routes (map.mapView);
		assertEquals (1, routes.size ());
		assertEquals (3, routes.get (0).points.size ());
		// Bounds 45.46..45.47 and 9.18..9.19 put the centre at 45465000, 9185000.
		assertEquals (new GeoPoint (45465000, 9185000), map.mapView.getMapCenter ());
	}

	@Test
	public void kmlLinkShowsFetchedPlacemarksAndLines () throws Exception
	{
		MapActivity map = tap ("kml");

		// The KML is fetched through the server's kmlcache path and is not parsed from the page.
		assertTrue (App.server ().requests ().stream ().anyMatch (r -> r.path.endsWith ("/kmlcache/maps-milan.kml")));
		List<MapMarker> markers = markers (map.mapView);
		assertEquals (1, markers.size ());
		assertEquals ("Duomo", markers.get (0).getTitle ());
		assertEquals ("Cathedral", markers.get (0).getSnippet ());
		assertEquals (new GeoPoint (45464100, 9191600), markers.get (0).getPoint ());
		List<RouteOverlay> routes = routes (map.mapView);
		assertEquals (2, routes.size ());
		// ARGB int with full alpha, taken from the first line's style, as is its width of 4.
		assertEquals (0xff0000ff, routes.get (0).color);
		assertEquals (4, routes.get (0).strokeWidth);
		assertEquals (2, routes.get (0).points.size ());
		// zoomed to fit the point and both lines (lat 45.45..45.47, lon 9.17..9.1916)
		assertEquals (new GeoPoint (45460000, 9180800), map.mapView.getMapCenter ());
	}

	@Test
	public void layersDialogAppliesModesOnDismiss () throws Exception
	{
		MapActivity map = tap ("pin");
		// Starts in map mode, so the satellite click below is the change to look for.
		assertFalse (map.mapView.isSatellite ());

		map.findViewById (Ids.mapLayersButton).performClick ();
		Dialog dialog = ShadowDialog.getLatestDialog ();
		dialog.findViewById (Ids.satelliteRow).performClick ();
		dialog.findViewById (Ids.streetViewToggle).performClick ();
		// Toggles in the dialog leave the map unchanged until the dialog is dismissed.
		assertFalse (map.mapView.isStreetView ());
		// traffic switches street view off
		dialog.findViewById (Ids.trafficToggle).performClick ();
		dialog.findViewById (Ids.closeButton).performClick ();
		// Runs work posted by the dismiss before the modes are read.
		shadowOf (Looper.getMainLooper ()).idle ();

		assertTrue (map.mapView.isSatellite ());
		assertTrue (map.mapView.isTraffic ());
		assertFalse (map.mapView.isStreetView ());
		// the next map opens in the same modes
		MapActivity next = App.open (new Intent (map.getIntent ()));
		assertTrue (next.mapView.isSatellite ());
		assertTrue (next.mapView.isTraffic ());

		next.findViewById (Ids.mapLayersButton).performClick ();
		dialog = ShadowDialog.getLatestDialog ();
		dialog.findViewById (Ids.mapModeRow).performClick ();
		dialog.findViewById (Ids.trafficToggle).performClick ();
		// Cancel, not the close button, still applies the choices: map mode row and traffic off.
		dialog.cancel ();
		shadowOf (Looper.getMainLooper ()).idle ();
		assertFalse (next.mapView.isSatellite ());
		assertFalse (next.mapView.isTraffic ());
	}

	@Test
	public void tappingMarkerBalloonOpensItsUrl () throws Exception
	{
		fixAt (45.46, 9.18, "Via Dante");
		MapActivity map = tap ("pin");
		MapMarker castle = markers (map.mapView).get (0);
		// toPixels projects the marker's point to screen pixels; the taps below aim two pixels
		// above it.
		android.graphics.Point p = map.mapView.getProjection ().toPixels (castle.getPoint (), null);

		tapMap (map.mapView, p.x, p.y - 2);
		// The open balloon is added as the map view's last child.
		TextView balloon = (TextView) map.mapView.getChildAt (map.mapView.getChildCount () - 1);
		assertEquals ("Castle", balloon.getText ().toString ());
		// a tap off the marker closes the balloon
		tapMap (map.mapView, p.x + 100, p.y + 100);
		// A null parent means the balloon was removed from the map view.
		assertNull (balloon.getParent ());

		tapMap (map.mapView, p.x, p.y - 2);
		((TextView) map.mapView.getChildAt (map.mapView.getChildCount () - 1)).performClick ();
		Intent view = App.nextStarted (10000);
		assertEquals (Intent.ACTION_VIEW, view.getAction ());
		// Clicking the balloon opens the marker URL, from the fix at 45.46,9.18 to the castle.
		assertEquals ("http://maps.google.com/maps?f=d&hl=en&saddr=45.46,9.18&daddr=45.4705,9.1793&ie=UTF8&0&om=0&output=kml", view.getDataString ());
	}

	@Test
	public void mapLinkWithoutOptionsOpensTheMap () throws Exception
	{
		WebView web = (WebView) browser ().findViewById (Ids.webView);
		// A map link with no options at all still starts the map screen.
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, "map://x");
		assertEquals (MapActivity.class.getName (), App.nextStarted (10000).getComponent ().getClassName ());
	}

	@Test
	public void kmlParserReadsPointsAndLinesAndUnstyledLineIsBlack () throws Exception
	{
		String base = App.server ().baseUrl ();
		// Three placemarks: a styled point whose description holds an entity and a break, a line
		// with newline-separated coordinates, and a line with space-separated coordinates.
		String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>Shop</name><description><![CDATA[Shop&#160;A<br/>open]]></description>"
				+ "<Style><IconStyle><Icon><href>" + base + "maps-pin.png</href></Icon></IconStyle></Style>"
				+ "<Point><coordinates>12.5,41.9,0</coordinates></Point></Placemark>"
				+ "<Placemark><name>Path</name><LineString><coordinates>\n1.5,2.5,0\n3.5,4.5,0\n</coordinates></LineString></Placemark>"
				+ "<Placemark><name>Walk</name><LineString><coordinates>1.5,2.5,0 3.5,4.5,0</coordinates></LineString></Placemark>"
				+ "</Document></kml>";
		KmlDocument doc = KmlParser.parse (new ByteArrayInputStream (kml.getBytes (StandardCharsets.UTF_8)));

		assertEquals (3, doc.getPlacemarks ().size ());
		// Coordinates are indexed [point][0 = longitude, 1 = latitude]; the space-separated line's
		// second point has latitude 4.5.
		assertEquals (4.5, ((Placemark) doc.getPlacemarks ().get (2)).getLine ().coordinates[1][1], 0);
		Point point = ((Placemark) doc.getPlacemarks ().get (0)).getPoint ();
		// KML lists longitude first, so 12.5,41.9 gives latitude 41.9 and longitude 12.5.
		assertEquals (41.9, point.getLatitude (), 0);
		assertEquals (12.5, point.getLongitude (), 0);
		// From "Shop&#160;A<br/>open" the entity is dropped, as is everything from the break on,
		// leaving "ShopA".
		assertEquals ("ShopA", point.getDescription ());
		// Parsing downloads the icon href into the disk cache.
		assertNotNull (common.android.cache.DiskCache.getInstance ().getCachedFile (base + "maps-pin.png"));
		Polyline line = ((Placemark) doc.getPlacemarks ().get (1)).getLine ();
		assertEquals (2, line.coordinates.length);
		assertEquals (3.5, line.coordinates[1][0], 0);
		assertEquals (4.5, line.coordinates[1][1], 0);
		// no LineStyle: drawn opaque black, not transparent
		RouteOverlay route = new RouteOverlay (null, line);
		assertEquals (0xff000000, route.color);
		// The second coordinate (3.5, 4.5) becomes latitude 4500000, longitude 3500000.
		assertEquals (new GeoPoint (4500000, 3500000), route.points.get (1));
	}

	@Test
	public void ptsWithoutOuterMarksSkipsMalformedEntries () throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object> ();
		// Points are split on "!"; the middle entry "45.2" has no longitude and is skipped,
		// leaving (45.1, 9.2) and (45.3, 9.4).
		params.put ("pts", "45.1,9.2!45.2!45.3,9.4");
		MapActivity map = App.open (ActivityRouter.getInstance ().createIntent ("map", params));

		assertEquals (2, markers (map.mapView).size ());
		assertEquals (2, routes (map.mapView).get (0).points.size ());
		assertEquals (new GeoPoint (45300000, 9400000), markers (map.mapView).get (1).getPoint ());
	}
}
