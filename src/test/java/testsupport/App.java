/*
 * Test helpers that start StandInServer once, point ActivityRouter's static URLs at it and run the
 * Robolectric main looper until the app reaches a wanted state. waitFor is the loop the others
 * use: nextStarted polls the application's queue of started activities through it, and settle
 * polls Navigator's private pending list. open and answer play the system's part, building the
 * activity an intent names or handing a result back to its caller. All state is static, so one
 * server serves the whole run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsator.mobile.ui.ActivityRouter;

import common.android.navigation.Navigator;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Points the app at the stand-in server and follows the screens it opens. */
public final class App
{
	/**
	 * Static, so the first server() call of a run starts it and later calls reuse it.
	 */
	private static StandInServer server;

	private App () {}

	/** Starts the stand-in once per run and points every ActivityRouter URL at it. */
	public static synchronized StandInServer server () throws Exception
	{
		if (server == null) server = StandInServer.start ();
		// Every URL is reassigned on each call, even when the server is already running, so a test
		// that changed one gets it back.
		String base = server.baseUrl ();
		ActivityRouter.baseUrl = base;
		ActivityRouter.showContentUrl = base + "showcontent.aspx?cid=0&history=0";
		ActivityRouter.showContentSecondUrl = base + "showcontent.aspx?cid=1&history=0";
		ActivityRouter.regShortUrl = base + "processregshort.aspx";
		// The braced fields are copied as written; nothing here fills them.
		ActivityRouter.profileTemplateUrl = base + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
		ActivityRouter.profilesUrl = base + "profiles.aspx";
		ActivityRouter.profileUrl = base + "profile.aspx";
		ActivityRouter.actionUrl = base + "processaction.aspx";
		ActivityRouter.messageUrl = base + "processmsg.aspx";
		ActivityRouter.loginUrl = base + "login.aspx";
		ActivityRouter.geocodeUrl = base + "geocode.aspx";
		ActivityRouter.activateUrl = base + "activate.aspx";
		ActivityRouter.kmlCacheUrl = base + "kmlcache/";
		ActivityRouter.paymentTransIdUrl = base + "getpaymenttransid.aspx";
		ActivityRouter.paymentUrl = base + "processpayment.aspx";
		ActivityRouter.pushTokenUrl = base + "pushtoken.aspx";
		return server;
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitFor (BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis () + timeoutMs;
		while (true)
		{
			// Idling first runs every task queued on the main looper, so the condition sees
			// results other threads have posted there.
			shadowOf (Looper.getMainLooper ()).idle ();
			if (condition.getAsBoolean ()) return;
			// The condition is checked before the deadline, so a condition that holds at the last
			// pass still passes; a timeout fails the test with an AssertionError.
			if (System.currentTimeMillis () > end) throw new AssertionError ("timed out");
			// The 20 ms sleep leaves other threads time to work between passes; an interrupt also
			// fails the test.
			try { Thread.sleep (20); } catch (InterruptedException e) { throw new AssertionError (e); }
		}
	}

	/** Waits until the navigator's queue is empty, so no reply is left for the next test, which shares it. */
	public static void settle ()
	{
		// pending is read by reflection as a List, so renaming or retyping that field breaks this
		// only at run time.
		waitFor (() -> ((List<?>) ReflectionHelpers.getField (Navigator.getInstance (), "pending")).isEmpty (), 10000);
	}

	/** Waits for the next activity the app starts and returns its intent. */
	public static Intent nextStarted (long timeoutMs)
	{
		Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next start
		// in order, from any activity of the application.
		waitFor (() -> (found[0] = shadowOf (RuntimeEnvironment.getApplication ()).getNextStartedActivity ()) != null, timeoutMs);
		return found[0];
	}

	/** Creates, starts and resumes the activity an intent names, as the system would. */
	@SuppressWarnings ("unchecked")
	public static <T extends Activity> T open (Intent intent) throws ClassNotFoundException
	{
		// The intent must name an explicit component; the unchecked cast means a wrong T shows up
		// as a ClassCastException at the caller.
		Class<T> type = (Class<T>) Class.forName (intent.getComponent ().getClassName ());
		return Robolectric.buildActivity (type, intent).setup ().get ();
	}

	/** Runs the activity the caller started for a result, as the system would, and hands its result back. */
	public static void answer (Activity caller) throws ClassNotFoundException
	{
		// Takes the caller's next for-result start off its queue; with none queued, started is
		// null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf (caller).getNextStartedActivityForResult ();
		ShadowActivity callee = shadowOf ((Activity) open (started.intent));
		// The callee's result code and intent are what its setResult left; the idle then runs what
		// the caller's onActivityResult posted.
		shadowOf (caller).receiveResult (started.intent, callee.getResultCode (), callee.getResultIntent ());
		shadowOf (Looper.getMainLooper ()).idle ();
	}
}
