/*
 * Robolectric tests of the app's first start against StandInServer. When the settings say the app
 * is not activated, MainActivity starts activation. A successful activation stores the account the
 * server made for the device's udid and leads on to the browser, and the next start goes to login
 * instead. A device the server blocks gets a Retry dialog and stays unactivated.
 */
package com.velsator.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.ActivationActivity;
import com.velsator.mobile.ui.HtmlBrowserActivity;
import com.velsator.mobile.ui.LoginActivity;

import common.android.prefs.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import testsupport.App;

@RunWith (RobolectricTestRunner.class)
public class StartTest
{
	// The AppSettings instance is the PreferencesManager's listener; reading it on each call gives
	// the state after the latest change.
	private static AppSettings settings ()
	{
		return (AppSettings) PreferencesManager.getInstance ().getListener ();
	}

	@Test
	public void firstStartActivatesThenOpensBrowser () throws Exception
	{
		StandInServer server = App.server ();
		Robolectric.buildActivity (MainActivity.class).setup ();

		Intent activation = App.nextStarted (10000);
		assertEquals (ActivationActivity.class.getName (), activation.getComponent ().getClassName ());
		App.open (activation);

		Intent browser = App.nextStarted (10000);
		assertEquals (HtmlBrowserActivity.class.getName (), browser.getComponent ().getClassName ());
		StandInServer.Account account = server.account (settings ().getUdid ());
		assertTrue (settings ().isActivated ());
		assertEquals (account.ac, settings ().getActivationId ());
		assertEquals (account.un, settings ().getUsername ());
		assertEquals (account.pw, settings ().getPassword ());

		// Once activated, the next start logs in with what was stored.
		Robolectric.buildActivity (MainActivity.class).setup ();
		Intent login = App.nextStarted (10000);
		assertEquals (LoginActivity.class.getName (), login.getComponent ().getClassName ());
		// With inputMode false, the login screen uses the stored credentials instead of asking for
		// them.
		assertFalse (login.getBooleanExtra ("inputMode", true));
	}

	@Test
	public void refusedActivationOffersRetryAndStaysUnactivated () throws Exception
	{
		StandInServer server = App.server ();
		TelephonyManager phone = RuntimeEnvironment.getApplication ().getSystemService (TelephonyManager.class);
		// The telephony shadow reports the device id the server was told to block, so activation
		// is refused.
		shadowOf (phone).setDeviceId ("blocked-device");
		server.blockDevice ("blocked-device");
		Robolectric.buildActivity (MainActivity.class).setup ();
		App.open (App.nextStarted (10000));

		App.waitFor (() -> ShadowAlertDialog.getLatestAlertDialog () != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertEquals ("Retry", dialog.getButton (AlertDialog.BUTTON_POSITIVE).getText ().toString ());
		assertFalse (settings ().isActivated ());
	}
}
