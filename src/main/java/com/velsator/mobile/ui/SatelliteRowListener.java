/*
 * Keeps two radio buttons in one row mutually exclusive. Any click on the row checks the first
 * radio given and clears the second if it was on.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.RadioButton;

/**
 * Same as MapModeRowListener; which radio it selects depends only on the order the
 * buttons are passed in.
 */
final class SatelliteRowListener implements View.OnClickListener {
    private final RadioButton radio;
    private final RadioButton otherRadio;
    
    SatelliteRowListener(final MapLayersDialog mapLayersDialog, final RadioButton radio, final RadioButton otherRadio) {
        this.radio = radio;
        this.otherRadio = otherRadio;
    }
    
    @Override
    public final void onClick(final View v) {
        // Checking the clicked radio first means the row always ends with this radio on and the
        // other off, even if this radio was already on.
        radio.setChecked(true);
        if (otherRadio.isChecked()) {
            otherRadio.setChecked(false);
        }
    }
}
