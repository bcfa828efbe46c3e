/*
 * Stand-in for the Google Maps v1 add-on: turns GeoPoints into pixels of a MapView and back,
 * with a plain equirectangular projection around the map's centre.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection
{
	private final MapView mapView;

	Projection (MapView mapView) { this.mapView = mapView; }

	/** Microdegrees per pixel at the map's zoom level (zoom 1 shows the whole world across 256 px). */
	double scale ()
	{
		return 360e6 / (256.0 * Math.pow (2, mapView.getZoomLevel () - 1));
	}

	public Point toPixels (GeoPoint in, Point out)
	{
		if (out == null) out = new Point ();
		GeoPoint c = mapView.getMapCenter ();
		double s = scale ();
		out.x = (int) Math.round (mapView.getWidth () / 2.0 + (in.getLongitudeE6 () - c.getLongitudeE6 ()) / s);
		// Latitude scales linearly here, while the add-on's Mercator projection stretches it
		// toward the poles.
		out.y = (int) Math.round (mapView.getHeight () / 2.0 - (in.getLatitudeE6 () - c.getLatitudeE6 ()) / s);
		return out;
	}

	public GeoPoint fromPixels (int x, int y)
	{
		GeoPoint c = mapView.getMapCenter ();
		double s = scale ();
		return new GeoPoint ((int) Math.round (c.getLatitudeE6 () - (y - mapView.getHeight () / 2.0) * s),
				(int) Math.round (c.getLongitudeE6 () + (x - mapView.getWidth () / 2.0) * s));
	}
}
