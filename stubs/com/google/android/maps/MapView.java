/*
 * Stand-in for the Google Maps v1 add-on: a view with a centre, a zoom level and a list of
 * overlays, which it draws over a plain background (no map tiles); a tap goes to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
	static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint (0, 0);
	int zoom = 1;
	private boolean satellite, streetView, traffic, builtInZoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay> ();
	private final MapController controller = new MapController (this);
	private final Projection projection = new Projection (this);

	public MapView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		setWillNotDraw (false);
		setBackgroundColor (Color.rgb (232, 228, 216));
	}

	public MapView (Context context, String apiKey)
	{
		// The key is ignored in this stub; the add-on's MapView uses it to load map tiles.
		this (context, (AttributeSet) null);
	}

	public MapController getController () { return controller; }

	public Projection getProjection () { return projection; }

	public List<Overlay> getOverlays () { return overlays; }

	public GeoPoint getMapCenter () { return center; }

	public int getZoomLevel () { return zoom; }

	public void setSatellite (boolean on) { satellite = on; invalidate (); }

	public boolean isSatellite () { return satellite; }

	public void setStreetView (boolean on) { streetView = on; invalidate (); }

	public boolean isStreetView () { return streetView; }

	public void setTraffic (boolean on) { traffic = on; invalidate (); }

	public boolean isTraffic () { return traffic; }

	/**
	 * Only stored in this stub: no zoom buttons appear, unlike the add-on's MapView.
	 */
	public void setBuiltInZoomControls (boolean on) { builtInZoomControls = on; }

	@Override
	protected void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);
		long when = getDrawingTime ();
		for (Overlay overlay : new ArrayList<Overlay> (overlays))
		{
			overlay.draw (canvas, this, true, when);
			overlay.draw (canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// Only a finger lift counts, as a tap; drags neither pan nor zoom, unlike the add-on's
		// MapView.
		if (event.getAction () != MotionEvent.ACTION_UP) return true;
		GeoPoint point = projection.fromPixels ((int) event.getX (), (int) event.getY ());
		for (int i = overlays.size () - 1; i >= 0; i--)
		{
			if (overlays.get (i).onTap (point, this)) return true;
		}
		return true;
	}
}
