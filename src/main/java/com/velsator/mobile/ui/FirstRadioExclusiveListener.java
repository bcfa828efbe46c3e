package com.velsator.mobile.ui;

import android.view.View;
import android.widget.RadioButton;

/**
 * Checks the first radio and clears the other, so the pair never has both checked after a click.
 */
final class FirstRadioExclusiveListener implements View.OnClickListener {
    private final RadioButton menu;
    private final RadioButton menu2;
    
    FirstRadioExclusiveListener(final MapLayersDialog mapLayersDialog, final RadioButton menu, final RadioButton menu2) {
        this.menu = menu;
        this.menu2 = menu2;
    }
    
    @Override
    public final void onClick(final View v) {
        menu.setChecked(true);
        if (menu2.isChecked()) {
            menu2.setChecked(false);
        }
    }
}
