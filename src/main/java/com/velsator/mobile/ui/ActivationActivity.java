/*
 * Registers this device with the server when the activity is created. onCreate stores a device
 * identifier in the settings, builds a form body from it plus optional GSM cell data, and posts it
 * through the Navigator with this activity as the callback. onSuccess parses the reply into the
 * response field, and onResult reads that field; onResult shows an error notice if the field is
 * still null. On an OK status, onResult stores and persists the account details, may replace the
 * landing URL, opens the browser screen and finishes; any other status shows a retry dialog.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.velsator.mobile.Layouts;
import com.velsator.mobile.Strings;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.activation.ResponseParser;

import common.android.ServiceRegistry;
import common.android.cache.DiskCache;
import common.android.location.LocationFix;
import common.android.location.LocationTracker;
import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
import common.android.prefs.PreferencesManager;
import common.android.ui.DialogManager;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

/**
Registers the device with the server and opens the browser screen once activated
*/
public class ActivationActivity extends Activity implements NavigationCallback 
{
	/**
	 * Telephony device ID, or the Wi-Fi MAC address when the device reports none; it can still be
	 * null.
	 */
	private String deviceId = null ;
	private boolean finished = false ;
	/**
	 * Set by onSuccess and read by onResult; null means no reply has been parsed for the current
	 * request.
	 */
	private ResponseParser response = null ;
	/**
	 * When true, onResult stores savedUsername and savedPassword instead of the credentials in the
	 * reply.
	 */
	private boolean useSavedCredentials = false ;

	private String savedUsername = "" ;
	private String savedPassword = "" ;
	
	/**
	 * Hold the target URL and body that onCreate builds for the registration request.
	 */
	String url = "";
	String postData = "";

    final void showRetryDialog()
    {
        // The listeners are passed in the same order as the button labels, retry first and ok
        // second.
        DialogInterface.OnClickListener[] callbacks = {new ActivationRetryListener(this), new ActivationConfirmListener(this)} ;
        DialogManager.getInstance().showButtonDialog("", getString(Strings.activation_failed), new String[] {getString(Strings.retry), getString(Strings.ok)}, callbacks, this) ;
    }

