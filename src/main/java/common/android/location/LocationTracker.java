/*
 * Keeps one tracker that listens to Android network and GPS location updates and hands the current
 * fix to registered LocationObserver instances. A fix chosen through selectFix takes precedence
 * over the last fix from the providers, is saved as the session through the preferences listener,
 * and pauses provider updates while it is set. start must run first because it obtains the
 * LocationManager, Geocoder and preferences and restores any saved session. Tracker state is an
 * int pushed to observers only when it changes, and getData exposes the current fix as a map for
 * the DataProvider side.
 */
package common.android.location;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import common.android.navigation.DataProvider;
import common.android.prefs.PreferencesListener;
import common.android.prefs.PreferencesManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LocationTracker implements LocationListener, DataProvider
{

	/**
	 * Private so instances come only from getInstance; no Android services are bound until start.
	 */
	private LocationTracker()
	{
		locationManager = null;
		geocoder = null;
		listeners = null;
		status = 2;
		providerStatus = -1;
		lastKnownFix = null;
		selectedFix = null;
		updatesRequested = false;
		lastLocation = null;
		listeners = new ArrayList();
	}

	/**
	 * Lazily creates the single tracker; after stop clears it, the next call builds a fresh one
	 * with no observers.
	 */
	public static synchronized LocationTracker getInstance()
	{
		if(instance == null)
			instance = new LocationTracker();
		return instance;
	}

	/**
	 * Observers hear about a state only when it differs from the current one, so repeated calls
	 * with the same value are silent.
	 */
	private void setStatus(int newStatus)
	{
		if(status != newStatus)
		{
			status = newStatus;
			for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
			{
				LocationObserver observer = (LocationObserver)iterator.next();
				observer.onStateChanged(status);
			}

		}
	}

	/**
	 * Acts only when the flag changes, so duplicate enable or disable calls do not register this
	 * listener twice.
	 */
	private void enableUpdates(boolean enable)
	{
		if(updatesRequested != enable)
		{
			updatesRequested = enable;
			if(enable)
			{
				// Replays the last provider location so the state and current fix are refreshed
				// before new updates arrive.
				if(lastLocation != null)
					onLocationChanged(lastLocation);
				try
				{
					// Network updates with no minimum time or distance; each request has its own
					// try so a failure on one provider still lets the other be requested.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
				}
				catch(Exception e){}
				
				
				try
				{
					// GPS updates at least 60000 ms and 10 m apart.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10F, this);
				}
				catch(Exception e){}
			} else
			{
				// Unregisters this listener from both providers at once.
				locationManager.removeUpdates(this);
			}
		}
	}

	/**
	 * Rejects null and any location lying exactly on latitude 0 or longitude 0; for example (0.0,
	 * 12.5) on the equator counts as invalid.
	 */
	private static boolean isValidLocation(Location location)
	{
		return location != null && location.getLatitude() != 0.0D && location.getLongitude() != 0.0D;
	}

	private void notifyListeners()
	{
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			LocationObserver observer = (LocationObserver)iterator.next();
			// Every observer receives getCurrentFix, so the selected fix wins over the last
			// provider fix.
			observer.onLocationChanged(getCurrentFix());
		}

	}

	/**
	 * Must be called before selectFix or getData, since it sets the services and preferences they
	 * use; a saved session fix puts the tracker in state 3 without requesting updates, otherwise
	 * it goes to state 2 and starts listening.
	 */
	public final void start(ContextWrapper context)
	{
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.getDefault());
		preferences = PreferencesManager.getInstance().getListener();
		selectedFix = preferences.getSession();
		if(selectedFix != null)
		{
			setStatus(3);
		} else
		{
			setStatus(2);
			enableUpdates(true);
		}
	}

	/**
	 * Adds the observer once even if called again, and always sends it the current state right
	 * away so it need not wait for the next change.
	 */
	public final void addListener(LocationObserver observer)
	{
		if(!listeners.contains(observer))
			listeners.add(observer);
		
		observer.onStateChanged(status);
	}

	/**
	 * Stops notifying an observer added with addListener.
	 */
	public final void removeListener(LocationObserver observer)
	{
		listeners.remove(observer);
	}

	/**
	 * A non-null fix stops provider updates and becomes the current fix; null clears the selection
	 * and resumes tracking. Either way the choice is saved as the session and persisted.
	 */
	public final void selectFix(LocationFix fix)
	{
		if(fix != null)
		{
			enableUpdates(false);
			setStatus(3);
		} else
		{
			// When clearing a selection with no provider fix yet, a copy of the selected fix,
			// marked invalid and sent and carrying its city, keeps getCurrentFix from becoming
			// null while updates restart.
			if(lastKnownFix == null && selectedFix != null)
			{
				lastKnownFix = new LocationFix(selectedFix.getLatitude(), selectedFix.getLongitude(), selectedFix.getAltitude(), selectedFix.getBearing(), selectedFix.getAccuracy(), selectedFix.getSpeed(), selectedFix.getTimestamp(), false);
				lastKnownFix.markSent();
				lastKnownFix.setCity(selectedFix.getCity());
			}
			setStatus(2);
			// selectedFix still holds the old fix here, so a replayed lastLocation refreshes
			// lastKnownFix without changing state or notifying observers.
			enableUpdates(true);
		}
		selectedFix = fix;
		preferences.setSession(fix);
		PreferencesManager.getInstance().persist();
		// Clearing the selection notifies no one; observers hear again on the next valid provider
		// location.
		if(selectedFix != null)
			notifyListeners();
	}

	/**
	 * Turns off updates and drops the singleton reference, so the next getInstance returns a new
	 * tracker.
	 */
	public final void stop()
	{
		enableUpdates(false);
		instance = null;
		preferences = null;
		lastKnownFix = null;
		selectedFix = null;
		lastLocation = null;
	}

	/**
	 * A selected fix overrides this one, so observers are told only while no fix is selected.
	 */
	public final void setLastKnownFix(LocationFix fix)
	{
		lastKnownFix = fix;
		if(lastKnownFix != null && selectedFix == null)
			notifyListeners();
	}

	public final LocationFix getCurrentFix()
	{
		return selectedFix != null ? selectedFix : lastKnownFix;
	}

	/**
	 * Queries at most one address for the fix; StringBuffer writes missing parts as the text null.
	 * Returns an empty string when there is no match or the lookup throws, including before start
	 * when geocoder is null.
	 */
	public final String reverseGeocode(LocationFix fix)
	{
		StringBuffer sb = new StringBuffer("");
		try
		{
			List list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if(list != null && !list.isEmpty())
			{
				Address address = (Address)list.get(0);
				sb.append(address.getThoroughfare()).append(", ").append(address.getFeatureName()).append(", ").append(address.getPostalCode()).append("\n");
				sb.append(address.getLocality()).append(" (").append(address.getSubAdminArea()).append("), ").append(address.getCountryName());
			}
		}
		catch(Exception exception) { }	
	
		return sb.toString();
	}

	public final LocationFix getLastKnownFix()
	{
		return lastKnownFix;
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// Invalid input leaves lastKnownFix untouched; without a selection the state follows the
		// provider status instead.
		if(!isValidLocation(location))
		{
			// State 0 while the provider reports AVAILABLE or TEMPORARILY_UNAVAILABLE, otherwise
			// state 2, including before any status has arrived.
			if(selectedFix == null)
				if(providerStatus != -1 && (providerStatus == LocationProvider.AVAILABLE || providerStatus == LocationProvider.TEMPORARILY_UNAVAILABLE))
					setStatus(0);
				else
					setStatus(2);
		} else
		{
			// Kept so enableUpdates can replay it when tracking resumes.
			lastLocation = location;
			// Provider time is milliseconds since the epoch, wrapped in a Date; the float bearing
			// widens to double.
			lastKnownFix = new LocationFix(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getBearing(), location.getAccuracy(), location.getSpeed(), new Date(location.getTime()), isValidLocation(location));
			// A selected fix keeps priority: the new fix is stored but state and observers stay
			// unchanged.
			if(selectedFix == null)
			{
				setStatus(1);
				notifyListeners();
			}
		}
	}

	@Override
	public final void onProviderDisabled(String provider)
	{
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			LocationObserver observer = (LocationObserver)iterator.next();
		}

	}

	@Override
	public final void onProviderEnabled(String provider)
	{
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
		{
			LocationObserver observer = (LocationObserver)iterator.next();
		}

	}

	@Override
	public final void onStatusChanged(String provider, int providerState, Bundle extras)
	{
		// Only a changed provider status is recorded; as with invalid locations, it moves the
		// state only while no fix is selected.
		if(providerState != providerStatus)
		{
			providerStatus = providerState;
			if(selectedFix == null)
				if(providerStatus != -1 && (providerStatus == LocationProvider.AVAILABLE || providerStatus == LocationProvider.TEMPORARILY_UNAVAILABLE))
					setStatus(0);
				else
					setStatus(2);
		}
	}

	/**
	 * Builds the pattern from decimalPlaces, so with 6 it is #0.000000 and 45.1234567 prints as
	 * 45.123457; the decimal separator follows the default locale.
	 */
	public static String formatCoordinate(double coordinate)
	{
		StringBuffer patternBuilder = new StringBuffer();
		patternBuilder.append("#0.");
		for(int i = 0; i < decimalPlaces; i++)
			patternBuilder.append("0");

		String pattern = patternBuilder.toString();
		DecimalFormat format = new DecimalFormat(pattern);
		
		return format.format(coordinate);
	}

	@Override
	public final Map getData()
	{
		// Same precedence as getCurrentFix; returns null when there is no fix at all.
		LocationFix fix = selectedFix != null ? selectedFix : lastKnownFix;
		if(fix != null)
		{
			HashMap data = new HashMap();
			// Coordinates and altitude go out as strings, while ts is the timestamp's millisecond
			// value as a Long.
			data.put("lat", Double.toString(fix.getLatitude()).replace(',', '.'));
			data.put("lon", Double.toString(fix.getLongitude()).replace(',', '.'));
			data.put("alt", Double.toString(fix.getAltitude()).replace(',', '.'));
			data.put("ts", fix.getTimestamp().getTime());
			data.put("dis", this.preferences.getToken());
			data.put("usemile", this.preferences.getVersion() + "");
			return data;
		} else
		{
			return null;
		}
	}

	private static LocationTracker instance = null;

	

	private LocationManager locationManager;
	private Geocoder geocoder;
	private List listeners;
	/**
	 * Tracker state last sent to observers; starts at 2.
	 */
	private int status;
	/**
	 * Last provider status from onStatusChanged, -1 until one arrives.
	 */
	private int providerStatus;
	private LocationFix lastKnownFix;
	private LocationFix selectedFix;
	/**
	 * Mirrors whether this object is registered with the LocationManager, guarding enableUpdates.
	 */
	private boolean updatesRequested;
	private Location lastLocation;
	private PreferencesListener preferences;
	/**
	 * Public and static, so changing it alters formatCoordinate output for every caller.
	 */
	public static int decimalPlaces = 6;
	{
		// Runs before the constructor body, which repeats these values and then creates the
		// listener list.
		locationManager = null;
		geocoder = null;
		listeners = null;
		status = 2;
		providerStatus = -1;
		lastKnownFix = null;
		selectedFix = null;
		updatesRequested = false;
		lastLocation = null;
	}


}
