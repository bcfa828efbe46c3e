/*
 * Runs an HTML-driven app shell inside a map-capable activity. Pages are fetched through a
 * BrowserClient that applies a chain of HTML filters, then shown in two alternating WebViews (A
 * and B) inside a ViewFlipper. A third WebView holds a wait page and a MapView serves map
 * responses. Before each load, shouldHandle picks the animations and flips activeWebIndex;
 * dispatchEvent then loads the result into the newly active view and applies the page properties
 * kept as view tags, and logError/playTransition flip back when a load fails. Native results
 * (camera, gallery, barcode, contacts, events, payments, location) reach the page as javascript:
 * URLs carrying a status code and the page's idcall, built from per-action state (parameters,
 * imagePath, thumbnailPath, pendingContact, pendingEvent) that onNavigate clears when it finishes.
 */
package com.velsator.mobile.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.velsator.mobile.Anims;
import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.Menus;
import com.velsator.mobile.StringArrays;
import com.velsator.mobile.Strings;
import com.velsator.mobile.filter.AdDivFilter;
import com.velsator.mobile.filter.CssLinkFilter;
import com.velsator.mobile.filter.DeferredAction;
import com.velsator.mobile.filter.ImgSrcFilter;
import com.velsator.mobile.filter.MetaTagFilter;
import com.velsator.mobile.filter.PageContentFilter;
import com.velsator.mobile.filter.PayDivFilter;
import com.velsator.mobile.filter.ScriptPathRewriter;
import com.velsator.mobile.filter.TitleFilter;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.anim.FlipAnimation;
import com.velsator.mobile.ui.map.MapListener;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.popup.ContextPopup;
import com.velsator.mobile.ui.popup.ActionItem;
import com.velsator.mobile.ui.response.HtmlResponse;

import common.android.ServiceRegistry;
import common.android.browser.AlertChromeClient;
import common.android.browser.BrowserClient;
import common.android.browser.WebViewBridge;
import common.android.cache.DiskCache;
import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
import common.android.account.Account;
import common.android.account.AccountType;
import common.android.account.ContactEntry;
import common.android.account.ContactType;
import common.android.account.ProfileData;
import common.android.check.ResultListener;
import common.android.model.CalendarEvent;
import common.android.location.LocationFix;
import common.android.location.LocationObserver;
import common.android.location.LocationTracker;
import common.android.mediaplayer.MediaPlayerListener;
import common.android.payment.PaymentListener;
import common.android.payment.PaymentManager;
import common.android.payment.PaymentStatus;
import common.android.payment.PaymentStatusListener;
import common.android.payment.PaymentTransaction;
import common.android.payment.ProcessingResult;
import common.android.prefs.PreferencesManager;
import common.android.task.TaskCallback;
import common.android.task.TaskResult;
import common.android.ui.ActivityCallback;
import common.android.ui.DialogManager;
import common.android.ui.Dismissible;
import common.android.url.AndroidHelper;
import common.android.url.AppException;
import common.android.url.Base64;
import common.android.url.ConfigException;
import common.android.url.DeviceType;
import common.android.url.FileUtils;
import common.android.url.StateException;
import common.android.url.UrlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * The activity is itself the listener for the browser, navigator, payment manager, location
 * tracker, result checks and dialogs, so every callback below runs against the same shared fields.
 * currentWebView is the view that all JavaScript replies go to, and activeWebIndex (1 for A, 2 for
 * B) decides which view the next page is written into.
 */
public class HtmlBrowserActivityMultiWebview extends MapActivity implements View.OnClickListener, MapListener, TaskCallback, WebViewBridge, NavigationCallback, PaymentListener, PaymentStatusListener, LocationObserver, ResultListener, MediaPlayerListener, ActivityCallback, Dismissible {
	/**
	 * Vista inflater.
	 */
	LayoutInflater inflater = null;
	
	/**
	 * Layout radice del risultato della pagina.
	 */
	RelativeLayout rootLayout = null;
	
	/**
	 * Risultato dell'attivity chiamata.
	 */
	private int activityResultCode = Activity.RESULT_OK;
	
	/**
	 * Toolbar.
	 */
	ContextPopup toolbar = null;
	
	/**
	 * Toolbar items.
	 */
	List actionItems = new ArrayList();
	
	/**
	 * Webview di informazioni.
	 */
	WebView infoWebView = null;
	
	/**
	 * Label del titolo.
	 */
	TextView headerText = null;
	
	/**
	 * Layout per il banner.
	 */
	LinearLayout bannerLayout = null;
	
	/**
	 * Indica se mostrare la search bar.
	 */
	boolean searchShown = false;
	
	/**
	 * Indica se la search bar è abilitata.
	 */
	boolean searchEnabled = false;
	
	/**
	 * Indica se il ticker è abilitato.
	 */
	boolean tickerEnabled = false;
	
	/**
	 * Traslazione per l'animazione di ingresso.
	 */
	TranslateAnimation slideTranslation = null;
	
	/**
	 * Layout per la barra del search.
	 */
	LinearLayout searchBarLayout = null;
	
	/**
	 * Layout per la barra di tab.
	 */
	LinearLayout tabBarLayout = null;
	
	/**
	 * Layout dell'applicazione.
	 */
	LinearLayout mainLayout = null;
	
	/**
	 * Barra di search.
	 */
	EditText searchEdit = null;
	
	/**
	 * Pulsante di ricerca.
	 */
	private Button searchButton = null;
	
	/**
	 * Layout superiore.
	 */
	LinearLayout topLayout = null;
	
	/**
	 * Layout inferiore.
	 */
	LinearLayout bottomLayout = null;
	
	/**
	 * Indica se il payview è abilitato.
	 */
	boolean payEnabled = false;
	
	/**
	 * Indica se la tab bar è abilitata.
	 */
	boolean tabBarEnabled = false;
	
	/**
	 * Vista web corrente.
	 */
	WebView currentWebView = null;
	
	/**
	 * Percorso di lettura temporaneo.
	 */
	private String imagePath = null;
	
	/**
	 * Percorso temporaneo per thumbnail.
	 */
	private String thumbnailPath = null;
	
	/**
	 * Indica se è avvenuto un errore sull'immagine.
	 */
	private boolean imageError = false;
	
	/**
	 * Indica se è avvenuto un errore in memoria.
	 */
	private boolean memoryError = false;
	
	/**
	 * Parametri.
	 */
	private Map parameters = null;
	
	/**
	 * Upload files.
	 */
	private Map uploadMap = new HashMap();
	
	/**
	 * Browser.
	 */
	BrowserClient browser = null;
	
	/**
	 * Risposta del submit.
	 */
	private HtmlResponse pendingResponse = null;
	
	/**
	 * Risposta html generica.
	 */
	private String pendingBody = null;
	
	/**
	 * Url dell'ultimo submit.
	 */
	private String lastPostUrl = null;
	
	/**
	 * Transazione corrente.
	 */
	private PaymentTransaction currentTransaction = null;
	
	/**
	 * Callback in corso.
	 */
	private String pendingCallback = null;
	
	/**
	 * Call id in corso.
	 */
	private String pendingCallId = null;
	
	/**
	 * Url da inviare (submit).
	 */
	private String pendingPostUrl = null;
	
	/**
	 * Dati da inviare.
	 */
	private Map pendingPostData = null;
	
	/**
	 * Indica la transazione in corso.
	 */
	private PaymentTransaction pendingTransaction = null;
	
	/**
	 * Indica se è il primo caricamento dell'activity.
	 */
	boolean firstLoad = true;
	
	/**
	 * Animator.
	 */
	ViewFlipper mainFlipper = null;
	
	/**
	 * Layout delle view web.
	 */
	LinearLayout webLayout = null;
	
	/**
	 * Flipper delle viste web.
	 */
	ViewFlipper contentFlipper = null;
	
	/**
	 * Vista web A.
	 */
	WebView webViewA = null;
	
	/**
	 * Vista web B.
	 */
	WebView webViewB = null;
	
	/**
	 * Vista web C.
	 */
	WebView webViewC = null;
	
	/**
	 * Mappa.
	 */
	MapView mapView = null;
	
	/**
	 * Indica la view corrente.
	 */
	int activeWebIndex = 2;
	
	/**
	 * Indica se la mappa è stata visualizzata.
	 */
	boolean mapRendered = false;
	
	/**
	 * Indica lo stato del geocoding.
	 */
	int geocodingState;
	
	/**
	 * Proprietà della pagina da associare alla prossima vista.
	 */
	private Map pendingTags = new HashMap();
	
	/**
	 * Contatto da esportare.
	 */
	private ProfileData pendingContact = null;
	
	/**
	 * Evento da esportare.
	 */
	private CalendarEvent pendingEvent = null;
	
	/**
	 * Formatter per la data di un evento.
	 */
	private DateFormat eventDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	/**
	 * Indica se la pagina wait è disponibile.
	 */
	boolean waitAvailable = false;
	
	/**
	 * Animation listener.
	 */
	private VisibilityAnimationListener animationListener = null;
	
	/**
	 * Indica se il passaggio pagine deve essere ritardato.
	 */
	boolean transitionDelayed = false;
	
	/**
	 * Url corrente.
	 */
	String pendingUrl = null;
	
	/**
	 * Altezza originale del layout principale.
	 */
	int savedLayoutHeight;
	
	/**
	 * Indica se la splash è disponibile.
	 */
	private boolean splashAvailable = false;
	
	/**
	 * Indica se la splash è visibile.
	 */
	private boolean splashShowing = false;
	
	/**
	 * Timer per il nascondimento della wait.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Listener.
	 */
	Animation.AnimationListener inAnimationListener = new LayoutAnimationListener(this);
	
	/**
	 * Listener.
	 */
	Animation.AnimationListener outAnimationListener = new BlankPageAnimationListener(this);
	
	/**
	 * Listener.
	 */
	Animation.AnimationListener backInAnimationListener = new SlideEndListener(this);
	
	/**
	 * Listener.
	 */
	Animation.AnimationListener backOutAnimationListener = new SlideStartListener(this);
	
	/**
	 * Animazione comune.
	 */
	private Animation slideInAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideOutAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideBackInAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideBackOutAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideVInAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideVOutAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideVBackInAnimation;
	
	/**
	 * Animazione comune.
	 */
	private Animation slideVBackOutAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipHInAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipHOutAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipHBackInAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipHBackOutAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipVInAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipVOutAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipVBackInAnimation;
	
	/**
	 * Animazione 3D.
	 */
	private FlipAnimation flipVBackOutAnimation;
	
	/**
	 * Animazione di fade.
	 */
	Animation fadeInAnimation;
	
	/**
	 * Animazione di fade.
	 */
	Animation fadeOutAnimation;
	