    void sendRequest(String url, String body)
    {
        Map requestData = new HashMap() ;
    	// Request options for the Navigator: a POST with the given body, plus the activity making
    	// the call.
    	requestData.put("http://method", "POST") ;
        requestData.put("http://postdata", body) ;
        requestData.put("calling_activity", this) ;
        try
        {
            // Cleared before sending, so onResult cannot act on a reply left from an earlier
            // request.
            response = null ;
            Navigator.getInstance().navigate(url, requestData, null, this, true) ;
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public final void onSuccess(String resource, InputStream is, Map headers)
{
    this.response = new ResponseParser() ;
    // A Date header parsed by Apache DateUtils sets the reply's expiry and the disk cache's trim
    // time from server time rather than device time. If parsing fails, both stay unset and the
    // body is still parsed.
    if(headers.containsKey("date"))
    {
        String dateHeader = (String)headers.get("date") ;
        if(dateHeader != null)
        {
            try
            {
                Date serverTime = DateUtils.parseDate(dateHeader) ;
                this.response.setExpiry(serverTime.getTime()) ;
                DiskCache.getInstance().setTrimTime(serverTime.getTime()) ;
            }
            catch (Exception ex)
            {
            }
        }
    }
    // The reply stream is parsed here, so onResult only reads values already extracted.
    this.response.parse(is) ;
}

    @Override
    public final void onResult(String url, Map headers)
{
    DialogManager dm = DialogManager.getInstance() ;
    if(this.response != null)
    {
        double lat = this.response.getLat() ;
        double lon = this.response.getLon() ;

        // A coordinate of exactly 0 on either axis counts as missing; for example, lat 45.1 with
        // lon 0 sets no fix.
        if((lat != 0) && (lon != 0))
        {
            // The fix is stamped with the current device time.
            LocationFix fix = new LocationFix(lat, lon, 0, 0, 0f, 0f, new Date(), true) ;
            LocationTracker.getInstance().setLastKnownFix(fix) ;
        }

        // The comparison ignores case, so "ok" also counts as success.
        if(this.response.getStatus().equalsIgnoreCase("OK"))
        {
            try
            {
                ServiceRegistry.getInstance().putService("logged_in", Boolean.TRUE) ;
                // Casts the PreferencesManager listener to AppSettings; this fails if a listener
                // of another type is registered.
                AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener() ;
                DiskCache dc = DiskCache.getInstance() ;
                // Trimming starts from the lastActionTimestamp loaded from storage.
                dc.startTrim(settings.getLastActionTimestamp());
                DialogManager dialogManager = DialogManager.getInstance() ;
                settings = (AppSettings)PreferencesManager.getInstance().getListener() ;
                settings.activate();
                settings.setActivationId(this.response.getAccount());
                
                // When useSavedCredentials is set, the saved credentials take priority over those
                // in the reply.
                if(this.useSavedCredentials)
                {
                	settings.setUsername(this.savedUsername);
                	settings.setPassword(this.savedPassword);
                }
                else
                {
                	settings.setUsername(this.response.getUsername());
                	settings.setPassword(this.response.getPassword());
                }
                
                settings.setUserId(this.response.getUid());
                // Settings are persisted before any navigation, so the stored activation does not
                // depend on the steps that follow.
                PreferencesManager.getInstance().persist();

                if(this.response.getListUrl() != null)
                {
                    String targetUrl = this.response.getListUrl();
                    // Relative list URLs are appended to ActivityRouter.baseUrl with one leading
                    // slash removed; for example, "/list" becomes baseUrl plus "list".
                    if (!targetUrl.startsWith("http"))
                    {
                    	targetUrl = ActivityRouter.baseUrl + ((targetUrl.startsWith("/")) ? targetUrl.substring(1) : targetUrl) ;
                    }
                    // Only URLs containing % are decoded, as UTF-8. A decoding error keeps the
                    // undecoded URL, and URLDecoder also turns + into a space.
                    if(targetUrl.contains("%"))
                    {
                        try
                        {
                        	targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
                        }
                        catch (Exception ex1)
                        {
                        }
                    }
                    // Writing the static changes the landing URL for every later reader, including
                    // the browser navigation just below.
                    ActivityRouter.profileTemplateUrl = targetUrl;
                }

                Map data = new HashMap() ;
                data.put("url", ActivityRouter.profileTemplateUrl);
                dialogManager.navigate("browser", data, this) ;

                finish();
                this.response = null ;
            }
            catch (Exception ex1)
            {
            }
        }
        else
        {
            showRetryDialog() ;
        }
    }
    else
    {
        dm.showNotice(MessageFormat.format(this.getString(Strings.error_message), "response null"), this);
    }
    // Cleared on every path, so a later onResult with no new onSuccess shows the null-response
    // notice.
    this.response = null ;
}

    @Override
    public final void onError(String url, Throwable tx)
{
    // runOnUiThread runs the task at once when already on the UI thread and queues it otherwise.
    this.runOnUiThread(new ActivationTask(this));
}

@Override
public final boolean shouldOverride(String url, Map data)
{
    boolean result = true ;
    return result ;
}


@Override
protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
{
    Map data = null ;
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode)
    {
        // Only request code 104 is handled. Its result code and intent are ignored, and any other
        // request code does nothing here.
        case 104:
            response = null ;
            data = new HashMap() ;
            data.put("url", ActivityRouter.profileTemplateUrl);
            DialogManager.getInstance().navigate("browser", data, this) ;
            this.finish();
            break ;
    }
}

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig) ;
    	// Only portrait and landscape reload the layout; other orientation values keep the current
    	// view.
    	if((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE))
    	{
    		setContentView(Layouts.activation) ;
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState) ;
        setContentView(Layouts.activation) ;
        TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE) ;
        // getDeviceId can return null, for example on devices without telephony, in which case the
        // Wi-Fi MAC address is used.
        deviceId = tm.getDeviceId() ;
        if (null == deviceId)
        {
            WifiManager wm = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();
        }

        getWindow().setWindowAnimations(0);

        ((AppSettings)PreferencesManager.getInstance().getListener()).setUdid(deviceId);
        // The identifier is persisted before the request is sent, so it is kept even if
        // registration fails.
        PreferencesManager.getInstance().persist() ;

        //send registration request
        url = ActivityRouter.regShortUrl;
        // Builds name=value pairs joined by &, with the device ID trimmed and an empty value used
        // when it is null.
        StringBuilder sb = new StringBuilder() ;
        sb.append("udid=") ;
        sb.append((deviceId == null) ? "" : deviceId.trim());
        sb.append("&termconditions=checked");
        sb.append("&doregister=true");

        String cellInfo = "";
        TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // non-GSM networks report another cell location type; no cell info is sent for them
        CellLocation cellLocation = tel.getCellLocation();
        GsmCellLocation location = (cellLocation instanceof GsmCellLocation) ? (GsmCellLocation) cellLocation : null;
        if (null != location)
        {
            String cellId = location.getCid() + "";
            String lac = location.getLac() + "";

            String netop = tel.getNetworkOperator();
            String mcc = "";
            String mnc = "";

            // The operator string is the MCC followed by the MNC; for example, "12345" gives mcc
            // "123" and mnc "45". Strings shorter than four characters leave both empty.
            if ((null != netop) && (netop.length() >= 4))
            {
                mcc = netop.substring(0, 3) ;
                mnc = netop.substring(3) ;
            }

            // A cell ID of -1 means the ID is unknown. In that case no cell fields are sent at
            // all, even when mcc and mnc are known.
            if (false == cellId.equals("-1"))
            {
                StringBuffer buff = new StringBuffer();
                buff.append("&cellid=");
                buff.append(cellId);
                buff.append("&mcc=");
                buff.append(mcc);
                buff.append("&mnc=");
                buff.append(mnc);
                buff.append("&lac=");
                buff.append(lac);
                cellInfo = buff.toString();
            }
        }
        // cellInfo stays empty unless a GSM location with a known cell ID was found; otherwise it
        // appends &cellid=, &mcc=, &mnc= and &lac= pairs.
        sb.append(cellInfo) ;

        postData = sb.toString();

        // The reply comes back through onSuccess and onResult.
        sendRequest(url, postData) ;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
}
