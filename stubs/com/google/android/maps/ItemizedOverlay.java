/*
 * Stand-in for the Google Maps v1 add-on: an overlay of markers, each drawn with its own or the
 * default drawable; a tap on a marker's bounds calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item> ();

	public ItemizedOverlay (Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	/** Places the drawable's bottom centre on the point. */
	protected static Drawable boundCenterBottom (Drawable d)
	{
		int w = d.getIntrinsicWidth (), h = d.getIntrinsicHeight ();
		d.setBounds (-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Places the drawable's centre on the point. */
	protected static Drawable boundCenter (Drawable d)
	{
		int w = d.getIntrinsicWidth (), h = d.getIntrinsicHeight ();
		d.setBounds (-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected abstract Item createItem (int i);

	public abstract int size ();

	/** Reads the items from createItem once they have changed. */
	protected final void populate ()
	{
		items.clear ();
		for (int i = 0; i < size (); i++) items.add (createItem (i));
	}

	public final Item getItem (int position) { return items.get (position); }

	protected boolean onTap (int index) { return false; }

	private Drawable markerOf (Item item)
	{
		Drawable d = item.getMarker (0);
		return d != null ? d : defaultMarker;
	}

	@Override
	public void draw (Canvas canvas, MapView mapView, boolean shadow)
	{
		// This stub skips the shadow pass, unlike the Maps add-on, whose overlay draws marker
		// shadows when shadow is true.
		if (shadow) return;
		Point p = new Point ();
		for (Item item : items)
		{
			Drawable d = markerOf (item);
			if (d == null) continue;
			mapView.getProjection ().toPixels (item.getPoint (), p);
			canvas.save ();
			canvas.translate (p.x, p.y);
			d.draw (canvas);
			canvas.restore ();
		}
	}

	@Override
	public boolean onTap (GeoPoint point, MapView mapView)
	{
		Point tap = mapView.getProjection ().toPixels (point, null);
		Point p = new Point ();
		for (int i = items.size () - 1; i >= 0; i--)
		{
			Drawable d = markerOf (items.get (i));
			if (d == null) continue;
			mapView.getProjection ().toPixels (items.get (i).getPoint (), p);
			Rect r = new Rect (d.getBounds ());
			r.offset (p.x, p.y);
			if (r.contains (tap.x, tap.y)) return onTap (i);
		}
		return false;
	}
}
