/*
 * Turns short action names into Android activity intents and holds the server endpoint URLs for
 * the build's host. A lazily created singleton keeps a table from names to class names.
 * createIntent looks a name up through newIntent, loads the class by reflection, adds the extras
 * that action needs from the caller's map, and passes any name it cannot resolve to the
 * IntentBuilder base class. The static block runs once when the class is initialised and fills
 * sixteen public static URL fields from HostConfig.defaultHost, so they are set before other code
 * reads them.
 */
package com.velsator.mobile.ui;

import android.content.Context;
import android.content.Intent;

import com.velsator.mobile.HostConfig;
import com.velsator.mobile.VelsatorApplication;

import common.android.ui.IntentBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Overrides actionCode and createIntent, and both fall back to IntentBuilder for names not handled
 * here.
 */
public final class ActivityRouter extends IntentBuilder {
    /**
     * The shared instance, created on the first getInstance call and never replaced.
     */
    private static ActivityRouter instance;
    /**
     * Raw map from action name to fully qualified activity class name. It is private and filled
     * only in the constructor, so lookups always see the same sixteen entries.
     */
    private Map activityClasses;
    
    /**
     * Classes are named as strings and loaded only when an intent is built, so a name whose class
     * is absent from the app does not fail until createIntent runs.
     */
    private ActivityRouter() {
        this.activityClasses = new HashMap();
        this.activityClasses.put("main", "com.velsator.mobile.MainActivity");
        this.activityClasses.put("activation", "com.velsator.mobile.ui.ActivationActivity");
        this.activityClasses.put("login", "com.velsator.mobile.ui.LoginActivity");
        // login, login_implicit and login_explicit all open LoginActivity, and createIntent tells
        // them apart only by the extras it adds.
        this.activityClasses.put("login_implicit", "com.velsator.mobile.ui.LoginActivity");
        this.activityClasses.put("login_explicit", "com.velsator.mobile.ui.LoginActivity");
        this.activityClasses.put("browser", "com.velsator.mobile.ui.HtmlBrowserActivity");
        this.activityClasses.put("geocoding", "com.velsator.mobile.ui.GeocodingActivity");
        this.activityClasses.put("preferences", "com.velsator.mobile.ui.PreferencesActivity");
        this.activityClasses.put("alert_html", "com.velsator.mobile.ui.AlertHtmlActivity");
        this.activityClasses.put("map", "com.velsator.mobile.ui.MapActivity");
        this.activityClasses.put("event", "com.velsator.mobile.ui.EventActivity");
        this.activityClasses.put("barcode", "com.velsator.mobile.ui.BarcodeActivity");
        // capture opens the ZXing library's scanner activity instead of one from the app's own
        // packages.
        this.activityClasses.put("capture", "com.google.zxing.client.android.CaptureActivity");
        this.activityClasses.put("nfc_dispatch", "com.velsator.mobile.nfc.NFCDispatchActivity");
        this.activityClasses.put("nfc_push", "com.velsator.mobile.nfc.NFCPushActivity");
        this.activityClasses.put("background_image", "com.velsator.mobile.ui.BackgroundImageActivity");
    }
    
