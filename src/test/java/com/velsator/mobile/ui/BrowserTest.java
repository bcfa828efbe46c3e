/*
 * Robolectric tests that start the app at MainActivity, follow its started screens to
 * HtmlBrowserActivity and then drive the browser against pages served by StandInServer. Every test
 * calls start first, which fills the shared server, browser and web fields. A page counts as shown
 * when the web view's shadow records a new loadDataWithBaseURL call, and taps are simulated by
 * handing a URL to the WebViewClient. What reached the server is read from its request log,
 * starting at a mark taken just before the step under test.
 */
package com.velsator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.urbanairship.push.PushManager;
import com.velsator.mobile.Ids;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.Strings;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.popup.ActionItem;

import common.android.StringIds;
import common.android.cache.DiskCache;
import common.android.navigation.Navigator;
import common.android.prefs.PreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;
import testsupport.App;

/** The browser screen, reached from the app's start, against the stand-in server's pages. */
@RunWith (RobolectricTestRunner.class)
public class BrowserTest
{
	private StandInServer server;
	// The browser screen reached by start; the tests read its package-visible bars, fields and
	// lists directly.
	private HtmlBrowserActivity browser;
	// The main web view, found by Ids.webView; its shadow tells which HTML and which javascript:
	// URLs were loaded into it.
	private WebView web;

