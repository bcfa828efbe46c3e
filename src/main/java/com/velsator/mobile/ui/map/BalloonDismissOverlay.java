/*
 * Catch-all overlay for map taps. Every tap that reaches it closes the balloon of each
 * MarkerOverlay on the map, and the tap is then passed on unconsumed.
 */
package com.velsator.mobile.ui.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Lies under the marker overlays: a tap on the map that no marker takes closes the open balloon.
 */
public class BalloonDismissOverlay extends Overlay {

	final MapListener listener;
	final MapView mapView;

	public BalloonDismissOverlay(MapListener listener, MapView mapView) {
		this.listener = listener;
		this.mapView = mapView;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Walks all overlays of the MapView handed to onTap, so a balloon from any marker layer is
		// closed.
		for (Object overlay : mapView.getOverlays()) {
			if (overlay instanceof MarkerOverlay)
				((MarkerOverlay) overlay).release();
		}
		// Returning false leaves the tap unconsumed, so the map still handles it.
		return false;
	}
}
