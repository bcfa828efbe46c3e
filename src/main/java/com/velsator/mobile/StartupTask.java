/*
 * Runs startup off the UI thread, then routes to the first screen. doInBackground configures
 * services, waits 2.5 seconds and picks activation, login_explicit or login_implicit from the
 * settings; onPostExecute navigates there on the UI thread and finishes the launching activity.
 * The urlToGo and activity fields, set in the background, carry the caller's parameters over to
 * onPostExecute.
 */
package com.velsator.mobile;

import android.app.Activity;
import android.os.AsyncTask;

import com.velsator.mobile.settings.AppSettings;

import common.android.prefs.PreferencesManager;
import common.android.ui.DialogManager;
import common.android.navigation.Navigator;

import java.util.HashMap;
import java.util.Map;

public final class StartupTask extends AsyncTask
{
	final Activity mainActivity;
	
	private String urlToGo = null;
	private int loadCount = 0;

	private String cacheFileName = "cache.zip";
	private String indexFileName = "index.xml";

	private Activity activity = null;
	
	public StartupTask (Activity mainActivity) 
	{ 
		super ();
		
		this.mainActivity = mainActivity; 
	}
	
	/**
	 * Expects params as urlToGo then activity; a one-element array would throw. Unactivated
	 * settings give activation; activated ones give login_explicit when the password is asked at
	 * startup, otherwise login_implicit.
	 */
	private String prepare (Object ... params)
	{
		if (params != null && params.length > 0)
		{
			urlToGo = (String) params[0];
			activity = (Activity) params[1];
		}
		
		MainActivity.configureServices (activity);
		
		try { Thread.sleep (2500); } catch (Exception e) {}
		
    	AppSettings settings = (AppSettings)	PreferencesManager.getInstance ().getListener ();
    	
    	Navigator navigator = Navigator.getInstance ();

    	if (settings.isActivated ())
    	{
			navigator.getGlobalParams ().put ("http://user-agent", settings.getHttpUserAgent ());

			if (settings.getAskPasswordAtStartup () == AppSettings.CHECK_VISIBILITY_ON)
			{
				return "login_explicit";
			}
			else
			{
				return "login_implicit";
			}
    	}
    	else
    	{
    		return "activation";
    	}
	}
    
	@Override
	protected final Object doInBackground (Object[] params) 
	{
		return prepare (params);
	}

	@Override
	protected final void onPostExecute (Object result) 
	{
		String destination = (String) result;

		if (destination != null)
		{
    		Map<String, String> params = null;

    		// Only login destinations receive urlToGo, which may be null; activation navigates
    		// with null params.
    		if (destination.equals ("login_implicit") || destination.equals ("login_explicit"))
    		{
    			params = new HashMap<String, String> ();
    			params.put ("urlToGo", urlToGo);
    		}
			DialogManager.getInstance ().navigate (destination, params, activity);
    	}
		
		// Finishes the launching activity in every case, including a null destination.
		mainActivity.finish ();
	}
}