    /**
     * Returns null when the action is not in the table or Class.forName throws, for example
     * because the class is missing. createIntent treats both cases the same way and defers to the
     * base class.
     */
    private Intent newIntent(final Context context, final String action) {
        Intent intent = null;
        try {
            final String className = (String)this.activityClasses.get(action);
            if (className != null) {
                intent = new Intent(context, Class.forName(className));
            }
            return intent;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Synchronized so two threads calling at once cannot both see null and build separate routers.
     * Every caller then shares one table.
     */
    public static synchronized ActivityRouter getInstance() {
        if (ActivityRouter.instance == null) {
            ActivityRouter.instance = new ActivityRouter();
        }
        return ActivityRouter.instance;
    }
    
    /**
     * Only these four names have their own codes. Every other name, known or not, gets the base
     * class's code. action must not be null, since equals is called on it.
     */
    @Override
    public final int actionCode(final String action) {
        int rc = 0;
        if (action.equals("geocoding")) {
        	rc = 101;
        }
        else if (action.equals("preferences")) {
        	rc = 102;
        }
        else if (action.equals("barcode")) {
        	rc = 103;
        }
        else if (action.equals("alert_html")) {
        	rc = 104;
        }
        else {
            // For example, "map" is registered in the class table but still falls through here, so
            // its code comes from IntentBuilder.
            rc = super.actionCode(action);
        }
        return rc;
    }
    
    /**
     * Example: createIntent("login_explicit", a map with urlToGo set) gives an intent for
     * LoginActivity with inputMode true and that urlToGo. The branches for main, browser, both
     * login variants with urlToGo, alert_html, map, event, capture and nfc_push read map, so map
     * must be non-null for them. Plain login, background_image and the actions with no branch,
     * such as geocoding or barcode, accept a null map.
     */
    @Override
    public final Intent createIntent(final String action, final Map map) {
        // The class is resolved against the application context rather than an activity, so the
        // method needs only the action and the map.
        Intent intent = newIntent(VelsatorApplication.getInstance().getApplicationContext(), action);
        if (intent != null) {
            // Gives the main intent the MAIN action and forwards lurl unchanged. A missing key
            // stores null.
            if (action.equals("main")) {
                intent.setAction("android.intent.action.MAIN");
                intent.putExtra("lurl", (String)map.get("lurl"));
            }
            else if (action.equals("browser")) {
                // Only the presence of pushNotification matters, not its value. With CLEAR_TOP and
                // SINGLE_TOP, if a browser activity is already in the task, the activities above
                // it are closed and it receives the new intent instead of being recreated.
                if (map.containsKey("pushNotification")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                intent.putExtra("url", (String)map.get("url"));
            }
            else if (action.equals("login_implicit")) {
                // The implicit and explicit variants put urlToGo under the same key and differ
                // only in inputMode, which is false here and true below.
                intent.putExtra("inputMode", false);
                intent.putExtra("urlToGo", (String)map.get("urlToGo"));
            }
            else if (action.equals("login_explicit")) {
                intent.putExtra("inputMode", true);
                intent.putExtra("urlToGo", (String)map.get("urlToGo"));
            }
            else if (action.equals("login")) {
                // Plain login sets inputMode true like the explicit variant, but it adds no
                // urlToGo and never reads map.
                intent.putExtra("inputMode", true);
            }
            else if (action.equals("alert_html")) {
                intent.putExtra("html_title", (String)map.get("html_title"));
                intent.putExtra("html_data", (String)map.get("html_data"));
                intent.putExtra("html_url", (String)map.get("html_url"));
            }
            else if (action.equals("map")) {
                intent.putExtra("title", (String)map.get("title"));
                intent.putExtra("lat", (String)map.get("lat"));
                intent.putExtra("lon", (String)map.get("lon"));
                intent.putExtra("label", (String)map.get("label"));
                intent.putExtra("address", (String)map.get("address"));
                // The boxed casts here and in the event branch make Java choose putExtra's
                // Serializable overload over the primitive one. So a missing curpos, allday, start
                // or end stores null instead of throwing on unboxing. A value of another type
                // still fails the cast with ClassCastException.
                intent.putExtra("curpos", (Boolean)map.get("curpos"));
                intent.putExtra("pts", (String)map.get("pts"));
                intent.putExtra("id", (String)map.get("id"));
                // kml can be any Serializable value and is passed through without inspection.
                intent.putExtra("kml", (Serializable)map.get("kml"));
            }
            else if (action.equals("event")) {
                intent.putExtra("operation", (String)map.get("operation"));
                intent.putExtra("title", (String)map.get("title"));
                intent.putExtra("location", (String)map.get("location"));
                intent.putExtra("notes", (String)map.get("notes"));
                intent.putExtra("allday", (Boolean)map.get("allday"));
                intent.putExtra("start", (Long)map.get("start"));
                intent.putExtra("end", (Long)map.get("end"));
                intent.putExtra("reminders", (ArrayList)map.get("reminders"));
                intent.putExtra("calendar", (String)map.get("calendar"));
            }
            else if (action.equals("capture")) {
                intent.putExtra("SCAN_FORMATS", (String)map.get("SCAN_FORMATS"));
                // The scanner activity receives SCAN_FORMATS and RES_EXT under the same keys the
                // caller used.
                intent.putExtra("RES_EXT", (Boolean)map.get("RES_EXT"));
            } else if(action.equals("nfc_push")) {
                intent.putExtra("text", (String)map.get("text"));
            } else if(action.equals("background_image")) {
                // background_image is the only branch that checks map for null. Without a map the
                // intent carries no reload extra.
                if(map != null) {
                    intent.putExtra("reload", (Boolean)map.get("reload"));
                }
            }
        }
        else {
            // Reached when newIntent returned null, either because the action is unknown here or
            // because its class could not be loaded. The base class then decides which intent, if
            // any, to return.
            intent = super.createIntent(action, map);
        }
        return intent;
    }
    
    // Server endpoints for the configured host
    static {
        // Switching on an enum throws NullPointerException if HostConfig.defaultHost is null, and
        // the class would then fail to initialise. Every case, default included, assigns all
        // sixteen URL fields.
        switch (HostConfig.defaultHost) {
            // A mixed setup. baseUrl and the profile, profiles and payment endpoints go to a
            // local-network server on port 8080 with .htm pages, kmlCacheUrl goes to a second
            // local address, and the remaining endpoints go to the test host.
            case HostLocalhost8080: {
                ActivityRouter.baseUrl = "http://192.168.1." + "111" + ":8080/service/";
                ActivityRouter.showContentUrl = "http://" + "test.service.example" + "/mobile/showcontent.aspx?cid=0&history=0";
                ActivityRouter.showContentSecondUrl = "http://" + "test.service.example" + "/mobile/showcontent.aspx?cid=1&history=0";
                ActivityRouter.regShortUrl = "http://" + "test.service.example" + "/mobile/processregshort.aspx";

                ActivityRouter.actionUrl = "http://" + "test.service.example" + "/mobile/processaction.aspx";
                ActivityRouter.messageUrl = "http://" + "test.service.example" + "/mobile/processmsg.aspx";
                ActivityRouter.loginUrl = "http://" + "test.service.example" + "/mobile/login.aspx";
                ActivityRouter.geocodeUrl = "http://" + "test.service.example" + "/mobile/geocode.aspx";
                ActivityRouter.activateUrl = "http://" + "test.service.example" + "/mobile/activate.aspx";
                ActivityRouter.kmlCacheUrl = "http://" + "192.168.1.104" + ":8080/service/"; 
                // Built from baseUrl, so baseUrl must be assigned earlier in the same case. Here
                // it gives the services page on the local server, not a template with
                // placeholders.
                ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "services.htm";
                ActivityRouter.profilesUrl = "http://192.168.1." + "111" + ":8080/service/profiles.htm";
                ActivityRouter.profileUrl = "http://192.168.1." + "111" + ":8080/service/profile.htm";
                ActivityRouter.paymentTransIdUrl = "http://192.168.1." + "111" + ":8080/service/transactionid.htm";
                ActivityRouter.paymentUrl = "http://192.168.1." + "111" + ":8080/service/processpurchase.htm";
                ActivityRouter.pushTokenUrl = "http://" + "test.service.example" + "/mobile/pushtoken.aspx";
                break;
            }
            // All sixteen endpoints are on the lab host under /mobile/ over plain HTTP. Unlike the
            // 8080 case, payment uses the getpaymenttransid and processpayment pages.
            case HostLocalhost90: {
                ActivityRouter.baseUrl = "http://" + "lab.service.example" + "/mobile/";
                ActivityRouter.showContentUrl = "http://" + "lab.service.example" + "/mobile/showcontent.aspx?cid=0&history=0";
                ActivityRouter.showContentSecondUrl = "http://" + "lab.service.example" + "/mobile/showcontent.aspx?cid=1&history=0";
                ActivityRouter.regShortUrl = "http://" + "lab.service.example" + "/mobile/processregshort.aspx";

                // Braces such as {position.lat} stay as literal text. Nothing in this class fills
                // them, so code using profileTemplateUrl must substitute them.
                ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                ActivityRouter.profilesUrl = "http://" + "lab.service.example" + "/mobile/profiles.aspx";
                ActivityRouter.profileUrl = "http://" + "lab.service.example" + "/mobile/profile.aspx";
                ActivityRouter.actionUrl = "http://" + "lab.service.example" + "/mobile/processaction.aspx";
                ActivityRouter.messageUrl = "http://" + "lab.service.example" + "/mobile/processmsg.aspx";
                ActivityRouter.loginUrl = "http://" + "lab.service.example" + "/mobile/login.aspx";
                ActivityRouter.geocodeUrl = "http://" + "lab.service.example" + "/mobile/geocode.aspx";
                ActivityRouter.activateUrl = "http://" + "lab.service.example" + "/mobile/activate.aspx";
                ActivityRouter.kmlCacheUrl = "http://" + "lab.service.example" + "/mobile/kmlcache/"; 
				ActivityRouter.paymentTransIdUrl = "http://" + "lab.service.example" + "/mobile/getpaymenttransid.aspx";
				ActivityRouter.paymentUrl = "http://" + "lab.service.example" + "/mobile/processpayment.aspx";
				ActivityRouter.pushTokenUrl = "http://" + ("lab.service.example") + "/mobile/pushtoken.aspx";
                break;
            }
        
            // Same pages as the lab case, but on the test host, again over plain HTTP.
            case HostTest: {
                ActivityRouter.baseUrl = "http://" + "test.service.example" + "/mobile/";
                ActivityRouter.showContentUrl = "http://" + "test.service.example" + "/mobile/showcontent.aspx?cid=0&history=0";
                ActivityRouter.showContentSecondUrl = "http://" + "test.service.example" + "/mobile/showcontent.aspx?cid=1&history=0";
                ActivityRouter.regShortUrl = "http://" + "test.service.example" + "/mobile/processregshort.aspx";

                ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                ActivityRouter.profilesUrl = "http://" + "test.service.example" + "/mobile/profiles.aspx";
                ActivityRouter.profileUrl = "http://" + "test.service.example" + "/mobile/profile.aspx";
                ActivityRouter.actionUrl = "http://" + "test.service.example" + "/mobile/processaction.aspx";
                ActivityRouter.messageUrl = "http://" + "test.service.example" + "/mobile/processmsg.aspx";
                ActivityRouter.loginUrl = "http://" + "test.service.example" + "/mobile/login.aspx";
                ActivityRouter.geocodeUrl = "http://" + "test.service.example" + "/mobile/geocode.aspx";
                ActivityRouter.activateUrl = "http://" + "test.service.example" + "/mobile/activate.aspx";
                ActivityRouter.kmlCacheUrl = "http://" + "test.service.example" + "/mobile/kmlcache/"; 
				ActivityRouter.paymentTransIdUrl = "http://" + "test.service.example" + "/mobile/getpaymenttransid.aspx";
				ActivityRouter.paymentUrl = "http://" + "test.service.example" + "/mobile/processpayment.aspx";
				ActivityRouter.pushTokenUrl = "http://" + ("test.service.example") + "/mobile/pushtoken.aspx";
                break;
            }
            // Pre-production uses HTTPS, with every endpoint under the /mobilepre/ path on the
            // main mobile host.
            case HostPre: {
                if ("079".equals("105")) {
                    ActivityRouter.baseUrl = "https://" + "mobile.service.example" + "/mobilepre/";
                    ActivityRouter.showContentUrl = ActivityRouter.baseUrl + "showcontent.aspx?cid=0&history=0";
                    ActivityRouter.showContentSecondUrl = ActivityRouter.baseUrl + "showcontent.aspx?cid=1&history=0";
                    ActivityRouter.regShortUrl = ActivityRouter.baseUrl + "processregshort.aspx";
                    ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                    ActivityRouter.profilesUrl = ActivityRouter.baseUrl + "profiles.aspx";
                    ActivityRouter.profileUrl = ActivityRouter.baseUrl + "profile.aspx";
                    ActivityRouter.actionUrl = ActivityRouter.baseUrl + "processaction.aspx";
                    ActivityRouter.messageUrl = ActivityRouter.baseUrl + "processmsg.aspx";
                    ActivityRouter.loginUrl = ActivityRouter.baseUrl + "login.aspx";
                    ActivityRouter.geocodeUrl = ActivityRouter.baseUrl + "geocode.aspx";
                    ActivityRouter.activateUrl = ActivityRouter.baseUrl + "activate.aspx";
                    ActivityRouter.kmlCacheUrl = ActivityRouter.baseUrl + "kmlcache/";
					ActivityRouter.paymentTransIdUrl = ActivityRouter.baseUrl + "getpaymenttransid.aspx";
					ActivityRouter.paymentUrl = ActivityRouter.baseUrl + "processpayment.aspx";
                    ActivityRouter.pushTokenUrl = ActivityRouter.baseUrl + "pushtoken.aspx";
                    break;
                }
        
                ActivityRouter.baseUrl = "https://" + "mobile.service.example" + "/mobilepre/";
                ActivityRouter.showContentUrl = "https://" + "mobile.service.example" + "/mobilepre/showcontent.aspx?cid=0&history=0";
                ActivityRouter.showContentSecondUrl = "https://" + "mobile.service.example" + "/mobilepre/showcontent.aspx?cid=1&history=0";
                ActivityRouter.regShortUrl = "https://" + "mobile.service.example" + "/mobilepre/processregshort.aspx";
                // Only profileTemplateUrl is appended to baseUrl; the others are written out in
                // full. Changing the path prefix means editing every line, not just baseUrl.
                ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                ActivityRouter.profilesUrl = "https://" + "mobile.service.example" + "/mobilepre/profiles.aspx";
                ActivityRouter.profileUrl = "https://" + "mobile.service.example" + "/mobilepre/profile.aspx";
                ActivityRouter.actionUrl = "https://" + "mobile.service.example" + "/mobilepre/processaction.aspx";
                ActivityRouter.messageUrl = "https://" + "mobile.service.example" + "/mobilepre/processmsg.aspx";
                ActivityRouter.loginUrl = "https://" + "mobile.service.example" + "/mobilepre/login.aspx";
                ActivityRouter.geocodeUrl = "https://" + "mobile.service.example" + "/mobilepre/geocode.aspx";
                ActivityRouter.activateUrl = "https://" + "mobile.service.example" + "/mobilepre/activate.aspx";
                ActivityRouter.kmlCacheUrl = "https://" + "mobile.service.example" + "/mobilepre/kmlcache/";
				ActivityRouter.paymentTransIdUrl = "https://" + "mobile.service.example" + "/mobilepre/getpaymenttransid.aspx";
				ActivityRouter.paymentUrl = "https://" + "mobile.service.example" + "/mobilepre/processpayment.aspx";
                ActivityRouter.pushTokenUrl = "https://" + "mobile.service.example" + "/mobilepre/pushtoken.aspx";
                break;
            }
            // Production uses HTTPS and the same page names as pre-production, but under /mobile/.
            case HostProduction: {
                if ("079".equals("105")) {
                    ActivityRouter.baseUrl = "https://" + "mobile.service.example" + "/" + "altmobile" + "/";
                    ActivityRouter.showContentUrl = ActivityRouter.baseUrl + "showcontent.aspx?cid=0&history=0";
                    ActivityRouter.showContentSecondUrl = ActivityRouter.baseUrl + "showcontent.aspx?cid=1&history=0";
                    ActivityRouter.regShortUrl = ActivityRouter.baseUrl + "processregshort.aspx";
                    ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                    ActivityRouter.profilesUrl = ActivityRouter.baseUrl + "profiles.aspx";
                    ActivityRouter.profileUrl = ActivityRouter.baseUrl + "profile.aspx";
                    ActivityRouter.actionUrl = ActivityRouter.baseUrl + "processaction.aspx";
                    ActivityRouter.messageUrl = ActivityRouter.baseUrl + "processmsg.aspx";
                    ActivityRouter.loginUrl = ActivityRouter.baseUrl + "login.aspx";
                    ActivityRouter.geocodeUrl = ActivityRouter.baseUrl + "geocode.aspx";
                    ActivityRouter.activateUrl = ActivityRouter.baseUrl + "activate.aspx";
                    ActivityRouter.kmlCacheUrl = ActivityRouter.baseUrl + "kmlcache/";
					ActivityRouter.paymentTransIdUrl = ActivityRouter.baseUrl + "getpaymenttransid.aspx";
					ActivityRouter.paymentUrl = ActivityRouter.baseUrl + "processpayment.aspx";
                    ActivityRouter.pushTokenUrl = ActivityRouter.baseUrl + "pushtoken.aspx";
                    break;
                }
        
                ActivityRouter.baseUrl = "https://" + "mobile.service.example" + "/mobile/";
                ActivityRouter.showContentUrl = "https://" + "mobile.service.example" + "/mobile/showcontent.aspx?cid=0&history=0";
                ActivityRouter.showContentSecondUrl = "https://" + "mobile.service.example" + "/mobile/showcontent.aspx?cid=1&history=0";
                ActivityRouter.regShortUrl = "https://" + "mobile.service.example" + "/mobile/processregshort.aspx";
                ActivityRouter.profileTemplateUrl = ActivityRouter.baseUrl + "profile.aspx?pid=ATMMIx503x&{position.lat}&{position.lon}&{position.dis}&{position.usemile}&gid=503&cpos=1";
                ActivityRouter.profilesUrl = "https://" + "mobile.service.example" + "/mobile/profiles.aspx";
                ActivityRouter.profileUrl = "https://" + "mobile.service.example" + "/mobile/profile.aspx";
                ActivityRouter.actionUrl = "https://" + "mobile.service.example" + "/mobile/processaction.aspx";
                ActivityRouter.messageUrl = "https://" + "mobile.service.example" + "/mobile/processmsg.aspx";
                ActivityRouter.loginUrl = "https://" + "mobile.service.example" + "/mobile/login.aspx";
                ActivityRouter.geocodeUrl = "https://" + "mobile.service.example" + "/mobile/geocode.aspx";
                ActivityRouter.activateUrl = "https://" + "mobile.service.example" + "/mobile/activate.aspx";
                ActivityRouter.kmlCacheUrl = "https://" + "mobile.service.example" + "/mobile/kmlcache/";
				ActivityRouter.paymentTransIdUrl = "https://" + "mobile.service.example" + "/mobile/getpaymenttransid.aspx";
				ActivityRouter.paymentUrl = "https://" + "mobile.service.example" + "/mobile/processpayment.aspx";
                ActivityRouter.pushTokenUrl = "https://" + "mobile.service.example" + "/mobile/pushtoken.aspx";
                break;
            }
            // Any other host value leaves every URL null, so code reading these fields must cope
            // with null. String concatenation on a null field gives the text "null" rather than
            // failing.
            default: {
                ActivityRouter.baseUrl = null;
                ActivityRouter.showContentUrl = null;
                ActivityRouter.showContentSecondUrl = null;
                ActivityRouter.regShortUrl = null;
                ActivityRouter.profileTemplateUrl = null;
                ActivityRouter.profilesUrl = null;
                ActivityRouter.profileUrl = null;
                ActivityRouter.actionUrl = null;
                ActivityRouter.messageUrl = null;
                ActivityRouter.loginUrl = null;
                ActivityRouter.geocodeUrl = null;
                ActivityRouter.activateUrl = null;
				ActivityRouter.paymentTransIdUrl = null;
				ActivityRouter.paymentUrl = null;
                ActivityRouter.kmlCacheUrl = null;
                ActivityRouter.pushTokenUrl = null;
                break;
            }
        }
    }

	/**
	 * These declarations follow the static block and have no initialisers. Java runs static
	 * initialisers in textual order, so adding "= null" or any other initialiser here would
	 * overwrite the values the switch has just set.
	 */
	public static String baseUrl;
	public static String paymentTransIdUrl;
	public static String paymentUrl;
	public static String profileTemplateUrl;
	public static String profileUrl;
	public static String profilesUrl;
	public static String kmlCacheUrl;

	public static String loginUrl;

	public static String actionUrl;
	public static String messageUrl;
	public static String geocodeUrl;
    public static String activateUrl;
	public static String showContentUrl;
	public static String showContentSecondUrl;
    public static String regShortUrl;
    public static String pushTokenUrl;
}