	/**
	 * Reimposta gli attributi della webview corrente.
	 * @param page
	 * @param fromHistory
	 */
	private void applyWebViewTags(WebView page, boolean fromHistory) {
		// pendingTags is consumed once: it is copied onto the first view passed here and then set
		// to null, so every later call only re-reads tags already stored on a view. Because the
		// field starts as an empty HashMap, the first call tags that view with an empty copy.
		if (pendingTags != null) {
			page.setTag(Ids.page_properties, new HashMap(pendingTags));
			pendingTags = null;
		}
		// Properties are read back from the view's own tag rather than from pendingTags, so a view
		// shown again on Back replays the settings of the page it holds.
		Map properties = (Map)page.getTag(Ids.page_properties);
		if (properties != null) {
			// Imposta il titolo
			logMessage((String)properties.get("title"));
			// A "range" value above zero shows the geocoding range label, and zero or below clears
			// it; when the key is missing the label is shown, which is the same as range 1.
			Integer range = (Integer)properties.get("range");
			if (range != null) {
				updateRangeLabel(range > 0);
			}
			else {
				updateRangeLabel(true);
			}
			// Aggiorna le proprietà del browser
			Boolean cache = (Boolean)properties.get("cache");
			if (cache != null) {
				browser.setCacheable(cache);
			}
			Boolean historyCache = (Boolean)properties.get("historycache");
			if (historyCache != null) {
				browser.setCacheNext(historyCache);
			}
			// Se non proviene dalla cache, esegue la cancellazione
			if (!fromHistory) {
				// Cache and history clearing runs only for a fresh load (fromHistory false), so
				// going back to a page does not repeat its clearing. A null or empty "clearcache"
				// value wipes the whole disk cache; any other value removes only that entry.
				Boolean clearCacheFound = (Boolean)properties.get("clearcachefound");
				if (clearCacheFound != null && clearCacheFound) {
					String clearCache = (String)properties.get("clearcache");
					if (clearCache == null || clearCache.equals("")) {
						DiskCache.getInstance().clearAll();
					}
					else {
						DiskCache.getInstance().removeFile(clearCache);
					}
				}
				// "clearhistorycache" and "clearhistory" hold counts that are passed straight to
				// the browser; each is applied only when the page sets it.
				Integer clearHistoryCache = (Integer)properties.get("clearhistorycache");
				if (clearHistoryCache != null) {
					browser.removeHistory(clearHistoryCache);
				}
				Integer clearHistory = (Integer)properties.get("clearhistory");
				if (clearHistory != null) {
					browser.discardHistory(clearHistory);
				}
			}
			// Gestione permanenza su pagina
			String alertWhenLeave = (String)properties.get("alertwhenleave");
			if (alertWhenLeave != null) {
				// Registering this activity as current after setting the leave message lets
				// services that show dialogs find the right activity while the page is up.
				browser.setDialogMessage(alertWhenLeave);
				// Aggiorna i servizi
				ServiceRegistry.getInstance().setCurrentActivity(this);
			}
			// Pagine extra
			Integer pageCount = (Integer)properties.get("goback");
			if (pageCount != null) {
				// The "goback" count is not acted on here; it is queued on the Navigator as a
				// DeferredAction bound to the browser, so the extra back steps run after the
				// current navigation work.
				Navigator.getInstance().enqueueRequest(new DeferredAction(browser, pageCount));
			}
			// Apre dialog di alert
			String alert = (String)properties.get("alert");
			if (alert != null && alert.length() > 0) {
				// The alert is posted through runOnUiThread, which runs it at once when already on
				// the UI thread and queues it otherwise; an empty string shows nothing.
				runOnUiThread(new DialogShower(this, alert));
			}
			// Memorizza l'alert content
			Map alertContent = (Map)properties.get("alert_content");
			if (alertContent != null && !alertContent.isEmpty()) {
				// Each alert_content entry is published to the ServiceRegistry under its own key,
				// so a later page that uses the same key replaces the earlier value. mail_content
				// below follows the same rule.
				for (Iterator iterator = alertContent.keySet().iterator(); iterator.hasNext();) {
					String key = (String)iterator.next();
					ServiceRegistry.getInstance().putService(key, alertContent.get(key));
				}
			}
			// Memorizza il mail content
			Map mailContent = (Map)properties.get("mail_content");
			if (mailContent != null && !mailContent.isEmpty()) {
				for (Iterator iterator = mailContent.keySet().iterator(); iterator.hasNext();) {
					String key = (String)iterator.next();
					ServiceRegistry.getInstance().putService(key, mailContent.get(key));
				}
			}
			// Search bar
			Boolean searchShow = (Boolean)properties.get("search_show");
			if (searchShow != null) {
				// The search flag is applied with absolute=true, so a page asking to show the bar
				// is forced to hide it when searchEnabled is false.
				setSearchVisible(searchShow, true);
			}
			// Action bar
			List actions = (List)properties.get("action_items");
			if (actions != null) {
				// The page's action list replaces the whole current list, and then listeners and
				// icons are reattached by refreshActionItems.
				actionItems = actions;
				refreshActionItems();
			}
			// Tab bar
			List links = (List)properties.get("tabbar_items");
			if (links != null) {
				setTabBarItems(links);
			}
			// Advert
			Boolean advShow = (Boolean)properties.get("adv_show");
			String advContent = (String)properties.get("adv_content");
			String advTicker = (String)properties.get("adv_ticker");
			// Advert and pay view are only shown here; hiding them is left to shouldHandle, which
			// calls the same setters with false before every non-ajax load.
			if (advShow != null && advShow) {
				setAdvert(advShow, advContent, advTicker);
			}
			// Pay view
			Boolean payShow = (Boolean)properties.get("pay_show");
			View payView = (View)properties.get("pay_view");
			if (payShow != null && payShow) {
				setPayView(payShow, payView);
			}
		}
	}
	
	/**
	 * Reimposta gli attributi della webview indicata.
	 * @param page
	 */
	final void rebuildToolbar(WebView page) {
		// Runs the tag pass as a fresh load, so the cache and history clearing properties of the
		// page are applied.
		applyWebViewTags(page, false);
	}
	
	/**
	 * Esegue la transizione di ritorno alla vista precedente.
	 * @param transitionType
	 */
	void playTransition(TransitionType transitionType) {
		// Undoes a forward flip after a failed load. On first load nothing happens. While
		// transitionDelayed is set, the same call is retried after 750 ms. Otherwise the reverse
		// animations for the requested transition are installed, and activeWebIndex is toggled
		// back so the other view is displayed again.
		if (!firstLoad && !transitionDelayed) {
			// Flip centres come from the flipper's current size; before the first layout both are
			// 0, and the rotation then pivots on the top-left corner.
			float centerX = contentFlipper.getWidth() / 2.0f;
			float centerY = contentFlipper.getHeight() / 2.0f;
			if (transitionType == TransitionType.SLIDEH) {
				contentFlipper.setInAnimation(slideBackInAnimation);
				contentFlipper.setOutAnimation(slideBackOutAnimation);
			}
			else if (transitionType == TransitionType.SLIDEV) {
				contentFlipper.setInAnimation(slideVBackInAnimation);
				contentFlipper.setOutAnimation(slideVBackOutAnimation);
			}
			else if (transitionType == TransitionType.FADE) {
				contentFlipper.setInAnimation(fadeInAnimation);
				contentFlipper.setOutAnimation(fadeOutAnimation);
			}
			else if (transitionType == TransitionType.FLIPH) {
				flipHBackInAnimation.setCenter(centerX, centerY);
				flipHBackOutAnimation.setCenter(centerX, centerY);
				contentFlipper.setInAnimation(flipHBackInAnimation);
				contentFlipper.setOutAnimation(flipHBackOutAnimation);
			}
			else if (transitionType == TransitionType.FLIPV) {
				flipVBackInAnimation.setCenter(centerX, centerY);
				flipVBackOutAnimation.setCenter(centerX, centerY);
				contentFlipper.setInAnimation(flipVBackInAnimation);
				contentFlipper.setOutAnimation(flipVBackOutAnimation);
			}
			// Only indices 1 and 2 are toggled. For example, if shouldHandle had moved the index
			// from 2 to 1, a failure here returns it to 2 and view B is shown again; webViewC is
			// never selected this way.
			if (activeWebIndex == 1) {
				activeWebIndex = 2;
			}
			else {
				activeWebIndex = 1;
			}
			currentWebView = activeWebIndex == 1 ? webViewA : webViewB;
			contentFlipper.setDisplayedChild(contentFlipper.indexOfChild(currentWebView));
		}
		else if (!firstLoad && transitionDelayed) {
			// Ritenta la transizione più tardi
			TransitionTask transitionTask = new TransitionTask(this, transitionType);
			// The task goes on the shared Timer, whose single background thread runs tasks in the
			// order they are scheduled.
			timer.schedule(transitionTask, 750L);
		}
	}
	
	/**
	 * Show/hide advert.
	 * @param visible
	 * @param url
	 * @param interval
	 */
	private void setAdvert(boolean visible, String url, String interval) {
		// Showing always goes ahead; hiding only goes ahead when the ticker is enabled, so with
		// tickerEnabled false a hide request does nothing.
		if (visible || tickerEnabled) {
			runOnUiThread(new BarSlideAnimator(this, visible, url, interval));
		}
	}
	
	/**
	 * Show/hide payview.
	 * @param visible
	 * @param value
	 */
	private void setPayView(boolean visible, View value) {
		// Same rule as the advert: a hide request only reaches the UI when payEnabled is true.
		if (visible || payEnabled) {
			runOnUiThread(new SlideAnimationRunnable(this, visible, value));
		}
	}
	
	/**
	 * Show/hide searchview.
	 * @param visible
	 * @param absolute
	 */
	private void setSearchVisible(boolean visible, boolean absolute) {
		// In absolute mode the page cannot force the bar open while search is disabled. The later
		// comparison with searchShown skips posting a runnable when the bar is already in the
		// requested state.
		if (absolute) {
			if (visible && !searchEnabled) {
				visible = false;
			}
		}
		if (visible != searchShown) {
			runOnUiThread(new MultiWebviewToggleBarRunnable(this, visible, absolute));
		}
	}
	
	/**
	 * Show/hide searchview; hiding clears the query.
	 * @param visible
	 */
	final void showSearchBar(boolean visible) {
		// Uses non-absolute mode, so searchEnabled does not veto showing the bar.
		setSearchVisible(visible, false);
	}
	
	/**
	 * Show/hide tabbar.
	 * @param items
	 */
	private void setTabBarItems(List items) {
		// shouldHandle passes null here before each page load, and applyWebViewTags passes the
		// page's tabbar_items.
		runOnUiThread(new LinkBarUpdater(this, items));
	}
	
	/**
	 * Rebuild the action bar.
	 */
	private void updateActionBar() {
		runOnUiThread(new ToolbarRebuilder(this));
	}
	
	/**
	 * Trova il drawable per le action bar.
	 * @param type
	 * @return
	 */
	final Drawable getGeocodingIcon(int type) {
		Drawable result = null;
		// Geocoding states 1, 2 and 3 select the analyzing, error and notification icons; any
		// other value, including the initial 0, selects the default icon.
		switch (type) {
		case 1:
			result = getResources().getDrawable(Drawables.geocoding_analyzing);
			break;
		case 2:
			result = getResources().getDrawable(Drawables.geocoding_error);
			break;
		case 3:
			result = getResources().getDrawable(Drawables.geocoding_notification);
			break;
		default:
			result = getResources().getDrawable(Drawables.geocoding_default);
			break;
		}
		return result;
	}
	
	/**
	 * Aggiorna la vista web.
	 */
	final void refreshWebViews() {
		runOnUiThread(new LayoutResizer(this));
	}
	
	/**
	 * Carica l'url, in POST se richiesto dal parametro submitMethod.
	 * @param uri
	 */
	private void loadUrlOrPost(String uri) {
		if (!uri.equals("#")) {
			String postParams = null;
			int pos = uri.indexOf("submitMethod=");
			if (pos >= 0) {
				String method = uri.substring(pos + "submitMethod=".length()).toLowerCase();
				if (method.startsWith("post")) {
					pos = uri.indexOf('?');
					if (pos >= 0) {
						String postUrl = uri.substring(0, pos);
						postParams = uri.substring(pos + 1);
						uri = postUrl;
					}
				}
			}
			browser.loadPage(browser.resolveUrl(uri), postParams);
		}
	}
	
	/**
	 * Update action bar.
	 */
	private void refreshActionItems() {
		ActionItem item = null;
		// Items keyed SEARCH and GEOCODING get dedicated listeners and icons; every other item,
		// including one with a null key, opens its link through LinkClickListener. The geocoding
		// icon uses the last state stored by onStateChanged.
		for (int i = 0; i < actionItems.size(); i++) {
			item = (ActionItem)actionItems.get(i);
			String itemKey = item.getKey();
			if (itemKey != null && itemKey.equals("SEARCH")) {
				item.setListener(new MultiWebviewToggleClickListener(this, item));
				item.setIcon(getResources().getDrawable(Drawables.search));
			}
			else if (itemKey != null && itemKey.equals("GEOCODING")) {
				item.setTitle(getString(Strings.geocoding));
				item.setListener(new MultiWebviewGeocodingClickListener(this, item));
				item.setIcon(getGeocodingIcon(geocodingState));
			}
			else {
				item.setListener(new LinkClickListener(this, item));
			}
		}
		// The toolbar rebuild is posted only after every item has its listener, so the rebuilt bar
		// never shows an item without one.
		updateActionBar();
	}
	
	/**
	 * Ricarica la pagina corrente se è una pagina di profilo o di azione.
	 */
	private void reloadSettingsDependentPage() {
		// Reloads only when the current URL starts with the profile, profiles or action prefix.
		// This runs after the geocoding (101) and preferences (102) screens return, so pages that
		// depend on those settings show the new values.
		String currentUrl = browser.getCurrentUrl();
		if (currentUrl != null
				&& (currentUrl.startsWith(ActivityRouter.profileUrl) || currentUrl.startsWith(ActivityRouter.profilesUrl) || currentUrl.startsWith(ActivityRouter.actionUrl))) {
			browser.reload();
		}
	}
	
