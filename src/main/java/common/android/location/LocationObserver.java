/*
 * Callbacks LocationTracker sends on each state change and each new current fix.
 */
package common.android.location;

public interface LocationObserver
{
	public abstract void onStateChanged(int state);
	public abstract void onLocationChanged(LocationFix fix);
}
