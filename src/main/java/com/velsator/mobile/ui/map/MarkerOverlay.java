/*
 * ItemizedOverlay backed by its own marker list, with one TextView balloon for the selected
 * marker. onTap closes the balloons on every MarkerOverlay of the map, then builds a new balloon
 * and adds it to the MapView. A click on the balloon, or a call to release, removes it again.
 * balloon and selected are always set together in onTap and cleared together in release.
 */
package com.velsator.mobile.ui.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers drawn with one icon. Tapping a marker shows a balloon with its title and snippet over
 * the map; tapping the balloon opens the marker URL through the MapListener.
 */
public class MarkerOverlay extends ItemizedOverlay<MapMarker> implements View.OnClickListener {

	private final List<MapMarker> markers = new ArrayList<MapMarker>();
	private final MapView mapView;
	private final MapListener listener;
	private TextView balloon = null;
	private MapMarker selected = null;

	public MarkerOverlay(Drawable marker, MapView mapView, MapListener listener) {
		// boundCenterBottom places the icon's bottom centre on the marker's point.
		super(boundCenterBottom(marker));
		this.mapView = mapView;
		this.listener = listener;
		// ItemizedOverlay reads size and createItem during populate, so it runs here for the empty
		// list and again after each addMarker.
		populate();
	}

	public final void addMarker(MapMarker marker) {
		markers.add(marker);
		populate();
	}

	@Override
	protected MapMarker createItem(int i) {
		return markers.get(i);
	}

	@Override
	public int size() {
		return markers.size();
	}

	@Override
	protected boolean onTap(int index) {
		// one balloon at a time on the map
		for (Object overlay : mapView.getOverlays()) {
			if (overlay instanceof MarkerOverlay)
				((MarkerOverlay) overlay).release();
		}
		selected = markers.get(index);
		StringBuilder text = new StringBuilder();
		// Title and snippet are joined by a newline only when both exist. "Cafe" and "Open" give
		// "Cafe\nOpen", while a null title with snippet "Open" gives just "Open".
		if (selected.getTitle() != null)
			text.append(selected.getTitle());
		if (selected.getSnippet() != null)
			text.append(text.length() > 0 ? "\n" : "").append(selected.getSnippet());
		balloon = new TextView(mapView.getContext());
		balloon.setText(text);
		balloon.setTextColor(Color.BLACK);
		balloon.setBackgroundColor(Color.WHITE);
		balloon.setPadding(8, 8, 8, 8);
		balloon.setOnClickListener(this);
		mapView.addView(balloon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	public void onClick(View view) {
		// The URL is read before release, because release clears selected.
		String url = selected != null ? selected.getUrl() : null;
		release();
		if (url != null)
			listener.navigateTo(url);
	}

	/**
	 * Removes the open balloon, if any.
	 */
	public final void release() {
		if (balloon != null)
			mapView.removeView(balloon);
		balloon = null;
		selected = null;
	}
}
