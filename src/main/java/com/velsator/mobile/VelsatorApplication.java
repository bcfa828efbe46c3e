/*
 * Supplies the base application with ActivityRouter as its intent builder and a new AppSettings as
 * its preferences listener, which MainActivity and StartupTask cast back to AppSettings. onCreate
 * runs the base setup, registers the position task and publishes the singleton only in the main
 * process, but starts the push library and installs its notification builder and intent receiver
 * in every process.
 */
package com.velsator.mobile;

import android.net.Uri;

import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.ActivityRouter;
import com.velsator.mobile.ui.GeocodingActivity;
import com.velsator.mobile.ui.notification.NotificationIntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.CustomPushNotificationBuilder;

import common.android.Application;
import common.android.prefs.PreferencesListener;
import common.android.task.TaskRegistry;
import common.android.ui.IntentBuilder;

public class VelsatorApplication extends Application
{
	private static VelsatorApplication instance = null;
	
    /**
     * Stays null in any process other than the main one, since only that branch of onCreate
     * assigns it.
     */
    public static synchronized VelsatorApplication getInstance () { return instance; }
    
	@Override public final IntentBuilder createUiManager ()
	{
		return ActivityRouter.getInstance ();
	}

	@Override public final PreferencesListener createSettings ()
	{
		return new AppSettings ();
	}
	
	@Override public void onCreate ()
	{
		// Only register the Task Manager in the main process
        final boolean inMainProcess = isInMainProcess ();
        
		if (inMainProcess)
		{
			super.onCreate ();
	
			// setup task manager
			TaskRegistry.getInstance ().registerTask ("position", new GeocodingActivity ());
			
			instance = this;
		}
		
		AirshipConfigOptions options = new AirshipConfigOptions ();

		options.gcmSender = "YOUR_GCM_SENDER_ID";
		options.transport = "gcm";
		
	    options.inProduction = true;

		// inProduction is fixed to true just above, so only the production key fields are set.
		if (!options.inProduction) 
		{
			options.developmentAppKey = "YOUR_APP_KEY";
			options.developmentAppSecret = "YOUR_APP_SECRET";
		} 
		else 
		{
			options.productionAppKey = "YOUR_APP_KEY";
			options.productionAppSecret = "YOUR_APP_SECRET";
		}
		
		options.l = false;
		
		UAirship.takeOff (this, options);

		CustomPushNotificationBuilder notificationBuilder = new CustomPushNotificationBuilder ();
		notificationBuilder.layout = Layouts.pushNotification;
		notificationBuilder.statusBarIconDrawableId = Drawables.pushIcon;
		notificationBuilder.layoutSubjectId = Ids.notificationTitle;
		notificationBuilder.layoutIconId = Ids.notificationImage;
		notificationBuilder.layoutMessageId = Ids.notificationText;
		
		// getIdentifier returns 0 when no raw resource named push is bundled, and then soundUri is
		// left unset.
		int soundId = getResources ().getIdentifier (getPackageName () + ":raw/push", null, null);

		// use the bundled push sound only if it exists
		if (soundId != 0)
		{
			notificationBuilder.soundUri = Uri.parse ("android.resource://" + getPackageName () + "/" + soundId);
		}
		PushManager.shared ().setNotificationBuilder (notificationBuilder);
        		
		PushManager.shared ().setIntentReceiver (NotificationIntentReceiver.class);
	}

    /**
     * Requires a running process matching both this pid and a name equal to the package, so a
     * secondary process named package:suffix gives false, as does a process missing from the list.
     */
    private boolean isInMainProcess() 
    {
	    boolean result = false;
	    String myPackage = getPackageName();
	
		android.app.ActivityManager manager = (android.app.ActivityManager) getApplicationContext ().getSystemService (android.content.Context.ACTIVITY_SERVICE);
	
		for (android.app.ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) 
		{
		    if (processInfo.pid == android.os.Process.myPid () && myPackage.equals (processInfo.processName)) 
			{
				result = true;
				break;
		    }
		}
	
		return result;
    }

}
