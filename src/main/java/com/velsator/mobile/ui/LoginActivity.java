/*
 * Logs the user in by posting stored or typed credentials, plus GSM cell data when available, to
 * the login URL through the Navigator, and then opens a target page. When started as an activity
 * it reads inputMode and urlToGo from the intent. startLogin instead drives a shared instance
 * created with new and marked external, whose dialogs and navigation go to the registry's current
 * activity. onSuccess sets the clock from the Date header and parses a LoginResult, and onResult
 * acts on its status. An OK status with a matching user id saves the credentials and opens the
 * target; any other outcome leads to the activation page, directly or through a retry dialog.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velsator.mobile.Ids;
import com.velsator.mobile.Strings;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.login.LoginResult;

import common.android.ServiceRegistry;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.cache.DiskCache;
import common.android.navigation.Navigator;
import common.android.navigation.NavigationCallback;
import common.android.prefs.PreferencesManager;
import common.android.ui.DialogManager;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class LoginActivity extends Activity implements NavigationCallback {
    
	/**
	 * Shared instance reused by every startLogin call, so its fields carry over from one external
	 * login to the next.
	 */
	private static LoginActivity instance = null;
	private static LoginActivity invisibleInstance = null;

    // Flag di navigazione
    String targetUrl = null;
	
	// Informazioni accounting
	private boolean inputMode = false;
	/**
	 * Credentials sent in the body; outside input mode, submitLogin reloads them from the settings
	 * on every call.
	 */
	private String username = null, password = null, accountCode = null;
	
	
	
	// Il result login al termine della chiamata
    LoginResult loginResult = null;
    /**
     * Set by startLogin on the shared instance and never reset. It routes dialogs to the current
     * activity and skips both the cell data and the loading dialog.
     */
    private boolean external = false;
    private boolean suppressProgress = false;
    String postData = "";

    
    // Accesso al sistema
    private TelephonyManager theTelephonyManager = null;

    // Explicit login fields
    private EditText usernameInput = null, passwordInput = null;
    
    
    /**
     * Leaves the login: a target starting with http opens in the browser route, and anything else
     * goes through openUrl. Either is opened from this activity or from the current one, and that
     * activity is then finished.
     */
    final void openTargetUrl() {
        loginResult = null;
        Activity ca;
        if (external)
            ca = ServiceRegistry.getInstance().getCurrentActivity();
        else
            ca = LoginActivity.this;
        if (targetUrl.startsWith("http")) {
            Map params = new HashMap();
            params.put("url", targetUrl);
            DialogManager.getInstance().navigate("browser", params, ca);
        } else {
            DialogManager.getInstance().openUrl(targetUrl, ca);
        }
        if (!external)
            finish();
        else
            ServiceRegistry.getInstance().getCurrentActivity().finish();
    }
    

    /**
     * Creates the shared instance on first use, or reuses it, and submits with the given target
     * without ever showing this activity's own layout.
     */
    public static void startLogin(String theUrlToGo) {
		if (instance == null) instance = new LoginActivity();
		instance.external = true;
		instance.submitLogin(theUrlToGo);
	}



    /**
     * The activity that shows this login's dialogs: the current one for an external login, since
     * that instance was never started and has no window.
     */
    final Activity dialogOwner() {
        return external ? ServiceRegistry.getInstance().getCurrentActivity() : this;
    }

    /**
     * Shows the button that leaves through openTargetUrl, since keys are swallowed here. An
     * external login has no layout, so it shows none.
     */
    final void showHomeButton() {
        if (external) return;
        Button homeButton = (Button)findViewById(Ids.loginHomeButton);
        homeButton.setOnClickListener(new LoginHomeListener(this));
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Input mode: sends the entered credentials with the stored account code.
     */
    final void submitInput() {
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        submitLogin(targetUrl);
    }

	/**
	 * Two-button dialog whose listener array follows the label order, so the positive button gets
	 * LoginCancelListener and the negative one gets LoginDialogCancelListener.
	 */
	final void showRetryDialog() {
        Activity ca = dialogOwner();
        DialogInterface.OnClickListener[] lsArray = new DialogInterface.OnClickListener[2];
        lsArray[0] = new LoginCancelListener(LoginActivity.this);
        lsArray[1] = new LoginDialogCancelListener(LoginActivity.this);
        DialogManager.getInstance().showButtonDialog("", ca.getString(Strings.login_failed), 
        		new String[] {ca.getString(Strings.login_dialog_positive), ca.getString(Strings.login_dialog_negative)},
        		lsArray, ca);

    }
    
    



	
    /**
     * Outside input mode it reloads the credentials and the target on each call; input mode uses
     * the values that submitInput and onCreate set. It sends only in input mode or when all three
     * stored values are non-empty, and otherwise shows the missing credentials notice.
     */
    private void submitLogin(String theUrlToGo) {
    	
    	if (!inputMode) {
    		AppSettings prefs = (AppSettings)PreferencesManager.getInstance().getListener();
            username = prefs.getUsername();
            password = prefs.getPassword();
            accountCode = prefs.getActivationId();
            targetUrl = theUrlToGo;
    	}
    	
        // In input mode the request is sent even when the typed fields are empty. As an example of
        // the encoding, the username "a b" is sent as un=a%20b.
        if (inputMode || (username != null && !username.equals("") && password != null && !password.equals("") && accountCode != null && !accountCode.equals(""))) {
            
            StringBuilder buf = new StringBuilder();
            // The body is "un=...&pw=...&ac=...", each value URL-encoded, followed by cell
            // parameters when available.
            buf.append("un=").append(Uri.encode(username)).append("&pw=").append(Uri.encode(password)).append("&ac=").append(Uri.encode(accountCode));
            
    		// Parametri della cella GSM corrente
    		String cellLocationParams = "";
    		// External logins skip the cell lookup, because only onCreate sets theTelephonyManager
    		// and the shared instance never runs onCreate.
    		if (external) {
    			cellLocationParams = "";
    		} else {
    			CellLocation cell = theTelephonyManager.getCellLocation();
    			GsmCellLocation location = cell instanceof GsmCellLocation ? (GsmCellLocation)cell : null;
    			if (location != null) {
    				String cellId = "" + location.getCid();
    				String lac = "" + location.getLac();
    				String mcc = "";
    				String mnc = "";
    				String operator = theTelephonyManager.getNetworkOperator();
    				// The operator string is split after its third character into mcc and mnc, and
    				// a shorter string leaves both empty. A cell id of -1 means no cell parameters
    				// are sent at all.
    				if (operator != null && operator.length() >= 4) {
    					mcc = operator.substring(0, 3);
    					mnc = operator.substring(3);
    				}
    				if (!cellId.equals("-1")) {
    					cellLocationParams = new StringBuffer().append("&cellid=").append(cellId).append("&mcc=")
    							.append(mcc).append("&mnc=").append(mnc).append("&lac=").append(lac).toString();
    				}
    			}
    		}
    		buf.append(cellLocationParams);
	        postData = buf.toString();
            sendRequest(ActivityRouter.loginUrl, postData);
            
        } else {
        	String msg = dialogOwner().getString(Strings.missing_credentials);
        	DialogManager.getInstance().showNotice(msg, dialogOwner());
        }
    }


    
    /**
     * When the Date header is present and can be parsed, it sets the result's server time and the
     * disk cache trim time. Parse errors are ignored, and the body is still parsed.
     */
    @Override
    public final void onSuccess(String theTaskName, InputStream theInput, Map parameters) {
    	
    	// Sincronizzare la data con il server ed impostare il trim del gestore cache
        loginResult = new LoginResult();
        if (parameters.containsKey("date")) {
            String headerDate = (String)parameters.get("date");
            if (headerDate != null) {
                try {
                    Date d = DateUtils.parseDate(headerDate);
                    loginResult.setServerTime(d.getTime());
                    DiskCache.getInstance().setTrimTime(d.getTime());
                } catch (Exception ex) {
                }
            }
        }
        
        // Continuazione
        loginResult.parse(theInput);
        
    }
    


    /**
     * Puts the settings user agent into the Navigator's global params before every login, so later
     * navigations use it until onResult replaces it with the web view agent.
     */
    protected final void sendRequest(String url, String postData) {

        if (!external && !suppressProgress) DialogManager.getInstance().showLoading("", getString(Strings.login_progress), this);
        Map params = new HashMap();
        params.put("http://method", "POST");
        params.put("http://postdata", postData);
        // Passes dialogOwner, so an external login reports to the current activity.
        params.put("calling_activity", dialogOwner());
        loginResult = null;
        
        // Fissare lo User-agent per tutti i navigatori!
        String ua = ((AppSettings)PreferencesManager.getInstance().getListener()).getHttpUserAgent();
        Navigator.getInstance().getGlobalParams().put("http://user-agent", ua);
        
        Navigator.getInstance().navigate(url, params, null, this, true);

    }



    @Override
    public final void onResult(String theTaskName, Map parameters) {
    	

    	// Gestione notifiche posizione...
        DialogManager.getInstance().dismissProgress();
        DialogManager dm = DialogManager.getInstance();
        if (loginResult != null) {
        	double lat = loginResult.getLatitude(), lng = loginResult.getLongitude();
        	// Both coordinates must be non-zero; a zero in either one leaves the tracker's last
        	// known fix unchanged.
        	if (lat != 0d && lng != 0d) {
        		LocationFix lastFix = new LocationFix(lat, lng, 0d, 0d, 0f, 0f, new Date(), true);
                LocationTracker.getInstance().setLastKnownFix(lastFix);
        	}
            if (loginResult.getStatus().equalsIgnoreCase("OK")) {
                AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener();
                
                // Nota bene: lo user-id della login deve concordare con quello
                // delle impostazioni
                if (loginResult.getUserId() != null && loginResult.getUserId().equalsIgnoreCase(settings.getUserId())) {
                    
                	// Recupero il nuovo user-agent
                	String userAgent = (String)ServiceRegistry.getInstance().getService("WEBVIEW_USERAGENT");
                	// The web view agent, when one is registered, replaces the agent that
                	// sendRequest set.
                	if (userAgent != null) Navigator.getInstance().getGlobalParams().put("http://user-agent", userAgent);
                	
                	// Indica che risultiamo loggati...
                    ServiceRegistry.getInstance().putService("logged_in", Boolean.valueOf(true));
                    
                    // Salvare username e password...
                    settings.setUsername(username);
                    // Saved only after the user id has matched, so typed credentials replace the
                    // stored ones only after a successful login.
                    settings.setPassword(password);
                    PreferencesManager.getInstance().persist();

                    // Caso non sia definito target lo si permuta con 
                    // l'url selezionato dal redirectUrl
                    if (targetUrl == null || targetUrl.equals("")) {
                    	// A relative redirect is joined to the base URL after one leading slash is
                    	// removed, so "/home" becomes the base URL followed by "home". A URL that
                    	// contains % is then decoded once as UTF-8, and the result becomes the
                    	// profile template URL.
                    	if (loginResult.getRedirectUrl() != null) {
                    		String theRedirectUrl = loginResult.getRedirectUrl();
                    		if (!theRedirectUrl.startsWith("http")) {
                    			StringBuilder redirectUrlBuf = new StringBuilder();
                    			redirectUrlBuf.append(ActivityRouter.baseUrl);
                    			if (theRedirectUrl.startsWith("/")) theRedirectUrl = theRedirectUrl.substring(1);
                    			redirectUrlBuf.append(theRedirectUrl);
                    			theRedirectUrl = redirectUrlBuf.toString();
                    		}
                    		
                    		// Il redirectUrl viene impostato come profileTemplateUrl
                    		if (theRedirectUrl.contains("%")) {
                                try {
                                    theRedirectUrl = URLDecoder.decode(theRedirectUrl, "UTF-8");
                                } catch (Exception ex) { }
	                    	}
                    		ActivityRouter.profileTemplateUrl = theRedirectUrl;
                    		
                    	}
                    }
                    // Falls back to the profile template URL, which a redirect may just have set.
                    if (targetUrl == null || targetUrl.equals("")) targetUrl = ActivityRouter.profileTemplateUrl;

                    // Possiamo lanciare il timer dei ripuliti...
                    DiskCache.getInstance().startTrim(settings.getLastActionTimestamp());
                    loginResult.markHandled();
                    loginResult.release();
                    loginResult = null;
                    // This makes the same http or openUrl choice as openTargetUrl, from the current
                    // activity when external.
                    if (targetUrl.startsWith("http")) {
                        Map params = new HashMap();
                        params.put("url", targetUrl);
                        dm.navigate("browser", params, dialogOwner());
                    } else {
                        dm.openUrl(targetUrl, dialogOwner());
                    }
                    
                    finish();

                    return;
                    
                } else {
                    
                    // Lo user id non concorda
                	targetUrl = "activation";
                    // A user id that does not match sends the target to activation and offers a
                    // retry.
                    showRetryDialog();
                }
                
            } else if (loginResult.getStatus().equalsIgnoreCase("WRONGAC")) {
            	targetUrl = "activation";
            	// Logins started as an activity offer a retry, while external ones go straight to
            	// activation through openTargetUrl.
            	if (!external)
            		showRetryDialog();
            	else
            		openTargetUrl();
            } else {
            	targetUrl = "activation";
                if (!external)
                	showRetryDialog();
                else
                    openTargetUrl();
            } 
        	
        } else {
            // With no parsed reply the user goes to activation, and this activity is finished only
            // when it was started as an activity.
            if (!external) {
            	dm.openUrl("activation", LoginActivity.this);
                finish();
            } else {
                dm.openUrl("activation", ServiceRegistry.getInstance().getCurrentActivity());
            }
        }
        
        loginResult = null;
        
    }




    @Override
    public final void onError(String theTaskName, Throwable theError) {   
        // Error handling is posted to the UI thread through LoginErrorHandler.
        runOnUiThread(new LoginErrorHandler(LoginActivity.this, theError, theTaskName));
    }
    

    
    @Override
    public final boolean shouldOverride(String url, Map headers) {        
        // Non navigabile
        return true;
    }



    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The login layout is set again on an orientation change, except in input mode, where
        // doing so would replace the bound input fields.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || 
             newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && 
            !inputMode) {
            
            setContentView(Layouts.login);
        }
    }



    /**
     * Returning true for every key, BACK included, means only the home button or a finished login
     * leaves this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tasti ignorati durante il login
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // Must be set before submitLogin, which reads the cell location from it.
        theTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        Intent intent = getIntent();
        inputMode = intent.getBooleanExtra("inputMode", false);
        if (!inputMode) {
	        final String urlToGo = intent.getStringExtra("urlToGo");
	        setContentView(Layouts.login);
	        this.getWindow().setWindowAnimations(0);
	        // Logs in at once with the target taken from the intent.
	        submitLogin(urlToGo);
        } else {
	        setContentView(Layouts.login_input);
	        AppSettings prefs = (AppSettings)PreferencesManager.getInstance().getListener();
	        usernameInput = (EditText)findViewById(Ids.loginUsername);
	        usernameInput.setText(prefs.getUsername());
	        passwordInput = (EditText)findViewById(Ids.loginPassword);
	        passwordInput.setText(prefs.getPassword());
	        // Input mode takes the account code from the settings, while the username and password
	        // are read from the form at submit time.
	        accountCode = prefs.getActivationId();
	        targetUrl = intent.getStringExtra("urlToGo");
	        findViewById(Ids.loginSubmit).setOnClickListener(new LoginSubmitListener(this));
        }
    }
    
}
