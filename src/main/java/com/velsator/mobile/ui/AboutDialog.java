/*
 * Builds an about dialog with an icon in its title bar and fills its text views from string
 * resources, the installed package's version name and fixed text. Alert, cancel and reset buttons
 * each get a listener, but the reset button is then hidden. When the configured default host is
 * not the production host, the dialog also shows the host part of the profile template URL and the
 * device udid from the shared settings object.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velsator.mobile.Drawables;
import com.velsator.mobile.HostConfig;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.ServerHost;
import com.velsator.mobile.Strings;
import com.velsator.mobile.settings.AppSettings;

import common.android.prefs.PreferencesManager;

/**
 * The context must be an Activity (either browser screen), or the constructor throws
 * ClassCastException.
 */
public final class AboutDialog extends Dialog {

	Activity activity = null;

	public AboutDialog(Context context) {
		super(context);
		activity = (Activity) context;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, and the left icon can only
		// be set after its feature is requested.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(Layouts.about);
		this.setTitle(this.getContext().getString(Strings.aboutTitle));
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, Drawables.aboutIcon);
		Button alertButton = (Button) findViewById(Ids.aboutAlertButton);
		alertButton.setOnClickListener(new AlertClickListener(this));
		Button button2 = (Button) findViewById(Ids.aboutCancelButton);
		button2.setOnClickListener(new AboutCancelListener(this));
		button2 = (Button) findViewById(Ids.aboutResetButton);
		button2.setOnClickListener(new ActivationResetListener(this));
		// GONE hides the reset button and frees its layout space, while its listener stays
		// attached.
		button2.setVisibility(View.GONE);
		String revision = "";
		try {
			// Flags 0 asks for no extra package details, since only versionName is read; on
			// failure the version line shows the label followed by a space.
			PackageInfo pi = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
			revision = pi.versionName;
		} catch (Exception ex) {
			// the version is left empty
		}
		TextView title = (TextView) findViewById(Ids.aboutTitle);
		TextView summary = (TextView) findViewById(Ids.aboutSummary);
		TextView version = (TextView) findViewById(Ids.aboutVersion);
		TextView timestamp = (TextView) findViewById(Ids.aboutTimestamp);
		TextView server = (TextView) findViewById(Ids.aboutServer);
		TextView udid = (TextView) findViewById(Ids.aboutUdid);
		TextView developer = (TextView) findViewById(Ids.aboutDeveloper);
		title.setText("Transit App");
		String description = this.getContext().getString(Strings.aboutDescription);
		// The summary is shown only when the description has non-whitespace text; otherwise it
		// keeps the visibility set in the layout.
		if (description != null) {
			if (description.trim().length() > 0) {
				summary.setVisibility(View.VISIBLE);
			   	summary.setText(description);				
			}
		}

		StringBuffer versionBuffer = new StringBuffer(this.getContext().getString(Strings.versionLabel));
		versionBuffer.append(" ").append(revision);
		version.setText(versionBuffer);
		StringBuffer timestampBuffer = new StringBuffer("(20/12/2013-12:35:56)");
		timestamp.setText(timestampBuffer);

		if (HostConfig.defaultHost != ServerHost.HostProduction) {
			String hostUrl = ActivityRouter.profileTemplateUrl;
			// Keeps everything up to and including the last slash, so "a/b/c" gives "a/b/"; with
			// no slash, lastIndexOf gives -1 and the result is "".
			String host = hostUrl.substring(0, hostUrl.lastIndexOf("/") + 1);
			StringBuffer serverBuffer = new StringBuffer("(");
			serverBuffer.append(host).append(")");
			server.setText(serverBuffer);
			server.setVisibility(View.VISIBLE);
			AppSettings settings = (AppSettings) PreferencesManager.getInstance().getListener();
			String udidValue = settings.getUdid();
			StringBuffer udidBuffer = new StringBuffer("(udid: ");
			udidBuffer.append(udidValue).append(")");
			udid.setText(udidBuffer);
			udid.setVisibility(View.VISIBLE);
		}
		developer.setText("\u00a92009-2012 Example Company");
	}
}
