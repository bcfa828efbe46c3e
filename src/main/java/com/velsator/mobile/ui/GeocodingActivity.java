/*
 * Lets the user turn an address, city and country into a location, either from the form or as a
 * task that a caller drives through execute. Both paths build a URL-encoded form body in
 * requestGeocode and post it through postRequest to the Navigator. The Navigator calls back
 * onSuccess, which parses a GeocodeResult, and then onResult, or it calls onError on failure. In
 * UI mode a successful result is saved in the settings, selected in the LocationTracker and
 * confirmed in a dialog. In task mode, which init switches on, the result goes back to the stored
 * TaskCallback as a TaskResult with a status code. The ready flag, the last request body and the
 * stored task details are shared by the request, the callbacks and dismiss, while the tracker
 * listener methods show the tracker state and the current GPS fix.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.ResourceIds;
import com.velsator.mobile.StringArrays;
import com.velsator.mobile.Strings;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.geocode.GeocodeResult;

import common.android.ServiceRegistry;
import common.android.location.LocationFix;
import common.android.location.LocationObserver;
import common.android.location.LocationTracker;
import common.android.navigation.Navigator;
import common.android.navigation.NavigationCallback;
import common.android.prefs.PreferencesManager;
import common.android.task.Task;
import common.android.task.TaskCallback;
import common.android.task.TaskResult;
import common.android.ui.Dismissible;
import common.android.ui.DialogManager;
import common.android.url.ConfigException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GeocodingActivity extends Activity implements Task, NavigationCallback, LocationObserver, Dismissible {

    /**
     * Fix that the geocoded mode selects; when no form state is saved it falls back to the last
     * geocoding position.
     */
    private LocationFix geocodedLocation;
    /**
     * Taken from the GPS checkbox when BACK is handled, and decides between selecting the geocoded
     * fix and clearing the selection.
     */
    private boolean useGps = true;
    /**
     * Inputs of the pending request. requestGeocode reads them, onResult copies them onto the
     * result fix, and execute resets them to empty strings before decoding.
     */
    private String address = null, city = null, country = null;
    /**
     * Parsed reply of the current request. onSuccess sets it, and it is cleared before each post
     * and after onResult or onError, so onResult acts only on a reply parsed for this request.
     */
    private GeocodeResult geocodeResult = null;
    private LocationFix gpsLocation = null;
    private CheckBox gpsCheckBox = null;
    private EditText addressField = null;
    private EditText cityField = null;
    private EditText countryField = null;
    TextView coordinatesView = null;
    private ImageView statusIcon = null;
    private TextView modeLabel = null;
    /**
     * ready is false while a request is in flight and turns true again in onResult or on a
     * ConfigException. The initial values are a snapshot of the form taken at the end of onCreate,
     * so that BACK can tell whether anything changed.
     */
    private boolean ready = true, initialGpsChecked = false;
    private String initialAddress = null, initialCity = null, initialCountry = null;
    /**
     * Last form body sent, kept so that dismiss can post the same request again.
     */
    private String requestParams = "";
    /**
     * Becomes true only in init, and chooses between dialogs and TaskCallback results in every
     * callback.
     */
    private boolean taskMode = false;
    /**
     * Callback from the latest execute call; onResult and onError use it to report task outcomes.
     */
    private TaskCallback taskCallback = null;
    /**
     * Task name, action and parameters of the last task-mode request. dismiss reuses them, and
     * onError reads the reply's idcall from them.
     */
    private String taskName = null;   
    private String actionName = null;   
    private Map taskParameters = null;


    // Testo della posizione: caption o descrizione, seguita dalle coordinate
    static String describeLocation(GeocodingActivity activity, LocationFix fix) {
        // Returns null for a null fix. A geocoded fix adds its name only when that name is
        // non-empty, and any other fix adds the tracker's reverse-geocoded text. Either part is
        // followed by a blank line and then the coordinates, placed in the coordinates_format
        // string.
        String text;
        if (fix == null) {
            text = null;
        } else {
            StringBuffer buffer = new StringBuffer();
            if (fix.isGeocoded()) {
                if (fix.getName() != null && !fix.getName().equals("")) {
                    buffer.append(fix.getName()).append("\n\n");
                }
            } else {
                buffer.append(LocationTracker.getInstance().reverseGeocode(fix)).append("\n\n");
            }
            String[] coordinates = {LocationTracker.formatCoordinate(fix.getLatitude()), LocationTracker.formatCoordinate(fix.getLongitude())};
            text = buffer.append(MessageFormat.format(activity.getString(Strings.coordinates_format), coordinates[0], coordinates[1]))
                    .toString();
        }
        return text;
    }


    /**
     * Posts the body through the Navigator with this activity as the callback. In task mode the
     * task details travel in the navigation parameters and come back to onResult as
     * actionTaskParameters. In UI mode the activity is passed as calling_activity instead.
     */
    private void postRequest(String url, String postData, String taskName, String actionName, Map parameters) {
        Map params = new HashMap();
        params.put("http://method", "POST");
        params.put("http://postdata", postData);
        if (taskMode) {

            // Per eventualmente ripetere operazione
            this.taskName = taskName;   
            this.actionName = actionName;   
            this.taskParameters = parameters;

            params.put("actionTaskTaskName", taskName);
            params.put("actionTaskActionName", actionName);
            params.put("actionTaskParameters", parameters);
            
        } else {
            params.put("calling_activity", this);
        }
        try {
            // Cleared first so that onResult cannot act on a reply left over from an earlier
            // request.
            this.geocodeResult = null;
            Navigator.getInstance().navigate(url, params, null, this, true);
            // This is reached only when navigate did not throw. On failure, ready keeps its
            // previous value and onError reports the failure.
            this.ready = false;
        } catch (Exception e) {
            // Passes the URL as the task name. onError then reports the failure as a notice or
            // through the task callback.
            onError(url, e);
            return;
        }
        // In UI mode the loading dialog is shown once the request has started.
        if (!taskMode) DialogManager.getInstance().showLoading("", getString(Strings.geocoding_progress), this);
    }



    /**
     * Builds the form body. ad is always sent, even when empty; city and nat are added only when
     * non-blank. For example, "Via Roma 1", "Torino" and a blank country give
     * "ad=Via%20Roma%201&city=Torino". Values are URL-encoded.
     */
    private void requestGeocode(String taskName, String actionName, Map parameters) {
        StringBuffer params = new StringBuffer();
        params.append("ad=").append(Uri.encode(this.address));
        if (this.city != null && !this.city.trim().equals("")) {
            params.append("&city=").append(Uri.encode(this.city));
        }
        if (this.country != null && !this.country.trim().equals("")) {
            params.append("&nat=").append(Uri.encode(this.country));
        }
        this.requestParams = params.toString();
        // The task details are only passed on here; postRequest keeps them only in task mode.
        postRequest(ActivityRouter.geocodeUrl, requestParams, taskName, actionName, parameters);
    }



    /**
     * Sets the status label to geocoded or GPS and starts a new GeocodingThread for each non-null
     * fix. A null fix shows the GPS label and a placeholder for the coordinates.
     */
    private void showLocation(LocationFix fix) {
        TextView statusLabel = (TextView)findViewById(Ids.status_label);
        if (fix != null) {
            if (fix.isGeocoded())
                statusLabel.setText(getString(Strings.position_geocoded));
            else
                statusLabel.setText(getString(Strings.position_gps));
            (new GeocodingThread(GeocodingActivity.this, fix)).start();
        } else {
            statusLabel.setText(getString(Strings.position_gps));
            coordinatesView.setText("--\n");
        }
    }



    /**
     * Copies the address parts of the fix into the form; a null fix leaves the fields as they are.
     */
    private void fillFields(LocationFix fix) {
        if (fix != null) {
            addressField.setText(fix.getAddress());
            cityField.setText(fix.getCity());
            countryField.setText(fix.getCountry());
        }
    }


    /**
     * Ignores null. Otherwise it keeps the fix, writes it to the settings as the form state and
     * saves at once, so the next onCreate or init reads it back.
     */
    private void setGeocodedLocation(LocationFix fix) {
        if (fix != null) {
            this.geocodedLocation = fix;
            ((AppSettings)PreferencesManager.getInstance().getListener()).setGeocodingFormState(geocodedLocation);
            PreferencesManager.getInstance().persist();
        }
    }

    /**
     * Entry point for task mode. It sets taskMode and loads the same saved positions as onCreate
     * without touching any view. A saved last geocoding position takes the place of the form state
     * and is written back as the form state.
     */
    @Override
    public final void init() {
        this.taskMode = true;
        AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener();
        gpsLocation = settings.getLastGeocodingPosition();
        geocodedLocation = settings.getGeocodingFormState();
        if (geocodedLocation == null) geocodedLocation = gpsLocation;
        if (gpsLocation != null) {
            useGps = true;
            setGeocodedLocation(gpsLocation);
        }
    }


    // Gestione eventi del LocationTracker

    @Override
    public final void onStateChanged(int newState) {
        // States 1, 2 and 3 select the init, running and fix icons; any other value shows the idle
        // icon.
        switch (newState) {
        case 1:
            statusIcon.setImageDrawable(getResources().getDrawable(Drawables.tracker_init));
            break;
        case 2:
            statusIcon.setImageDrawable(getResources().getDrawable(Drawables.tracker_running));
            break;
        case 3:
            statusIcon.setImageDrawable(getResources().getDrawable(Drawables.tracker_fix));
            break;
        default:
            statusIcon.setImageDrawable(getResources().getDrawable(Drawables.tracker_idle));
        }
    }


    @Override
    public final void onLocationChanged(LocationFix newFix) {
        // Redraws only when the tracker's current fix and the new fix are both non-null and not
        // geocoded, so a geocoded current fix stays on screen when GPS updates arrive.
        LocationFix currentFix = LocationTracker.getInstance().getCurrentFix();
        if (currentFix != null && !currentFix.isGeocoded() && newFix != null && !newFix.isGeocoded())
            showLocation(newFix);
    }

    // Gestione dei lookupGeocode


    @Override
    public final void onSuccess(String taskName, InputStream theInput, Map parameters) {
        // Only parses the reply; all handling waits for onResult, which reads and then clears the
        // field.
        geocodeResult = new GeocodeResult();
        geocodeResult.parse(theInput);
    }


    /**
     * For 'geocode', decodes addr, city and country as UTF-8 and geocodes when at least one is
     * non-blank, otherwise answers 400. For 'switch', selects a fix and answers 200, or 420 for an
     * unknown mode. Any other action answers 405. Each direct answer carries the caller's idcall.
     */
    @Override
    public final void execute(String taskName, String actionName, Map parameters, TaskCallback mCallback) {

           // Tenere traccia della callback; sarà possibile usarlo più avanti
           taskCallback = mCallback;

           if (actionName.equals("geocode")) {
               try {
                   country = "";
                   city = "";
                   address = "";
                   // A missing key keeps the empty string set just above, so the blank test treats
                   // it as absent. For example, passing only city=Torino leaves address and
                   // country empty, and the request is still sent.
                   if (parameters.containsKey("addr")) address = URLDecoder.decode((String)parameters.get("addr"), "UTF-8");
                   if (parameters.containsKey("city")) city = URLDecoder.decode((String)parameters.get("city"), "UTF-8");
                   if (parameters.containsKey("country")) country = URLDecoder.decode((String)parameters.get("country"), "UTF-8");
                    
                   // requestGeocode
                   if (address != null && !address.trim().equals("") || 
                       city != null && !city.trim().equals("") || 
                       country != null && !country.trim().equals("")) {
                         
                       // The answer arrives later through onResult or onError, not from this call.
                       requestGeocode(taskName, actionName, parameters);
                       
                   } else {
                         
                       // Indirizzo da geocodificare mancante! 
                       TaskResult r = new TaskResult(400, "Missing parameters", null, (String)parameters.get("idcall"));
                       mCallback.onComplete(r, parameters);
                       
                   }
                   
               } catch (UnsupportedEncodingException e) {}
           }
           
           // Indica se usare il gps o la posizione geocodificata
           else if (actionName.equals("switch")) {
               String mode = (String)parameters.get("mode");
               // The mode is compared without regard to case, so "GPS" and "gps" both select GPS.
               if (mode.equalsIgnoreCase("gps")) {
                   LocationTracker.getInstance().selectFix(null);
                   TaskResult r = new TaskResult(200, null, null, (String)parameters.get("idcall"));
                   mCallback.onComplete(r, parameters);
               } else if (mode.equalsIgnoreCase("geocoded")) {
                   // Selects the geocoded fix loaded by init or onCreate, which is null when
                   // nothing was saved.
                   LocationTracker.getInstance().selectFix(geocodedLocation);
                   TaskResult r = new TaskResult(200, null, null, (String)parameters.get("idcall"));
                   mCallback.onComplete(r, parameters);
               } else {
                   TaskResult r = new TaskResult(420, "Mode " + mode + " not supported", null, (String)parameters.get("idcall"));
                   mCallback.onComplete(r, parameters);
               }
               
           } else {

               TaskResult r = new TaskResult(405, "Operation not available or enabled", null, (String)parameters.get("idcall"));
               mCallback.onComplete(r, parameters);

           }

       }
    


    /**
     * Called after onSuccess, or after a request that produced no parsed reply. It marks the
     * activity as ready again and clears geocodeResult on every path.
     */
    @Override
    public final void onResult(String taskName, Map parameters) {
        
        if (!taskMode) DialogManager.getInstance().dismissProgress();
        ready = true;
            
        if (geocodeResult != null) {
            
            // Indirizzo riconosciuto da mostrare per conferma
            String address = geocodeResult.getAddress();
            // From here on, the local address is the text the service recognized, while
            // this.address is what was typed. The fix keeps the typed parts and takes the
            // recognized text as its name.
            DialogManager dm = DialogManager.getInstance();
            // The task details that postRequest sent along; they are null in UI mode, where this
            // code does not read them.
            Map actionTaskParameters = (Map)parameters.get("actionTaskParameters");
            
            // Controllo 
            if (geocodeResult.getStatus().equalsIgnoreCase("OK")) {
            
                // The fix is stamped with the current time, not a time from the reply.
                gpsLocation = new LocationFix(geocodeResult.getLatitude(), geocodeResult.getLongitude(), geocodeResult.getAltitude(), new Date());
                gpsLocation.setGeocoded();
                gpsLocation.setAddress(this.address);
                gpsLocation.setCity(this.city);
                gpsLocation.setCountry(this.country);

                if (address != null && !address.equals("")) {
                    gpsLocation.setName(address);
                }
                
                
                // In interfaccia utente si seleziona la modalità 'geocoding'
                // e si visualizza l'html di ritorno, se presente
                if (!this.taskMode) {
                    
                    // Saves and selects the new fix before any dialog is shown.
                    setGeocodedLocation(gpsLocation);
                    LocationTracker.getInstance().selectFix(gpsLocation);
                    
                    GeocodingOkListener okListener = new GeocodingOkListener(GeocodingActivity.this);
                    
                    String html = geocodeResult.getHtml();
                    if (html != null && !html.equals("")) {

                        String htmlData = geocodeResult.getHtml();
                        Map alertParams = new HashMap();
                        alertParams.put("html_data", htmlData);
                        // When the reply carries HTML, it is shown in place of the confirm dialog.
                        // The method then returns early, clearing geocodeResult itself.
                        DialogManager.getInstance().navigate("alert_html", alertParams, GeocodingActivity.this);
                        geocodeResult = null;
                        return;
                        
                    } else {
                        if (address != null && !address.equals("")) {
                            dm.showConfirm(null, address, okListener, this);
                        } else {
                            dm.showConfirm(null, getString(Strings.geocoding_done), okListener, this);
                        }
                    }
                    
                    
                // In modalità task, restituire le coordinate al chiamante
                } else {
                    Map intentParams = new HashMap();
                    // Coordinates are sent as strings in the tracker's format, and the timestamp
                    // is the current time in milliseconds.
                    intentParams.put("latitude", "" + LocationTracker.formatCoordinate(geocodeResult.getLatitude()));
                    intentParams.put("longitude", "" + LocationTracker.formatCoordinate(geocodeResult.getLongitude()));
                    if (address != null && !address.equals("")) intentParams.put("address", address);
                    intentParams.put("timestamp", "" + System.currentTimeMillis());
                    // The idcall comes from the parameters stored with the request, which ties
                    // this reply to the caller's call.
                    TaskResult r = new TaskResult(200, null, intentParams, (String)actionTaskParameters.get("idcall"));
                    taskCallback.onComplete(r, actionTaskParameters);
                }

                
            // Modalità task informata tramite callback
            } else {
                if (!this.taskMode) {
                    // Shows the service's text when there is one, otherwise a generic not-found
                    // message.
                    dm.showNotice(((address != null && !address.equals("")) ? address:getString(Strings.geocoding_not_found)), this);
                } else {
                    TaskResult r = new TaskResult(420, "Geocode address error", null, (String)actionTaskParameters.get("idcall"));
                    taskCallback.onComplete(r, actionTaskParameters);
                }
            }
        }
        geocodeResult = null;

    }



    /**
     * A ConfigException makes the activity ready again and starts the external login with
     * "current" as the target. Other failures become a notice or a 420 task result built from the
     * stored task parameters.
     */
    @Override
    public final void onError(String taskName, Throwable error) {
        
        if (!taskMode) DialogManager.getInstance().dismissProgress();
        geocodeResult = null;
        
        if (error instanceof ConfigException) {
            ready = true;
            // Registered first, because an external login shows its dialogs and navigation on the
            // current activity.
            ServiceRegistry.getInstance().setCurrentActivity(GeocodingActivity.this);
            LoginActivity.startLogin("current");
        }
        
        // Modalità task informata tramite callback
        else {
            if (!this.taskMode) {
                DialogManager.getInstance().showNotice(getString(Strings.geocoding_error), this);
            } else {
                TaskResult r = new TaskResult(420, "Geocode address error", null, (String)taskParameters.get("idcall"));
                taskCallback.onComplete(r, taskParameters);
            }
        }
        
    }
    

    @Override
    public final boolean shouldOverride(String url, Map params) {
     
        // Non navigabile
        return true;
        
    }

    
    /**
     * Posts the last body again with the last task details; in UI mode the loading dialog
     * reappears and ready drops to false.
     */
    @Override
    public final void dismiss() {
        postRequest(ActivityRouter.geocodeUrl, requestParams, taskName, actionName, taskParameters);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super
        super.onCreate(savedInstanceState);
        setContentView(Layouts.geocoding);
        this.gpsCheckBox = (CheckBox)findViewById(Ids.gps_checkbox);
        this.addressField = (EditText)findViewById(Ids.address_field);
        this.cityField = (EditText)findViewById(Ids.city_field);
        this.countryField = (EditText)findViewById(Ids.country_field);
        this.coordinatesView = (TextView)findViewById(Ids.coordinates_text);
        this.statusIcon = (ImageView)findViewById(Ids.status_icon);
        modeLabel = (TextView)findViewById(Ids.mode_label);
        

        // Info unità di misura
        AppSettings settings = (AppSettings) PreferencesManager.getInstance().getListener();
        String infoDescription = "";
        // The unit text is shown only when screen info is enabled. It is taken from three parallel
        // arrays, at the index whose locale matches the setting, and stays empty when no locale
        // matches or the unit is neither km nor miles.
        if (settings.getScreeninfoVisibility() == AppSettings.SCREENINFO_SHOWN) {
            String[] locales = getResources().getStringArray(StringArrays.info_locales);
            String[] km = getResources().getStringArray(StringArrays.info_km);
            String[] miles = getResources().getStringArray(StringArrays.info_miles);

            // Cerco il valore corrente
            for (int i = 0; i < locales.length; i++) {
                if (locales[i].equals(settings.getLocale())) {
                    if (settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_KM) 
                        infoDescription = km[i];
                    else if (settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_MI) 
                        infoDescription = miles[i];
                    break;
                }
            }
        }

        modeLabel.setText(infoDescription);
        // Paired with removeListener in onDestroy, so the tracker stops calling back into a
        // destroyed activity.
        LocationTracker.getInstance().addListener(this);
        AppSettings appSettings = (AppSettings) PreferencesManager.getInstance().getListener();
        gpsLocation = appSettings.getLastGeocodingPosition();
        geocodedLocation = appSettings.getGeocodingFormState();
        if (geocodedLocation == null) geocodedLocation = gpsLocation;
        // A saved last geocoding position comes first: it fills the form, checks the GPS box and
        // is saved again as the form state. Otherwise the saved form state, if any, only fills the
        // form.
        if (gpsLocation != null) {
            fillFields(gpsLocation);
            gpsCheckBox.setChecked(true);
            useGps = true;
            setGeocodedLocation(gpsLocation);
        } else if (geocodedLocation != null) {
            fillFields(geocodedLocation);
        }
        showLocation(LocationTracker.getInstance().getCurrentFix());
        // The snapshot is taken after all restoring, so onKeyDown counts only the user's own edits
        // as changes.
        initialGpsChecked = gpsCheckBox.isChecked();
        initialAddress = addressField.getText().toString();
        initialCity = cityField.getText().toString();
        initialCountry = countryField.getText().toString();
    }



    @Override
    protected void onDestroy() {
        LocationTracker.getInstance().removeListener(this);
        super.onDestroy();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.geocoding, menu);
        return true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK with no change to the box or the fields leaves normally. With changes and no
        // request in flight, it either confirms a mode switch or geocodes the edited fields. While
        // a request is running, it falls through to the default BACK handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean gpsChecked = gpsCheckBox.isChecked();
            String newAddress = addressField.getText().toString();
            String newCity = cityField.getText().toString();
            String newCountry = countryField.getText().toString();
            boolean changed = (gpsChecked != initialGpsChecked || !newAddress.equals(initialAddress) || !newCity.equals(initialCity) || !newCountry.equals(initialCountry));
            if (!changed) return super.onKeyDown(keyCode, event);
            useGps = gpsCheckBox.isChecked();
            if (ready) { 
                gpsChecked = gpsCheckBox.isChecked();
                newAddress = addressField.getText().toString();
                newCity = cityField.getText().toString();
                newCountry = countryField.getText().toString();
                // Modificata solo la selezione del gps
                changed = (gpsChecked != initialGpsChecked && newAddress.equals(initialAddress) && newCity.equals(initialCity) && newCountry.equals(initialCountry));
                if (changed && useGps) {
                    LocationTracker.getInstance().selectFix(geocodedLocation);
                    GeocodingCancelListener cancelListener = new GeocodingCancelListener(this);
                    DialogManager.getInstance().showConfirm(null, getString(Strings.confirm_geocoded), cancelListener, this);
                    return true;
                } else if (!useGps) {
                    LocationTracker.getInstance().selectFix(null);
                    GeocodingCloseListener closeListener = new GeocodingCloseListener(this);
                    DialogManager.getInstance().showConfirm(null, getString(Strings.confirm_gps), closeListener, this);
                    return true;
                } else {
                    address = addressField.getText().toString();
                    city = cityField.getText().toString();
                    country = countryField.getText().toString();
                    // One non-blank field is enough to geocode; when all three are blank, a notice
                    // names the three labels.
                    if ((address != null && !address.trim().equals("")) || (city != null && !city.trim().equals("")) || (country != null && !country.trim().equals(""))) {
                        // Sent with no task details, as a UI-mode request.
                        requestGeocode(null, null, null);
                        return true;
                    } else {
                        String[] lb = new String[3];
                        lb[0] = getString(Strings.label_address);
                        lb[1] = getString(Strings.label_city);
                        lb[2] = getString(Strings.label_country);
                        MessageFormat mf = new MessageFormat(getString(Strings.missing_fields));
                        DialogManager.getInstance().showNotice(mf.format(lb), this);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menu_input_method) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        } else if (item.getItemId() == Ids.menu_clear) {
            addressField.setText("");
            cityField.setText("");
            countryField.setText("");
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
