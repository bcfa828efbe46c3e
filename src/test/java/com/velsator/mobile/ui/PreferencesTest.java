/*
 * Tests the preferences screen opened from the browser menu and push notifications. A first start
 * runs the launcher and the screen it starts, then returns the browser intent; push changes
 * registration state in AppSettings, reached as the PreferencesManager listener. Registration and
 * settings changes are posted to the server's pushtoken endpoint, and tests wait for the server's
 * per-token values, since posts arrive asynchronously. Delivered pushes are read back as
 * notifications, and opening one either brings a running browser to the push's URL or restarts the
 * app there.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.urbanairship.push.PushManager;
import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.settings.AppSettings;

import common.android.ServiceRegistry;
import common.android.navigation.Navigator;
import common.android.prefs.PreferencesManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import testsupport.App;

/** Preferences from the browser menu, and push notifications from the push stand-in. */
@RunWith (RobolectricTestRunner.class)
public class PreferencesTest
{
	private static AppSettings settings ()
	{
		// The listener is assumed to be AppSettings; any other type fails the cast.
		return (AppSettings) PreferencesManager.getInstance ().getListener ();
	}

	/** First start: launcher, activation; returns the browser intent the app started. */
	private static Intent activate () throws Exception
	{
		App.server ();
		// The launcher starts one screen, opened here, which in turn starts the browser; that
		// intent is returned unopened so callers can build the activity as they need.
		Robolectric.buildActivity (MainActivity.class).setup ();
		App.open (App.nextStarted (10000));
		return App.nextStarted (10000);
	}

	private static ActivityController<HtmlBrowserActivity> startBrowser () throws Exception
	{
		return Robolectric.buildActivity (HtmlBrowserActivity.class, activate ()).setup ();
	}

	private static PreferencesActivity openPreferences (HtmlBrowserActivity browser) throws Exception
	{
		// The browser must start preferences for a result with request code 102.
		shadowOf (browser).clickMenuItem (Ids.menuPreferences);
		ShadowActivity.IntentForResult started = shadowOf (browser).getNextStartedActivityForResult ();
		assertEquals (102, started.requestCode);
		return App.open (started.intent);
	}

