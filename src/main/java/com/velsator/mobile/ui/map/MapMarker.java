/*
 * OverlayItem extended with a mutable URL field, which MarkerOverlay reads when a balloon is
 * tapped.
 */
package com.velsator.mobile.ui.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map marker; title and snippet may be null. The URL, if any, is opened when its balloon is tapped.
 */
public class MapMarker extends OverlayItem {

	/**
	 * Null unless setUrl runs. With a null URL, tapping the balloon only closes it.
	 */
	private String url = null;

	public MapMarker(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
}
