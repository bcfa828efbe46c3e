/*
 * Hosts the launch screen: onCreate shows the main layout, records that the main activity was
 * created, reads an optional link URL and starts a StartupTask, which later finishes this
 * activity. The static configureServices, called from that task, wires the navigator: it binds URL
 * keys to the location tracker or the app settings as data providers, maps each scheme to a
 * handler, and builds a user-agent string stored in both the settings and the navigator's global
 * parameters. Key presses are swallowed while the screen is shown.
 */
package com.velsator.mobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.ActivityRouter;

import common.android.ServiceRegistry;
import common.android.handlers.CalendarHandler;
import common.android.handlers.ContactHandler;
import common.android.handlers.DisplayHandler;
import common.android.handlers.ExternalViewHandler;
import common.android.handlers.ImageHandler;
import common.android.handlers.IndexHandler;
import common.android.handlers.MailtoHandler;
import common.android.handlers.MapHandler;
import common.android.handlers.MediaPlayerHandler;
import common.android.handlers.ModuleCallHandler;
import common.android.handlers.PaymentHandler;
import common.android.handlers.SmsHandler;
import common.android.handlers.TelHandler;
import common.android.location.LocationTracker;
import common.android.prefs.PreferencesManager;
import common.android.navigation.Navigator;

import java.util.Locale;

public class MainActivity extends Activity
{
	/**
	 * Needs an activity with a window, because the display size for the user agent is read from
	 * its window manager.
	 */
	public static void configureServices (Activity activity)
	{
		// The cast holds because VelsatorApplication.createSettings returns an AppSettings.
		AppSettings appSettings = (AppSettings) PreferencesManager.getInstance ().getListener ();
		LocationTracker locationTracker = LocationTracker.getInstance ();
		
		Navigator navigator = Navigator.getInstance ();

		// Profiles and action URLs draw data from the location tracker, profile and message URLs
		// from the app settings; the bare keys position and preferences split the same way.
		navigator.registerDataProvider (ActivityRouter.profilesUrl, locationTracker);
		navigator.registerDataProvider (ActivityRouter.actionUrl, locationTracker);
		navigator.registerDataProvider (ActivityRouter.profileUrl, appSettings);
		navigator.registerDataProvider (ActivityRouter.messageUrl, appSettings);
		navigator.registerDataProvider ("position", locationTracker);
		navigator.registerDataProvider ("preferences", appSettings);
		
		// Handlers are bound by index into Navigator.schemes, so the meaning of each registration
		// depends on that array's order.
		navigator.registerHandler (Navigator.schemes[0], new TelHandler ());
		navigator.registerHandler (Navigator.schemes[1], new SmsHandler ());
		// One MailtoHandler serves schemes 2 and 3, and the ExternalViewHandler below serves
		// schemes 4 and 14.
		MailtoHandler mailtoHandler = new MailtoHandler ();
		navigator.registerHandler (Navigator.schemes[2], mailtoHandler);
		navigator.registerHandler (Navigator.schemes[3], mailtoHandler);
		
		ExternalViewHandler externalViewHandler = new ExternalViewHandler ();
		navigator.registerHandler (Navigator.schemes[4], externalViewHandler);
		
		MapHandler mapHandler = new MapHandler (); 
		mapHandler.setBaseUrl (ActivityRouter.kmlCacheUrl);
		navigator.registerHandler (Navigator.schemes[5], mapHandler);
		
		navigator.registerHandler (Navigator.schemes[6], new DisplayHandler ());
		
		navigator.registerHandler (Navigator.schemes[7], new MediaPlayerHandler ());
		navigator.registerHandler (Navigator.schemes[8], new ImageHandler ());
		navigator.registerHandler (Navigator.schemes[9], new CalendarHandler ());
		navigator.registerHandler (Navigator.schemes[10], new IndexHandler ());
		
		navigator.registerHandler (Navigator.schemes[11], new ModuleCallHandler ());
		navigator.registerHandler (Navigator.schemes[12], new PaymentHandler ());
		navigator.registerHandler (Navigator.schemes[13], new ContactHandler ());
		navigator.registerHandler (Navigator.schemes[14], externalViewHandler);		

		/* setup user agent */
		
		int displayWidth = activity.getWindowManager ().getDefaultDisplay ().getWidth ();
		int displayHeight = activity.getWindowManager ().getDefaultDisplay ().getHeight ();
		
		StringBuffer stringBuffer = new StringBuffer ("velsator");
		
		stringBuffer.append ("wl");
		
		stringBuffer.append ("/androidclient/");
		
		String clientVersionName = "1.3.0";
		
		if (clientVersionName.length () == 0)
		{
	    	try 
	    	{
				clientVersionName = activity.getPackageManager ().getPackageInfo (activity.getPackageName (), 0).versionName;
			}
			catch (Exception ex) {}
		}
			
		stringBuffer.append (clientVersionName + ".24");
		stringBuffer.append ("-");		
		
		stringBuffer.append ("droid");
		stringBuffer.append ("079");
		
		String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : Build.BRAND;
		String model = Build.MODEL != null ? Build.MODEL : Build.DEVICE;
		
		// Spaces become underscores so each field stays one slash-separated token; a model named
		// My Phone is appended as My_Phone.
		stringBuffer.append ("/").append (manufacturer.replace (" ", "_")).append ("/").append (model.replace (" ", "_"));
		
		stringBuffer.append ("/").append (Locale.getDefault ().getLanguage ());
		
		stringBuffer.append ("/display:").append (displayWidth).append (':').append (displayHeight);
		
		stringBuffer.append (':').append ('t');

		// StartupTask later puts this settings copy into the global parameters again when the app
		// is activated.
		appSettings.setHttpUserAgent (stringBuffer.toString ());
		Navigator.getInstance ().getGlobalParams ().put ("http://user-agent", stringBuffer.toString ());
		
		PreferencesManager.getInstance ().persist ();
	}	
			
	@Override
	public void onConfigurationChanged (final Configuration newConfig) 
	{
		super.onConfigurationChanged (newConfig);

		// Only portrait and landscape reload the main layout; any other orientation value keeps
		// the current view.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
		    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			setContentView (Layouts.main);
		}
	}
	
    /**
     * The layout, the created flag and application initialization all come before StartupTask
     * starts; the lurl extra is null when the intent has none and is passed as the task's first
     * parameter, with this activity second.
     */
    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate (savedInstanceState);

		setContentView (Layouts.main);

		// we're officially alive, now, so remember that fact
		ServiceRegistry.getInstance ().putService ("MAIN_ACTIVITY_CREATED", true);

		// check if application has been invoked with an "lurl" (link URL) 

		String urlToGo = getIntent ().getStringExtra ("lurl");

		// setup application
		VelsatorApplication.getInstance ().initialize ();
		
		// setup services
		new StartupTask (this).execute (urlToGo, this);
    }
    	
	/**
	 * Returning true without calling super also keeps the default back-key handling from finishing
	 * the activity; StartupTask finishes it instead.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// consume all key events
		return true;
	}
}
