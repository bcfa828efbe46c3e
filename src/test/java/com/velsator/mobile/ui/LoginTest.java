/*
 * Robolectric tests of the start-up login flow against the server from App.server(). activated()
 * runs a first start through MainActivity so the device is activated and the settings hold
 * credentials. start() then performs a later start, which opens LoginActivity; its login post
 * decides whether the browser, a retry or error dialog, a notice or the activation screen follows.
 * Tests read the server's request log to count login posts and to inspect bodies and cookies.
 * listCacheItem adds entries to the login reply that drive the cache sync into DiskCache, and each
 * test removes them again in a finally block.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.settings.AppSettings;

import common.android.cache.DiskCache;
import common.android.prefs.PreferencesManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class LoginTest
{
	private static AppSettings settings ()
	{
		// AppSettings is reached as the PreferencesManager's listener; the cast fails if another
		// listener is registered.
		return (AppSettings) PreferencesManager.getInstance ().getListener ();
	}

	/** First start: the app activates itself against the stand-in (the browser it then opens is left closed). */
	private static StandInServer activated () throws Exception
	{
		StandInServer server = App.server ();
		Robolectric.buildActivity (MainActivity.class).setup ();
		// Opens the screen the first start launches. When that screen is done, the app starts the
		// browser, which is only checked and not opened.
		App.open (App.nextStarted (10000));
		assertEquals (HtmlBrowserActivity.class.getName (), App.nextStarted (10000).getComponent ().getClassName ());
		return server;
	}

	/** A later start, with lurl when given: returns the login screen the app opens. */
	private static Intent start (String lurl)
	{
		Intent main = new Intent (RuntimeEnvironment.getApplication (), MainActivity.class);
		// The extra is added only when a URL is given, so null tests a start without it.
		if (lurl != null) main.putExtra ("lurl", lurl);
		Robolectric.buildActivity (MainActivity.class, main).setup ();
		Intent login = App.nextStarted (10000);
		assertEquals (LoginActivity.class.getName (), login.getComponent ().getClassName ());
		return login;
	}

	/** The latest dialog the app shows, past any progress dialog. */
	private static AlertDialog dialog ()
	{
		// Progress dialogs shown while the login runs are skipped, so the caller gets the result
		// dialog.
		App.waitFor (() -> ShadowAlertDialog.getLatestAlertDialog () != null && !(ShadowAlertDialog.getLatestAlertDialog () instanceof ProgressDialog), 10000);
		return ShadowAlertDialog.getLatestAlertDialog ();
	}

	private static String shown (HtmlBrowserActivity browser)
	{
		WebView web = (WebView) browser.findViewById (Ids.webView);
		return shadowOf (web).getLastLoadDataWithBaseURL () == null ? "" : shadowOf (web).getLastLoadDataWithBaseURL ().data;
	}

	@Test
	public void implicitLoginOpensBrowserAtUrlToGoElseAtRedirect () throws Exception
	{
		StandInServer server = activated ();
		String target = server.baseUrl () + "profile.aspx?pid=target";
		App.open (start (target));
		// The lurl given at start becomes the browser's url.
		assertEquals (target, App.nextStarted (10000).getStringExtra ("url"));

		App.open (start (null));
		// Without lurl, the browser opens at the page the login reply redirects to.
		assertEquals (server.baseUrl () + "profile.aspx?pid=home", App.nextStarted (10000).getStringExtra ("url"));
	}

	@Test
	public void explicitLoginSendsTheEnteredCredentials () throws Exception
	{
		StandInServer server = activated ();
		StandInServer.Account account = server.account (settings ().getUdid ());
		// Writes the stored preferences directly. The init call below makes AppSettings read them
		// again, so asking for the password, with none stored, puts the login screen into input
		// mode.
		RuntimeEnvironment.getApplication ().getSharedPreferences ("MainPreferences", 0).edit ().putInt ("askPasswordAtStartup", AppSettings.ASK_PASSWORD_ON).putString ("password", "").commit ();
		PreferencesManager.getInstance ().init (RuntimeEnvironment.getApplication (), settings ());

		Intent loginIntent = start (null);
		assertTrue (loginIntent.getBooleanExtra ("inputMode", false));
		LoginActivity login = App.open (loginIntent);
		// The username is filled in from the settings; only the password is typed.
		assertEquals (account.un, ((EditText) login.findViewById (Ids.loginUsername)).getText ().toString ());
		((EditText) login.findViewById (Ids.loginPassword)).setText (account.pw);
		login.findViewById (Ids.loginSubmit).performClick ();

		assertEquals (HtmlBrowserActivity.class.getName (), App.nextStarted (10000).getComponent ().getClassName ());
		// The typed password is kept in the settings after a successful login.
		assertEquals (account.pw, settings ().getPassword ());
	}

	@Test
	public void silentReloginAfter401ReturnsToThePage () throws Exception
	{
		StandInServer server = activated ();
		App.open (start (server.baseUrl () + "private/login-private.html"));
		HtmlBrowserActivity browser = App.open (App.nextStarted (10000));
		App.waitFor (() -> shown (browser).contains ("members only"), 20000);

		// The session ends; the next private link answers 401.
		server.expireSessions ();
		// Login posts are counted before the click, so exactly one new post can be required.
		int logins = count (server, "/mobile/login.aspx");
		WebView web = (WebView) browser.findViewById (Ids.webView);
		// The last load is kept by reference, so a new load is detected by identity rather than by
		// content.
		Object before = shadowOf (web).getLastLoadDataWithBaseURL ();
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, server.baseUrl () + "private/login-other.html");

		// Logged in again, the browser reloads the page it showed, now with the new session.
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != before, 20000);
		assertEquals (logins + 1, count (server, "/mobile/login.aspx"));
		// The last request is a reload of the page that was showing, not the private link that
		// answered 401.
		StandInServer.Request reload = server.requests ().get (server.requests ().size () - 1);
		assertEquals ("/mobile/private/login-private.html", reload.path);
		// the session cookie goes back without its attributes
		assertTrue (reload.headers.get ("Cookie").get (0).matches ("session=\\w{16}"));
		assertTrue (shown (browser).contains ("members only"));
	}

	@Test
	public void cacheSyncFetchesListedItemsIntoTheCache () throws Exception
	{
		StandInServer server = activated ();
		String url = server.baseUrl () + "login-cache.txt";
		SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
		// The stamp is one hour in the past and is formatted in the default zone, with no zone
		// marker.
		String stamp = format.format (new Date (System.currentTimeMillis () - 3600000L));
		server.listCacheItem (url, stamp);
		try
		{
			// The login reply lists the item; the sync fetches it into the temp folder.
			App.open (start (null));
			Intent browser = App.nextStarted (10000);
			// The sync writes into tempCache beside the download directory's parent folder before
			// the browser moves the file into the cache.
			File fetched = new File (DiskCache.getInstance ().getDownloadDir ().getParentFile (), "tempCache/login-cache.txt");
			App.waitFor (fetched::exists, 10000);

			// The browser's first page then moves it into the cache and the settings keep its time.
			App.open (browser);
			App.waitFor (() -> DiskCache.getInstance ().getCachedFile (url) != null, 20000);
			assertEquals ("login-cache: fetched by the cache sync\n", new String (Files.readAllBytes (DiskCache.getInstance ().getCachedFile (url).toPath ()), "UTF-8"));
			// The settings keep the listed stamp, parsed in the same local zone it was written in.
			assertEquals (format.parse (stamp).getTime (), settings ().getLastActionTimestamp ());
		}
		finally
		{
			// Removed in finally so the listing does not reach login replies in later tests.
			server.unlistCacheItems ();
		}
	}

	@Test
	public void uidMismatchOnSilentReloginShowsRetryOnTheCurrentScreen () throws Exception
	{
		StandInServer server = activated ();
		server.expireSessions ();
		// A user id that differs from the server's reply makes the silent relogin fail with a
		// retry.
		settings ().setUserId ("someone-else");
		HtmlBrowserActivity browser = App.open (browserAt (server.baseUrl () + "private/login-private.html"));
		AlertDialog retry = dialog ();
		assertEquals ("Retry", retry.getButton (AlertDialog.BUTTON_POSITIVE).getText ().toString ());
		// The dialog's base context is the browser, so it appears on the screen that was showing.
		assertSame (browser, ((ContextWrapper) retry.getContext ()).getBaseContext ());
	}

	@Test
	public void refusedLoginShowsRetryThatSendsAgain () throws Exception
	{
		StandInServer server = activated ();
		settings ().setPassword ("wrong");
		App.open (start (null));
		AlertDialog retry = dialog ();
		// The refused-login dialog also offers Exit as its negative button.
		assertEquals ("Exit", retry.getButton (AlertDialog.BUTTON_NEGATIVE).getText ().toString ());
		int logins = count (server, "/mobile/login.aspx");
		retry.getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		App.waitFor (() -> count (server, "/mobile/login.aspx") == logins + 1, 10000);
		// Retry sends the same stored password again.
		assertTrue (server.requests ().get (server.requests ().size () - 1).body.contains ("pw=wrong"));
		App.settle ();
	}

	@Test
	public void credentialsAreSentEncodedAndACdmaCellIsNoBar () throws Exception
	{
		StandInServer server = activated ();
		settings ().setPassword ("50% off & a=b");
		// A CDMA cell location is set to check that it does not stop the login post.
		shadowOf ((TelephonyManager) RuntimeEnvironment.getApplication ().getSystemService (Context.TELEPHONY_SERVICE)).setCellLocation (new CdmaCellLocation ());
		int logins = count (server, "/mobile/login.aspx");
		App.open (start (null));
		App.waitFor (() -> count (server, "/mobile/login.aspx") == logins + 1, 10000);
		String body = server.requests ().get (server.requests ().size () - 1).body;
		// Each special character is percent-encoded (% as %25, space as %20, & as %26, = as %3D),
		// and &ac= follows, so the next field starts intact.
		assertTrue (body, body.contains ("&pw=50%25%20off%20%26%20a%3Db&ac="));
		App.settle ();
	}

	@Test
	public void wrongActivationCodeOnSilentReloginLeadsToActivation () throws Exception
	{
		StandInServer server = activated ();
		server.expireSessions ();
		// An activation id the server doesn't know sends the relogin to the activation screen.
		settings ().setActivationId ("unknown");
		App.open (browserAt (server.baseUrl () + "private/login-private.html"));
		assertEquals (ActivationActivity.class.getName (), App.nextStarted (20000).getComponent ().getClassName ());
	}

	@Test
	public void missingCredentialsOnSilentReloginShowNoticeAndSendNothing () throws Exception
	{
		StandInServer server = activated ();
		server.expireSessions ();
		// With an empty password, a notice is shown and the login count below stays unchanged.
		settings ().setPassword ("");
		int logins = count (server, "/mobile/login.aspx");
		App.open (browserAt (server.baseUrl () + "private/login-private.html"));
		assertEquals ("User name and password are required.", shadowOf (dialog ()).getMessage ().toString ());
		assertEquals (logins, count (server, "/mobile/login.aspx"));
	}

	@Test
	public void unreachableServerShowsErrorAndHomeButton () throws Exception
	{
		activated ();
		ServerSocket closed = new ServerSocket (0, 1, InetAddress.getByName ("127.0.0.1"));
		ActivityRouter.loginUrl = "http://127.0.0.1:" + closed.getLocalPort () + "/mobile/login.aspx";
		// The socket is closed after reading its port, so the login URL points at a local port
		// that refuses connections. ActivityRouter.loginUrl is static and is changed for the rest
		// of this run.
		closed.close ();
		LoginActivity login = App.open (start (null));
		AlertDialog error = dialog ();
		assertTrue (shadowOf (error).getMessage ().toString ().startsWith ("Login failed: "));
		// On a failed login, the home button is made visible alongside the error.
		assertEquals (View.VISIBLE, login.findViewById (Ids.loginHomeButton).getVisibility ());
	}

	// ---- cache items stamped in UTC, or whose query names a path with a space ----

	@Test
	public void cacheSyncFetchesUtcStampedAndPathQueriedItems () throws Exception
	{
		StandInServer server = activated ();
		// Both items are stamped half an hour ago: one with a trailing 'Z', and one whose query
		// holds a path with a space.
		long time = System.currentTimeMillis () - 1800000L;
		String utc = server.baseUrl () + "profile.html", queried = server.baseUrl () + "login-cache.txt?from=logs/day 1";
		server.listCacheItem (utc, new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'").format (new Date (time)));
		server.listCacheItem (queried, new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss").format (new Date (time)));
		try
		{
			App.open (start (null));
			App.open (App.nextStarted (10000));
			// Both items must reach the cache; neither one alone is enough.
			App.waitFor (() -> DiskCache.getInstance ().getCachedFile (utc) != null && DiskCache.getInstance ().getCachedFile (queried) != null, 20000);
		}
		finally
		{
			server.unlistCacheItems ();
		}
	}

	/** The browser screen opened at a page, with the intent the app builds for it. */
	private static Intent browserAt (String url)
	{
		Map<String, String> params = new HashMap<String, String> ();
		params.put ("url", url);
		// Builds the same browser intent the app makes, so a test can open a page directly without
		// going through the login screen.
		return ActivityRouter.getInstance ().createIntent ("browser", params);
	}

	private static int count (StandInServer server, String path)
	{
		int n = 0;
		// Counts requests by exact path; query strings are not part of path.
		for (StandInServer.Request r : server.requests ()) if (r.path.equals (path)) n++;
		return n;
	}
}
