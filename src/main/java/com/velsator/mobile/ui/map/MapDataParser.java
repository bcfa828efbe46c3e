/*
 * Pull-parses map data into Point objects and wraps them in one Polyline that getPolyline returns.
 * A Placemark start tag creates the current Point, and the end tags of its children fill it in.
 * The Point end tag adds it to the list. The Placemark end tag fetches its icon into the disk
 * cache before the next Placemark is read, so icon downloads happen inside the parse loop, one per
 * uncached href.
 */
package com.velsator.mobile.ui.map;

import common.android.browser.BrowserClient;
import common.android.cache.DiskCache;
import common.android.kml.Point;
import common.android.kml.Polyline;
import common.android.url.FileUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the KML-like map data of a render=map page: each Placemark with a Point becomes one
 * Point (name, description, Snippet as marker URL, Icon href), in document order. Icons not yet
 * cached are downloaded into the DiskCache, keyed by their resolved href.
 */
public class MapDataParser {

	private final BrowserClient client;
	/**
	 * Stays null until a parse finds at least one Point. A later parse that finds no points leaves
	 * the previous value in place.
	 */
	private Polyline polyline = null;

	public MapDataParser(BrowserClient client) {
		this.client = client;
	}

	/**
	 * A malformed document ends the parse; the points read so far are kept.
	 */
	public void parse(InputStream is) {
		List<Point> points = new ArrayList<Point>();
		Point point = null;
		boolean inPoint = false;
		StringBuilder text = new StringBuilder();

		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new InputStreamReader(is));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Text collects only from the last start tag, so a closing element sees just
					// its own content.
					text.setLength(0);
					if (parser.getName().equals("Placemark"))
						point = new Point();
					else if (parser.getName().equals("Point"))
						inPoint = true;
				} else if (eventType == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (eventType == XmlPullParser.END_TAG && point != null) {
					String name = parser.getName();
					String value = text.toString().trim();
					if (name.equals("name")) {
						point.setName(value);
					} else if (name.equals("description")) {
						point.setDescription(value);
					} else if (name.equalsIgnoreCase("snippet")) {
						if (value.length() > 0)
							point.setSnippet(value);
					} else if (name.equals("href")) {
						if (value.length() > 0)
							point.setIconHref(client.resolveUrl(value));
					} else if (name.equals("coordinates") && inPoint) {
						// "lon,lat[,alt]"
						String[] coord = value.split(",");
						// For example, "13.4,52.5,0" gives longitude 13.4 and latitude 52.5. Fewer
						// than two parts, or parts that are not numbers, throw and end the parse.
						point.setLongitude(Double.parseDouble(coord[0].trim()));
						point.setLatitude(Double.parseDouble(coord[1].trim()));
					} else if (name.equals("Point")) {
						inPoint = false;
						// A point is listed when its Point element closes, so a Placemark without
						// a Point is never listed. Name or description tags that come after the
						// Point still reach the same object.
						points.add(point);
					} else if (name.equals("Placemark")) {
						// Runs once per Placemark; a null href skips the download.
						cacheIcon(point.getIconHref());
						point = null;
					}
					text.setLength(0);
				}
				// Uses next rather than nextToken, so CDATA content arrives as TEXT and joins the
				// text buffer.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// ignore
		}

		if (!points.isEmpty()) {
			polyline = new Polyline();
			polyline.points = points.toArray(new Point[points.size()]);
		}
	}

	private static void cacheIcon(String href) {
		if (href != null && DiskCache.getInstance().getCachedFile(href) == null) {
			// The download blocks the parsing thread. A null body caches nothing, so the next
			// parse tries that href again.
			byte[] data = FileUtils.fetch(href).getContent();
			if (data != null) {
				DiskCache.getInstance().cacheResource(href, data);
				// The cache config is written after each new icon, not once at the end.
				DiskCache.getInstance().writeConfig();
			}
		}
	}

	/**
	 * @return the points read, or null when there were none
	 */
	public Polyline getPolyline() {
		return polyline;
	}
}
