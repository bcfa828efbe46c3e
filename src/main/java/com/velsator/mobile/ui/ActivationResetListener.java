/*
 * Resets the app to its first-run state when clicked: clears preferences and the disk cache,
 * restarts location tracking, turns push sound and vibration back on and then disables push,
 * closes the hosting activity and the About dialog, and opens the activation screen.
 */
package com.velsator.mobile.ui;

import android.content.ContextWrapper;
import android.view.View;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import common.android.cache.DiskCache;
import common.android.location.LocationTracker;
import common.android.prefs.PreferencesManager;
import common.android.ui.DialogManager;

final class ActivationResetListener implements View.OnClickListener {
    private final AboutDialog activity;
    
    ActivationResetListener(final AboutDialog activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View v) {
    	final PreferencesManager manager = PreferencesManager.getInstance();
        manager.reset();
        DiskCache.getInstance().clearAll();
        LocationTracker.getInstance().start((ContextWrapper)this.activity.activity);
        // reset the Urban Airship push settings
        PushPreferences settings = PushManager.shared().getPreferences();
        settings.setSoundEnabled(true);
        settings.setVibrateEnabled(true);
        PushManager.disablePush();
        this.activity.activity.finish();
        this.activity.cancel();
        // The dialog's context is still used after cancel and finish, so the activation screen
        // opens once the old activity has been told to finish.
        DialogManager.getInstance().openUrl("activation",this.activity.getContext());
    }
}
