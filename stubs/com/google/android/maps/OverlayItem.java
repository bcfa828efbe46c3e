/*
 * Stand-in for the Google Maps v1 add-on: one marker of an ItemizedOverlay.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Holds a point, title and snippet; getMarker returns whatever marker was set, whatever state
 * bitset is passed.
 */
public class OverlayItem
{
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem (GeoPoint point, String title, String snippet)
	{
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint () { return mPoint; }

	public String getTitle () { return mTitle; }

	public String getSnippet () { return mSnippet; }

	public void setMarker (Drawable marker) { this.mMarker = marker; }

	public Drawable getMarker (int stateBitset) { return mMarker; }
}
