/*
 * When the map layers dialog closes, reads the satellite radio and the two toggles, and stores
 * them in MapActivity's fields. It records them in the ServiceRegistry under satellite,
 * street_view and traffic, and applies them to the map view.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.ToggleButton;

final class MapLayersDismissListener implements DialogInterface.OnDismissListener {
    private final MapLayersDialog owner;
    private final RadioButton satelliteOnRadio;
    private final ToggleButton streetViewToggle;
    private final ToggleButton trafficToggle;
    
    MapLayersDismissListener(final MapLayersDialog owner, final RadioButton satelliteOnRadio, final ToggleButton streetViewToggle, final ToggleButton trafficToggle) {
    	 this.owner = owner;
    	 this.satelliteOnRadio = satelliteOnRadio;
    	 this.streetViewToggle = streetViewToggle;
    	 this.trafficToggle = trafficToggle;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialog) {
    	// Only the satellite-on radio is read, and its opposite becomes satelliteOff, so the
    	// map-mode radio's own state is not consulted.
    	owner.activity.satelliteOff = !satelliteOnRadio.isChecked();
    	owner.activity.streetViewEnabled = streetViewToggle.isChecked();
    	owner.activity.trafficEnabled = trafficToggle.isChecked();
    	owner.tracker.putService("satellite", Boolean.valueOf(!owner.activity.satelliteOff));
    	owner.tracker.putService("street_view", Boolean.valueOf(owner.activity.streetViewEnabled));
    	owner.tracker.putService("traffic", Boolean.valueOf(owner.activity.trafficEnabled));
    	// The map view is updated last, from the activity fields just written, so the activity,
    	// the registry and the map hold the same three values.
    	owner.activity.mapView.setSatellite(!owner.activity.satelliteOff);
    	owner.activity.mapView.setStreetView(owner.activity.streetViewEnabled);
    	owner.activity.mapView.setTraffic(owner.activity.trafficEnabled);
    }
}
