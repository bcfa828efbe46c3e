/*
 * Robolectric tests for the geocoding screen and for the browser page's position links, which all
 * go through the LocationTracker singleton. The tracker is restarted against each test's
 * application and stopped afterwards. Tests feed it a simulated GPS location, a shadow Geocoder
 * result or a preselected fix. Addresses are posted to the test server, and its replies decide the
 * new position, the error dialogs or an HTML alert. The saved fix ends up both in AppSettings and
 * as the tracker's current fix, and the helpers poll with App.waitFor for dialogs, page loads and
 * javascript: callbacks.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velsator.mobile.Ids;
import com.velsator.mobile.settings.AppSettings;

import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.prefs.PreferencesManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class GeocodingTest
{
	/**
	 * The tracker is a singleton that outlives each test's application: started again here it
	 * listens to this test's LocationManager, and stopped after it leaves no fix to later tests.
	 */
	@Before
	public void startTracker ()
	{
		LocationTracker.getInstance ().stop ();
		LocationTracker.getInstance ().start (RuntimeEnvironment.getApplication ());
	}

	@After
	public void stopTracker ()
	{
		LocationTracker.getInstance ().stop ();
	}

	private static AppSettings settings ()
	{
		// AppSettings is reached as the PreferencesManager's listener; the cast fails if another
		// listener is registered.
		return (AppSettings) PreferencesManager.getInstance ().getListener ();
	}

	private static String shown (WebView web)
	{
		// Gives an empty string until a page has been loaded as data, so polling with contains()
		// cannot throw.
		return shadowOf (web).getLastLoadDataWithBaseURL () == null ? "" : shadowOf (web).getLastLoadDataWithBaseURL ().data;
	}

	private static String lastUrl (WebView web)
	{
		// String.valueOf gives "null" before any URL has been loaded, so startsWith polling works
		// from the start.
		return String.valueOf (shadowOf (web).getLastLoadedUrl ());
	}

	/** The browser showing geocoding-position.html, whose toolbar has the GEOCODING item. */
	private static HtmlBrowserActivity browser () throws Exception
	{
		Map<String, String> params = new HashMap<String, String> ();
		params.put ("url", App.server ().baseUrl () + "geocoding-position.aspx");
		HtmlBrowserActivity browser = App.open (ActivityRouter.getInstance ().createIntent ("browser", params));
		// The page text "Where am I" shows that the toolbar page has loaded.
		App.waitFor (() -> shown (browser.webView).contains ("Where am I"), 10000);
		return browser;
	}

	/** Taps the page's link with that id (the WebView hands its address to its client), and waits for the page's callback. */
	private static String follow (HtmlBrowserActivity browser, String id, String callback)
	{
		// The regex expects href right after the id attribute, so attribute order in the page
		// matters. &amp; in the HTML source is turned back into & before the link reaches the
		// client.
		Matcher link = Pattern.compile ("id=\"" + id + "\" href=\"([^\"]*)\"").matcher (shown (browser.webView));
		assertTrue (id, link.find ());
		shadowOf (browser.webView).getWebViewClient ().shouldOverrideUrlLoading (browser.webView, link.group (1).replace ("&amp;", "&"));
		// The page's answer arrives as a javascript: URL calling the named callback, so the test
		// waits for that prefix.
		App.waitFor (() -> lastUrl (browser.webView).startsWith ("javascript:" + callback + "("), 10000);
		return lastUrl (browser.webView);
	}

	private static AlertDialog dialog ()
	{
		return dialogAfter (null);
	}

	/** The next dialog shown after the given one. */
	private static AlertDialog dialogAfter (AlertDialog previous)
	{
		// Waits until the latest dialog is a different object from previous and is showing.
		// Passing null accepts any showing dialog; passing a dialog lets a test wait for the next
		// one after it.
		App.waitFor (() -> ShadowAlertDialog.getLatestAlertDialog () != previous && ShadowAlertDialog.getLatestAlertDialog ().isShowing (), 10000);
		return ShadowAlertDialog.getLatestAlertDialog ();
	}

	private static String message (AlertDialog dialog)
	{
		return shadowOf (dialog).getMessage ().toString ();
	}

	private static void type (Activity screen, String address, String city, String country)
	{
		((EditText) screen.findViewById (Ids.address_field)).setText (address);
		((EditText) screen.findViewById (Ids.city_field)).setText (city);
		((EditText) screen.findViewById (Ids.country_field)).setText (country);
	}

	private static void back (Activity screen)
	{
		// Back goes through onKeyDown, where the screen starts the lookup or finishes.
		screen.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void toolbarItemOpensScreenThatMakesTheTypedAddressThePosition () throws Exception
	{
		HtmlBrowserActivity browser = browser ();
		Location here = new Location (LocationManager.GPS_PROVIDER);
		here.setLatitude (45.4642);
		here.setLongitude (9.19);
		here.setTime (System.currentTimeMillis ());
		Address street = new Address (Locale.ITALY);
		street.setThoroughfare ("Via Dante");
		street.setLocality ("Milano");
		// The tracker's private geocoder field is read by reflection. Its shadow then returns Via
		// Dante, Milano for the reverse lookup.
		shadowOf ((Geocoder) ReflectionHelpers.getField (LocationTracker.getInstance (), "geocoder")).setFromLocation (Arrays.asList (street));
		// The location reaches the tracker because @Before started it on this application's
		// LocationManager.
		shadowOf ((LocationManager) RuntimeEnvironment.getApplication ().getSystemService (Context.LOCATION_SERVICE)).simulateLocation (here);

		((ViewGroup) browser.topBar.getChildAt (0)).findViewById (Ids.toolbar_item_icon).performClick ();
		ShadowActivity.IntentForResult started = shadowOf (browser).getNextStartedActivityForResult ();
		// The geocoding screen is started for result with request code 101.
		assertEquals (101, started.requestCode);
		GeocodingActivity screen = App.open (started.intent);
		TextView coordinates = (TextView) screen.findViewById (Ids.coordinates_text);
		App.waitFor (() -> coordinates.getText ().toString ().contains ("Via Dante"), 5000);
		// The coordinates are shown with six decimals: 45.4642 becomes 45.464200 and 9.19 becomes
		// 9.190000.
		assertTrue (coordinates.getText ().toString ().endsWith ("Lat 45.464200, Lon 9.190000"));

		// Ticking "Position from address" and typing it: Back looks the address up.
		((CheckBox) screen.findViewById (Ids.gps_checkbox)).setChecked (true);
		type (screen, "Via Roma 1", "Torino", "Italia");
		back (screen);
		AlertDialog confirm = dialog ();
		// The confirm dialog joins address, city and country with ", ". Its neutral button accepts
		// the result.
		assertEquals ("Via Roma 1, Torino, Italia", message (confirm));
		confirm.getButton (AlertDialog.BUTTON_NEUTRAL).performClick ();
		App.waitFor (() -> screen.isFinishing (), 5000);
		assertEquals (Activity.RESULT_OK, shadowOf (screen).getResultCode ());
		LocationFix saved = settings ().getGeocodingFormState ();
		// 45.068370 comes from the server's reply for this address;
		// positionLinkGeocodesTheAddressForThePage expects the same latitude.
		assertEquals (45.068370, saved.getLatitude (), 1e-9);
		assertEquals ("Torino", saved.getCity ());
		assertTrue (LocationTracker.getInstance ().getCurrentFix ().isGeocoded ());

		// The page can go back to GPS and to the saved address through the position task.
		assertTrue (follow (browser, "gps", "switched").contains ("status:200"));
		// After the page's gps link, the current fix is no longer a geocoded one.
		assertFalse (LocationTracker.getInstance ().getCurrentFix ().isGeocoded ());
		follow (browser, "address", "switched");
		// The address link restores the fix saved by the screen, latitude included.
		assertEquals (45.068370, LocationTracker.getInstance ().getCurrentFix ().getLatitude (), 1e-9);
	}

	@Test
	public void missingFieldsAndUnknownAddressAreTold () throws Exception
	{
		LocationFix saved = new LocationFix (45.434336, 12.338784, 2, new Date ());
		saved.setGeocoded ();
		saved.setAddress ("Piazza San Marco 1");
		saved.setCity ("Venezia");
		saved.setCountry ("Italia");
		// Selecting a geocoded fix before the screen opens makes the form fill in its address and
		// tick the checkbox.
		LocationTracker.getInstance ().selectFix (saved);
		HtmlBrowserActivity browser = browser ();
		shadowOf (browser).clickMenuItem (Ids.menuGeocoding);
		GeocodingActivity screen = App.open (shadowOf (browser).getNextStartedActivityForResult ().intent);
		assertEquals ("Piazza San Marco 1", ((EditText) screen.findViewById (Ids.address_field)).getText ().toString ());
		assertTrue (((CheckBox) screen.findViewById (Ids.gps_checkbox)).isChecked ());

		// A city of one space counts as missing, just like the empty fields.
		type (screen, "", " ", "");
		back (screen);
		AlertDialog missing = dialog ();
		assertEquals ("Please fill in Address, City and Country.", message (missing));

		// Requests are numbered from here, so get(posts) is the first request this lookup sends.
		int posts = App.server ().requests ().size ();
		type (screen, "Via Inesistente 9", "Torino & Moncalieri", "");
		back (screen);
		assertEquals ("The address was not found.", message (dialogAfter (missing)));
		// The country is left empty yet the lookup is still posted. The body carries only ad and
		// city, with spaces as %20 and & as %26, so the ampersand cannot split the city field.
		assertEquals ("ad=Via%20Inesistente%209&city=Torino%20%26%20Moncalieri", App.server ().requests ().get (posts).body);
		// An unknown address only shows a notice; the screen stays open for correction.
		assertFalse (screen.isFinishing ());
	}

	@Test
	public void htmlOfTheReplyIsShownInTheHtmlAlert () throws Exception
	{
		// Called only so the server is running before the screen posts to it.
		App.server ();
		GeocodingActivity screen = App.open (ActivityRouter.getInstance ().createIntent ("geocoding", null));
		((CheckBox) screen.findViewById (Ids.gps_checkbox)).setChecked (true);
		type (screen, "Rue de Rivoli 99", "Paris", "France");
		back (screen);

		// This reply carries HTML, so the screen starts AlertHtmlActivity instead of finishing.
		Intent alert = App.nextStarted (10000);
		assertEquals (AlertHtmlActivity.class.getName (), alert.getComponent ().getClassName ());
		AlertHtmlActivity shown = App.open (alert);
		assertTrue (shown ((WebView) shown.findViewById (Ids.alert_web_view)).contains ("Your position is now <b>Rue de Rivoli 99, Paris</b>."));
		// The tracker's fix also moves to the position in the reply.
		assertEquals (48.860611, LocationTracker.getInstance ().getCurrentFix ().getLatitude (), 1e-9);
	}

	@Test
	public void closedScreenNoLongerListensToTheTracker () throws Exception
	{
		// setup() runs create, start and resume, which registers the screen in the tracker's
		// private listener list, read here by reflection.
		ActivityController<GeocodingActivity> screen = Robolectric.buildActivity (GeocodingActivity.class, ActivityRouter.getInstance ().createIntent ("geocoding", null)).setup ();
		List<?> listeners = ReflectionHelpers.getField (LocationTracker.getInstance (), "listeners");
		assertTrue (listeners.contains (screen.get ()));
		// The list is the live field, so the same reference shows the screen removed after
		// destroy.
		screen.pause ().stop ().destroy ();
		assertFalse (listeners.contains (screen.get ()));
	}

	@Test
	public void positionLinkGeocodesTheAddressForThePage () throws Exception
	{
		HtmlBrowserActivity browser = browser ();
		String answer = follow (browser, "place", "placed");
		// '7' is the id the link passes, sent back as the callback's second argument.
		assertTrue (answer, answer.startsWith ("javascript:placed({status:200,") && answer.endsWith ("},'7')"));
		for (String value : new String[] {"latitude:'45.068370'", "longitude:'7.683070'", "address:'Via Roma 1, Torino, Italia'"})
			assertTrue (answer, answer.contains (value));
		// The timestamp changes from run to run, so only its shape is checked.
		assertTrue (answer, answer.matches (".*timestamp:'\\d+'.*"));
	}

	@Test
	public void positionTaskAnswersMissingInputUnknownAddressModeAndAction () throws Exception
	{
		HtmlBrowserActivity browser = browser ();
		// Each link triggers a different reply: status 400 for missing input, 420 for an unknown
		// address or an unsupported mode, and 405 for an action that is not available. Each reply
		// carries its link's own id.
		assertEquals ("javascript:missing({status:400,statusmsg:'Missing parameters'},'1')", follow (browser, "empty", "missing"));
		assertEquals ("javascript:unknown({status:420,statusmsg:'Geocode address error'},'2')", follow (browser, "nowhere", "unknown"));
		assertEquals ("javascript:mode({status:420,statusmsg:'Mode satellite not supported'},'3')", follow (browser, "satellite", "mode"));
		assertEquals ("javascript:other({status:405,statusmsg:'Operation not available or enabled'},'4')", follow (browser, "locate", "other"));
	}
}
