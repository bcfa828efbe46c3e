/*
 * Keeps one process-wide registry of references to shared services. It has typed slots that
 * Application.onCreate fills, plus a map of further services looked up by string id. Callers
 * obtain it through getInstance and read or replace entries directly. Only getInstance is
 * synchronized; the setters, getters and map are not.
 */
package common.android;

import android.app.Activity;

import common.android.cache.DiskCache;
import common.android.location.LocationTracker;
import common.android.prefs.PreferencesManager;
import common.android.security.SecurityController;
import common.android.ui.DialogManager;
import common.android.ui.IntentBuilder;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
    private static ServiceRegistry instance = null;
    private IntentBuilder intentBuilder = null;
    private DialogManager dialogManager = null;
    private DiskCache diskCache = null;
    private PreferencesManager preferencesManager = null;
    private LocationTracker locationTracker = null;
    private SecurityController securityController = null;
    private Activity currentActivity = null;
    /**
     * Plain HashMap, so an unknown id gives null and putting an existing id replaces the earlier
     * service.
     */
    private Map services = new HashMap();

	private ServiceRegistry() {
    }

    /**
     * Creates the registry on the first call; the lock makes concurrent first callers receive the
     * same object.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }

        return instance;
    }

    public final Object getService(String id) {
        return this.services.get(id);
    }

    public final void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public final void setPreferencesManager(PreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    public final void setDiskCache(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    public final void setLocationTracker(LocationTracker locationTracker) {
        this.locationTracker = locationTracker;
    }

    public final void setSecurityController(SecurityController securityController) {
        this.securityController = securityController;
    }

    public final void setDialogManager(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    public final void setIntentBuilder(IntentBuilder intentBuilder) {
        this.intentBuilder = intentBuilder;
    }

    public final void putService(String id, Object service) {
        this.services.put(id, service);
    }

    public final IntentBuilder getIntentBuilder() {
        return this.intentBuilder;
    }

    /**
     * Returns the removed service, or null when the id was absent.
     */
    public final Object removeService(String id) {
        return this.services.remove(id);
    }

    public final SecurityController getSecurityController() {
        return this.securityController;
    }

    /**
     * Null until some caller sets it through setCurrentActivity.
     */
    public final Activity getCurrentActivity() {
        return this.currentActivity;
    }
}
