/*
 * Selects one of two map mode rows. Clicking a row that is already selected leaves both radios as
 * they were, so repeated clicks are harmless.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.RadioButton;

/**
 * Checks the first radio and clears the other, so the pair never has both checked after a click.
 */
final class MapModeRowListener implements View.OnClickListener {
    private final RadioButton radio;
    private final RadioButton otherRadio;
    
    MapModeRowListener(final MapLayersDialog mapLayersDialog, final RadioButton radio, final RadioButton otherRadio) {
        this.radio = radio;
        this.otherRadio = otherRadio;
    }
    
    @Override
    public final void onClick(final View v) {
        radio.setChecked(true);
        // The check skips a redundant setChecked(false) call when the partner is already clear.
        if (otherRadio.isChecked()) {
            otherRadio.setChecked(false);
        }
    }
}