	/**
	 * Legge il percorso dell'immagine dal cursore e ne salva la miniatura.
	 */
	private void cacheThumbnail(Cursor cursor) {
		// Takes ownership of the cursor and always closes it. imagePath and imageId come from the
		// first row; any failure, such as a missing column, resets imageId to 0 before the
		// thumbnail lookup.
		FileOutputStream out = null;
		if (cursor != null) {
			long imageId = 0L;
			try {
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(dataColumn);
					imageId = cursor.getLong(idColumn);
				}
			}
			catch (Exception e) {
				imageId = 0L;
			}
			finally {
				cursor.close();
			}
			int thumbKind;
			// The "thumbsize" parameter set to "micro", in any case, selects MICRO_KIND; a missing
			// parameter or any other value selects MINI_KIND.
			if (parameters != null && parameters.containsKey("thumbsize") && ((String)parameters.get("thumbsize")).equalsIgnoreCase("micro")) {
				thumbKind = MediaStore.Images.Thumbnails.MICRO_KIND;
			}
			else {
				thumbKind = MediaStore.Images.Thumbnails.MINI_KIND;
			}
			// The cursor variable is reused for the thumbnail path query, so the finally block
			// below closes this second cursor, not the one closed above.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageId, thumbKind, null);
			try {
				// Recupera il path della cache
				cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), imageId, thumbKind, new String[] { MediaStore.Images.Thumbnails.DATA });
				if (cursor.moveToFirst()) {
					int thumbnailIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
					thumbnailPath = cursor.getString(thumbnailIdx);
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The media store may report a thumbnail path whose file is missing; only then is the
			// file created from the bitmap fetched above, as a JPEG at quality 100. An existing
			// file is left untouched.
			if (thumbnailPath != null) {
				File thumbnailFile = new File(thumbnailPath);
				if (!thumbnailFile.exists()) {
					try {
						// The parent folder is the text before the last '/': for
						// "/sdcard/thumbs/12.jpg" it is "/sdcard/thumbs", which is created with
						// mkdirs if absent.
						int offset = thumbnailPath.lastIndexOf("/");
						String parentDirectoryPath = thumbnailPath.substring(0, offset);
						File parentDirectory = new File(parentDirectoryPath);
						if (!parentDirectory.exists()) {
							parentDirectory.mkdirs();
						}
						thumbnailFile.createNewFile();
						out = new FileOutputStream(thumbnailFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}
					catch (Exception e) {
						// Senza miniatura il file vuoto si elimina e la pagina riceve l'errore
						thumbnailFile.delete();
						thumbnailPath = null;
					}
					finally {
						if (out != null) {
							try {
								out.close();
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Aggiorna l'etichetta del raggio di geocoding.
	 */
	public final void updateRangeLabel(boolean showRange) {
		// Finds the first GEOCODING item. The loop resets item to null on every non-match, so item
		// is non-null only when such an item exists; with an empty list nothing is updated.
		ActionItem item = null;
		for (int i = 0; i < actionItems.size(); i++) {
			item = (ActionItem)actionItems.get(i);
			String itemKey = item.getKey();
			if (itemKey != null && itemKey.equals("GEOCODING")) {
				break;
			}
			else {
				item = null;
			}
		}
		if (item != null && item.getTextView() != null) {
			AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener();
			String rangeText = "";
			// The label is filled only when showRange is true and screen info is set to shown;
			// otherwise it is set to empty. The range arrays are parallel: the index of the stored
			// range in range_values picks the km or mi label. For example, if the stored range
			// equals values[1] and the unit is km, the text is "< " + kmLabels[1]. A unit that is
			// neither km nor mi leaves the text empty.
			if (showRange && settings.getScreeninfoVisibility() == AppSettings.SCREENINFO_SHOWN) {
				String[] values = getResources().getStringArray(StringArrays.range_values);
				String[] kmLabels = getResources().getStringArray(StringArrays.range_km_labels);
				String[] miLabels = getResources().getStringArray(StringArrays.range_mi_labels);
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(settings.getPositionRange())) {
						if (settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_KM) {
							rangeText = "< " + kmLabels[i];
						}
						else if (settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_MI) {
							rangeText = "< " + miLabels[i];
						}
						break;
					}
				}
			}
			item.getTextView().setText(rangeText);
		}
	}
	
	/**
	 * Nasconde la wait dopo un breve ritardo.
	 */
	final void scheduleDismissWait() {
		// Gives the newly loaded view 750 ms before the ViewFlipperTask runs on the timer thread.
		ViewFlipperTask flipperTask = new ViewFlipperTask(this);
		timer.schedule(flipperTask, 750L);
	}
	
	/**
	 * Home notification.
	 */
	@Override
	public final void onReady() {
		// Treated as the signal to show the home page.
		goHome();
	}
	
	/**
	 * Stato di geocoding.
	 */
	@Override
	public final void onStateChanged(int state) {
		// The state is stored before the icon update, so refreshActionItems can use it later even
		// when no GEOCODING item exists yet.
		geocodingState = state;
		
	    ActionItem item = null;
		for (int i = 0; i < actionItems.size(); i++) {
			item = (ActionItem)actionItems.get(i);
			if (item.getKey() != null && item.getKey().equals("GEOCODING")) {
				break;
			}
			else {
				item = null;
			}
		}
		if (item != null && item.getImageView() != null) {
			item.getImageView().setImageDrawable(getGeocodingIcon(state));
		}
	}
	
	/**
	 * Invocato durante l'operazioni di attach del view.
	 * @param page
	 */
	@Override
	public final void attachView(WebView page) {
		// dispatchEvent sets the response_parameters tag just before loading HTML. The tag is
		// cleared after use, so a second attach of the same view does not dismiss the wait again.
		Map properties = (Map)page.getTag(Ids.response_parameters);
		if (properties != null) {
			// Only HTML responses end the wait. Without the wait page the progress dialog is
			// dismissed and the loaded view is flipped in at once; with it, the flip waits 750 ms
			// through scheduleDismissWait.
			boolean isHtml = properties.containsKey("html_response") && (Boolean)properties.get("html_response");
			if (isHtml) {
				if (!waitAvailable) {
					DialogManager.getInstance().dismissProgress();
					// Without the wait page, flip straight to the loaded view
					runOnUiThread(new ShowChildRunnable(this));
				}
				else {
					scheduleDismissWait();
				}
			}
			// Azzera
			page.setTag(Ids.response_parameters, null);
		}
	}
	
	/**
	 * Risultato di una chiamata asincrona.
	 */
	@Override
	public final void onComplete(TaskResult result, Map parameters) {
		String callback = (String)parameters.get("callback");
		if (callback != null) {
			// The result text is inserted as the raw JavaScript argument, and no idcall is passed,
			// unlike the other callbacks in this class.
			String url = "javascript:" + callback + "(" + result.toString() + ")";
			currentWebView.loadUrl(url);
		}
	}
	
	/**
	 * Processa la transazione.
	 */
	@Override
	public final void onTransaction(PaymentTransaction transaction) {
		// Processa la transazione di pagamento
		currentTransaction = transaction;
		// Stored twice: currentTransaction is what later result and status callbacks report on,
		// while pendingTransaction marks it unfinished so that dismiss() can send it again.
		// onResult (body path) and onError clear pendingTransaction.
		pendingTransaction = transaction;
		// Esegue il post
		Map postParameters = new HashMap();
		postParameters.put("http://method", "POST");
		StringBuilder postData = new StringBuilder();
		postData.append("transid=").append(transaction.getId());
		if (transaction.getReference() != null) {
			postData.append("&transrec=").append(transaction.getReference());
		}
		postData.append("&transstatus=").append(transaction.getStatus());
		if (transaction.getMessage() != null) {
			postData.append("&transerror=").append(transaction.getMessage());
		}
		Map extraParams = transaction.getParameters();
		if (extraParams != null && !extraParams.isEmpty()) {
			Set paramKeys = extraParams.keySet();
			String extraKey;
			String extraValue;
			for (Iterator iterator = paramKeys.iterator(); iterator.hasNext();) {
				extraKey = (String)iterator.next();
				extraValue = (String)extraParams.get(extraKey);
				postData.append("&").append(extraKey).append("=").append(extraValue);
			}
		}
		postParameters.put("http://postdata", postData.toString());
		// Passing this activity as the callback routes the reply through onSuccess and then
		// onResult, or through onError on failure.
		Navigator.getInstance().navigate(ActivityRouter.paymentUrl, postParameters, null, HtmlBrowserActivityMultiWebview.this, true);
	}
	
	/**
	 * Chiamata fallita.
	 */
	@Override
	public final void onPaymentFailed(PaymentTransaction transaction, String paymentError) {
		// A transaction that carries an id or a reference is handed back to the PaymentManager
		// listener. Otherwise it is treated as a provider error and reported to the page.
		if (transaction.getId() != null || transaction.getReference() != null) {
			PaymentManager.getInstance().notifyListener(transaction);
		}
		else {
			// Errore del provider
			String strStatus = (String)transaction.getParameters().get("statuscode");
			// The status defaults to 420 and is replaced only when "statuscode" parses as an
			// integer; "503" gives 503, while null or "abc" keeps 420.
			int status = 420;
			try {
				status = Integer.parseInt(strStatus);
			}
			catch (Exception e) {}
			String callback = (String)transaction.getParameters().get("callback");
			if (callback != null) {
				String idcall = (String)transaction.getParameters().get("idcall");
				// The message is escaped before being placed in the double-quoted statusmsg;
				// idcall is inserted as it is, inside single quotes.
				String url = "javascript:" + callback + "({status:" + status + ",statusmsg:\"" + escapeJavaScript(paymentError) + "\"},'" + idcall + "')";
				currentWebView.loadUrl(url);
			}
		}
	}
	
	/**
	 * Receive a fix.
	 */
	@Override
	public final void onLocationChanged(LocationFix fix) {
		if (fix != null) {
			// Only fixes not yet marked as sent reach the page. Coordinates, altitude, bearing and
			// speed are formatted by LocationTracker, accuracy is the raw double, altitudeAccuracy
			// is always '0', and every value is passed as a string.
			if (!fix.getSent()) {
				String latitude = LocationTracker.formatCoordinate(fix.getLatitude());
				String longitude = LocationTracker.formatCoordinate(fix.getLongitude());
				String altitude = LocationTracker.formatCoordinate(fix.getAltitude());
				double accuracy = fix.getAccuracy();
				String heading = LocationTracker.formatCoordinate(fix.getBearing());
				String velocity = LocationTracker.formatCoordinate(fix.getSpeed());
				long timeStamp = fix.getTimestamp().getTime();
				String url = "javascript:velsator.geolocation.updateCurrentPosition({latitude:'" + latitude + "',longitude:'" + longitude + "',altitude:'" + altitude
						+ "',accuracy:'" + accuracy + "',altitudeAccuracy:'0',heading:'" + heading + "',speed:'" + velocity + "',timestamp:'" + timeStamp + "'})";
				currentWebView.loadUrl(url);
			}
		}
	}

	/**
	 * Aggiorna il titolo della pagina.
	 */
	@Override
	public final void logMessage(String title) {
		// Sets the header title through TitleUpdater on the UI thread; applyWebViewTags calls this
		// with the page's "title" property.
		runOnUiThread(new TitleUpdater(this, title));
	}
	
	/**
	 * Callback sul caricamento.
	 */
	@Override
	public final void onSuccess(String url, InputStream stream, Map params) {
		// Processa il risultato immediatamente
		if (url.equals(ActivityRouter.paymentTransIdUrl)) {
			pendingResponse = new HtmlResponse();
			pendingResponse.parse(stream);
		}
		else {
			// Processa il risultato successivamente
			StringWriter sw = new StringWriter();
			char[] buffer = new char[1024];
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				int n;
				while ((n = br.read(buffer)) != -1) {
					sw.write(buffer, 0, n);
				}
				pendingBody = sw.toString();
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Eccezione di connessione.
	 */
	@Override
	public final void logError(String url, Throwable throwable) {
		// The query is everything after the first '?', or empty when there is none. For page
		// loads, meaning no "ajaxdatatype" in the query, the forward flip made by shouldHandle is
		// undone first; the error is then handled by exception type.
		String query = "";
		if (url.contains("?")) {
			query = url.substring(url.indexOf("?") + 1);
		}
		if (!query.contains("ajaxdatatype")) {
			TransitionType transitionType = null;
			String transition = UrlUtils.getParam(url, "transition");
			if (transition != null) {
				try {
					// The "transition" value is matched by upper-casing it, so "fade" becomes
					// FADE. An unknown value throws inside valueOf, the exception is swallowed,
					// and SLIDEH is used.
					transitionType = TransitionType.valueOf(transition.toUpperCase());
				} catch (Exception e) {}
			}
			if (transitionType == null) {
				transitionType = TransitionType.SLIDEH;
			}
			// Esegue l'animazione di transizione (se non diversamente specificato)
			playTransition(transitionType);
		}
		if (throwable instanceof ConfigException) {
			// Utenza non connessa
			ServiceRegistry.getInstance().setCurrentActivity(HtmlBrowserActivityMultiWebview.this);
			// A ConfigException means the user is not signed in. This activity is registered as
			// current first, so the login flow can return to it.
			LoginActivity.startLogin("current");
		}
		else if (throwable instanceof AppException) {
			// Permette la chiusura della pagina di sistema o il back
			DialogInterface.OnClickListener[] closeListeners = new DialogInterface.OnClickListener[] { new ClosePageListener(this), new BackPromptListener(this) };
			DialogManager.getInstance().showButtonDialog("", getString(Strings.connection_error), new String[] { getString(Strings.retry), getString(Strings.back) }, closeListeners,
					HtmlBrowserActivityMultiWebview.this);
		}
		else if (throwable instanceof StateException) {
			// When the failed request named a callback, the page gets status 420 with the escaped
			// exception message and the idcall; otherwise a generic service error notice is shown.
			if (query.contains("callback")) {
				String callback = UrlUtils.getParam(query, "callback");
				String idcall = UrlUtils.getParam(query, "idcall");
				if (callback != null) {
					String errorUrl = "javascript:" + callback + "({status:420,statusmsg:\"" + escapeJavaScript(throwable.getMessage()) + "\"},'" + idcall + "')";
					currentWebView.loadUrl(errorUrl);
				}
			}
			else {
				// Mostra l'errore
				String error = getString(Strings.service_error);
				DialogManager.getInstance().showNotice(error, HtmlBrowserActivityMultiWebview.this);
			}
		}
		else if (query.contains("ajaxdatatype")) {
			String callback = UrlUtils.getParam(query, "ajaxcallback");
			String idcall = UrlUtils.getParam(query, "idcall");
			if (callback != null) {
				String message = throwable.getMessage();
				// A null, blank or literal "null" message is replaced by the localized ajax error
				// text, so the page always gets a readable statusmsg.
				if (message == null || message.trim().length() == 0 || message.equalsIgnoreCase("null")) {
					message = getString(Strings.ajax_error);
				}
				String errorUrl = "javascript:" + callback + "({status:420,statusmsg:\"" + escapeJavaScript(message) + "\"},'" + idcall + "')";
				currentWebView.loadUrl(errorUrl);
			}
		}
		else {
			// Mostra l'errore
			String error = getString(Strings.page_load_error);
			DialogManager.getInstance().showNotice(error, HtmlBrowserActivityMultiWebview.this);
		}
	}

	/**
	 * Notifica di risultato ottenuto.
	 */
	@Override
	public final void onResult(String url, Map parameters) {
		// The outcome depends on what onSuccess stored. A parsed response is processed when its
		// status is "OK", in any case; otherwise the page callback named in the request's postdata
		// gets 424. A raw body is passed to the payment provider's status listener and the payment
		// is marked processed OK. With neither, an error notice is shown and the payment is marked
		// KO.
		DialogManager.getInstance().dismissProgress();
		if (pendingResponse != null) {
			if (pendingResponse.getStatus().equalsIgnoreCase("OK")) {
				// Notifica di successo
				pendingResponse.process();
				try {
					PaymentManager.getInstance().getProvider(lastPostUrl);
				}
				catch (Exception e) {
				}
			}
			else {
				// Notifica di errore
				String postData = (String)parameters.get("postdata");
				// The callback and idcall come from the "postdata" string sent with the request,
				// not from the page URL.
				String callback = UrlUtils.getParam(postData, "callback");
				if (callback != null) {
					String errorUrl = "javascript:" + callback + "({status:424,statusmsg:\"Connection Error\"},'" + UrlUtils.getParam(postData, "idcall") + "')";
					currentWebView.loadUrl(errorUrl);
				}
			}
			// Clearing the pending post stops a later dismiss() from sending it again.
			pendingPostUrl = null;
			pendingPostData = null;
		}
		else if (pendingBody != null) {
			// Notifica di successo
			try {
				PaymentManager.getInstance().getProvider(lastPostUrl).getStatusListener().onPaymentStatus(pendingBody);
			}
			catch (Exception e) {}
			// The payment is marked OK even when the provider lookup or its status listener
			// throws, because that exception is swallowed.
			PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_OK);
			pendingTransaction = null;
		}
		else {
			// Notifica di errore
			String error = getString(Strings.payment_error);
			DialogManager.getInstance().showNotice(error, HtmlBrowserActivityMultiWebview.this);
			PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_KO);
		}
		// Both holders are cleared on every path, so the next request starts with no stale reply.
		pendingResponse = null;
		pendingBody = null;
	}
	
	/**
	 * Notifica di risultato ottenuto.
	 */
	@Override
	public final void dispatchEvent(String url, Map parameters, String result) {
		// Each flag is true only when its key is present and set to TRUE. Responses that are
		// neither HTML nor ajax are either a map or a file download; HTML and ajax responses are
		// written into a WebView.
		boolean isHtml = parameters.containsKey("html_response") && (Boolean)parameters.get("html_response");
		boolean isMap = parameters.containsKey("render_map") && (Boolean)parameters.get("render_map");
		boolean isAjaxResponse = parameters.containsKey("ajax_response") && (Boolean)parameters.get("ajax_response");
		String ajaxResponseType = null;
		if (parameters.containsKey("ajax_response_mimetype")) {
			ajaxResponseType = (String)parameters.get("ajax_response_mimetype");
		}
		if (!isHtml && !isAjaxResponse) {
			if (isMap) {
				// Mappa
				if (!mapRendered) {
					// The map is built at most once per page, because shouldHandle resets
					// mapRendered before each non-ajax load and prepareMapView sets it.
					new MultiWebviewMapLoadTask(this, url).execute(new String[] { result });
				}
			}
			else {
				String ajaxResponseFile = null;
				if (parameters.containsKey("ajax_response_filename")) {
					ajaxResponseFile = (String)parameters.get("ajax_response_filename");
				}
				if (ajaxResponseFile != null) {
					if (waitAvailable) {
						scheduleDismissWait();
					}
					else {
						DialogManager.getInstance().dismissProgress();
					}
					// Verifica se il file esiste
					File downloadFile = new File(DiskCache.getInstance().getDownloadDir(), ajaxResponseFile);
					if (downloadFile.exists()) {
						Map outParams = new HashMap();
						outParams.put("file", downloadFile);
						outParams.put("mimetype", ajaxResponseType);
						// Request code 6 brings control back to onActivityResult, which deletes
						// the browser's last downloaded file once the viewer closes.
						DialogManager.getInstance().navigateForResult("external_view", outParams, 6, HtmlBrowserActivityMultiWebview.this);
					}
				}
			}
		}
		else {
			// Recupera la direzione
			NavigationAction navigationAction = null;
			// A BACK or RELOAD direction marks the load as coming from history, so
			// applyWebViewTags skips the page's cache and history clearing.
			String direction = UrlUtils.getParam(url, "direction");
			if (direction != null) {
				try {
					navigationAction = NavigationAction.valueOf(direction.toUpperCase());
				} catch (Exception e) {}
			}
			boolean isBack = navigationAction != null && (navigationAction == NavigationAction.BACK || navigationAction == NavigationAction.RELOAD);
			// Html
			if (isHtml) {
				// The target view follows the index that shouldHandle has already flipped, so the
				// new page goes into the view that is not currently shown.
				currentWebView = activeWebIndex == 1 ? webViewA : webViewB;
				Boolean shouldConnect = (Boolean)parameters.get("connect");
				// With connect set to false, the view keeps its current content, but the page's
				// tag properties are still applied. Otherwise the view's page_url tag is set here;
				// shouldHandle later compares it to spot a Back to the other view, and attachView
				// reads response_parameters.
				if (shouldConnect == null || shouldConnect) {
					currentWebView.setTag(Ids.page_url, url);
					currentWebView.setTag(Ids.response_parameters, parameters);
					// The parsed URL is used as base, so relative links and resources in the HTML
					// resolve against the page's own address.
					currentWebView.loadDataWithBaseURL(browser.getParsedUrl(), result, "text/html", "UTF-8", null);
				}
				// Legge le proprietà per la vista
				applyWebViewTags(currentWebView, isBack);
				refreshWebViews();
			}
			else if (isAjaxResponse) {
				// The reply matches when the response mime type contains the requested
				// ajaxdatatype. For example, "application/json" with ajaxdatatype "json" gives
				// status 200 with the body on one line and escaped; "xml" gives 423.
				String query = url.substring(url.indexOf("?") + 1);
				String ajaxCallback = UrlUtils.getParam(query, "ajaxcallback");
				String idcall = UrlUtils.getParam(query, "idcall");
				if (ajaxCallback != null) {
					String ajaxJsData = null;
					if (ajaxResponseType.contains(UrlUtils.getParam(query, "ajaxdatatype"))) {
						String ajaxData = result;
						ajaxData = ajaxData.replaceAll("\\r\\n|\\r|\\n", "");
						ajaxData = escapeJavaScript(ajaxData);
						ajaxJsData = "javascript:" + ajaxCallback + "({status:200,response:\"" + ajaxData + "\"},'" + idcall + "')";
					}
					else {
						ajaxJsData = "javascript:" + ajaxCallback + "({status:423,statusmsg:\"" + "Wrong response mimetype" + "\"},'" + idcall + "')";
					}
					currentWebView.loadUrl(ajaxJsData);
				}
			}
		}
		// Controlla i pagamenti in corso
		if (firstLoad) {
			if (PaymentManager.getInstance().hasPending()) {
				// Imposta l'activity corrente per notificare il risultato di pagamento
				ServiceRegistry.getInstance().setCurrentActivity(this);
				PaymentManager.getInstance().startProcessing();
			}
			firstLoad = false;
		}
		// Controlla il gateway timeout per il notice
		Boolean gatewayTimeout = (Boolean)ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
		if (gatewayTimeout != null && gatewayTimeout) {
			DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[] { new FinishActivityListener(this) };
			DialogManager.getInstance().showButtonDialog("", getString(Strings.connection_error), new String[] { getString(Strings.ok) }, listeners, HtmlBrowserActivityMultiWebview.this);
			ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
		}
		AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener();
		// The push consent question is marked as asked and persisted right after the dialog opens,
		// so it appears at most once, whatever the answer.
		if (!settings.isAskedPushNotification()) {
			// Richiede il consenso alle notifiche push
			String title = getString(Strings.app_name) + " " + getString(Strings.push_notifications);
			String message = getString(Strings.push_question);
			DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[] { new MultiWebviewDismissPushListener(this), new DismissDialogListener(this) };
			String yes = getString(Strings.yes);
			String no = getString(Strings.no);
			DialogManager.getInstance().showButtonDialog(title, message, new String[] { yes, no }, listeners, HtmlBrowserActivityMultiWebview.this);
			settings.setAskedPushNotification();
			PreferencesManager.getInstance().persist();
		}
		// Controlla la rimozione degli stati temporanei
		long timestamp = DiskCache.getInstance().processPending();
		if (timestamp != -1L) {
			settings.setLastActionTimestamp(timestamp);
			PreferencesManager.getInstance().persist();
		}
		// Clearing splashShowing lets onKeyDown accept Back and Menu again.
		splashShowing = false;
	}
	
	/**
	 * Impostazione dei parametri corrente.
	 */
	@Override
	public final void receiveParams(Map params) {
		// The whole map is replaced; onNavigate and cacheThumbnail read it, and onNavigate sets it
		// to null when it finishes.
		parameters = params;
	}
	
	/**
	 * Gestione errore di connessione.
	 */
	@Override
	public final void onError(String url, Throwable throwable) {
		// fromSubmit is true for the transaction-id post. In that case payment processing keeps
		// running; any other failure stops it and marks the current transaction KO.
		DialogManager.getInstance().dismissProgress();
		boolean fromSubmit = url.equals(ActivityRouter.paymentTransIdUrl);
		pendingResponse = null;
		pendingBody = null;
		// Errore di rete
		if (throwable instanceof ConfigException) {
			LoginActivity.startLogin("current");
		}
		else {
			if (!PaymentManager.getInstance().isProcessing()) {
				// Mostra l'errore
				Activity currentActivity = ServiceRegistry.getInstance().getCurrentActivity();
				String error = MessageFormat.format(currentActivity.getString(Strings.connection_error_format), throwable.getMessage());
				DialogManager.getInstance().showNotice(error, currentActivity);
			}
			if (!fromSubmit) {
				PaymentManager.getInstance().stopProcessing();
				PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_KO);
			}
			// Esegue la callback se disponibile
			if (pendingCallback != null) {
				// pendingCallback and pendingCallId are recorded by dismiss() when it sends a post
				// again, so the page hears about that failure with 424.
				String errorUrl = "javascript:" + pendingCallback + "({status:424,statusmsg:\"Connection Error\"},'" + pendingCallId + "')";
				currentWebView.loadUrl(errorUrl);
			}
			pendingPostUrl = null;
			pendingPostData = null;
			pendingTransaction = null;
		}
	}
	
	/**
	 * Chiamata prima della visualizzazione di una pagina.
	 */
	@Override
	public final boolean shouldHandle(String url, Map params) {
		// Ajax requests skip all view preparation and simply return true. For page loads the bars
		// are hidden and the map flag reset, and after the first load the animations and target
		// view are chosen. The method returns false when an already loaded view or map is shown
		// instead of loading.
		if (!url.contains("ajaxdatatype")) {
			// Nasconde le barre
			setAdvert(false, null, null);
			setPayView(false, null);
			setTabBarItems(null);
			mapRendered = false;
			if (!firstLoad) {
				// Controlla se attivare la transizione
				String transition = UrlUtils.getParam(url, "transition");
				String direction = UrlUtils.getParam(url, "direction");
				String contentCached = (String)params.get("content_cached");
				// Recupera il tipo di transizione
				TransitionType transitionType = null;
				if (transition != null) {
					try {
						transitionType = TransitionType.valueOf(transition.toUpperCase());
					} catch (Exception e) {}
				}
				if (transitionType == null) {
					transitionType = TransitionType.SLIDEH;
				}
				// Recupera la direzione
				NavigationAction navigationAction = null;
				// An explicit "direction" parameter wins over the exec_back and exec_reload flags;
				// with neither, the action is FORWARD.
				if (direction != null) {
					try {
						navigationAction = NavigationAction.valueOf(direction.toUpperCase());
					} catch (Exception e) {}
				}
				else {
					Boolean execBack = (Boolean)params.get("exec_back");
					Boolean execReload = (Boolean)params.get("exec_reload");
					if (execBack != null && execBack) {
						navigationAction = NavigationAction.BACK;
					}
					else if (execReload != null && execReload) {
						navigationAction = NavigationAction.RELOAD;
					}
				}
				if (navigationAction == null) {
					navigationAction = NavigationAction.FORWARD;
				}
				// Imposta le animazioni delle flip
				float centerX = contentFlipper.getWidth() / 2.0f;
			    float centerY = contentFlipper.getHeight() / 2.0f;
				// Forward uses the plain in/out animations and Back uses the mirrored "back" set;
				// FADE is the same both ways.
				if (navigationAction == NavigationAction.FORWARD) {
					if (transitionType == TransitionType.SLIDEH) {
						contentFlipper.setInAnimation(slideInAnimation);
						contentFlipper.setOutAnimation(slideOutAnimation);
					}
					else if (transitionType == TransitionType.SLIDEV) {
						contentFlipper.setInAnimation(slideVInAnimation);
						contentFlipper.setOutAnimation(slideVOutAnimation);
					}
					else if (transitionType == TransitionType.FADE) {
						contentFlipper.setInAnimation(fadeInAnimation);
						contentFlipper.setOutAnimation(fadeOutAnimation);
					}
					else if (transitionType == TransitionType.FLIPH) {
					    // Apply a rotation to the container
					    flipHInAnimation.setCenter(centerX, centerY);
					    flipHOutAnimation.setCenter(centerX, centerY);
						contentFlipper.setInAnimation(flipHInAnimation);
						contentFlipper.setOutAnimation(flipHOutAnimation);
					}
					else if (transitionType == TransitionType.FLIPV) {
						// Apply a rotation to the container
						flipVInAnimation.setCenter(centerX, centerY);
						flipVOutAnimation.setCenter(centerX, centerY);
						contentFlipper.setInAnimation(flipVInAnimation);
						contentFlipper.setOutAnimation(flipVOutAnimation);
					}
				}
				else if (navigationAction == NavigationAction.BACK) {
					if (transitionType == TransitionType.SLIDEH) {
						contentFlipper.setInAnimation(slideBackInAnimation);
						contentFlipper.setOutAnimation(slideBackOutAnimation);
					}
					else if (transitionType == TransitionType.SLIDEV) {
						contentFlipper.setInAnimation(slideVBackInAnimation);
						contentFlipper.setOutAnimation(slideVBackOutAnimation);
					}
					else if (transitionType == TransitionType.FADE) {
						contentFlipper.setInAnimation(fadeInAnimation);
						contentFlipper.setOutAnimation(fadeOutAnimation);
					}
					else if (transitionType == TransitionType.FLIPH) {
					    // Apply a rotation to the container
					    flipHBackInAnimation.setCenter(centerX, centerY);
					    flipHBackOutAnimation.setCenter(centerX, centerY);
						contentFlipper.setInAnimation(flipHBackInAnimation);
						contentFlipper.setOutAnimation(flipHBackOutAnimation);
					}
					else if (transitionType == TransitionType.FLIPV) {
						// Apply a rotation to the container
						flipVBackInAnimation.setCenter(centerX, centerY);
						flipVBackOutAnimation.setCenter(centerX, centerY);
						contentFlipper.setInAnimation(flipVBackInAnimation);
						contentFlipper.setOutAnimation(flipVBackOutAnimation);
					}
				}
				else if (navigationAction == NavigationAction.RELOAD) {
				    // Apply a rotation to the container
					flipHInAnimation.setCenter(centerX, centerY);
					flipHOutAnimation.setCenter(centerX, centerY);
					contentFlipper.setInAnimation(flipHInAnimation);
					contentFlipper.setOutAnimation(flipHOutAnimation);
				}
				// Imposta la vista per la visualizzazione (inverte se necessario)
				boolean backToA = false;
				boolean backToB = false;
				if (navigationAction == NavigationAction.BACK) {
					if (currentWebView == webViewB) {
						String lastUrl = (String)webViewA.getTag(Ids.page_url);
						if (lastUrl != null && lastUrl.equals(url)) {
							backToA = true;
							activeWebIndex = 1;
						}
					}
					else if (currentWebView == webViewA) {
						String lastUrl = (String)webViewB.getTag(Ids.page_url);
						if (lastUrl != null && lastUrl.equals(url)) {
							backToB = true;
							activeWebIndex = 2;
						}
					}
				}
				// Se la mappa è già stata visualizzata, mostra solo la mappa
				String lastUrl = (String)mapView.getTag(Ids.map_url);
				if (backToA || backToB) {
					runOnUiThread(new ShowChildRunnable(this));
					applyWebViewTags(currentWebView, true);
					refreshWebViews();
					return false;
				}
				// A cached response for the URL the map already shows just brings the map back;
				// mapRendered is set so dispatchEvent does not rebuild it.
				if (contentCached != null && lastUrl != null && lastUrl.equals(url)) {
					mapRendered = true;
					runOnUiThread(new ShowViewRunnable(this));
					return false;
				}
				// A normal load goes to the other view, so the outgoing page stays intact for a
				// later Back. For example, index 2 becomes 1 and the page is written into A while
				// B keeps the old one.
				if (activeWebIndex == 1) {
					activeWebIndex = 2;
				}
				else {
					activeWebIndex = 1;
				}
				runOnUiThread(new ShowTabRunnable(this));
			}
		}
		// Also reached on the first load, where no animation or view switch is prepared.
		return true;
	}
	
	/**
	 * Ritorna il browser.
	 */
	@Override
	public final BrowserClient getRegistry() {
		// Hands the shared BrowserClient to callers that work through the WebViewBridge.
		return browser;
	}
	
	/**
	 * Notifica lo stato alla callback.
	 */
	@Override
	public final void onResult(Map parameters) {
		String callback = (String)parameters.get("callback");
		if (callback != null) {
			// status, statusmsg and idcall are taken from the map and inserted as given.
			String url = "javascript:" + callback + "({status:" + parameters.get("status") + ",statusmsg:\"" + parameters.get("statusmsg") + "\"},'" + parameters.get("idcall") + "')";
			currentWebView.loadUrl(url);
		}
	}
	
	/**
	 * Verifica i campi obbligatori e di privacy.
	 */
	@Override
	public final boolean isAllowed(String url) {
		// The URL is split on '&'. Pairs starting with "privacyFields" or "requiredFields" list
		// field names separated by '|', and each field's value is looked up in the same URL. For
		// example, "...&requiredFields=name|mail&name=Ann&mail=" fails because mail is blank.
		// Privacy fields pass only with "yes" or "true", in any case.
		String[] pairs = url.split("&");
		boolean fieldsOk = true;
		boolean privacyOk = true;
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].startsWith("privacyFields")) {
				String[] param = UrlUtils.splitParam(pairs[i]);
				if (param.length == 2) {
					String[] privacyFields = param[1].split("\\|");
					String valueParam;
					String fieldValue;
					for (int j = 0; j < privacyFields.length; j++) {
						valueParam = privacyFields[j];
						fieldValue = UrlUtils.getParam(url, valueParam);
						if (fieldValue == null || (!fieldValue.equalsIgnoreCase("yes") && !fieldValue.equalsIgnoreCase("true"))) {
							privacyOk = false;
							break;
						}
					}
				}
			}
			else if (pairs[i].startsWith("requiredFields")) {
				String[] param = UrlUtils.splitParam(pairs[i]);
				if (param.length == 2) {
					String[] requiredFields = param[1].split("\\|");
					String valueParam;
					String fieldValue;
					for (int j = 0; j < requiredFields.length; j++) {
						valueParam = requiredFields[j];
						fieldValue = UrlUtils.getParam(url, valueParam);
						if (fieldValue == null || fieldValue.trim().equals("")) {
							fieldsOk = false;
							break;
						}
					}
				}
			}
		}
		String error = null;
		// When both checks fail, the required-fields message names the privacy fields; a privacy
		// failure alone and a required failure alone each get their own text.
		if (!privacyOk && !fieldsOk) {
			error = MessageFormat.format(getString(Strings.required_fields_format), getString(Strings.privacy_fields));
		}
		else if (!privacyOk) {
			error = getString(Strings.privacy_required);
		}
		else if (!fieldsOk) {
			error = MessageFormat.format(getString(Strings.required_fields_format), "");
		}
		if (error != null) {
			DialogManager.getInstance().showNotice(error, HtmlBrowserActivityMultiWebview.this);
		}
		return privacyOk && fieldsOk;
	}
	
	/**
	 * Indica se caricare l'url.
	 */
	@Override
	public final boolean shouldOverride(String url, Map parameters) {
		// Every URL is handed to this activity's own handling.
		return true;
	}
	
	/**
	 * Ripete l'operazione in sospeso o ricarica la pagina.
	 */
	@Override
	public final void dismiss() {
		// Retry order: a post that failed is sent again; otherwise an unfinished transaction is
		// resubmitted; otherwise the page reloads. The post body is built as "&k=v" pairs and the
		// leading '&' is dropped, so {a=1, b=2} becomes "a=1&b=2" in map order. callback and
		// idcall are recorded so onError can reply to the page.
		if (pendingPostUrl != null && pendingPostData != null) {
			// Post non ancora eseguito
			String url = pendingPostUrl;
			Map postData = pendingPostData;
			lastPostUrl = url;
			pendingPostUrl = url;
			pendingPostData = postData;
			// Esegue il post
			Map postParameters = new HashMap();
			postParameters.put("http://method", "POST");
			StringBuilder postParams = new StringBuilder();
			if (postData != null && !postData.isEmpty()) {
				Set keys = postData.keySet();
				String key;
				String value;
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					key = (String)iterator.next();
					value = (String)postData.get(key);
					postParams.append("&").append(key).append("=").append(value);
				}
				pendingCallback = (String)postData.get("callback");
				pendingCallId = (String)postData.get("idcall");
			}
			postParameters.put("http://postdata", postParams.toString().substring(1));
			Navigator.getInstance().navigate(ActivityRouter.paymentTransIdUrl, postParameters, null, HtmlBrowserActivityMultiWebview.this, true);
			String message = getString(Strings.sending_data);
			// The loading dialog stays up until onResult or onError dismisses the progress.
			DialogManager.getInstance().showLoading("", message, HtmlBrowserActivityMultiWebview.this);
		}
		else if (pendingTransaction != null) {
			// Transazione non chiusa
			onTransaction(pendingTransaction);
		}
		else {
			browser.reload();
		}
	}
	
