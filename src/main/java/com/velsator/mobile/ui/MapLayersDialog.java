/*
 * Builds and shows the map layers dialog each time its view is clicked. The radios and toggles
 * start from MapActivity's satelliteOff, streetViewEnabled and trafficEnabled fields. Each row and
 * toggle gets its own listener, and a dismiss listener copies the final widget states back to the
 * activity, the ServiceRegistry and the map view when the dialog closes.
 */
package com.velsator.mobile.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.Strings;

import common.android.ServiceRegistry;

final class MapLayersDialog implements View.OnClickListener {
    /**
     * Package-private so MapLayersDismissListener, which receives this object, can reach the
     * activity and the registry.
     */
    final MapActivity activity;
    final ServiceRegistry tracker;
    
    MapLayersDialog(final MapActivity activity, final ServiceRegistry tracker) {
        this.activity = activity;
        this.tracker = tracker;
    }
    
    @Override
    public final void onClick(final View v) {
        // A new Dialog is built on every click, so no widget state carries over from an earlier
        // one. The starting states come only from the activity fields.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(Layouts.mapLayersDialog);
        dialog.setTitle(activity.getString(Strings.mapLayersTitle));
        final RelativeLayout mapModeRow = (RelativeLayout)dialog.findViewById(Ids.mapModeRow);
        final RelativeLayout satelliteRow = (RelativeLayout)dialog.findViewById(Ids.satelliteRow);
        // The map-mode radio stands for satellite off. The two radios are set as opposites, so
        // exactly one starts checked.
        final RadioButton satelliteOffRadio = (RadioButton)dialog.findViewById(Ids.mapModeRadio);
        final RadioButton satelliteOnRadio = (RadioButton)dialog.findViewById(Ids.satelliteRadio);
        final ToggleButton streetViewToggle = (ToggleButton)dialog.findViewById(Ids.streetViewToggle);
        final ToggleButton trafficToggle = (ToggleButton)dialog.findViewById(Ids.trafficToggle);
        satelliteOffRadio.setChecked(activity.satelliteOff);
        satelliteOnRadio.setChecked(!activity.satelliteOff);
        streetViewToggle.setChecked(activity.streetViewEnabled);
        trafficToggle.setChecked(activity.trafficEnabled);
        dialog.findViewById(Ids.closeButton).setOnClickListener(new MapLayersCancelListener(this,dialog));
        mapModeRow.setOnClickListener(new MapModeRowListener(this, satelliteOffRadio, satelliteOnRadio));
        satelliteRow.setOnClickListener(new SatelliteRowListener(this, satelliteOnRadio, satelliteOffRadio));
        // street view and traffic layers exclude each other
        streetViewToggle.setOnClickListener(new StreetViewToggleListener(this, trafficToggle));
        trafficToggle.setOnClickListener(new TrafficToggleListener(this, streetViewToggle));
        dialog.setOnDismissListener(new MapLayersDismissListener(this, satelliteOnRadio, streetViewToggle, trafficToggle));
        dialog.show();
    }
}
