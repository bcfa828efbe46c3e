package com.velsator.mobile.ui;

import android.view.View;
import android.widget.RadioButton;

/**
 * Same as FirstRadioExclusiveListener; which radio it selects depends only on the order the
 * buttons are passed in.
 */
final class SecondRadioExclusiveListener implements View.OnClickListener {
    private final RadioButton menu;
    private final RadioButton menu2;
    
    SecondRadioExclusiveListener(final MapLayersDialog mapLayersDialog, final RadioButton menu, final RadioButton menu2) {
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
