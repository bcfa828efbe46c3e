/*
 * Extends the Android application class to set up shared singletons when the process starts.
 * onCreate obtains the IntentBuilder and settings from the two abstract factory methods, starts
 * each service and records it in ServiceRegistry. The order matters, because the IntentBuilder
 * must exist before DialogManager and ServiceRegistry receive it. initialize and terminate start
 * and stop location tracking, and the initialized flag prevents a second start.
 */
package common.android;

import common.android.cache.DiskCache;
import common.android.location.LocationTracker;
import common.android.mediaplayer.MediaPluginRegistry;
import common.android.payment.PaymentManager;
import common.android.prefs.PreferencesListener;
import common.android.prefs.PreferencesManager;
import common.android.security.SecurityController;
import common.android.task.TaskRegistry;
import common.android.ui.DialogManager;
import common.android.ui.IntentBuilder;
import common.android.url.FileLogger;

public abstract class Application extends android.app.Application {
	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static Application instance = null;
    private IntentBuilder uiManager = null;
    private boolean initialized = false;

    public static synchronized Application getInstance() {
        return Application.instance;
    }
    
    public abstract PreferencesListener createSettings();
    
    public abstract IntentBuilder createUiManager();
    
    /**
     * Stops location tracking, then calls the settings, cache and dialog singletons in turn.
     * Clearing the flag lets a later initialize start tracking again.
     */
    public final void terminate() {
        LocationTracker locationService = LocationTracker.getInstance();
        locationService.stop();

        PreferencesManager settings = PreferencesManager.getInstance();
        settings.refresh();

        DiskCache cache = DiskCache.getInstance();
        cache.saveConfig();

        DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.prepareExit();

        this.initialized = false;
    }

    /**
     * Does nothing after onCreate until terminate has cleared the flag, so tracking is not started
     * twice.
     */
    public final void initialize() {
        if (!this.initialized) {
            LocationTracker tracker = LocationTracker.getInstance();
            tracker.start(this);

            this.initialized = true;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getInstance returns this object.
        Application.instance = this;

        FileLogger.initLogFile();

        // Created before anything that needs it, since ServiceRegistry and DialogManager both
        // receive this same object.
        this.uiManager = createUiManager();

        ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
        serviceRegistry.setIntentBuilder(this.uiManager);

        DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.setApplication(this);
        dialogManager.setRouter(this.uiManager);

        serviceRegistry.setDialogManager(dialogManager);

        DiskCache cache = DiskCache.getInstance();
        cache.init(this);

        serviceRegistry.setDiskCache(cache);

        PreferencesManager prefsManager = PreferencesManager.getInstance();
        // createSettings is called here, after the disk cache has been initialized.
        prefsManager.init(this, createSettings());

        serviceRegistry.setPreferencesManager(prefsManager);

        LocationTracker tracker = LocationTracker.getInstance();
        tracker.start(this);

        serviceRegistry.setLocationTracker(tracker);

        PaymentManager.getInstance();
        
        // media plugin entries are separated by '|'
        String plugins = "http,https:common.android.mediaplayer.DefaultMediaManager";
        String[] pluginArr = null;
        
        // The pattern escapes '|' because split takes a regular expression. The current string
        // contains no '|', so it yields one entry, which is registered once.
        if (!plugins.equals("")) {
            pluginArr = plugins.split("\\|");
        }

        if (pluginArr != null && pluginArr.length > 0) {
        	int index = 0;
            while (index < pluginArr.length) {
            	MediaPluginRegistry.getInstance().register(pluginArr[index]);
                index = index + 1;
            }
        }
        
        TaskRegistry.getInstance().registerTask("logger", new FileLogger());

        // The implementation class is set before getInstance is called. The same controller is
        // then stored in ServiceRegistry and registered as the "security" task.
        SecurityController.setImplementation(SecurityController.class);

        SecurityController security = SecurityController.getInstance();
        serviceRegistry.setSecurityController(security);

        TaskRegistry.getInstance().registerTask("security", security);

        // onCreate starts tracking itself, so an initialize call that follows does nothing.
        this.initialized = true;
    }
}
