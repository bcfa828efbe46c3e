/*
 * Counterpart of the street view listener. Each click may clear only the street view toggle held
 * in the field, and the traffic toggle keeps the state the button itself set.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.ToggleButton;

final class TrafficToggleListener implements View.OnClickListener {
    private final ToggleButton streetViewToggle;
    
    TrafficToggleListener(final MapLayersDialog mapLayersDialog, final ToggleButton streetViewToggle) {
    	this.streetViewToggle = streetViewToggle;
    }
    
    @Override
    public final void onClick(final View v) {
        // Any click on traffic clears street view, whether traffic was turned on or off.
        if (streetViewToggle.isChecked()) {
        	streetViewToggle.setChecked(false);
        }
    }
}