	/** Starts the app and follows it to the browser showing the landing page. */
	private void start () throws Exception
	{
		server = App.server ();
		Robolectric.buildActivity (MainActivity.class).setup ();
		Activity screen = null;
		// Each started intent is opened in turn, because activation or login screens may come
		// before the browser; a screen of any other kind just leads on to the next intent.
		while (!(screen instanceof HtmlBrowserActivity))
			screen = App.open (App.nextStarted (20000));
		browser = (HtmlBrowserActivity) screen;
		web = (WebView) browser.findViewById (Ids.webView);
		// The landing page counts as loaded once any HTML has been handed to the web view; its
		// title is then checked to be Home.
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != null, 20000);
		assertTrue (page ().contains ("<title>Home</title>"));
		// the page is shown in full once its loading notice closes
		App.waitFor (() -> ShadowDialog.getShownDialogs ().stream ().noneMatch (o -> o instanceof ProgressDialog && ((Dialog) o).isShowing ()), 5000);
	}

	private String page ()
	{
		// The HTML of the most recent loadDataWithBaseURL call only, not of URLs loaded by other
		// means.
		return shadowOf (web).getLastLoadDataWithBaseURL ().data;
	}

	/** Runs an action and waits for the next page the browser shows. */
	private String next (Runnable action)
	{
		// The record is compared by reference, so the wait ends on any new load call, even one
		// that carries the same HTML as before.
		ShadowWebView.LoadDataWithBaseURL before = shadowOf (web).getLastLoadDataWithBaseURL ();
		action.run ();
		App.waitFor (() -> shadowOf (web).getLastLoadDataWithBaseURL () != before, 20000);
		return page ();
	}

	/** A tap on a link or a form submit: the web view hands the URL to its client. */
	private void click (String url)
	{
		// The return value, whether the client took over the URL, is not checked; the tests look
		// at what gets loaded afterwards.
		shadowOf (web).getWebViewClient ().shouldOverrideUrlLoading (web, url);
	}

	/** A tap on a link of the stand-in, up to the page it shows. */
	private String tap (String href)
	{
		return next (() -> click (server.baseUrl () + href));
	}

	private void back ()
	{
		// The key event goes straight to onKeyDown, so the browser's own back handling runs:
		// history first, then the exit question.
		browser.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The requests the stand-in got from a mark on, for one page name. */
	private List<StandInServer.Request> requests (int mark, String name)
	{
		List<StandInServer.Request> found = new ArrayList<StandInServer.Request> ();
		List<StandInServer.Request> all = server.requests ();
		// Starting at mark skips every request made before the step under test; with 12 logged at
		// the mark and 14 now, only entries 12 and 13 are looked at. The path is compared whole,
		// so the query plays no part.
		for (int i = mark; i < all.size (); i++)
			if (all.get (i).path.equals ("/mobile/" + name)) found.add (all.get (i));
		return found;
	}

	/** Waits for an open alert dialog with this message and returns it. */
	private AlertDialog dialog (String message)
	{
		// String.valueOf turns a missing message into the text null, so a dialog without a message
		// never matches, and neither does one that is no longer showing.
		App.waitFor (() -> ShadowAlertDialog.getLatestAlertDialog () != null && ShadowAlertDialog.getLatestAlertDialog ().isShowing ()
				&& message.equals (String.valueOf (shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getMessage ())), 20000);
		return ShadowAlertDialog.getLatestAlertDialog ();
	}

	private RoboMenu menu ()
	{
		// A fresh menu is filled on every call, so it reflects the browser's state at that moment;
		// an item left out of the build comes back null from findItem.
		RoboMenu menu = new RoboMenu (browser);
		browser.onCreateOptionsMenu (menu);
		return menu;
	}

	private ActionItem toolbarItem (int i)
	{
		// Waits until the list has an item at index i and that item has its image view, since
		// clicks go through that view.
		App.waitFor (() -> browser.toolbarItems.size () > i && ((ActionItem) browser.toolbarItems.get (i)).getImageView () != null, 5000);
		return (ActionItem) browser.toolbarItems.get (i);
	}

	private String footer ()
	{
		// The footer shows a short name for the current page, for example Second on
		// browser-second.aspx.
		return ((TextView) browser.findViewById (Ids.footerInfo)).getText ().toString ();
	}

	// ---- show pages

	@Test
	public void showsLandingPageAndFollowsLinks () throws Exception
	{
		start ();
		// Taken after start, so the landing page's own requests are not counted.
		int mark = server.requests ().size ();
		assertTrue (tap ("browser-second.aspx").contains ("<h1>Second page</h1>"));
		App.waitFor (() -> "Second".equals (footer ()), 5000);
		StandInServer.Request request = requests (mark, "browser-second.aspx").get (0);
		// The link was followed from the landing page, profile.aspx, and the browser sends that
		// page as the Referer.
		assertTrue (request.headers.get ("Referer").get (0).contains ("profile.aspx"));
	}

	@Test
	public void formWithSubmitMethodPostIsPosted () throws Exception
	{
		start ();
		tap ("browser-form.aspx");
		int mark = server.requests ().size ();
		// requiredFields and privacyFields name the fields the form guard checks, separated by |,
		// and submitMethod=post makes the browser send the rest as a POST body.
		String shown = tap ("browser-second.aspx?name=Ann&date=01/02/2012&accept=yes&requiredFields=name|date&privacyFields=accept&submitMethod=post");
		assertTrue (shown.contains ("<h1>Second page</h1>"));
		StandInServer.Request post = requests (mark, "browser-second.aspx").get (0);
		assertEquals ("POST", post.method);
		// No query string reaches the server: the parameters move into the body, where the date
		// keeps its slashes.
		assertNull (post.query);
		assertTrue (post.body.contains ("name=Ann"));
		assertTrue (post.body.contains ("date=01/02/2012"));
	}

	@Test
	public void backWalksHistoryThenAsksToExit () throws Exception
	{
		start ();
		tap ("browser-second.aspx");
		// The first back returns to the landing page; the second finds no history left and asks
		// before leaving.
		assertTrue (next (this::back).contains ("<title>Home</title>"));
		back ();
		AlertDialog exit = dialog (browser.getString (StringIds.exitConfirm));
		// Confirming finishes the activity.
		exit.getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		App.waitFor (browser::isFinishing, 5000);
	}

	@Test
	public void historyKeepsTheLastFifteenPages () throws Exception
	{
		start ();
		// Seventeen taps give pages n=1 to n=17 after Home. Going back from n=17 shows n=16 down
		// to n=2, fifteen steps, and the next back asks to exit, so n=1 and Home have dropped out
		// of the history.
		for (int n = 1; n <= 17; n++)
			tap ("browser-second.aspx?n=" + n);
		for (int n = 16; n >= 2; n--)
		{
			next (this::back);
			// A page reached by back is loaded again with back=true appended to its own URL.
			assertEquals (server.baseUrl () + "browser-second.aspx?n=" + n + "&back=true", shadowOf (web).getLastLoadDataWithBaseURL ().baseUrl);
		}
		back ();
		dialog (browser.getString (StringIds.exitConfirm));
	}

	@Test
	public void cachedPageIsServedFromDiskCacheOnTheNextVisit () throws Exception
	{
		start ();
		int mark = server.requests ().size ();
		// cachepage=1 makes the browser store the page in DiskCache under its full URL, query
		// included.
		tap ("browser-cached.aspx?cachepage=1");
		assertNotNull (DiskCache.getInstance ().getCachedFile (server.baseUrl () + "browser-cached.aspx?cachepage=1"));
		tap ("browser-second.aspx");
		assertTrue (tap ("browser-cached.aspx?cachepage=1").contains ("<h1>Cached page</h1>"));
		// Only the first visit reached the server; the third tap was answered from the disk cache.
		assertEquals (1, requests (mark, "browser-cached.aspx").size ());
		// resources cached in one go keep a file each
		Set<File> files = new HashSet<File> ();
		for (int i = 0; i < 10; i++)
			files.add (DiskCache.getInstance ().cacheResource (server.baseUrl () + "pin" + i + ".png", "pin" + i));
		assertEquals (10, files.size ());
		// The second argument of cacheResource is what the file holds, so the file for pin0.png
		// reads back as pin0.
		assertEquals ("pin0", new String (Files.readAllBytes (DiskCache.getInstance ().getCachedFile (server.baseUrl () + "pin0.png").toPath ())));
	}

	// ---- options menu

	@Test
	public void optionsMenuGoesHomeClearsCacheAndAsksBeforeExit () throws Exception
	{
		start ();
		RoboMenu menu = menu ();
		// This build leaves the log item out of the menu.
		assertNull (menu.findItem (Ids.menuLog));

		tap ("browser-cached.aspx?cachepage=1");
		// Clearing the cache also returns to the landing page, and the cached file is gone
		// afterwards.
		assertTrue (next (() -> browser.onOptionsItemSelected (menu.findItem (Ids.menuClearCache))).contains ("<title>Home</title>"));
		assertNull (DiskCache.getInstance ().getCachedFile (server.baseUrl () + "browser-cached.aspx?cachepage=1"));

		tap ("browser-second.aspx");
		assertTrue (next (() -> browser.onOptionsItemSelected (menu.findItem (Ids.menuHome))).contains ("<title>Home</title>"));
		browser.onOptionsItemSelected (menu.findItem (Ids.menuExit));
		AlertDialog exit = dialog (browser.getString (StringIds.exitConfirm));
		// The negative button cancels the exit and leaves the activity running.
		exit.getButton (AlertDialog.BUTTON_NEGATIVE).performClick ();
		App.waitFor (() -> !exit.isShowing (), 5000);
		assertFalse (browser.isFinishing ());
		// home started a new history
		back ();
		// A single back now asks to exit, although the second page was visited before Home.
		dialog (browser.getString (StringIds.exitConfirm));
	}

	@Test
	public void geocodingAndPreferencesReloadLocationPages () throws Exception
	{
		start ();
		RoboMenu menu = menu ();
		// Each pair holds a menu item id and the request code its screen must be started with;
		// screens gives the expected activity at the same index.
		int[][] items = { {Ids.menuGeocoding, 101}, {Ids.menuPreferences, 102} };
		Class<?>[] screens = { GeocodingActivity.class, PreferencesActivity.class };
		for (int i = 0; i < items.length; i++)
		{
			browser.onOptionsItemSelected (menu.findItem (items[i][0]));
			ShadowActivity.IntentForResult opened = shadowOf (browser).getNextStartedActivityForResult ();
			assertEquals (screens[i].getName (), opened.intent.getComponent ().getClassName ());
			assertEquals (items[i][1], opened.requestCode);
			int mark = server.requests ().size ();
			// An OK result from either screen reloads the landing page, which costs exactly one
			// new request to profile.aspx.
			assertTrue (next (() -> shadowOf (browser).receiveResult (opened.intent, Activity.RESULT_OK, null)).contains ("<title>Home</title>"));
			assertEquals (1, requests (mark, "profile.aspx").size ());
		}
	}

	// ---- toolbar, overflow, bottom bar, keyword bar

	@Test
	public void searchItemTogglesKeywordBarWhoseTextIsSentAsKw () throws Exception
	{
		start ();
		// On the tools page the toolbar carries the SEARCH item at index 0.
		tap ("browser-tools.aspx");
		ActionItem search = toolbarItem (0);
		assertEquals ("SEARCH", search.getKey ());
		search.getImageView ().performClick ();
		// The search item shows the keyword bar, actionBar, whose text field is urlField.
		App.waitFor (() -> browser.actionBar.getVisibility () == View.VISIBLE, 5000);

		browser.urlField.setText ("pizza");
		int mark = server.requests ().size ();
		// Go reloads the current page with the keyword as kw, and links followed later carry it
		// too, as the two queries below show.
		next (() -> browser.findViewById (Ids.goButton).performClick ());
		tap ("browser-second.aspx");
		assertEquals ("kw=pizza", requests (mark, "browser-tools.aspx").get (0).query);
		assertEquals ("kw=pizza", requests (mark, "browser-second.aspx").get (0).query);

		// hiding the bar drops the keyword and reloads
		mark = server.requests ().size ();
		next (() -> toolbarItem (0).getImageView ().performClick ());
		assertEquals (View.GONE, browser.actionBar.getVisibility ());
		// The reload after hiding is of the current page, browser-second.aspx, and it has no query
		// at all.
		assertNull (requests (mark, "browser-second.aspx").get (0).query);
		// with no keyword the link's own kw is dropped, its other parameters stay
		tap ("browser-second.aspx?kw=old&x=1");
		// Index 1, because the reload caused by hiding is entry 0 since the same mark.
		assertEquals ("x=1", requests (mark, "browser-second.aspx").get (1).query);
	}

	@Test
	public void keywordReplacesTheKwOfTheLink () throws Exception
	{
		start ();
		tap ("browser-tools.aspx");
		toolbarItem (0).getImageView ().performClick ();
		browser.urlField.setText ("new");
		next (() -> browser.findViewById (Ids.goButton).performClick ());
		int mark = server.requests ().size ();
		tap ("browser-second.aspx?kw=old");
		tap ("browser-second.aspx?kw=old&x=1");
		tap ("browser-second.aspx?x=1&kw=old");
		List<StandInServer.Request> sent = requests (mark, "browser-second.aspx");
		assertEquals ("kw=new", sent.get (0).query);
		// A kw anywhere in the link is taken out and the new one is appended last, so kw=old&x=1
		// and x=1&kw=old both become x=1&kw=new.
		assertEquals ("x=1&kw=new", sent.get (1).query);
		assertEquals ("x=1&kw=new", sent.get (2).query);
	}

	@Test
	public void overflowAndBottomBarItemsOpenTheirTargets () throws Exception
	{
		start ();
		tap ("browser-tools.aspx");
		// portrait: the overflow button, then the first item
		toolbarItem (0);
		browser.topBar.getChildAt (0).findViewById (Ids.toolbar_item_icon).performClick ();
		// The popup window is found through the application's shadow; its rows sit under
		// Ids.items.
		ViewGroup rows = (ViewGroup) shadowOf (RuntimeEnvironment.getApplication ()).getLatestPopupWindow ().getContentView ().findViewById (Ids.items);
		assertEquals (2, rows.getChildCount ());
		assertEquals (browser.getString (Strings.geocodingLabel), ((TextView) rows.getChildAt (0).findViewById (Ids.title)).getText ().toString ());
		rows.getChildAt (0).performClick ();
		// The first row is the geocoding entry and starts GeocodingActivity for a result.
		assertEquals (GeocodingActivity.class.getName (), shadowOf (browser).getNextStartedActivityForResult ().intent.getComponent ().getClassName ());
		assertTrue (next (() -> rows.getChildAt (1).performClick ()).contains ("<h1>Second page</h1>"));

		tap ("browser-tools.aspx");
		// Opening the tools page again brings back the tab bar, which holds two labels once it is
		// built.
		App.waitFor (() -> browser.bottomBar.getVisibility () == View.VISIBLE && browser.bottomBar.getChildCount () == 2, 5000);
		TextView second = (TextView) browser.bottomBar.getChildAt (1);
		assertEquals ("Second", second.getText ().toString ());
		assertTrue (next (second::performClick).contains ("<h1>Second page</h1>"));
	}

	// ---- ad banner

	@Test
	public void adDivBecomesTheBanner () throws Exception
	{
		start ();
		String shown = tap ("browser-tools.aspx");
		// The adv div is cut out of the page before it is shown, and its content goes to the
		// banner web view.
		assertFalse (shown.contains ("id=\"adv\""));
		// a pay block without a link shows no button and is taken out all the same
		assertFalse (shown.contains ("id=\"pay\""));
		WebView banner = (WebView) browser.findViewById (Ids.searchWebView);
		App.waitFor (() -> shadowOf (banner).getLastLoadDataWithBaseURL () != null, 5000);
		assertTrue (shadowOf (banner).getLastLoadDataWithBaseURL ().data.contains ("<a href=\"browser-second.aspx\">"));
		// The ticker in distanceText shows text that comes with the tools page.
		assertEquals ("Today on the second page", browser.distanceText.getText ().toString ());
		assertTrue (browser.searchBar.isShown ());
		// The slide-in has to finish before the page changes.
		slide (true);

		// a page without an ad div slides the bar out and blanks it
		tap ("browser-second.aspx");
		slide (false);
		// After blanking, no link remains in the banner's HTML.
		assertFalse (shadowOf (banner).getLastLoadDataWithBaseURL ().data.contains ("<a href"));
	}

	/** Runs the bar's one-second slide until it has ended in the given state. */
	private void slide (boolean shown)
	{
		App.waitFor (() -> {
			// Each poll moves the main looper's clock on by 100 ms, so the animation runs without
			// real waiting; searchBarVisible changes when the slide ends.
			shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofMillis (100));
			return browser.searchBarVisible == shown;
		}, 5000);
	}

	// ---- page bridge

	@Test
	public void ajaxAnswerGoesToThePageCallback () throws Exception
	{
		start ();
		tap ("browser-form.aspx");
		// With ajaxtype, ajaxdatatype, ajaxcallback and idcall, the browser fetches echo.aspx
		// itself and passes the answer to onEcho; history=0 keeps the call out of the page
		// history.
		click (server.baseUrl () + "echo.aspx?ajaxtype=GET&ajaxdatatype=json&ajaxcallback=onEcho&idcall=7&history=0&q=hello");
		App.waitFor (() -> String.valueOf (shadowOf (web).getLastLoadedUrl ()).startsWith ("javascript:onEcho("), 20000);
		String call = shadowOf (web).getLastLoadedUrl ();
		// The answer comes back as a javascript: call that carries a status, the JSON body as an
		// escaped string, and the quoted call id last.
		assertTrue (call, call.startsWith ("javascript:onEcho({status:200,response:\"{"));
		// The JSON quotes arrive as \" so they stay inside the response string.
		assertTrue (call, call.contains ("\\\"q\\\":\\\"hello\\\""));
		assertTrue (call, call.endsWith ("},'7')"));
		// the page stays the current one
		assertTrue (tap ("browser-second.aspx").contains ("Second page"));
		// Back from the second page lands on the form, not on echo.aspx, because history=0 kept
		// the call out.
		assertTrue (next (this::back).contains ("<title>Form</title>"));
	}

	@Test
	public void actionTaskResultGoesToThePage () throws Exception
	{
		start ();
		tap ("browser-form.aspx");
		// An action URL runs a task in the app, and its result goes to the named callback with
		// status 200.
		click ("action://position/switch?mode=gps&callback=onTask&idcall=8");
		App.waitFor (() -> String.valueOf (shadowOf (web).getLastLoadedUrl ()).startsWith ("javascript:onTask("), 5000);
		assertTrue (shadowOf (web).getLastLoadedUrl ().startsWith ("javascript:onTask({status:200"));
		// a quote in the call id stays inside its string
		click ("action://position/switch?mode=gps&callback=onTask&idcall=it's");
		// idcall=it's ends the call as 'it\'s'.
		App.waitFor (() -> shadowOf (web).getLastLoadedUrl ().endsWith ("},'it\\'s')"), 5000);
	}

	@Test
	public void linksResolveBeforeAnyPageAndEmptyPlaceholdersGo () throws Exception
	{
		start ();
		// With the history cleared there is no page to resolve against, so a root-relative path
		// comes back unchanged.
		browser.browserSession.clearHistory ();
		assertEquals ("/mobile/second.aspx", browser.browserSession.resolveUrl ("/mobile/second.aspx"));
		// The provider's map holds q with a null value; a placeholder with no data is removed, so
		// the template keeps only blank?a=1&.
		Navigator.getInstance ().registerDataProvider ("blank", () -> Collections.singletonMap ("q", null));
		assertEquals ("blank?a=1&", Navigator.getInstance ().expandTemplates ("blank?a=1&{blank}"));
	}

	@Test
	public void formGuardBlocksMissingRequiredOrPrivacyFields () throws Exception
	{
		start ();
		tap ("browser-form.aspx");
		int mark = server.requests ().size ();
		// name is empty although requiredFields lists it, so the guard shows the required-fields
		// message, formatted here with an empty argument.
		click (server.baseUrl () + "browser-second.aspx?name=&date=01/02/2012&accept=yes&requiredFields=name|date&privacyFields=accept&submitMethod=post");
		dialog (MessageFormat.format (browser.getString (Strings.requiredFieldsFormat), ""));
		// Now name is filled, but accept=no fails the privacy field and gives the privacy message.
		click (server.baseUrl () + "browser-second.aspx?name=Ann&date=01/02/2012&accept=no&requiredFields=name|date&privacyFields=accept&submitMethod=post");
		dialog (browser.getString (Strings.privacyFieldsMessage));
		// Neither blocked submit reached the server.
		assertEquals (0, requests (mark, "browser-second.aspx").size ());
	}

	@Test
	public void initScriptGivesThePositionToThePage () throws Exception
	{
		start ();
		// The fix goes to the location manager's shadow, and the browser forwards it to the page
		// with six decimals, so 45.4641 becomes 45.464100.
		Location fix = new Location (LocationManager.GPS_PROVIDER);
		fix.setLatitude (45.4641);
		fix.setLongitude (9.1916);
		fix.setTime (System.currentTimeMillis ());
		LocationManager locations = (LocationManager) browser.getSystemService (LocationManager.class);
		shadowOf (locations).simulateLocation (fix);
		App.waitFor (() -> String.valueOf (shadowOf (web).getLastLoadedUrl ()).startsWith ("javascript:velsator.geolocation.updateCurrentPosition({latitude:'45.464100'"), 5000);

		// Calling onPageFinished for the landing page makes the browser run the init script, which
		// carries the last position and the portrait orientation.
		shadowOf (web).getWebViewClient ().onPageFinished (web, server.baseUrl () + "profile.aspx");
		String init = shadowOf (web).getLastLoadedUrl ();
		assertTrue (init, init.startsWith ("javascript:velsator.init({position: {latitude: '45.464100'"));
		assertTrue (init, init.endsWith ("'},device: {orientation: 'portrait'}})"));
	}

	// ---- error handling

	@Test
	public void serverErrorOffersRetryOrHome () throws Exception
	{
		start ();
		tap ("browser-second.aspx");
		String message = browser.getString (Strings.errorDialogMessage);
		// Loading this path fails and brings up the browser's error dialog.
		click (server.baseUrl () + "timeout/page.aspx");
		AlertDialog error = dialog (message);
		assertEquals (browser.getString (Strings.buttonConfirm), error.getButton (AlertDialog.BUTTON_POSITIVE).getText ().toString ());
		// The positive button, labelled with buttonConfirm, shows the second page again, the page
		// that was current before the failed load.
		assertTrue (next (() -> error.getButton (AlertDialog.BUTTON_POSITIVE).performClick ()).contains ("<h1>Second page</h1>"));

		click (server.baseUrl () + "timeout/page.aspx");
		AlertDialog again = dialog (message);
		// The negative button goes to the landing page instead.
		assertTrue (next (() -> again.getButton (AlertDialog.BUTTON_NEGATIVE).performClick ()).contains ("<title>Home</title>"));
	}

	// ---- about

	@Test
	public void aboutDialogShowsVersionBuildAndInfo () throws Exception
	{
		start ();
		browser.onOptionsItemSelected (menu ().findItem (Ids.menuAbout));
		Dialog about = ShadowDialog.getLatestDialog ();
		assertTrue (about instanceof AboutDialog);
		// The version line starts with the label and a space, and the version follows.
		assertTrue (((TextView) about.findViewById (Ids.aboutVersion)).getText ().toString ().startsWith (browser.getString (Strings.versionLabel) + " "));
		assertEquals ("(20/12/2013-12:35:56)", ((TextView) about.findViewById (Ids.aboutTimestamp)).getText ().toString ());
		// production build: no server or udid line
		assertEquals (View.GONE, about.findViewById (Ids.aboutServer).getVisibility ());
		// Info shows the service's info page
		about.findViewById (Ids.aboutAlertButton).performClick ();
		// Info starts an activity whose web view, alert_web_view, shows the service's info page.
		WebView info = (WebView) App.open (App.nextStarted (5000)).findViewById (Ids.alert_web_view);
		App.waitFor (() -> shadowOf (info).getLastLoadDataWithBaseURL () != null, 10000);
		assertTrue (shadowOf (info).getLastLoadDataWithBaseURL ().data.contains ("The city service for your phone"));
		about.findViewById (Ids.aboutCancelButton).performClick ();
		assertFalse (about.isShowing ());
	}

	@Test
	public void aboutResetClearsSettingsCacheAndPushThenActivates () throws Exception
	{
		start ();
		// Push is accepted first and a page is cached, so the reset has push to turn off and a
		// cache to clear.
		dialog (browser.getString (Strings.pushMessage)).getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		App.waitFor (() -> PushManager.shared ().getPreferences ().isPushEnabled (), 5000);
		tap ("browser-cached.aspx?cachepage=1");
		browser.onOptionsItemSelected (menu ().findItem (Ids.menuAbout));
		Dialog about = ShadowDialog.getLatestDialog ();
		// the reset button is hidden as written; its listener is what runs
		about.findViewById (Ids.aboutResetButton).performClick ();

		// Reset starts activation again and finishes the browser; afterwards the settings are
		// unactivated, the cached page is gone and push is disabled.
		assertEquals (ActivationActivity.class.getName (), App.nextStarted (5000).getComponent ().getClassName ());
		assertTrue (browser.isFinishing ());
		assertFalse (((AppSettings) PreferencesManager.getInstance ().getListener ()).isActivated ());
		assertNull (DiskCache.getInstance ().getCachedFile (server.baseUrl () + "browser-cached.aspx?cachepage=1"));
		assertFalse (PushManager.shared ().getPreferences ().isPushEnabled ());
	}

	// ---- push opt-in

	@Test
	public void acceptingPushRegistersWithTheServer () throws Exception
	{
		start ();
		// The push question appears by itself after start, and its positive button carries the
		// pushAccept label.
		AlertDialog ask = dialog (browser.getString (Strings.pushMessage));
		assertEquals (browser.getString (Strings.pushAccept), ask.getButton (AlertDialog.BUTTON_POSITIVE).getText ().toString ());
		ask.getButton (AlertDialog.BUTTON_POSITIVE).performClick ();
		App.waitFor (() -> PushManager.shared ().getPreferences ().isPushEnabled (), 5000);
		AppSettings settings = (AppSettings) PreferencesManager.getInstance ().getListener ();
		App.waitFor (() -> settings.getPushRegistrationState () == AppSettings.PUSH_STATE_REGISTERED, 10000);
		assertTrue (server.pushTokens ().containsKey (PushManager.shared ().getPreferences ().getPushId ()));
	}

	@Test
	public void decliningPushLeavesItOff () throws Exception
	{
		start ();
		AlertDialog ask = dialog (browser.getString (Strings.pushMessage));
		assertEquals (browser.getString (Strings.pushDecline), ask.getButton (AlertDialog.BUTTON_NEGATIVE).getText ().toString ());
		ask.getButton (AlertDialog.BUTTON_NEGATIVE).performClick ();
		// Push is checked only after the dialog has closed, and it stays disabled.
		App.waitFor (() -> !ask.isShowing (), 5000);
		assertFalse (PushManager.shared ().getPreferences ().isPushEnabled ());
	}

	// ---- render=map pages

	@Test
	public void mapPageShowsMarkersZoomedToFitAndBackReleasesThem () throws Exception
	{
		start ();
		// render=map makes the browser show the XML as a map in mapView and hide the web view.
		click (server.baseUrl () + "browser-map.xml?render=map");
		App.waitFor (() -> browser.mapView.getVisibility () == View.VISIBLE && browser.mapView.getOverlays ().size () == 3, 20000);
		assertEquals (View.GONE, web.getVisibility ());
		// Overlay 1 holds the markers, and its first item is titled Duomo.
		assertTrue (browser.mapView.getOverlays ().get (1) instanceof MarkerOverlay);
		assertEquals (((MarkerOverlay) browser.mapView.getOverlays ().get (1)).getItem (0).getTitle (), "Duomo");
		GeoPoint duomo = MapActivity.toGeoPoint (45.46, 9.19), castle = MapActivity.toGeoPoint (45.47, 9.18);
		// Zooming to fit centres the map on the integer mean of the two markers' E6 coordinates;
		// for example, latitudes 45460000 and 45470000 would give 45465000.
		assertEquals ((duomo.getLatitudeE6 () + castle.getLatitudeE6 ()) / 2, browser.mapView.getMapCenter ().getLatitudeE6 ());
		assertEquals ((duomo.getLongitudeE6 () + castle.getLongitudeE6 ()) / 2, browser.mapView.getMapCenter ().getLongitudeE6 ());

		assertTrue (next (this::back).contains ("<title>Home</title>"));
		// Leaving the map page removes every overlay, and the web view comes back in place of the
		// map.
		assertTrue (browser.mapView.getOverlays ().isEmpty ());
		App.waitFor (() -> web.getVisibility () == View.VISIBLE && browser.mapView.getVisibility () == View.GONE, 5000);
	}

	@Test
	public void mapWhoseIconTimesOutOffersToClose () throws Exception
	{
		start ();
		click (server.baseUrl () + "browser-map-busy.xml?render=map");
		// When the map's marker icon times out, the gateway timeout message appears while the map
		// stays visible.
		AlertDialog timeout = dialog (browser.getString (Strings.gateway_timeout_message));
		assertEquals (View.VISIBLE, browser.mapView.getVisibility ());
		// The neutral button closes the activity.
		timeout.getButton (AlertDialog.BUTTON_NEUTRAL).performClick ();
		App.waitFor (browser::isFinishing, 5000);
	}

	// ---- page chrome of the tools page; ajax text with percent signs

	@Test
	public void toolsPageBarsTickerAndOverflowPopupFitTheScreen () throws Exception
	{
		start ();
		tap ("browser-tools.aspx");
		// the tab bar, hidden until now, takes its height from the web view
		App.waitFor (() -> browser.bottomBar.getVisibility () == View.VISIBLE && browser.bottomBar.getHeight () > 0, 5000);
		// Once the bar has taken its height, the web view ends within its parent's height.
		assertTrue (web.getBottom () <= ((View) web.getParent ()).getHeight ());
		// a short ticker still takes time to cross the screen
		assertTrue (browser.slideAnimation.getDuration () > 0);
		// the overflow popup opens below its button, so the arrow on its top points at it
		toolbarItem (0);
		browser.topBar.getChildAt (0).findViewById (Ids.toolbar_item_icon).performClick ();
		View popup = shadowOf (RuntimeEnvironment.getApplication ()).getLatestPopupWindow ().getContentView ();
		assertEquals (View.VISIBLE, popup.findViewById (Ids.arrowUp).getVisibility ());
		assertEquals (View.INVISIBLE, popup.findViewById (Ids.arrowDown).getVisibility ());
		// shown again, it lists each item once
		browser.getSidePanel ().dismiss ();
		browser.getSidePanel ().show ();
		assertEquals (2, ((ViewGroup) popup.findViewById (Ids.items)).getChildCount ());
	}

	@Test
	public void ajaxAnswerWithPercentSignsReachesThePageEscaped () throws Exception
	{
		start ();
		// q decodes to 50% off, then a U+2028 line separator, then now.
		click (server.baseUrl () + "echo.aspx?ajaxtype=GET&ajaxdatatype=json&ajaxcallback=onEcho&idcall=7&history=0&q=50%25+off%E2%80%A8now");
		App.waitFor (() -> String.valueOf (shadowOf (web).getLastLoadedUrl ()).startsWith ("javascript:onEcho("), 20000);
		String call = shadowOf (web).getLastLoadedUrl ();
		assertTrue (call, call.contains ("\\\"q\\\":\\\"50\\u0025 off\\u2028now\\\""));
	}
}
