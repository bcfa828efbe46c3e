/*
 * Holds the app's preferences and session values in memory and moves them to and from Android
 * SharedPreferences. onLoad fills the fields from storage and save writes every field back in one
 * commit. Between those calls, callers change values through setters, and nothing reaches storage
 * until save runs. Callers such as ActivationActivity reach this object by casting
 * PreferencesManager.getListener(). It also acts as a DataProvider, supplying a geocoding
 * position, a payment queue and a map of two display settings.
 */
package com.velsator.mobile.settings;

import android.content.SharedPreferences;

import com.velsator.mobile.ui.ActivityRouter;

import common.android.location.LocationFix;
import common.android.navigation.DataProvider;
import common.android.navigation.Navigator;
import common.android.prefs.PreferencesListener;
import common.android.url.SerializationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppSettings implements PreferencesListener, DataProvider
{
    /**
     * Values stored in screeninfoVisibility; onLoad falls back to SCREENINFO_HIDDEN when nothing
     * is stored.
     */
    public static int SCREENINFO_SHOWN = 1 ;
    public static int SCREENINFO_HIDDEN = 0 ;

    public static int PLAY_AUDIO_OFF = 0 ;
    public static int PLAY_AUDIO_ON = 1 ;

    public static int CHECK_VISIBILITY_OFF = 0 ;
    public static int CHECK_VISIBILITY_ON = 1 ;

    /* locale management */
    public static String LOCALE_EN = "en";
    public static String LOCALE_IT = "it";
    public static String LOCALE_FR = "fr";
    public static String LOCALE_ES = "es";

    public static int ASK_PASSWORD_OFF = 0 ;
    public static int ASK_PASSWORD_ON = 1 ;

    public static int PUSH_NONE = 0 ;
    public static int PUSH_GOOGLE = 1 ;
    
    public static int PUSH_STATE_NONE = 0 ;
    public static int PUSH_STATE_PENDING = 1 ;
    public static int PUSH_STATE_REGISTERED = 2 ;

    /**
     * Values stored in positionRangeUnit.
     */
    public static final int POSITION_UNIT_KM = 0 ;
    public static final int POSITION_UNIT_MI = 1 ;

    /**
     * Format version of the stored data. onLoad uses it to skip keys below a version threshold. It
     * defaults to 13, the version save always writes.
     */
    private int prefsVersion = 13 ;

    private String username = "" ;
    private String password = "" ;
    private String activationId = "" ;
    private String userId = "" ;
    private boolean activated = false ;
    private String httpUserAgent = "" ;
    private String httpConnProperties = "" ;
    private int mapsLocal = 1 ;
    private int playAudioAtStartup = PLAY_AUDIO_ON ;
    private int checkVisibilityAtStartup = 1 ;
    private int askPasswordAtStartup = 0 ;
    private int useFilterRangeForMyPeople = 0 ;
    private int screeninfoVisibility = 0 ;
    private int userVisibility = 1 ;
    private int positionRangeUnit = 0 ;
    /**
     * Kept as a string both in memory and in storage, defaulting to "10".
     */
    private String positionRange = "10" ;
    /**
     * Stored as text through SerializationUtils; null means not set, and onLoad leaves it null
     * when the stored string is missing or blank.
     */
    private LocationFix lastGeocodingPosition = null ;
    private LocationFix geocodingFormState = null ;
    /**
     * null means no language was chosen, so getLanguage falls back to the device default.
     */
    private String locale = null ;
    /**
     * Filled by onLoad from serialized text or replaced by onItemsLoaded. save casts it to
     * ArrayList before serializing, so it must be an ArrayList or null.
     */
    private List paymentResultQueue = null ;
    private String udid = null ;
    private long lastActionTimestamp = 0 ;
    private boolean askedPushNotification = false ;
    /**
     * The initializer reads ActivityRouter.profileTemplateUrl as it stands when this object is
     * constructed.
     */
    private String lastLandingUrl = ActivityRouter.profileTemplateUrl ;
    private int pushRegistrationState = PUSH_STATE_NONE ;
    private int zipcacheVersion = 0 ;

    public AppSettings()
    {
    }

    public final String getUsername() {
		return username;
	}
    
    public final void setPushRegistrationState(int pushRegistrationState) {
		this.pushRegistrationState = pushRegistrationState;
    }
    
    public final void setLastActionTimestamp(long lastActionTimestamp) {
		this.lastActionTimestamp = lastActionTimestamp;
    }
    
    @Override
    public final void onLoad(SharedPreferences s)
    {
        // Falls back to 13 when no version was ever saved, so a fresh store is read as the current
        // format.
        this.prefsVersion = s.getInt("prefsVersion", 13) ;

        this.activated = s.getBoolean("activated", false) ;
        this.username = s.getString("username", "") ;
        this.activationId = s.getString("activationID", "") ;
        this.password = s.getString("password", "") ;
        this.userId = s.getString("userID", "") ;
        this.httpUserAgent = s.getString("httpUserAgent", "") ;
        this.httpConnProperties = s.getString("httpConnProperties", "") ;
        this.mapsLocal = s.getInt("mapsLocal", 1) ;
        this.checkVisibilityAtStartup = s.getInt("checkVisibilityAtStartup", 1) ;
        this.useFilterRangeForMyPeople = s.getInt("useFilterRangeForMyPeople", 0) ;
        this.screeninfoVisibility = s.getInt("screeninfoVisibility", SCREENINFO_HIDDEN) ;
        this.userVisibility = s.getInt("userVisibility", 1) ;
        this.positionRangeUnit = s.getInt("positionRangeUnit", 0) ;
        this.positionRange = s.getString("positionRange", "10") ;
        this.playAudioAtStartup = s.getInt("playAudioAtStartup", 1) ;
        this.askPasswordAtStartup = s.getInt("askPasswordAtStartup", 0) ;

        // A missing or blank string leaves the field at its current value instead of setting it to
        // null.
        String tmpFix = s.getString("lastGeocodingPosition", null) ;
        if((tmpFix != null) && (!tmpFix.trim().equals("")))
        {
            this.lastGeocodingPosition = (LocationFix)SerializationUtils.deserialize(tmpFix) ;
        }

        tmpFix = s.getString("geocodingFormState", null) ;
        if((tmpFix != null) && (!tmpFix.trim().equals("")))
        {
            this.geocodingFormState = (LocationFix)SerializationUtils.deserialize(tmpFix) ;
        }

        locale = s.getString("locale", null) ;
        // Goes through setLanguage so a saved language also becomes the Navigator's global
        // Accept-Language parameter at load time; when nothing is stored, setLanguage is not
        // called.
        if(locale != null) setLanguage(locale) ;

        // Each block reads its key only when the stored version reaches its threshold, and
        // otherwise keeps the field initializer's value. For example, a version 9 store yields
        // udid and lastActionTimestamp, while askedPushNotification stays false and
        // pushRegistrationState stays PUSH_STATE_NONE.
        if(prefsVersion >= 7)
        {
            String serializedPayments = s.getString("paymentResultQueue", null) ;
            if((serializedPayments != null) && (!serializedPayments.trim().equals("")))
            {
                paymentResultQueue = (List)SerializationUtils.deserialize(serializedPayments) ;
            }
        }
        if(prefsVersion >= 8)
        {
            udid = s.getString("udid", null) ;
        }
        if(prefsVersion >= 9)
        {
            lastActionTimestamp = s.getLong("lastActionTimestamp", 0) ;
        }
        if(prefsVersion >= 10)
        {
            askedPushNotification = s.getBoolean("askedPushNotification", false) ;
        }
        if(prefsVersion >= 11)
        {
            // The fallback is the router's current profileTemplateUrl, so it reflects any change
            // made to that static before onLoad runs.
            lastLandingUrl = s.getString("lastLandingUrl", ActivityRouter.profileTemplateUrl) ;
        }
        if(prefsVersion >= 12)
        {
            pushRegistrationState = s.getInt("pushRegistrationState", PUSH_STATE_NONE) ;
        }
        if(prefsVersion >= 13)
        {
            zipcacheVersion = s.getInt("zipcacheVersion", 0) ;
        }        
    }
    
    public final void setGeocodingFormState(LocationFix fix) {
		this.geocodingFormState = fix;
	}
    
    public final void setUsername(String username) {
		this.username = username;
	}
    
    @Override
    public final void onItemsLoaded(List items)
    {
        // Stores the given list reference, which is what getItems returns and what save
        // serializes.
        this.paymentResultQueue = items ;
    }
    
    public final String getPassword() {
		return password;
	}
    
    @Override
    public final void setSession(LocationFix lastGeocodingPosition) {
		// Writes the same field that getSession and getLastGeocodingPosition return.
		this.lastGeocodingPosition = lastGeocodingPosition;
	}
    
    public final void setPassword(String password) {
		this.password = password;
	}
    
    @Override
    public final boolean save(SharedPreferences s)
    {
        SharedPreferences.Editor e = s.edit() ;
        // Always stamps version 13, so the next onLoad reads every versioned key.
        e.putInt("prefsVersion", 13) ;
        e.putBoolean("activated", this.activated) ;
        e.putString("username", this.username) ;
        e.putString("activationID", this.activationId) ;
        e.putString("password", this.password) ;
        e.putString("userID", this.userId) ;
        e.putString("httpUserAgent", this.httpUserAgent) ;
        e.putString("httpConnProperties", this.httpConnProperties) ;
        e.putInt("mapsLocal", this.mapsLocal) ;
        e.putInt("checkVisibilityAtStartup", this.checkVisibilityAtStartup) ;
        e.putInt("useFilterRangeForMyPeople", this.useFilterRangeForMyPeople) ;
        e.putInt("screeninfoVisibility", this.screeninfoVisibility) ;
        e.putInt("userVisibility", this.userVisibility) ;
        e.putInt("positionRangeUnit", this.positionRangeUnit) ;
        e.putString("positionRange", this.positionRange) ;
        e.putInt("playAudioAtStartup", this.playAudioAtStartup) ;
        e.putInt("askPasswordAtStartup", this.askPasswordAtStartup) ;
        // Objects are written as serialized text and read back by the matching deserialize calls
        // in onLoad.
        e.putString("lastGeocodingPosition", SerializationUtils.serialize(this.lastGeocodingPosition)) ;
        e.putString("geocodingFormState", SerializationUtils.serialize(this.geocodingFormState)) ;
        // Android treats putString with null as removing the key, so an unset locale reads back as
        // null and stays unset.
        e.putString("locale", this.locale) ;
        e.putString("paymentResultQueue", SerializationUtils.serialize((ArrayList)this.paymentResultQueue)) ;
        e.putString("udid", this.udid) ;
        e.putLong("lastActionTimestamp", this.lastActionTimestamp) ;
        e.putBoolean("askedPushNotification", this.askedPushNotification) ;
        e.putString("lastLandingUrl", this.lastLandingUrl) ;
        e.putInt("pushRegistrationState", this.pushRegistrationState) ;
        e.putInt("zipcacheVersion", this.zipcacheVersion) ;
        // commit writes synchronously and returns whether the values reached storage.
        return e.commit() ;
    }

    public final String getActivationId() {
		return activationId;
	}

	public final void setActivationId(String activationId) {
		this.activationId = activationId;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setHttpUserAgent(String httpUserAgent) {
		this.httpUserAgent = httpUserAgent;
	}

	public final boolean isActivated() {
		return activated;
	}

	/**
	 * Nothing in this class sets activated back to false.
	 */
	public final void activate() {
		this.activated = true;
	}

	public final void setPositionRange(String positionRange) {
		this.positionRange = positionRange;
	}

	public final String getHttpUserAgent() {
		return httpUserAgent;
	}

	public final void setUdid(String udid) {
		this.udid = udid;
	}

	public final int getAskPasswordAtStartup() {
		return askPasswordAtStartup;
	}

	public final int getScreeninfoVisibility() {
		return screeninfoVisibility;
	}

	@Override
	public final int getVersion() {
		return positionRangeUnit;
	}

	@Override
	public final String getToken() {
		return positionRange;
	}

	public final LocationFix getLastGeocodingPosition() {
		return lastGeocodingPosition;
	}

	public final LocationFix getGeocodingFormState() {
		return geocodingFormState;
	}
	
	@Override
	public final LocationFix getSession() {
		return lastGeocodingPosition;
	}
	
	@Override
	public final List getItems() {
		return paymentResultQueue;
	}

	public final String getUdid() {
		return udid;
	}

	public final long getLastActionTimestamp() {
		return lastActionTimestamp;
	}
	
	public final boolean isAskedPushNotification() {
		return askedPushNotification;
	}
	
	/**
	 * Takes no argument and only ever sets the flag to true.
	 */
	public final void setAskedPushNotification() {
		this.askedPushNotification = true;
		}

	public final int getPushRegistrationState() {
		return pushRegistrationState;
	}

	/**
	 * The chosen language code, or the device language when none has been chosen.
	 */
	public final String getLanguage() {
		return locale != null ? locale : Locale.getDefault().getLanguage();
	}

	/**
	 * Also sent to the server as the Accept-Language header of later requests.
	 */
	public final void setLanguage(String language) {
		this.locale = language;
		Navigator.getInstance().getGlobalParams().put("Accept-Language", language);
	}

	/**
	 * Returns getLanguage's result, including the device fallback, rather than the raw locale
	 * field.
	 */
	public final String getLocale() {
		return getLanguage();
	}

	public final String getPositionRange() {
		return positionRange;
	}

	public final int getPositionRangeUnit() {
		return positionRangeUnit;
	}
	
	@Override
	public final Map getData()
    {
        // Builds a new map on each call and turns the two int settings into strings; for example,
        // mapsLocal 1 and screeninfoVisibility 0 give localmaps "1" and displayrange "0".
        Map data = new HashMap() ;
        data.put("localmaps", "" + mapsLocal) ;
        data.put("displayrange", "" + screeninfoVisibility) ;
        return data ;
    }
}