	/**
	 * Ripete l'operazione in sospeso o ricarica la pagina.
	 */
	final void reload() {
		// Shares the retry logic of dismiss().
		dismiss();
	}
	
	/**
	 * Prepara la mappa mostrata: chiude il progress e rimuove gli overlay precedenti.
	 */
	final void prepareMapView() {
		// Old overlays are cleared before the new map is drawn, and mapRendered stops
		// dispatchEvent from starting a second load.
		DialogManager.getInstance().dismissProgress();
		mapRendered = true;
		mapView.getOverlays().clear();
	}
	
	/**
	 * Segnala il fallimento.
	 */
	@Override
	public final void setPendingAlert(String message) {
	}

	/**
	 * Notifica un errore alla callback.
	 */
	@Override
	public final void onEvent(String message, Map parameters) {
		String callback = (String)parameters.get("callback");
		if (callback != null) {
			String url = "javascript:" + callback + "({status:424,statusmsg:\"" + message + "\"},'" + parameters.get("idcall") + "')";
			// Line breaks are removed from the finished URL, so a multi-line message still forms
			// one JavaScript statement.
			url = url.replaceAll("\\r\\n|\\r|\\n", "");
			currentWebView.loadUrl(url);
		}
	}
	
	/**
	 * Notifica il successo alla callback.
	 */
	@Override
	public final void onParams(Map parameters) {
		String callback = (String)parameters.get("callback");
		if (callback != null) {
			String idcall = (String)parameters.get("idcall");
			// Success replies carry only status 200 and the idcall.
			String url = "javascript:" + callback + "({status:200},'" + idcall + "')";
			currentWebView.loadUrl(url);
		}
	}
	
