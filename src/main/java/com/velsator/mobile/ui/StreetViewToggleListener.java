/*
 * Click listener for the street view toggle. It never touches the clicked view, only the traffic
 * toggle it was built with, so a street view click can never leave traffic on.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.ToggleButton;

final class StreetViewToggleListener implements View.OnClickListener {
    /**
     * The only state this listener changes.
     */
    private final ToggleButton trafficToggle;
    
    StreetViewToggleListener(final MapLayersDialog mapLayersDialog, final ToggleButton trafficToggle) {
        this.trafficToggle = trafficToggle;
    }
    
    @Override
    public final void onClick(final View v) {
        // The clicked toggle has already flipped itself; this only switches traffic off, so both
        // may end off.
        if (trafficToggle.isChecked()) {
            trafficToggle.setChecked(false);
        }
    }
}
