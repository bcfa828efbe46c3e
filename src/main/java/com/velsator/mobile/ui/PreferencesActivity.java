/*
 * Edits the app language and, in the registered or none push states, the push alert, sound and
 * vibration flags. onCreate fills the screen from the shared AppSettings and the push library's
 * preferences, and changes are applied only when the back key is pressed. Then the language is
 * stored and push is turned on or off. If any push flag changed, a POST with the token and three
 * 0/1 flags goes to the push token URL. As the NavigationCallback for that request, the activity
 * keeps a NotificationHandler loaded from a successful response and drops it on error.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.StringArrays;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.notification.NotificationHandler;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
import common.android.prefs.PreferencesManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferencesActivity extends Activity implements NavigationCallback {

	Spinner languageSpinner = null;
	private CheckBox alertCheckBox = null;
	private CheckBox soundCheckBox = null;
	private CheckBox vibrationCheckBox = null;
	private AppSettings settings = null;
	private ArrayAdapter languageAdapter = null;
	private List languages = null;
	String languageCode;
	private String[] languageValues = null;
	private int notificationMode;
	private NotificationHandler pendingNotification = null;

	@Override
	public final boolean shouldOverride(String url, Map params) {
		// Returns true for every URL and parameter set.
		return true;
	}

	@Override
	public final void onSuccess(String url, InputStream stream, Map params) {
		// Each successful response replaces any earlier handler with a new one loaded from the
		// stream.
		pendingNotification = new NotificationHandler();
		pendingNotification.load(stream);
	}

	@Override
	public final void onResult(String url, Map params) {
	}

	@Override
	public final void onError(String msg, Throwable e) {
		pendingNotification = null;		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.preferences);
		settings = (AppSettings) PreferencesManager.getInstance().getListener();
		languageCode = settings.getLanguage();

		languageSpinner = (Spinner) this.findViewById(Ids.languageSpinner);
		String[] languageLabels = this.getResources().getStringArray(StringArrays.languageLabels);
		languageValues = this.getResources().getStringArray(StringArrays.languageValues);
		languages = new ArrayList();

		// Labels and values are paired by index, so there must be at least as many values as
		// labels.
		for (int i = 0; i < languageLabels.length; i++) {
			languages.add(new SpinnerOption(languageLabels[i], languageValues[i]));
		}

		// The index falls back to 0, the first language, when the saved code matches no value.
		int languageIndex = 0;
		for (int i = 0; i < languageValues.length; i++) {
			if (languageCode.equals(languageValues[i])) {
				languageIndex = i;
				break;
			}
		}

		languageAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, languages);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		languageSpinner.setOnItemSelectedListener(new PreferencesItemSelectedListener(this));
		languageSpinner.setSelection(languageIndex);

		notificationMode = settings.getPushRegistrationState();
		// In any other push state the rows are hidden and the checkbox fields stay null; onKeyDown
		// tests the same two states before it reads them.
		if(notificationMode == AppSettings.PUSH_STATE_REGISTERED || notificationMode == AppSettings.PUSH_STATE_NONE){
			alertCheckBox = (CheckBox) this.findViewById(Ids.pushAlertCheckBox);
			alertCheckBox.setChecked(PushManager.shared().getPreferences().isPushEnabled());
			soundCheckBox = (CheckBox) this.findViewById(Ids.pushSoundCheckBox);
			soundCheckBox.setChecked(PushManager.shared().getPreferences().isSoundEnabled());
			vibrationCheckBox = (CheckBox) this.findViewById(Ids.pushVibrationCheckBox);
			vibrationCheckBox.setChecked(PushManager.shared().getPreferences().isVibrateEnabled());
		} else {
			this.findViewById(Ids.pushSettingsHeader).setVisibility(View.GONE);
			this.findViewById(Ids.pushAlertRow).setVisibility(View.GONE);
			this.findViewById(Ids.pushSoundRow).setVisibility(View.GONE);
			this.findViewById(Ids.pushVibrationRow).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			settings.setLanguage(languageCode);			
			if(notificationMode == AppSettings.PUSH_STATE_REGISTERED || notificationMode == AppSettings.PUSH_STATE_NONE){
				PushPreferences prefs = PushManager.shared().getPreferences();
				// This compares the stored preferences with the checkboxes before anything is
				// written, so it has to run before the enable, disable and setter calls below.
				boolean valuesChanged = prefs.isPushEnabled() != alertCheckBox.isChecked() || prefs.isSoundEnabled() != soundCheckBox.isChecked() || prefs.isVibrateEnabled() != vibrationCheckBox.isChecked();
				boolean active = alertCheckBox.isChecked();
				if(active){
					PushManager.enablePush();
				} else {
					PushManager.disablePush();
				}						
				prefs.setSoundEnabled(soundCheckBox.isChecked());
				prefs.setVibrateEnabled(vibrationCheckBox.isChecked());
				if(valuesChanged){
					String uaToken = prefs.getPushId();
					// Alert on, sound off and vibration on give
					// "token=<id>&text=1&sound=0&vibration=1".
					String text = active ? "1" : "0";
					String sound = prefs.isSoundEnabled() ? "1" : "0";
					String vibration = prefs.isVibrateEnabled() ? "1" : "0";
					String requestParams = new StringBuilder("token=").append(uaToken)
							.append("&text=").append(text)
							.append("&sound=").append(sound)
							.append("&vibration=").append(vibration).toString();
					Map params = new HashMap();
					// These keys give the navigator the request method and the body to post.
					params.put("http://method", "POST");
					params.put("http://postdata", requestParams);
					Navigator.getInstance().navigate(ActivityRouter.pushTokenUrl, params, null, this, true);
				}
			}
			// Settings are persisted after every write above, and only then does the default key
			// handling run.
			PreferencesManager.getInstance().persist();
			retValue = super.onKeyDown(keyCode, event);
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}
}