	/**
	 * Carica l'url indicato.
	 * @param relativeUrl
	 */
	@Override
	public final void navigateTo(String relativeUrl) {
		// Relative links from the page are resolved against the browser's current location before
		// loading.
		browser.loadUrl(browser.resolveUrl(relativeUrl));
	}
	
	/**
	 * Torna alla home page.
	 */
	public final void goHome() {
		// Visualizza la prima pagina
		browser.loadUrl(browser.resolveUrl(ActivityRouter.profileTemplateUrl));
		// History is cleared after the home load starts, so the home page becomes the root the
		// next Back is checked against.
		browser.clearHistory();
	}
	
	/**
	 * Restituisce alla pagina il risultato di un'azione nativa.
	 * @param action
	 */
	@Override
	public final void onNavigate(String action) {
		// Recupera l'url di callback
		String displayName = (String)parameters.get("displayname");
		// Needs parameters from receiveParams. A null action with the "barcode" display name calls
		// the page functions updateBarcode (when an "id" field is given) or openUrlFromBarcode.
		// Every other case ends in a generic callback with a status and data object. All
		// per-action state is then cleared, except on the contact edit hand-off, which returns
		// early.
		if (action == null && displayName.equals("barcode")) {
			String result = "";
			if (parameters.containsKey("SCAN_RES_CODE")) {
				result = (String)parameters.get("SCAN_RES_CODE");
			}
			String field = (String)parameters.get("id");
			String url = null;
			if (field != null) {
				// Aggiorna il valore del barcode
				url = "javascript:updateBarcode('" + escapeJavaScript(field) + "','" + escapeJavaScript(result) + "')";
			}
			else {
				// Apre una pagina
				url = "javascript:openUrlFromBarcode('" + escapeJavaScript(result) + "')";
			}
			currentWebView.loadUrl(url);
		}
		else if (action.equals("upload") && ("079".equals("077") || "079".equals("087"))) {
			if (imagePath != null && thumbnailPath != null) {
				String fieldName = "";
				if (parameters.containsKey("fieldName")) {
					fieldName = (String)parameters.get("fieldName");
				}
				String idCtrl = "0";
				if (parameters.containsKey("idctrl")) {
					idCtrl = (String)parameters.get("idctrl");
				}
				// Aggiorna l'anteprima
				String url = "javascript:ifileUpdatePreview('" + idCtrl + "','file://" + thumbnailPath + "','file://" + imagePath + "')";
				currentWebView.loadUrl(url);
				// Memorizza il percorso del file
				uploadMap.put("upload://" + fieldName, imagePath);
				browser.getPostFiles().put(fieldName, imagePath);
			}
		}
		else {
			String callback = (String)parameters.get("callback");
			String idcall = (String)parameters.get("idcall");
			StringBuffer responseData = new StringBuffer();
			// Default result
			int statusCode = 200;
			if (displayName.equals("camera") || displayName.equals("gallery") || displayName.equals("imagepicker")) {
				// Tipo di dato ritornato
				boolean needFileUri = false;
				boolean needThumbnail = false;
				String dtypes = (String)parameters.get("dtypes");
				// "dtypes" is a comma list. "fileuri" and "base64" need the full image;
				// "thumbfileuri" and "thumbbase64" need the thumbnail. For example,
				// "fileuri,thumbbase64" needs both.
				String[] datatypes = dtypes.split(",");
				for (int i = 0; i < datatypes.length; i++) {
					if (datatypes[i].equals("fileuri") || datatypes[i].equals("base64")) {
						needFileUri = true;
					}
					else if (datatypes[i].equals("thumbfileuri") || datatypes[i].equals("thumbbase64")) {
						needThumbnail = true;
					}
				}
				// Esegue la validazione
				if (memoryError) {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData.append("statusmsg:\"Image not found\"");
					}
					else {
						statusCode = 422;
						responseData.append("statusmsg:\"Memory error\"");
					}
				}
				else if (needFileUri && imagePath == null) {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData.append("statusmsg:\"Image not found\"");
					}
					else {
						statusCode = 421;
						responseData.append("statusmsg:\"Action canceled\"");
					}
				}
				else if (needThumbnail && thumbnailPath == null) {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData.append("statusmsg:\"Image thumbnail not found\"");
					}
					else {
						statusCode = 421;
						responseData.append("statusmsg:\"Action canceled\"");
					}
				}
				else {
					// Restituisce il risultato in funzione di quello richiesto
					String datatype;
					// Fields are appended in the order given in dtypes, each ending with ','. A
					// failed base64 step replaces the whole buffer with an error and stops the
					// loop.
					for (int i = 0; i < datatypes.length; i++) {
						datatype = datatypes[i];
						if (datatype.equals("thumbfileuri")) {
							responseData.append("thumbfileuri:\"" + "file://" + thumbnailPath + "\",");
						}
						else if (datatype.equals("fileuri")) {
							responseData.append("fileuri:\"" + "file://" + imagePath + "\",");
						}
						else if (datatype.equals("thumbbase64")) {
							try {
								System.gc();
								File file = new File(thumbnailPath);
								byte[] data = FileUtils.readFile(file);
								String base64 = new String(Base64.encode(data));
								base64 = base64.replaceAll("\\r\\n|\\r|\\n", "");
								responseData.append("thumbbase64:\"").append(base64).append("\",");
							}
							catch (Exception e) {
								responseData = new StringBuffer("statusmsg:\"Action error\"");
								statusCode = 420;
								break;
							}
						}
						else if (datatype.equals("base64")) {
							// Qualità
							String quality = (String)parameters.get("quality");
							// The "quality" parameter sets the compression level; when it is
							// missing or not a number, 80 is kept.
							int jpegQuality = 80;
							try {
								jpegQuality = Integer.parseInt(quality);
							}
							catch (Exception e) {}
							// Comprime la foto
							ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
							try {
								// Libera la memoria
								System.gc();
								Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
								// The image is compressed as JPEG only when its path ends in jpg
								// or jpeg, otherwise as PNG, which Android encodes losslessly and
								// without using the quality value.
								Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
								String lowerPath = imagePath.toLowerCase();
								if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg")) {
									format = Bitmap.CompressFormat.JPEG;
								}
								imageBitmap.compress(format, jpegQuality, imageStream);
								imageStream.flush();
								byte[] data = imageStream.toByteArray();
								String base64 = new String(Base64.encode(data));
								base64 = base64.replaceAll("\\r\\n|\\r|\\n", "");
								responseData.append("base64:\"").append(base64).append("\",");
							}
							catch (Exception e) {
								responseData = new StringBuffer("statusmsg:\"Action error\"");
								statusCode = 420;
								break;
							}
							finally {
								try {
									imageStream.close();
								}
								catch (Exception e) {}
							}
						}
					}
					// Restituisce il tipo mime del file
					if (statusCode == 200) {
						// The mime type comes from the text after the last '.', lower-cased:
						// "/x/IMG_1.JPG" gives "jpg", then "image/jpeg". It is appended last, with
						// no trailing comma, and only when no step failed.
						String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
						String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
						responseData.append("mimetype:\"").append(mimeType).append("\"");
					}
				}
			}
			else if (displayName.equals("barcode")) {
				String barcode = (String)parameters.get("SCAN_RES_CODE");
				if (barcode != null) {
					String barcodeType = (String)parameters.get("SCAN_RES_FORMAT");
					// The scanner format is reduced to a family. Anything containing EAN or UPC
					// maps to "ean" or "upc", exactly QR_CODE maps to "qrcode", other names
					// containing CODE (such as CODE_128) map to "code", and anything else passes
					// through. QR_CODE is tested before the generic CODE match.
					if (barcodeType.contains("EAN")) {
						barcodeType = "ean";
					}
					else if (barcodeType.contains("UPC")) {
						barcodeType = "upc";
					}
					else if (barcodeType.equals("QR_CODE")) {
						barcodeType = "qrcode";
					}
					else if (barcodeType.contains("CODE")) {
						barcodeType = "code";
					}
					responseData.append("barcode:\"" + escapeJavaScript(barcode) + "\",type:\"" + escapeJavaScript(barcodeType) + "\"");
				}
				else {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData.append("statusmsg:\"Barcode not read\"");
					}
					else {
						statusCode = 421;
						responseData.append("statusmsg:\"Action canceled\"");
					}
				}
			}
			else if (displayName.equals("contact")) {
				// With a contact read back: "edit" replies with status only, "get" returns the
				// name, emails and phones, and "get_edit" merges the form data and reopens the
				// editor. Without a contact, the reply is an error named after the action, or 421
				// when the activity was canceled.
				String contactAction = (String)parameters.get("action");
				if (pendingContact != null) {
					if (contactAction.equals("edit")) {
						// Segnala l'operazione completata
					}
					else if (contactAction.equals("get_edit")) {
						// Esegue la sincronizzazione dei dati con preferenza verso i nativi
						ProfileData contact = (ProfileData)parameters.get("contact");
						// The merge fills only fields the native contact lacks. Parameters are
						// then reused to open the editor under request 11, and the early return
						// keeps them, so the editor's result can reach onNavigate again.
						syncContact(pendingContact, contact);
						// Apre il form di edit
						parameters.put("action", "edit");
						parameters.put("contact_uri", pendingContact.getContactUri());
						DialogManager.getInstance().navigateForResult("contact", parameters, 11, HtmlBrowserActivityMultiWebview.this);
						return;
					}
					else if (contactAction.equals("get")) {
						// Legge i dati restituiti
						responseData.append("name:\"");
						responseData.append(pendingContact.getName() != null ? escapeJavaScript(pendingContact.getName()) : "");
						responseData.append("\",surname:\"");
						responseData.append(pendingContact.getSurname() != null ? escapeJavaScript(pendingContact.getSurname()) : "");
						responseData.append("\",");
						// Emails
						responseData.append("email:[");
						// Entries are separated by commas using a running index: with 2 emails the
						// output is email:[{...},{...}], with no trailing comma.
						int count = pendingContact.getEmails().size();
						int index = 0;
						for (Account contactEmail : (List<Account>)pendingContact.getEmails()) {
							responseData.append("{value:\"");
							responseData.append(escapeJavaScript(contactEmail.getName()));
							responseData.append("\",type:\"");
							responseData.append(contactEmail.getType());
							responseData.append("\"");
							responseData.append("}");
							index++;
							if (index < count) {
								responseData.append(",");
							}
						}
						responseData.append("],");
						// Phones
						responseData.append("tel:[");
						count = pendingContact.getPhones().size();
						index = 0;
						for (ContactEntry contactPhone : (List<ContactEntry>)pendingContact.getPhones()) {
							responseData.append("{value:\"");
							responseData.append(escapeJavaScript(contactPhone.getLabel()));
							responseData.append("\",type:\"");
							responseData.append(contactPhone.getType());
							responseData.append("\"");
							responseData.append("}");
							index++;
							if (index < count) {
								responseData.append(",");
							}
						}
						responseData.append("]");
					}
				}
				else {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData = new StringBuffer("statusmsg:\"");
						if (contactAction.equals("add")) {
							responseData.append("Add contact error");
						}
						else if (contactAction.equals("edit") || contactAction.equals("get_edit")) {
							responseData.append("Edit contact error");
						}
						else if (contactAction.equals("get")) {
							responseData.append("Get contact error");
						}
						else {
							responseData.append("Contact error");
						}
						responseData.append("\"");
					}
					else {
						statusCode = 421;
						responseData = new StringBuffer("statusmsg:\"Action canceled\"");
					}
				}
			}
			else if (displayName.equals("event")) {
				if (pendingEvent != null) {
					// Legge i dati restituiti
					responseData.append("startdate:\"");
					// Both dates use the dd/MM/yyyy HH:mm format, so 5 March 2024 at 9:07 becomes
					// "05/03/2024 09:07".
					responseData.append(eventDateFormat.format(pendingEvent.getStartDate()));
					responseData.append("\",enddate:\"");
					responseData.append(eventDateFormat.format(pendingEvent.getEndDate()));
					responseData.append("\",title:\"");
					responseData.append(pendingEvent.getTitle() != null ? escapeJavaScript(pendingEvent.getTitle()) : "");
					responseData.append("\",description:\"");
					responseData.append(pendingEvent.getNotes() != null ? escapeJavaScript(pendingEvent.getNotes()) : "");
					responseData.append("\"");
				}
				else {
					if (activityResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						responseData = new StringBuffer("statusmsg:\"Add event error\"");
					}
					else {
						statusCode = 421;
						responseData = new StringBuffer("statusmsg:\"Action canceled\"");
					}
				}
			}
			else if (displayName.equals("htmlalert")) {
				// Alert non permesso
				boolean htmlAlertOk = parameters.containsKey("HTML_ALERT_OPEN_OK") && (Boolean)parameters.get("HTML_ALERT_OPEN_OK");
				if (!htmlAlertOk) {
					statusCode = 420;
					responseData = new StringBuffer("statusmsg:\"Operation not available\"");
				}
			}
			System.gc();
			// For callback "cb", status 421, data statusmsg:"Action canceled" and idcall "7", this
			// builds javascript:cb({status:421,statusmsg:"Action canceled"},'7'). The idcall
			// argument is left out when it is null.
			StringBuffer jsCallback = new StringBuffer();
			jsCallback.append("javascript:");
			jsCallback.append(callback).append("({status:").append(statusCode);
			if (responseData.length() > 0) {
				jsCallback.append(",").append(responseData);
			}
			jsCallback.append("}");
			if (idcall != null) {
				jsCallback.append(",'").append(idcall).append("'");
			}
			jsCallback.append(")");
			currentWebView.loadUrl(jsCallback.toString());
			System.gc();
		}
		// Libera la memoria
		parameters = null;
		// The image paths, error flags, contact and event are reset together, so the next native
		// action starts with no results from this one.
		imagePath = null;
		imageError = false;
		memoryError = false;
		thumbnailPath = null;
		pendingContact = null;
		pendingEvent = null;
	}
	
	/**
	 * Codifica un valore come contenuto di una stringa JavaScript.
	 * @param value
	 * @return
	 */
	private static String escapeJavaScript(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			}
			else if (c == '\'') {
				sb.append("\\'");
			}
			else if (c == '"') {
				sb.append("\\\"");
			}
			else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int)c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Esegue la sync dei contatti in preferenza ai valori nativi.
	 * @param nativeProfile
	 * @param formProfile
	 */
	private void syncContact(ProfileData nativeProfile, ProfileData formProfile) {
		// Native values win. Given and family name are written only when the native one is null,
		// using StructuredName rows selected by lookup key. Form emails and phones that the native
		// lists do not contain (by equals) are inserted into the stored raw contact. Everything is
		// applied as one batch, and a failure is swallowed.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?";
		String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, nativeProfile.getLookupKey() };
		if (nativeProfile.getName() == null) {
			operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(selection, selectionArgs)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, formProfile.getName()).build());
		}
		if (nativeProfile.getSurname() == null) {
			operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(selection, selectionArgs)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, formProfile.getSurname()).build());
		}
		// Get emails not added to the native raw contact
		for (Iterator iterator = formProfile.getEmails().iterator(); iterator.hasNext();) {
			Account email = (Account)iterator.next();
			if (!nativeProfile.getEmails().contains(email)) {
				// Insert the email in the raw contact
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, nativeProfile.getRawContactId())
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getName())
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, Account.toTypeCode(email.getType()))
						.build());
			}
		}
		// Get phones not added to the native raw contact
		for (Iterator iterator = formProfile.getPhones().iterator(); iterator.hasNext();) {
			ContactEntry phone = (ContactEntry)iterator.next();
			if (!nativeProfile.getPhones().contains(phone)) {
				// Insert the phone in the raw contact
				operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, nativeProfile.getRawContactId())
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getLabel())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactEntry.toCode(phone.getType())).build());
			}
		}
		// Execute operations
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Legge il contatto di rubrica.
	 * @param intent
	 * @return
	 */
	private ProfileData readContact(Intent intent) {
		// Returns null unless a name row is found for the picked contact, and also when any query
		// fails. The raw contact id is the first raw contact of the aggregate, and new data is
		// written there. Phones are queried with the same lookup-key selection built for emails.
		// Every cursor is closed in finally.
		Cursor cursor = null;
		Cursor names = null;
		Cursor emails = null;
		Cursor phones = null;
		Cursor rawContacts = null;
		ProfileData newContact = null;
		Uri contactUri = intent.getData();
		try {
			cursor = getContentResolver().query(contactUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				// Recupera i dati del nome
				String contactKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
				String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				// I nuovi dati si scrivono sul raw contact, non sul contatto aggregato
				String rawKey = null;
				rawContacts = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { contactId }, null);
				if (rawContacts.moveToFirst()) {
					rawKey = rawContacts.getString(0);
				}
				if (contactKey != null) {
					String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.LOOKUP_KEY + " = ?";
					String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactKey };
					names = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
					if (names.moveToFirst()) {
						// Legge i valori del nome
						newContact = new ProfileData();
						newContact.setContactUri(contactUri);
						newContact.setLookupKey(contactKey);
						newContact.setRawContactId(rawKey);
						String givenName = names.getString(names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						String familyName = names.getString(names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
						newContact.setName(givenName);
						newContact.setSurname(familyName);
						// Recupera i campi email del contatto
						selection = ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?";
						selectionArgs = new String[] { contactKey };
						emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selection, selectionArgs, null);
						while (emails.moveToNext()) {
							String emailValue = emails.getString(emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
							AccountType emailType = Account.fromTypeCode(emails.getInt(emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)));
							Account email = new Account(emailValue, emailType);
							newContact.getEmails().add(email);
						}
						// Recupera i campi telefonici del contatto
						phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);
						while (phones.moveToNext()) {
							String phoneValue = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA));
							ContactType phoneType = ContactEntry.fromCode(phones.getInt(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)));
							ContactEntry phone = new ContactEntry(phoneValue, phoneType);
							newContact.getPhones().add(phone);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (names != null) {
				names.close();
			}
			if (emails != null) {
				emails.close();
			}
			if (phones != null) {
				phones.close();
			}
			if (rawContacts != null) {
				rawContacts.close();
			}
		}
		return newContact;
	}
	
	/**
	 * Ritorna la toolbar.
	 * @return
	 */
	public final ContextPopup getToolbar() {
		// Returns the popup used for action items, or null before one is made.
		return toolbar;
	}
	
	/**
	 * Notifica l'esito della transazione alla pagina.
	 */
	@Override
	public final void onPaymentStatus(String notification) {
		// The pay view is hidden first. With a page callback, success returns 200 with id, receipt
		// and the notification, in which backslashes and quotes are escaped and line breaks
		// removed; failure keeps 420 and cancel uses 421. Without a callback, the notification
		// runs through the browser's filters and is loaded as a page.
		int statusCode = 420;
		setPayView(false, null);
		String callback = (String)currentTransaction.getParameters().get("callback");
		String idcall = (String)currentTransaction.getParameters().get("idcall");
		PaymentStatus paymentStatus = currentTransaction.getStatus();
		if (callback != null) {
			String url;
			if (paymentStatus == PaymentStatus.success) {
				String response = notification.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\r\\n|\\r|\\n", "");
				url = "javascript:" + callback + "({status:200,id:\"" + currentTransaction.getId() + "\",receipt:\"" + currentTransaction.getReference() + "\",response:\""
						+ response + "\"},'" + idcall + "')";
			}
			else {
				String error = "";
				if (paymentStatus == PaymentStatus.failure) {
					error = "Payment failure";
				}
				else if (paymentStatus == PaymentStatus.canceled) {
					statusCode = 421;
					error = "Payment canceled";
				}
				url = "javascript:" + callback + "({status:" + statusCode + ",statusmsg:\"" + error + "\"},'" + idcall + "')";
			}
			currentWebView.loadUrl(url);
		}
		else {
			String page = browser.applyInterceptors(notification);
			runOnUiThread(new LoadDataRunnable(this, page));
		}
	}
	
    /**
     * Indica se la mappa visualizza un percorso.
     */
    protected boolean isRouteDisplayed() {
        // MapActivity needs this answer; no routes are drawn on this map.
        return false;
    }
	
	/**
	 * Gestione risultati di activity chiamate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The result code is stored first, because onNavigate reads it to tell a canceled action
		// (421) from a failed one (420).
		super.onActivityResult(requestCode, resultCode, data);
		activityResultCode = resultCode;
		switch (requestCode) {
		case 3: {
			// Request 3 shows a one-time "msg_ok" message from the registry and removes it.
			String message = (String)ServiceRegistry.getInstance().getService("msg_ok");
			if (message != null) {
				DialogManager.getInstance().showMessage(null, message, this);
				ServiceRegistry.getInstance().removeService("msg_ok");
			}
			break;
		}
		case 4: {
			// Request 4 removes the cached copy of the registry's "image_url", so the image is
			// fetched again next time.
			String imageUrl = (String)ServiceRegistry.getInstance().getService("image_url");
			DiskCache.getInstance().removeFile(imageUrl);
			break;
		}
		case 5:
			if (data != null) {
				// Request 5 holds the event returned by the calendar screen, or null on no data;
				// onNavigate builds the reply from it.
				pendingEvent = (CalendarEvent)data.getSerializableExtra("event");
			}
			else {
				pendingEvent = null;
			}
			if (parameters != null && parameters.containsKey("callback")) {
				onNavigate((String)parameters.get("callback"));
			}
			break;
		case 6: {
			// Request 6 deletes the file just shown by the external viewer.
			String fileName = browser.getLastFileName();
			if (fileName != null) {
			    DiskCache.getInstance().deleteDownload(fileName);
			}
			break;
		}
		case 7:
			if (data != null) {
				// Request 7 (gallery) resolves the picked image and its thumbnail before
				// onNavigate is called with the callback name. A non-null action there takes the
				// generic reply branch.
				Uri imageUri = Uri.parse(data.getDataString());
				cacheThumbnail(getContentResolver().query(imageUri, new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID }, null, null, null));
			}
			if (parameters != null && parameters.containsKey("callback")) {
				onNavigate((String)parameters.get("callback"));
			}
			break;
		case 8: {
			// Request 8 (camera) takes the image URI saved before capture. A zero-length photo is
			// deleted from the media store together with its thumbnail, so onNavigate reports the
			// image as missing.
			Uri imageUri = (Uri)ServiceRegistry.getInstance().removeService("CAMERA_IMAGE_URI");
			cacheThumbnail(getContentResolver().query(imageUri, new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID }, null, null, null));
			if (imagePath != null && imagePath.length() > 0) {
				// Cancella la foto se la dimensione è zero
				File photoFile = new File(imagePath);
				if (photoFile.exists() && photoFile.length() == 0L) {
					getContentResolver().delete(imageUri, null, null);
					imagePath = null;
					if (thumbnailPath != null && thumbnailPath.length() > 0) {
						File thumbFile = new File(thumbnailPath);
						if (thumbFile.exists()) {
							thumbFile.delete();
						}
						thumbnailPath = null;
					}
				}
			}
			if (parameters != null && parameters.containsKey("callback")) {
				onNavigate((String)parameters.get("callback"));
			}
			break;
		}
		case 9:
			if (data != null) {
				// Request 9 copies the scan into parameters. With no page callback,
				// onNavigate(null) sends the code to updateBarcode or openUrlFromBarcode.
				String contents = data.getStringExtra("SCAN_RES_CODE");
				String format = data.getStringExtra("SCAN_RES_FORMAT");
				if (parameters != null) {
					parameters.put("SCAN_RES_CODE", contents);
					parameters.put("SCAN_RES_FORMAT", format);
				}
			}
			if (parameters != null) {
				if (parameters.containsKey("callback")) {
					onNavigate((String)parameters.get("callback"));
				}
				else {
					onNavigate(null);
				}
			}
			break;
		case 11:
			if (data != null) {
				// Request 11 reads the picked or edited contact, or leaves null when no data came
				// back.
				pendingContact = readContact(data);
			}
			else {
				pendingContact = null;
			}
			if (parameters != null && parameters.containsKey("callback")) {
				onNavigate((String)parameters.get("callback"));
			}
			break;
		case 101:
			reloadSettingsDependentPage();
			break;
		case 102:
			reloadSettingsDependentPage();
			break;
		case 105:
			// Request 105 returns a link: http links load in this browser, with POST support, and
			// anything else is handed to DialogManager.openUrl.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String link = data.getStringExtra("url");
				if (link != null) {
					if (link.startsWith("http")) {
						loadUrlOrPost(link);
					}
					else {
						DialogManager.getInstance().openUrl(link, this);
					}
				}
			}
			break;
		default:
			break;
		}
		// Gestione dei result listener globali
		List registry = DialogManager.getInstance().getResultListeners();
		common.android.ui.ResultListener listener;
		for (Iterator iterator = registry.iterator(); iterator.hasNext();) {
			listener = (common.android.ui.ResultListener)iterator.next();
			listener.onResult(requestCode);
		}
	}
	
	/**
	 * Click sul modulo.
	 */
	@Override
	public void onClick(View v) {
		// Imposta l'activity corrente
		ServiceRegistry.getInstance().setCurrentActivity(this);
		Map data = (Map)v.getTag();
		data.get("MANAGER");
		data.get("PAYMENT_DATA");
	}
	
	/**
	 * Aggiorna il layout al cambio di orientamento.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape are handled. The popup is dismissed, layout and action bar
		// are rebuilt, and the page is told the new orientation through
		// velsator.device.updateOrientation.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (toolbar != null) {
				toolbar.dismiss();
			}
			refreshWebViews();
			updateActionBar();
			StringBuilder urlBuilder = new StringBuilder("javascript:velsator.device.updateOrientation('");
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				urlBuilder.append("portrait");
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				urlBuilder.append("landscape");
			}
			urlBuilder.append("')");
			currentWebView.loadUrl(urlBuilder.toString());
		}
	}
	
	/**
	 * Create dell'activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before the browser is created or restored, because the WebViews and
		// flippers below need them.
		setContentView(Layouts.html_browser_multi_webview);
		// Inizializza un inflater per la pagina
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Informazioni sul layout
		rootLayout = (RelativeLayout)findViewById(Ids.root_layout);
		searchBarLayout = (LinearLayout)findViewById(Ids.search_bar_layout);
		tabBarLayout = (LinearLayout)findViewById(Ids.tab_bar_layout);
		// Attivazione del tracker nativo
		LocationTracker.getInstance().addListener(this);
		mainLayout = (LinearLayout)findViewById(Ids.main_layout);
		savedLayoutHeight = mainLayout.getLayoutParams().height;
		// Search bar
		searchEdit = (EditText)findViewById(Ids.search_edit);
		searchButton = (Button)findViewById(Ids.search_button);
		searchButton.setOnClickListener(new SearchClickListener(this));
		// Ripristina lo stato salvato
		if (savedInstanceState != null) {
			// Stato
			firstLoad = savedInstanceState.getBoolean("FIRST_LOAD_INSTANCE");
			// After a restart, the serialized browser is restored and its cache and filters reset.
			// The new empty interceptor list stops the filters added below from being doubled.
			parameters = (Map)savedInstanceState.getSerializable("PARAMETERS_INSTANCE");
			browser = (BrowserClient)savedInstanceState.getSerializable("BROWSER_INSTANCE");
			browser.setCache(DiskCache.getInstance());
			browser.setInterceptors(new ArrayList());
			ServiceRegistry.getInstance().putService("CAMERA_IMAGE_URI", savedInstanceState.getParcelable("CAMERA_IMAGE_URI"));
			// Allinea i servizi
			MainActivity.configureServices(this);
		}
		else {
			browser = new BrowserClient();
		}
		// Aggiorna i listener
		browser.setListener(this);
		// Filtri
		browser.getInterceptors().add(new TitleFilter());
		browser.getInterceptors().add(new MetaTagFilter());
		browser.getInterceptors().add(new ImgSrcFilter());
		browser.getInterceptors().add(new CssLinkFilter());
		browser.getInterceptors().add(new ScriptPathRewriter());
		browser.getInterceptors().add(new PageContentFilter());
		browser.getInterceptors().add(new AdDivFilter());
		browser.getInterceptors().add(new PayDivFilter());
		// Controlla se splash e wait sono presenti
		try {
			// The www assets are scanned once to find out whether wait.htm and splash.htm exist;
			// on failure both stay false.
			String[] pages = getAssets().list("www");
			for (int i = 0; i < pages.length; i++) {
				if (pages[i].equals("wait.htm")) {
					waitAvailable = true;
				}
				else if (pages[i].equals("splash.htm")) {
					splashAvailable = true;
				}
			}
		}
		catch (Exception e) {}
		mainFlipper = (ViewFlipper)findViewById(Ids.main_flipper);
		webLayout = (LinearLayout)findViewById(Ids.web_layout);
		contentFlipper = (ViewFlipper)findViewById(Ids.web_flipper);
		webViewA = (WebView)findViewById(Ids.web_view_a);
		// A and B share the browser as their WebViewClient. C gets only a chrome client, because
		// it only ever shows the wait page.
		webViewA.setWebViewClient(browser);
		webViewA.getSettings().setJavaScriptEnabled(true);
		webViewA.getSettings().setDomStorageEnabled(true);
		webViewA.setWebChromeClient(new AlertChromeClient(this));
		webViewB = (WebView)findViewById(Ids.web_view_b);
		webViewB.setWebViewClient(browser);
		webViewB.getSettings().setJavaScriptEnabled(true);
		webViewB.getSettings().setDomStorageEnabled(true);
		webViewB.setWebChromeClient(new AlertChromeClient(this));
		webViewC = (WebView)findViewById(Ids.web_view_c);
		webViewC.getSettings().setJavaScriptEnabled(true);
		webViewC.getSettings().setDomStorageEnabled(true);
		webViewC.setWebChromeClient(new AlertChromeClient(this));
		// With activeWebIndex 2, B starts as current, while A is free to show the splash or wait
		// page.
		currentWebView = activeWebIndex == 1 ? webViewA : webViewB;
		// Avvia la wait in background se applicabile
		if (firstLoad) {
			SplashWebViewClient splashClient = new SplashWebViewClient(this);
			if (splashAvailable) {
				splashShowing = true;
				webViewA.setWebViewClient(splashClient);
				webViewA.loadUrl("file:///android_asset/www/splash.htm");
			}
			if (waitAvailable) {
				if (!splashAvailable) {
					splashShowing = true;
					webViewA.setWebViewClient(splashClient);
					webViewA.loadUrl("file:///android_asset/www/wait.htm");
				}
				webViewC.loadUrl("file:///android_asset/www/wait.htm");
			}
		}
		else {
			splashShowing = false;
			if (waitAvailable) {
				webViewC.loadUrl("file:///android_asset/www/wait.htm");
			}
		}
		// User-Agent
		String userAgent = webViewA.getSettings().getUserAgentString();
		ServiceRegistry.getInstance().putService("WEBVIEW_USERAGENT", userAgent);
		Navigator.getInstance().getGlobalParams().put("http://user-agent", userAgent);
		animationListener = new VisibilityAnimationListener(this);
		// Imposta le animazioni standard
		slideInAnimation = AnimationUtils.loadAnimation(this, Anims.slide_in_h);
		slideInAnimation.setAnimationListener(animationListener);
		slideOutAnimation = AnimationUtils.loadAnimation(this, Anims.slide_out_h);
		slideBackInAnimation = AnimationUtils.loadAnimation(this, Anims.slide_back_in_h);
		slideBackOutAnimation = AnimationUtils.loadAnimation(this, Anims.slide_back_out_h);
		slideBackOutAnimation.setAnimationListener(animationListener);
		slideVInAnimation = AnimationUtils.loadAnimation(this, Anims.slide_in_v);
		slideVInAnimation.setAnimationListener(animationListener);
		slideVOutAnimation = AnimationUtils.loadAnimation(this, Anims.slide_out_v);
		slideVBackInAnimation = AnimationUtils.loadAnimation(this, Anims.slide_back_in_v);
		slideVBackOutAnimation = AnimationUtils.loadAnimation(this, Anims.slide_back_out_v);
		slideVBackOutAnimation.setAnimationListener(animationListener);
		// Tablets get slower slides of 800 ms.
		if (AndroidHelper.getDeviceType(this) == DeviceType.TABLET) {
			slideInAnimation.setDuration(800L);
			slideOutAnimation.setDuration(800L);
			slideBackInAnimation.setDuration(800L);
			slideBackOutAnimation.setDuration(800L);
			slideVInAnimation.setDuration(800L);
			slideVOutAnimation.setDuration(800L);
			slideVBackInAnimation.setDuration(800L);
			slideVBackOutAnimation.setDuration(800L);
		}
	    // Rotazione orizzontale
	    flipHInAnimation = new FlipAnimation(90.0F, 0.0F, false);
	    flipHInAnimation.setDuration(500L);
	    flipHInAnimation.setStartOffset(500L);
	    flipHInAnimation.setAnimationListener(animationListener);
	    flipHOutAnimation = new FlipAnimation(0.0F, -90.0F, false);
	    flipHOutAnimation.setDuration(500L);
		flipHBackInAnimation = new FlipAnimation(-90.0F, 0.0F, false);
		flipHBackInAnimation.setDuration(500L);
		flipHBackInAnimation.setStartOffset(500L);
		flipHBackOutAnimation = new FlipAnimation(0.0F, 90.0F, false);
		flipHBackOutAnimation.setDuration(500L);
		flipHBackOutAnimation.setAnimationListener(animationListener);
		// Rotazione verticale
		flipVInAnimation = new FlipAnimation(90.0F, 0.0F, true);
		flipVInAnimation.setDuration(500L);
		flipVInAnimation.setStartOffset(500L);
		flipVInAnimation.setAnimationListener(animationListener);
		flipVOutAnimation = new FlipAnimation(0.0F, -90.0F, true);
		flipVOutAnimation.setDuration(500L);
		flipVBackInAnimation = new FlipAnimation(-90.0F, 0.0F, true);
		flipVBackInAnimation.setDuration(500L);
		flipVBackInAnimation.setStartOffset(500L);
		flipVBackOutAnimation = new FlipAnimation(0.0F, 90.0F, true);
		flipVBackOutAnimation.setDuration(500L);
		flipVBackOutAnimation.setAnimationListener(animationListener);
		// Alpha animation
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeInAnimation.setDuration(1000L);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeOutAnimation.setDuration(1000L);
		bannerLayout = (LinearLayout)findViewById(Ids.banner_layout);
		infoWebView = (WebView)findViewById(Ids.info_web_view);
		infoWebView.setWebViewClient(browser);
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.getSettings().setDomStorageEnabled(true);
		headerText = (TextView)findViewById(Ids.header_text);
		topLayout = (LinearLayout)findViewById(Ids.top_layout);
		bottomLayout = (LinearLayout)findViewById(Ids.bottom_layout);
		mapView = (MapView)findViewById(Ids.map_view);
		mapView.setBuiltInZoomControls(true);
		// Salva l'activity in service registry
		ServiceRegistry.getInstance().putService("HTML_BROWSER_ACTIVITY_INSTANCE", this);
		// Preferenze di servizio
		AppSettings settings = (AppSettings)PreferencesManager.getInstance().getListener();
		// Push registration is enabled again only when consent was already asked and registration
		// is still pending.
		if (settings.isAskedPushNotification() && settings.getPushRegistrationState() == AppSettings.PUSH_STATE_PENDING) {
			// Re-enable push
			com.urbanairship.push.PushManager.enablePush();
		}
		// Payment manager
		PaymentManager.getInstance().setListener(this);
		if (!"".trim().equals("")) {
			FlurryAgent.onStartSession(this, "");
		}
		// A fresh start loads the intent's "url", with POST support; a restored activity reloads
		// the browser's current page.
		String loadUrl = getIntent().getStringExtra("url");
		pendingUrl = loadUrl;
		if (firstLoad) {
			loadUrlOrPost(loadUrl);
		}
		else {
			browser.reload();
		}
	}

	/**
	 * Crea il menu dell'activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The log item is always removed from the inflated menu.
		inflater.inflate(Menus.main_menu, menu);
		menu.removeItem(Ids.menu_log);
		return true;
	}
	
	/**
	 * Distrugge l'activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location fixes reaching a destroyed activity.
		LocationTracker.getInstance().removeListener(this);
		if (!"".trim().equals("")) {
			FlurryAgent.onEndSession(this);
		}
	}
	
	/**
	 * Gestisce i tasti back e menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are ignored while a transition is delayed or the splash is up. Back goes
		// through browser history when there is any, releasing map markers, and otherwise asks to
		// exit.
		if ((transitionDelayed || splashShowing) && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (browser.hasHistory()) {
				browser.goBackIfPossible();
				// Marker overlays are released one by one before the overlay list is cleared and
				// the map redrawn.
				if (mapRendered && !mapView.getOverlays().isEmpty()) {
					// Rilascia la mappa
					for (Iterator iterator = mapView.getOverlays().iterator(); iterator.hasNext();) {
						Overlay overlay = (Overlay)iterator.next();
						if (overlay instanceof MarkerOverlay) {
							((MarkerOverlay)overlay).release();
						}
					}
					mapView.getOverlays().clear();
					mapView.invalidate();
				}
			}
			else {
				DialogManager.getInstance().exitActivity(false, this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Aggiorna una nuova activity con l'intent di invocazione aggiornato.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Ricarica la pagina
		String loadUrl = intent.getStringExtra("url");
		// An intent without "url" leaves the current page as it is.
		if (loadUrl != null) {
			browser.loadUrl(browser.resolveUrl(loadUrl));
		}
	}
	
	/**
	 * Selezione del menu standard.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Geocoding and preferences open for results 101 and 102, which reload settings-dependent
		// pages when they return. Clearing the cache also returns to home.
		if (item.getItemId() == Ids.menu_home) {
			goHome();
			return true;
		}
		else if (item.getItemId() == Ids.menu_geocoding) {
			DialogManager.getInstance().openForResult("geocoding", 101, HtmlBrowserActivityMultiWebview.this);
			return true;
		}
		else if (item.getItemId() == Ids.menu_preferences) {
			DialogManager.getInstance().openForResult("preferences", 102, HtmlBrowserActivityMultiWebview.this);
			return true;
		}
		else if (item.getItemId() == Ids.menu_input_method) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
			return true;
		}
		else if (item.getItemId() == Ids.menu_clear_cache) {
			// Pulisce la cache del disco
			DiskCache.getInstance().clearAll();
			goHome();
			return true;
		}
		else if (item.getItemId() == Ids.menu_log) {
			DialogManager.getInstance().openUrl("log", HtmlBrowserActivityMultiWebview.this);
			return true;
		}
		else if (item.getItemId() == Ids.menu_about) {
			AboutDialog aboutDialog = new AboutDialog(HtmlBrowserActivityMultiWebview.this);
			aboutDialog.show();
			return true;
		}
		else if (item.getItemId() == Ids.menu_exit) {
			DialogManager.getInstance().exitActivity(false, this);
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Riprende l'activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Impostazione nei servizi del registro
		ServiceRegistry.getInstance().setCurrentActivity(this);
		List registry = DialogManager.getInstance().getResultListeners();
		common.android.ui.ResultListener listener;
		for (Iterator iterator = registry.iterator(); iterator.hasNext();) {
			listener = (common.android.ui.ResultListener)iterator.next();
		}
	}
	
	/**
	 * Salva lo stato dell'activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Salva lo stato corrente dell'activity
		outState.putBoolean("FIRST_LOAD_INSTANCE", firstLoad);
		outState.putSerializable("PARAMETERS_INSTANCE", (HashMap)parameters);
		outState.putSerializable("BROWSER_INSTANCE", browser);
		outState.putParcelable("CAMERA_IMAGE_URI", (Uri)ServiceRegistry.getInstance().getService("CAMERA_IMAGE_URI"));
	}
}
