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

/**
 * Process-wide holder for the components Application.onCreate wires in. Each field stays null
 * until its setter runs.
 */
public final class ServiceRegistry {
    private static ServiceRegistry instance = null;
    private IntentBuilder uiManager = null;
    private DialogManager uiComponent = null;
    private DiskCache storageComponent = null;
    private PreferencesManager cacheComponent = null;
    private LocationTracker lifecycleComponent = null;
    private SecurityController settings = null;
    private Activity currentActivity = null;
    private Map services = new HashMap();

	private ServiceRegistry() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls get the same instance. The other
     * methods are not synchronized.
     */
    public static synchronized ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }

        return instance;
    }

    /**
     * Returns null for an unknown id. putService with an existing id replaces the earlier service,
     * and removeService returns the one removed.
     */
    public final Object getService(String id) {
        return this.services.get(id);
    }

    /**
     * Held until replaced or set to null, so the activity stays reachable until then.
     */
    public final void setCurrentActivity(Activity appContext) {
        this.currentActivity = appContext;
    }

    public final void setCacheComponent(PreferencesManager cacheComponent) {
        this.cacheComponent = cacheComponent;
    }

    public final void setStorageComponent(DiskCache loaderComponent) {
        this.storageComponent = loaderComponent;
    }

    public final void setLifecycleComponent(LocationTracker lifecycleComponent) {
        this.lifecycleComponent = lifecycleComponent;
    }

    public final void setSettings(SecurityController settings) {
        this.settings = settings;
    }

    public final void setUiComponent(DialogManager uiComponent) {
        this.uiComponent = uiComponent;
    }

    public final void setUiManager(IntentBuilder uiManager) {
        this.uiManager = uiManager;
    }

    public final void putService(String id, Object service) {
        this.services.put(id, service);
    }

    public final IntentBuilder getUiManager() {
        return this.uiManager;
    }

    public final Object removeService(String id) {
        return this.services.remove(id);
    }

    public final SecurityController getSettings() {
        return this.settings;
    }

    public final Activity getCurrentActivity() {
        return this.currentActivity;
    }
}