	private static void back (Activity activity)
	{
		activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static List<StandInServer.Request> pushTokenPosts (StandInServer server)
	{
		return server.requests ().stream ().filter (r -> r.path.endsWith ("pushtoken.aspx")).collect (Collectors.toList ());
	}

	/** Push on as the device has it after the user agreed once: registered with the server. */
	private static void registerPush ()
	{
		PushManager.enablePush ();
		// Registration finishes in the background, so this waits up to 10 s for the registered
		// state.
		App.waitFor (() -> settings ().getPushRegistrationState () == AppSettings.PUSH_STATE_REGISTERED, 10000);
	}

	@Test
	public void preferencesSaveLanguageAndPostChangedPushSettings () throws Exception
	{
		StandInServer server = App.server ();
		HtmlBrowserActivity browser = startBrowser ().get ();

		// Alert on enables push; the registration sends the token.
		PreferencesActivity preferences = openPreferences (browser);
		((CheckBox) preferences.findViewById (Ids.pushAlertCheckBox)).performClick ();
		// Back saves; turning alert on starts push registration, which posts the token.
		back (preferences);
		App.waitFor (() -> settings ().getPushRegistrationState () == AppSettings.PUSH_STATE_REGISTERED, 10000);
		String token = PushManager.shared ().getPreferences ().getPushId ();
		// The server stores settings per push token; text is "1" with alerts on.
		assertEquals ("1", server.pushTokens ().get (token).get ("text"));

		// Another language and sound off: saved on Back, and the new values posted.
		preferences = openPreferences (browser);
		((Spinner) preferences.findViewById (Ids.languageSpinner)).setSelection (1);
		((CheckBox) preferences.findViewById (Ids.pushSoundCheckBox)).performClick ();
		App.waitFor (() -> true, 0);
		back (preferences);
		// The post is asynchronous, so waiting for sound "0" shows it arrived; text and vibration
		// are posted with it, unchanged.
		App.waitFor (() -> "0".equals (server.pushTokens ().get (token).get ("sound")), 10000);
		assertEquals ("1", server.pushTokens ().get (token).get ("text"));
		assertEquals ("1", server.pushTokens ().get (token).get ("vibration"));
		List<StandInServer.Request> posts = pushTokenPosts (server);
		StandInServer.Request post = posts.get (posts.size () - 1);
		// Language index 1 is sent as Accept-language "it" and saved under "locale" in
		// MainPreferences.
		assertEquals ("it", post.headers.get ("Accept-language").get (0));
		assertEquals ("it", RuntimeEnvironment.getApplication ().getSharedPreferences ("MainPreferences", 0).getString ("locale", null));

		// Reopened, the screen shows what was saved.
		preferences = openPreferences (browser);
		// Reopening reads back the saved language index and sound setting.
		assertEquals (1, ((Spinner) preferences.findViewById (Ids.languageSpinner)).getSelectedItemPosition ());
		assertFalse (((CheckBox) preferences.findViewById (Ids.pushSoundCheckBox)).isChecked ());

		// A restart (a new process: no global params, the application created again) sends the
		// saved language from its first page on.
		Navigator.getInstance ().getGlobalParams ().clear ();
		RuntimeEnvironment.getApplication ().onCreate ();
		// Only requests after this count, so the earlier ones cannot satisfy the check.
		int before = server.requests ().size ();
		// Cleared so nextStarted returns only the restart's intents.
		shadowOf (RuntimeEnvironment.getApplication ()).clearNextStartedActivities ();
		Robolectric.buildActivity (MainActivity.class).setup ();
		App.open (App.nextStarted (10000));
		// Opens the launcher's next screen, then the browser it starts.
		App.open (App.nextStarted (10000));
		App.waitFor (() -> server.requests ().stream ().skip (before).anyMatch (r -> r.path.endsWith ("profile.aspx")), 10000);
		StandInServer.Request page = server.requests ().stream ().skip (before).filter (r -> r.path.endsWith ("profile.aspx")).findFirst ().get ();
		assertEquals ("it", page.headers.get ("Accept-language").get (0));
	}

	@Test
	public void unchangedSettingsPostNothing () throws Exception
	{
		StandInServer server = App.server ();
		HtmlBrowserActivity browser = startBrowser ().get ();
		registerPush ();
		int posts = pushTokenPosts (server).size ();

		back (openPreferences (browser));
		// Nothing signals that no post was sent, so a second passes to let any post arrive before
		// counting.
		Thread.sleep (1000);
		App.waitFor (() -> true, 0);
		assertEquals (posts, pushTokenPosts (server).size ());
	}

	@Test
	public void alertOffDisablesPushAndTellsTheServer () throws Exception
	{
		StandInServer server = App.server ();
		HtmlBrowserActivity browser = startBrowser ().get ();
		registerPush ();

		PreferencesActivity preferences = openPreferences (browser);
		((CheckBox) preferences.findViewById (Ids.pushAlertCheckBox)).performClick ();
		back (preferences);
		// Push is off right after Back; telling the server (text "0") happens asynchronously.
		assertFalse (PushManager.shared ().getPreferences ().isPushEnabled ());
		App.waitFor (() -> "0".equals (server.pushTokens ().get (PushManager.shared ().getPreferences ().getPushId ()).get ("text")), 10000);
		App.settle ();
	}

	/** Delivers a push through the stand-in and returns the notification it shows. */
	private static Notification deliverPush (String url)
	{
		// Exactly one notification must be showing, so each call expects none before it.
		PushManager.shared ().deliver ("News", "A new page", url);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication ().getSystemService (Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf (manager).getAllNotifications ();
		assertEquals (1, shown.size ());
		return shown.get (0);
	}

	@Test
	public void openedPushBringsRunningBrowserToItsUrl () throws Exception
	{
		ActivityController<HtmlBrowserActivity> browser = startBrowser ();
		registerPush ();
		String url = App.server ().baseUrl () + "prefs-push.aspx";

		// Shown with the app's own layout and icon.
		Notification notification = deliverPush (url);
		assertEquals (Layouts.pushNotification, notification.contentView.getLayoutId ());
		assertEquals (Drawables.pushIcon, notification.getSmallIcon ().getResId ());
		// The notification's RemoteViews are inflated into a real view tree to read the title and
		// text.
		View content = notification.contentView.apply (RuntimeEnvironment.getApplication (), new FrameLayout (RuntimeEnvironment.getApplication ()));
		assertEquals ("News", ((TextView) content.findViewById (Ids.notificationTitle)).getText ().toString ());
		assertEquals ("A new page", ((TextView) content.findViewById (Ids.notificationText)).getText ().toString ());

		// Opening it brings the running browser to the front with the push's page.
		notification.contentIntent.send ();
		Intent opened = App.nextStarted (10000);
		assertEquals (HtmlBrowserActivity.class.getName (), opened.getComponent ().getClassName ());
		// SINGLE_TOP makes the running browser take the intent through onNewIntent, which
		// newIntent delivers below.
		assertTrue ((opened.getFlags () & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		browser.newIntent (opened);
		WebView web = (WebView) browser.get ().findViewById (Ids.webView);
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != null
				&& shadowOf (web).getLastLoadDataWithBaseURL ().data.contains ("Push news page"), 10000);
	}

	@Test
	public void openedPushStartsAppAtItsUrlWhenBrowserIsNotRunning () throws Exception
	{
		activate ();
		// A fresh process: no browser has been created in it.
		ServiceRegistry.getInstance ().removeService ("HTML_BROWSER_ACTIVITY_INSTANCE");
		registerPush ();
		String url = App.server ().baseUrl () + "prefs-push.aspx";

		deliverPush (url).contentIntent.send ();
		Intent main = App.nextStarted (10000);
		assertEquals (MainActivity.class.getName (), main.getComponent ().getClassName ());
		// With no browser, the push opens the launcher and passes the page URL as "lurl".
		assertEquals (url, main.getStringExtra ("lurl"));

		// The start logs in and opens the browser at the push's page.
		App.open (main);
		// The launcher's next screen is opened, which then starts the browser at the push URL.
		App.open (App.nextStarted (10000));
		Intent browser = App.nextStarted (10000);
		assertEquals (HtmlBrowserActivity.class.getName (), browser.getComponent ().getClassName ());
		assertEquals (url, browser.getStringExtra ("url"));
	}
}
