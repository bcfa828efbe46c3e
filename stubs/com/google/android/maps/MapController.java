/*
 * Stand-in for the Google Maps v1 add-on: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController (MapView mapView) { this.mapView = mapView; }

	/**
	 * Jumps to the point at once in this stub, unlike the add-on, which animates the move.
	 */
	public void animateTo (GeoPoint point) { setCenter (point); }

	public void setCenter (GeoPoint point)
	{
		mapView.center = point;
		mapView.invalidate ();
	}

	public int setZoom (int zoomLevel)
	{
		mapView.zoom = Math.max (1, Math.min (MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate ();
		return mapView.zoom;
	}

	/** Picks the largest zoom at which a span of the given microdegrees still fits the view. */
	public void zoomToSpan (int latSpanE6, int lonSpanE6)
	{
		int w = Math.max (mapView.getWidth (), 256), h = Math.max (mapView.getHeight (), 256);
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1)
		{
			double s = 360e6 / (256.0 * Math.pow (2, zoom - 1));
			if (lonSpanE6 / s <= w && latSpanE6 / s <= h) break;
			zoom--;
		}
		setZoom (zoom);
	}
}
