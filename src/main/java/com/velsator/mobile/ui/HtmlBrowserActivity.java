/*
 * Runs a WebView browser for the app's pages and links those pages to native features: image
 * pickers, the camera, contacts, calendar events, barcode scans, location, maps and in-app
 * payments. The browser session loads and filters pages and reports back through the listener
 * interfaces this class implements. Every answer to a page is sent as a "javascript:" URL that
 * calls a callback named by the page, usually with a status object and the page's call id. Native
 * screens are opened for a request code; onActivityResult stores what comes back in fields and
 * calls onNavigate, which builds the callback and then resets that shared state. Payments go from
 * onTransaction or dismiss through the Navigator to onSuccess, and then to onResult or onError.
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
import android.graphics.Rect;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.velsator.mobile.Drawables;
import com.velsator.mobile.Ids;
import com.velsator.mobile.Layouts;
import com.velsator.mobile.MainActivity;
import com.velsator.mobile.ResourceIds;
import com.velsator.mobile.StringArrays;
import com.velsator.mobile.Strings;
import com.velsator.mobile.filter.AdDivFilter;
import com.velsator.mobile.filter.CssLinkFilter;
import com.velsator.mobile.filter.ImgSrcFilter;
import com.velsator.mobile.filter.MetaTagFilter;
import com.velsator.mobile.filter.PageContentFilter;
import com.velsator.mobile.filter.PayDivFilter;
import com.velsator.mobile.filter.ScriptPathRewriter;
import com.velsator.mobile.filter.TitleFilter;
import com.velsator.mobile.settings.AppSettings;
import com.velsator.mobile.ui.map.MapListener;
import com.velsator.mobile.ui.map.MarkerOverlay;
import com.velsator.mobile.ui.popup.ContextPopup;
import com.velsator.mobile.ui.popup.ActionItem;
import com.velsator.mobile.ui.response.HtmlResponse;

import common.android.ServiceRegistry;
import common.android.account.Account;
import common.android.account.AccountType;
import common.android.account.ContactEntry;
import common.android.account.ContactType;
import common.android.account.ProfileData;
import common.android.browser.AlertChromeClient;
import common.android.browser.BrowserClient;
import common.android.browser.WebViewBridge;
import common.android.cache.DiskCache;
import common.android.navigation.NavigationCallback;
import common.android.navigation.Navigator;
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
import common.android.url.AppException;
import common.android.url.Base64;
import common.android.url.ConfigException;
import common.android.url.FileUtils;
import common.android.url.StateException;
import common.android.url.UrlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * One instance is the listener for the browser session, the navigator, the payment manager and the
 * location tracker together, so all of their callbacks read and write the same fields below.
 * Callbacks that change views post that work with runOnUiThread and the Runnable helpers that take
 * this activity.
 */
public class HtmlBrowserActivity extends MapActivity implements View.OnClickListener,
		MapListener, TaskCallback, WebViewBridge, NavigationCallback, PaymentListener, 
		PaymentStatusListener, LocationObserver, ResultListener,
		MediaPlayerListener, ActivityCallback, Dismissible {
	int actionBarHeight;
	/**
	 * Last status passed to onStateChanged; setupToolbarItems reads it to choose the GEOCODING
	 * item's icon whenever the toolbar is rebuilt.
	 */
	int geocodingStatus;
	LayoutInflater inflater = null;
	private RelativeLayout rootLayout = null;
	WebView webView = null;
	BrowserClient browserSession = null;
	/**
	 * Set by setPendingAlert and shown once, after the next page is dispatched in dispatchEvent,
	 * then cleared so it does not appear again.
	 */
	String pendingMessage = null;
	private boolean reloadPending = false;
	LinearLayout topBar = null;
	LinearLayout bottomBar = null;
	LinearLayout actionBar = null;
	EditText urlField = null;
	private Button goButton = null;
	LinearLayout searchBar = null;
	WebView overlayWebView = null;
	TextView distanceText = null;
	boolean headerVisible = false; 
	/**
	 * A global request to show the header only takes effect while this is true; setHeaderVisible
	 * turns such a request into a hide otherwise.
	 */
	boolean headerLocked = false; 
	boolean searchBarVisible = false;
	TranslateAnimation slideAnimation = null;
	ContextPopup sidePanel = null;
	/**
	 * Holds ActionItem objects; the SEARCH and GEOCODING entries are found by a linear scan of
	 * their keys each time they are needed.
	 */
	List toolbarItems = new ArrayList();
	LinearLayout footerPanel = null;
	LinearLayout extraPanel = null;
	boolean footerVisible = false;
	private boolean firstLoad = true;
	/**
	 * Filled by cacheThumbnail from a picker or camera result, read by onNavigate to build the
	 * page's reply, and reset to null at the end of onNavigate.
	 */
	private String imagePath = null;
	private String thumbnailPath = null;
	private boolean busy = false;
	/**
	 * When true, onNavigate reports an image request as failed without reading any file;
	 * onNavigate clears it at the end.
	 */
	private boolean memoryError = false;
	/**
	 * Parameters of the native action in progress, given by receiveParams; they carry the page's
	 * callback, idcall and displayname plus type-specific keys. onActivityResult adds scan results
	 * to this map, and it is saved and restored across recreation.
	 */
	private Map parameters = null;
	private Map uploadPreviews = new HashMap();
	// extra bar
	boolean extraBarVisible = false;
	MapView mapView = null;
	/**
	 * Result code of the most recent sub-activity. It is stored before the request is dispatched,
	 * so onNavigate can tell a user cancel (421, "Action canceled") from other failures (420).
	 */
	private int lastResultCode = Activity.RESULT_OK;
	/**
	 * At most one of these two is set by onSuccess, and that choice selects the branch onResult
	 * takes. Both are cleared at the end of onResult and in onError, so each response starts
	 * fresh.
	 */
	private HtmlResponse responseParser = null;
	private String responseBody = null;
	/**
	 * Set by dismiss to the resent POST data string; onResult later passes it to
	 * PaymentManager.getProvider as the provider key.
	 */
	private String transactionKey = null;
	/**
	 * Transaction whose result is being reported; onResult, onError and onPaymentStatus read its
	 * parameters for the page callback and id.
	 */
	private PaymentTransaction currentTransaction = null;
	/**
	 * Callback and call id of a resent POST; onError reports a 424 "Connection Error" to them when
	 * the request fails.
	 */
	private String pendingCallback = null;
	private String pendingCallId = null;
	/**
	 * POST body and parameters that dismiss can send again. They are cleared by onResult and
	 * onError once that request has an outcome.
	 */
	private String pendingPostData = null;
	private Map pendingPostParams = null;
	/**
	 * Transaction that dismiss replays through onTransaction when no POST is pending; cleared
	 * after a processed result or an error.
	 */
	private PaymentTransaction pendingTransaction = null;
	/**
	 * Contact read by readContact from a request 11 result and event read from a request 5 result;
	 * onNavigate turns them into the reply and then clears them.
	 */
	private ProfileData pendingContact = null;
	private CalendarEvent pendingEvent = null;
	/**
	 * Formats an event's start and end dates for the page as two-digit day, month, four-digit year
	 * and 24-hour time.
	 */
	private DateFormat eventDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Listeners for the slide and fade animations of the bars; each holds this activity so it can
	 * update the layout when an animation ends.
	 */
	Animation.AnimationListener slideInListener = new ShowAnimationListener(this);
	Animation.AnimationListener slideOutListener = new HideAnimationListener(this);
	Animation.AnimationListener fadeInListener = new RestoreLayoutAnimationListener(this);
	Animation.AnimationListener fadeOutListener = new ToolbarAnimationListener(this);


	/**
	 * Builds a ProfileData for the contact at the intent's data URI. It reads that contact's
	 * lookup key and id, the id of its first raw contact, the structured-name row, and then every
	 * email and phone row with the same lookup key. It returns null when there is no contact row,
	 * no lookup key or no name row. Any exception is swallowed, so a failure partway returns the
	 * contact filled so far, or null. All five cursors are closed in finally.
	 */
	private ProfileData readContact(Intent intent) {
		Cursor cur = null;
		Cursor phoneCursor = null;
		Cursor nameCursor = null;
		Cursor emailCursor = null;
		Cursor rawCursor = null;
		ProfileData contact = null;
		
		try {
			Uri dataUri = intent.getData();
			cur = getContentResolver().query(dataUri, null, null, null, null);
			if(cur.moveToFirst()) {
				int columnIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY);
				String lookupId = cur.getString(columnIndex);
				columnIndex = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
				String contactId = cur.getString(columnIndex);
				// new data rows are written against the raw contact, not the aggregate contact
				String rawId = null;
				rawCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID},
						ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] {contactId}, null);
				if(rawCursor.moveToFirst())
					rawId = rawCursor.getString(0);
				if(lookupId != null) {
					String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Contacts.LOOKUP_KEY + " = ?";
					String[] params = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, lookupId};
					nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
					// A contact with emails or phones but no StructuredName row still gives null,
					// because the object is created only here.
					if(nameCursor.moveToFirst()){
						contact = new ProfileData();
						contact.setContactUri(dataUri);
						contact.setLookupKey(lookupId);
						contact.setRawContactId(rawId);
						columnIndex = nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
						String name = nameCursor.getString(columnIndex);
						columnIndex = nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
						String surname = nameCursor.getString(columnIndex);
						contact.setName(name);
						contact.setSurname(surname);
						
						where = ContactsContract.Contacts.LOOKUP_KEY + " = ?";
						params = new String[] {lookupId};
						// Emails and phones are selected by lookup key only; the where and params
						// strings built for the name query are reused without the MIME type
						// condition.
						emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, params, null);
						while(emailCursor.moveToNext()) {
							columnIndex = emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA);
							String email = emailCursor.getString(columnIndex);
							columnIndex = emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE);
							int typeCode = emailCursor.getInt(columnIndex);
							// Platform type codes are mapped to the app's own types, and
							// syncContact maps them back when it writes new rows.
							AccountType type = Account.fromTypeCode(typeCode);
							Account account = new Account(email, type);
							contact.getEmails().add(account);	
						}
						
						phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, params, null);
						while(phoneCursor.moveToNext()) {
							columnIndex = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String phone = phoneCursor.getString(columnIndex);
							columnIndex = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
							int typeCode = phoneCursor.getInt(columnIndex);
							ContactType type = ContactEntry.fromCode(typeCode);
							ContactEntry entry = new ContactEntry(phone, type);
							contact.getPhones().add(entry);	
						}
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		} finally {
			if(cur != null)
				cur.close();
			if(nameCursor != null)
				nameCursor.close();
			if(emailCursor != null)	
				emailCursor.close();
			if(phoneCursor != null)
				phoneCursor.close();
			if(rawCursor != null)
				rawCursor.close();
		}
		
		return contact;
	}

	/**
	 * Reads the picked image's file path and media id from the first row of the cursor and closes
	 * it, then asks MediaStore for a thumbnail of that id and for its file path. If the file at
	 * that path does not exist yet, it writes the thumbnail bitmap there as a JPEG. Results go
	 * into imagePath and thumbnailPath; a null cursor leaves both as they were.
	 */
	private void cacheThumbnail(Cursor cursor) {
		if(cursor != null) {
			// Stays 0 when the cursor has no row, and the thumbnail lookups below then run for id
			// 0.
			long id = 0;
			
			try {
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
				
				if(cursor.moveToFirst()) {
					imagePath = cursor.getString(dataColumn);
					id = cursor.getLong(idColumn);
				}
			} catch(Exception e) {
				// do nothing
			} finally {
				cursor.close();
			}
			
			Bitmap bitmap = null;
			FileOutputStream fos = null;
			
			int kind = MediaStore.Images.Thumbnails.MINI_KIND;
			// A "thumbsize" parameter equal to "micro" in any case, for example "MICRO", selects
			// the small square kind; any other value or a missing key keeps the default mini kind.
			if (parameters != null && parameters.containsKey("thumbsize") && ((String) parameters.get("thumbsize")).equalsIgnoreCase("micro")) {
				kind = MediaStore.Images.Thumbnails.MICRO_KIND;
			}
			// Called before the path query, so that when the thumbnail file is written below the
			// bitmap is already in memory.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, kind, null);
			
			try {
				// builds a path
				cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), id, 
						kind, new String[] { MediaStore.MediaColumns.DATA } );

				if(cursor.moveToFirst()) {
					int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					thumbnailPath = cursor.getString(dataColumn);
				}
			} catch (Exception e) {
				 // do nothing
			} finally {
				if(cursor != null)
					cursor.close();
			}
			
			// caches the thumbnail
			if(thumbnailPath != null) {
				File file = new File(thumbnailPath);
				// An existing thumbnail file is left as it is, and only a missing one is written
				// from the bitmap at full JPEG quality.
				if(!file.exists()) {
					try {
						// The parent directory is everything before the last "/"; for example
						// "/a/b/c.jpg" gives "/a/b", which is created if it is missing.
						String dir = thumbnailPath.substring(0, thumbnailPath.lastIndexOf("/"));
						File parentDirectory = new File(dir);
						if(!parentDirectory.exists())
							parentDirectory.mkdirs();
						
						file.createNewFile();
						
						fos = new FileOutputStream(file);
						// A null bitmap throws here as well, so it ends in the catch below, which
						// removes the file and clears thumbnailPath.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} catch (Exception e) {
						// no thumbnail: the empty file is dropped and the page is told none was found
						file.delete();
						thumbnailPath = null;
					} finally {
						if(fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								// do nothing
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Merges newContact into the stored contact that oldContact was read from, in a single
	 * applyBatch call. Name parts are written only where the old contact has none, so existing
	 * names are never overwritten. Emails and phones missing from the old lists are inserted as
	 * new data rows under the old raw contact id, and nothing is ever removed. An exception from
	 * the batch is caught and ignored, so the caller cannot tell whether the write happened.
	 */
	private void syncContact(ProfileData oldContact, ProfileData newContact) {
		ArrayList ops = new ArrayList();
		String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Contacts.LOOKUP_KEY + " = ?";
		String[] params = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, oldContact.getLookupKey()};

		if(oldContact.getName() == null) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, params)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, newContact.getName())
					.build());
		}
		if(oldContact.getSurname() == null) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					.withSelection(where, params)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, newContact.getSurname())
					.build());
		}
		// Membership is checked with List.contains, so whether an address counts as already
		// present depends on how Account defines equality; the same holds for ContactEntry below.
		for(Account account : (List<Account>) newContact.getEmails()) {
			if(!oldContact.getEmails().contains(account)) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, oldContact.getRawContactId())
						.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, account.getName())
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, Account.toTypeCode(account.getType()))
						.build());
			}
		}
		for(ContactEntry entry : (List<ContactEntry>) newContact.getPhones()) {
			if(!oldContact.getPhones().contains(entry)) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, oldContact.getRawContactId())
						.withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, entry.getLabel())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactEntry.toCode(entry.getType()))
						.build());
			}
		}

		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Maps the status values 1, 2 and 3 to their own location icons; any other value, including
	 * the 0 that geocodingStatus starts with, gets the default icon.
	 */
	Drawable getTypeIcon(int type) {
		Drawable drawable;
		
		switch(type) {
			case 1:
				drawable = getResources().getDrawable(Drawables.locationGps);
				break;
			case 2:
				drawable = getResources().getDrawable(Drawables.locationNetwork);
				break;
			case 3:
				drawable = getResources().getDrawable(Drawables.locationOneShot);
				break;
			default:
				drawable = getResources().getDrawable(Drawables.locationDefault);
		}
		
		return drawable;
	}

	/**
	 * Rebuilds the menu layout on the UI thread, so callers on any thread can use it.
	 */
	private void refreshLayout() {
		runOnUiThread(new MenuLayoutRunnable(this));
	}

	// escapes a value for use inside a quoted JavaScript string literal
	private static String escapeJs(String value) {
		// A null value returns null, and the callers that concatenate the result then put the text
		// null into the script. For example, a"b\c comes back as a\"b\\c.
		if(value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0; i<value.length(); ++i) {
			char c = value.charAt(i);
			switch(c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if(c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}

	// reloads the current page when it depends on the location settings
	private void reloadSettingsDependentPage() {
		// Only pages whose URL starts with the profile, profiles or action URL are reloaded; any
		// other page is left as it is, and a null URL does nothing.
		String currentUrl = browserSession.getCurrentUrl();
		
		if(currentUrl != null && (currentUrl.startsWith(ActivityRouter.profileUrl) ||
			currentUrl.startsWith(ActivityRouter.profilesUrl) ||
			currentUrl.startsWith(ActivityRouter.actionUrl)))
			browserSession.reload();
	}

	@Override
	public final void onReady() {
		// Starts on the home template once the session reports it is ready.
		loadHome();
	}

	@Override
	public final void onStateChanged(int status) {
		// The new status is saved first, so a toolbar rebuilt later shows the right icon; the
		// GEOCODING item, if present, has its icon swapped right away.
		geocodingStatus = status;
		ActionItem item = null;
		Iterator it = toolbarItems.iterator();
		
		while(it.hasNext()) {
			item = (ActionItem) it.next();
			if(item.getKey() != null && item.getKey().equals("GEOCODING")) {
				break;
			} else
				item = null;
		}
	
		if(item != null) {
			if(item.getImageView() != null)
				item.getImageView().setImageDrawable(getTypeIcon(status));
		}
	}

	@Override
	public final void attachView(WebView webView) {
	}

	@Override
	public final void onComplete(TaskResult result, Map params) {
		// The task result's toString() text is placed directly as the callback argument, so it
		// must already be valid JavaScript. Nothing happens when the parameters hold no callback.
		String callback = (String) params.get("callback");
		if(callback != null) {
			String instruction = "javascript:" + callback + "(" + result.toString() + ")";
			webView.loadUrl(instruction);
		}
	}

	@Override
	public final void onTransaction(PaymentTransaction transaction) {
		// updates the last pending transaction
		currentTransaction = transaction;
		pendingTransaction = transaction;
		
		Map navParameters = new HashMap();
		navParameters.put("http://method", "POST");
		StringBuilder field = new StringBuilder();

		// Builds the POST body for the payment URL. For example, reference R1, no token, no
		// message and parameters {plan=gold} give "transid=R1&transstatus=<status>&plan=gold".
		// Extra parameters follow the map's iteration order.
		field.append("transid=").append(transaction.getReference());
		if(transaction.getToken() != null)
			field.append("&transrec=").append(transaction.getToken());
		field.append("&transstatus=").append(transaction.getStatus());
		if(transaction.getMessage() != null)
			field.append("&transerror=").append(transaction.getMessage());
		Map params = transaction.getParameters();
		if(params != null && !params.isEmpty()) {
			Iterator it = params.keySet().iterator();
			String name, value;
			while(it.hasNext()) {
				name = (String) it.next();
				value = (String) params.get(name);
				field.append("&").append(name).append("=").append(value); 
			}
		}
		navParameters.put("http://postdata", field.toString());
		
		// The response to this POST comes back through onSuccess, and then onResult or onError.
		Navigator.getInstance().navigate(ActivityRouter.paymentUrl, navParameters, null, this, true);
	}

	@Override
	public final void onPaymentFailed(PaymentTransaction transaction, String error) {
		// A transaction with neither a reference nor a token is reported straight to the page
		// callback; any other transaction goes back to the PaymentManager's listener.
		if(transaction.getReference() == null && transaction.getToken() == null) {
			String stringCode = (String) transaction.getParameters().get("statuscode");
			// 420 is kept when "statuscode" is missing or not a number: parseInt(null) and
			// parseInt("abc") both throw, and the exception is ignored.
			int code = 420;
			try {
				code = Integer.parseInt(stringCode);
			} catch (Exception e) {
				// do nothing
			}
			
			String callback = (String) transaction.getParameters().get("callback");
			
			if(callback != null) {
				String id = (String) transaction.getParameters().get("idcall");
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:");
				buffer.append(callback);
				buffer.append("({status:"+ code + ",");
				buffer.append("statusmsg:\"" + escapeJs(error) + "\"},");
				buffer.append("'" + id + "'");
				buffer.append(")");
				webView.loadUrl(buffer.toString());
			}
		} else
			PaymentManager.getInstance().notifyListener(transaction);
	}

	@Override
	public final void onLocationChanged(LocationFix fix) {
		// Only fixes not yet marked as sent are pushed. Every value reaches the page as a quoted
		// string; accuracy is the raw double, altitudeAccuracy is always '0', and the timestamp is
		// in epoch milliseconds.
		if(fix != null && !fix.getSent()) {
			String latitude = LocationTracker.formatCoordinate(fix.getLatitude());
			String longitude = LocationTracker.formatCoordinate(fix.getLongitude());
			String altitude = LocationTracker.formatCoordinate(fix.getAltitude());
			double accuracy = fix.getAccuracy();
			String heading = LocationTracker.formatCoordinate(fix.getBearing());
			String velocity = LocationTracker.formatCoordinate(fix.getSpeed());
			long timeStamp = fix.getTimestamp().getTime();
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("javascript:velsator.geolocation.updateCurrentPosition({latitude:'");
			buffer.append(latitude);
			buffer.append("',longitude:'");
			buffer.append(longitude);
			buffer.append("',altitude:'");
			buffer.append(altitude);
			buffer.append("',accuracy:'");
			buffer.append(accuracy);
			buffer.append("',altitudeAccuracy:'0',heading:'");
			buffer.append(heading);
			buffer.append("',speed:'");
			buffer.append(velocity);
			buffer.append("',timestamp:'");
			buffer.append(timeStamp);
			buffer.append("'})");
			webView.loadUrl(buffer.toString());
		}
	}

	@Override
	public final void logMessage(String message) {
		// Posts the text to the UI thread, where SetTextRunnable shows it.
		runOnUiThread(new SetTextRunnable(this, message));
	}

	@Override
	public final void onSuccess(String action, InputStream inputStream, Map params) {
		// A response to the transaction-id URL is parsed as an HtmlResponse for onResult to check.
		// Any other response is read in full as UTF-8 text into responseBody. If reading fails,
		// responseBody stays null and onResult takes its error branch.
		if(action.equals(ActivityRouter.paymentTransIdUrl)) {
			responseParser = new HtmlResponse();
			responseParser.parse(inputStream);
		} else {
			// builds the response string
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			    int n; 
			    // Copies the stream into the writer 1024 characters at a time until read returns
			    // -1.
			    while ((n = reader.read(buffer)) != -1) {
			        writer.write(buffer, 0, n);
			    }
			    responseBody = writer.toString();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	@Override
	public final void logError(String action, Throwable throwable) {
		String alertMsg = null;
		String urlParams = "";
		int statusCode = 420;
		String id = null;
		
		// urlParams is the text after the first "?" and stays empty when there is none; the checks
		// below search it for parameter names.
		if(action.contains("?"))
			urlParams = action.substring(action.indexOf("?") + 1);
		// Requests carrying "ajaxdatatype" never show a progress dialog (see shouldHandle), so
		// only other requests dismiss one here.
		if(!urlParams.contains("ajaxdatatype"))
			DialogManager.getInstance().dismissProgress();
		// Branch order matters: configuration errors start a login, app errors offer the confirm
		// and cancel dialog, state errors go to the page callback or a notice, and only then are
		// AJAX failures and plain load errors handled.
		if(throwable instanceof ConfigException) {
			ServiceRegistry.getInstance().setCurrentActivity(HtmlBrowserActivity.this);
			LoginActivity.startLogin("current");
		} else if(throwable instanceof AppException) {
			DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[] {
				new HtmlBrowserDialogListener(this), 
				new CancelClickListener(this)
			};
			DialogManager.getInstance().showButtonDialog("", getString(Strings.errorDialogMessage), 
					new String[]{getString(Strings.buttonConfirm), getString(Strings.buttonCancel)}, 
					listeners, this);
		} else if(throwable instanceof StateException) {
			// A state error reports status 420 with the exception message to the "callback"
			// parameter of the failed URL; without that parameter the user gets a notice instead.
			if(urlParams.contains("callback")) {
				String callback = UrlUtils.getParam(urlParams, "callback");
				id = UrlUtils.getParam(urlParams, "idcall");
				
				if(callback != null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("javascript:");
					buffer.append(callback);
					buffer.append("({status:" + statusCode + ",");
					buffer.append("statusmsg:\"" + escapeJs(throwable.getMessage()) + "\"},");
					buffer.append("'" + id + "'");
					buffer.append(")");
					webView.loadUrl(buffer.toString());
				}
			} else
				DialogManager.getInstance().showNotice(getString(Strings.stateErrorMessage), HtmlBrowserActivity.this);
		} else if(urlParams.contains("ajaxdatatype")) {
			String callback = UrlUtils.getParam(urlParams, "ajaxcallback");
			id = UrlUtils.getParam(urlParams, "idcall");
			
			if(callback != null) {
				String msg = throwable.getMessage();
				// An empty message, a blank one or the literal text "null" is replaced by the
				// localized AJAX error text.
				if(msg == null || msg.trim().length() == 0 || msg.equalsIgnoreCase("null"))
					msg = getString(Strings.ajaxErrorMessage);
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:");
				buffer.append(callback);
				buffer.append("({status:" + statusCode + ",");
				buffer.append("statusmsg:\"" + escapeJs(msg) + "\"},");
				buffer.append("'" + id + "'");
				buffer.append(")");
				webView.loadUrl(buffer.toString());
			}
		} else {
			alertMsg = getString(Strings.loadErrorMessage);
			DialogManager.getInstance().showNotice(alertMsg, HtmlBrowserActivity.this);
		} 
	}

	@Override
	public final void onResult(String action, Map result) {
		String callback = null;
		String id = null;
		
		DialogManager.getInstance().dismissProgress();
		
		if(responseParser != null) {
			if(responseParser.getStatus().equalsIgnoreCase("OK")) {
				responseParser.process();
				try {
					PaymentManager.getInstance().getProvider(transactionKey);
				} catch (Exception e) {
					// do nothing
				}
			} else {
				// The callback and call id come from the original POST data in the result map,
				// because a failed response gives nothing to read them from.
				String postdata = (String) result.get("postdata");
				callback = UrlUtils.getParam(postdata, "callback");
				if(callback != null) {
					id = UrlUtils.getParam(postdata, "idcall");
					StringBuffer buffer = new StringBuffer();
					buffer.append("javascript:");
					buffer.append(callback);
					buffer.append("({status:424,");
					buffer.append("statusmsg:\"Connection Error\"},");
					buffer.append("'");
					buffer.append(id);
					buffer.append("'");
					buffer.append(")");
					webView.loadUrl(buffer.toString());
				}
			}
			// The saved POST is dropped once it has an outcome, so a later dismiss will not send
			// it again.
			pendingPostData = null;
			pendingPostParams = null;
		} else if(responseBody != null) {
			try {
				// Any exception from the provider lookup or its listener is ignored, and the
				// transaction is still marked processed below.
				PaymentManager.getInstance().getProvider(transactionKey).getStatusListener().onPaymentStatus(responseBody);
			} catch (Exception e) {
				// do nothing
			}
			PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_OK);
			pendingTransaction = null;
		} else {
			String alertMsg = getString(Strings.paymentVerifyError);
			DialogManager.getInstance().showNotice(alertMsg, this);
			PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_KO);
		}
		
		responseParser = null;
		responseBody = null;
	}

	@Override
	public final void dispatchEvent(String url, Map params, String eventData) {
		// A flag whose key is missing counts as false; when none of the three flags is set, the
		// event is treated as a downloaded file.
		boolean isHtml = (params.containsKey("html_response") && ((Boolean) params.get("html_response")).booleanValue());
		boolean isMap = (params.containsKey("render_map") && ((Boolean) params.get("render_map")).booleanValue());
		boolean isAjaxResponse = (params.containsKey("ajax_response") && ((Boolean) params.get("ajax_response")).booleanValue());
		String ajaxMimetype = null;
		if(params.containsKey("ajax_response_mimetype"))
			ajaxMimetype = (String) params.get("ajax_response_mimetype"); 

		if(isHtml || isAjaxResponse) {
			// The filtered page HTML is loaded with the session's parsed URL as base, so relative
			// links and resources resolve against the page's own address.
			if(isHtml) 
				webView.loadDataWithBaseURL(browserSession.getParsedUrl(), eventData, "text/html", "UTF-8", null);
			else if(isAjaxResponse) {
				// The call's parameters come from the request URL's query string, the text after
				// the first "?".
				String query = url.substring(url.indexOf("?") + 1);
				String callback = UrlUtils.getParam(query, "ajaxcallback");
				String id = UrlUtils.getParam(query, "idcall");
				
				if(callback != null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("javascript:");
					buffer.append(callback);
					
					// The response is accepted when the returned MIME type contains the requested
					// data type; for example "application/json" contains "json" and gives status
					// 200, while a "text/html" reply to a "json" request gives 423.
					if(ajaxMimetype.contains(UrlUtils.getParam(query, "ajaxdatatype"))) {
						String result = eventData;
						// Line breaks are removed before escaping, so the whole body fits in one
						// quoted string inside the javascript: URL.
						result = result.replaceAll("\\r\\n|\\r|\\n", "");
						result = escapeJs(result);
						buffer.append("({status:200,response:\"");
						buffer.append(result);
						buffer.append("\"");
					} else {
						buffer.append("({status:423,");
						buffer.append("statusmsg:\"Wrong response mimetype\"");
					}
					
					buffer.append("}");
					
					buffer.append(",");
					buffer.append("'");
					buffer.append(id);
					buffer.append("'");

					buffer.append(")");
					webView.loadUrl(buffer.toString());
				}
			}
			// DelayedShowTask runs 750 ms later on a timer thread, after this call has returned.
			new Timer().schedule(new DelayedShowTask(this, isAjaxResponse), 750);
		} else if(isMap) {
			// Map data is handled by MapLoadTask, which gets the event data as its only argument.
			new MapLoadTask(this).execute(new String[]{eventData});
		} else {
			// forwards the downloaded file to an external viewer
			webView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			DialogManager.getInstance().dismissProgress();
			
			// The downloaded file is opened in an external viewer for request 6, and
			// onActivityResult deletes the download when the viewer returns.
			if(params.containsKey("ajax_response_filename")) {
				String path = (String) params.get("ajax_response_filename");
				if(path != null) {
					File file = new File(DiskCache.getInstance().getDownloadDir(), path);
					if(file.exists()) {
						Map parameters = new HashMap();
						parameters.put("file", file);
						parameters.put("mimetype", ajaxMimetype);
						DialogManager.getInstance().navigateForResult("external_view", parameters, 6, HtmlBrowserActivity.this);
					}
				}
			}
		} 

		// Any alert queued by setPendingAlert is shown now that a page has arrived, and cleared so
		// it is shown only once.
		if(pendingMessage != null && pendingMessage.length() > 0) {
			DialogManager.getInstance().showMessage(null, pendingMessage, this);
			pendingMessage = null;
		}
		
		// Pending payments are resumed only after the first page of this activity, and firstLoad
		// is saved in onSaveInstanceState so recreation does not start them again.
		if(firstLoad) {
			if(PaymentManager.getInstance().hasPending()) {
				ServiceRegistry.getInstance().setCurrentActivity(HtmlBrowserActivity.this);
				PaymentManager.getInstance().startProcessing();
			}
			firstLoad = false;
		}
		
		// The gateway-timeout flag is removed after its dialog is shown, so each timeout is
		// reported once.
		Boolean timeout = (Boolean) ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
		if(timeout != null && timeout.booleanValue()) {
			DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[] {
				new ExitConfirmListener(this)
			};
	    	DialogManager.getInstance().showButtonDialog("", getString(Strings.errorDialogMessage),
						new String[]{getString(Strings.buttonOk)}, listeners, this);
			ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
		}
		
		// asks once for push notifications
		AppSettings settings = (AppSettings) PreferencesManager.getInstance().getListener();
		// The push notification prompt is shown at most once, because the asked flag is persisted
		// straight away whatever the user picks.
		if(!settings.isAskedPushNotification()) {
			String title = getString(Strings.pushTitlePrefix) + " " + getString(Strings.pushTitle);
			String message = getString(Strings.pushMessage);
			DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[] {
					new DismissPushListener(this),
					new CancelDialogListener(this)
			};
			String[] labels = new String[] { getString(Strings.pushAccept), getString(Strings.pushDecline) };
			DialogManager.getInstance().showButtonDialog(title, message, labels, listeners, this);
			settings.setAskedPushNotification();
			PreferencesManager.getInstance().persist();
		}
		
		// processPending returns -1 when there is nothing to record; any other value is saved as
		// the last action timestamp.
		long pending = DiskCache.getInstance().processPending();
		if(pending != -1) {
			settings.setLastActionTimestamp(pending);
			PreferencesManager.getInstance().persist();
		}
	}

	/**
	 * Runs on the UI thread through PopulateListRunnable; shouldHandle calls it with null before
	 * every page load.
	 */
	public final void showToolbarItems(final List items) {
		runOnUiThread(new PopulateListRunnable(this, items));
	}

	@Override
	public final void receiveParams(Map params) {
		parameters = params;
	}

	/**
	 * Finds the GEOCODING toolbar item and sets its label to "< " plus the label for the current
	 * position range. The label is left empty when tracking is off or screen info is hidden. For
	 * example, with range values ["1","5"] and range "5", index 1 is chosen, giving "< " +
	 * shortValues[1] for kilometres or "< " + longValues[1] for miles.
	 */
	public final void updateGeocodingText(boolean trackingOn) {
		ActionItem item = null;
		Iterator it = toolbarItems.iterator();
		while(it.hasNext()) {
			item = (ActionItem) it.next();
			if(item.getKey() != null && item.getKey().equals("GEOCODING"))
				break;
			else
				item = null;
		}

		if(item != null) {
			TextView textView = item.getTextView();
			if(textView != null) {
				String text = "";
				AppSettings settings = (AppSettings) PreferencesManager.getInstance().getListener();
				if(trackingOn && settings.getScreeninfoVisibility() == AppSettings.SCREENINFO_SHOWN) {					
					String[] values = getResources().getStringArray(StringArrays.positionRangeValues);
					String[] shortValues = getResources().getStringArray(StringArrays.positionRangeShortLabels);
					String[] longValues = getResources().getStringArray(StringArrays.positionRangeLongLabels);
					
					for(int i=0; i<values.length; ++i) {
						// Without a matching value, or with a unit that is neither km nor mi, the
						// text stays empty and clears the label.
						if(values[i].equals(settings.getPositionRange())) {
							if(settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_KM)
								text = "< " + shortValues[i];
							else if(settings.getPositionRangeUnit() == AppSettings.POSITION_UNIT_MI)
								text = "< " + longValues[i];
							break;
						}
					}
				} 
				
				textView.setText(text);
			}
		}
	}

	public final void updateFooterPanel(boolean show, View child) {
		// A request to hide a panel that is already hidden is skipped, while a request to show one
		// is always posted to the UI thread.
		if(show || footerVisible) {
			runOnUiThread(new SwapViewRunnable(this, show, child));
		}
	}

	public final void updateSearchBar(boolean show, final String escapedUrl, String message) {
		if(show || searchBarVisible) {
			runOnUiThread(new SlideBarRunnable(this, show, escapedUrl, message));
		}
	}

	public final void setHeaderVisible(boolean show, boolean isGlobal) {
		// A global show request becomes a hide unless the header is locked. A toggle is posted
		// only when the result differs from the current state; for example, showing an already
		// visible header does nothing.
		if(isGlobal && show && !headerLocked)
			show = false;
		if((show && !headerVisible) || (!show && headerVisible)) {
			runOnUiThread(new ToggleBarRunnable(this, show, isGlobal));
		}
	}

	@Override
	public final void onError(String action, Throwable throwable) {
		String alertMsg;
		boolean isPostRequest = action.equals(ActivityRouter.paymentTransIdUrl);
		
		DialogManager.getInstance().dismissProgress();
		
		responseParser = null;
		responseBody = null;
		
		if(throwable instanceof ConfigException) {
			LoginActivity.startLogin("current");
		} else {
			boolean processing = PaymentManager.getInstance().isProcessing();
			Activity activity = null;
			if(!processing) {
				activity = ServiceRegistry.getInstance().getCurrentActivity();
				alertMsg = MessageFormat.format(activity.getString(Strings.paymentErrorFormat), throwable.getMessage());
				DialogManager.getInstance().showNotice(alertMsg, activity);
			} 
			// Only requests other than the transaction-id POST stop processing and report
			// PROCESSED_KO; a failed transaction-id POST keeps the manager's state as it is.
			if(!isPostRequest) {
				PaymentManager.getInstance().stopProcessing();
				PaymentManager.getInstance().onPaymentResult(currentTransaction, ProcessingResult.PROCESSED_KO);
			}
			// A resent POST that fails tells its page callback 424 "Connection Error" with the
			// saved call id.
			if(pendingCallback != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:");
				buffer.append(pendingCallback);
				buffer.append("({status:424,");
				buffer.append("statusmsg:\"Connection Error\"},");
				buffer.append("'");
				buffer.append(pendingCallId);
				buffer.append("'");
				buffer.append(")");
				webView.loadUrl(buffer.toString());
			} 

			pendingPostData = null;
			pendingPostParams = null;
			pendingTransaction = null;
		}
	}

	@Override
	public final boolean shouldHandle(String url, Map params) {
		String msg;
		
		// Every navigation is allowed. A loading dialog is shown except for AJAX requests, and the
		// search bar, footer and toolbar items are hidden before the new page arrives.
		if(!url.contains("ajaxdatatype")) {
			msg = getString(Strings.loadingMessage);
			runOnUiThread(new ShowProgressRunnable(this, msg));
		}

		updateSearchBar(false, null, null);
		updateFooterPanel(false, null);
		showToolbarItems(null);
		
		return true;
	}

	@Override
	public final BrowserClient getRegistry() {
		return browserSession;
	}

	public final void setToolbarItems(List items) {
		toolbarItems = items;
	}

	@Override
	public final void onResult(Map params) {
		String callback = (String) params.get("callback");
		if(callback != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("javascript:");
			buffer.append(callback);
			// Status and call id are inserted as given, with no escaping; only the message is
			// escaped.
			buffer.append("({status:" + params.get("status") + ",");
			buffer.append("statusmsg:\"" + escapeJs((String) params.get("statusmsg")) + "\"},");
			buffer.append("'" + params.get("idcall") + "'");
			buffer.append(")");
			webView.loadUrl(buffer.toString());
		}
	}

	@Override
	public final boolean isAllowed(String url) {
		// A form URL may carry privacyFields and requiredFields, each a "|"-separated list of
		// field names. For example "requiredFields=name|email&name=Bob&email=" fails because email
		// is empty. Every privacy field must be "yes" or "true" in any case. The check stops at
		// the first failing field of each list.
		String[] keys = url.split("&");
		boolean requiredOk = true;
		boolean privacyOk = true;
		
		for(int i=0; i<keys.length; ++i) {
			if(keys[i].startsWith("privacyFields")) {
				String[] strings = UrlUtils.splitParam(keys[i]);
				// A parameter counts only when splitParam gives exactly two parts; anything else
				// leaves that list unchecked, so it passes.
				if(strings.length == 2) {
					String[] fields = strings[1].split("\\|");
					
					for(int j=0; j<fields.length; ++j) {
						String accepted = UrlUtils.getParam(url, fields[j]);
						if(accepted == null || !(accepted.equalsIgnoreCase("yes") || accepted.equalsIgnoreCase("true"))) {
							privacyOk = false;
							break;
						}
					}
				}
			} else if(keys[i].startsWith("requiredFields")) {
				String[] strings = UrlUtils.splitParam(keys[i]);
				if(strings.length == 2) {
					String[] fields = strings[1].split("\\|");
					for(int j=0; j<fields.length; ++j) {
						String value = UrlUtils.getParam(url, fields[j]);
						if(value == null || value.trim().equals("")) {
							requiredOk = false;
							break;
						}
					}
				}
			}
		}

		String message = null;
		// When both checks fail, a single message joins the required-fields text with the privacy
		// note, and the method returns false so the navigation is refused.
		if(!privacyOk && !requiredOk) {
			message = MessageFormat.format(getString(Strings.requiredFieldsFormat), getString(Strings.privacyFieldsNote));
		} else if(!privacyOk) {
			message = getString(Strings.privacyFieldsMessage);
		} else if(!requiredOk) {
			message = MessageFormat.format(getString(Strings.requiredFieldsFormat), "");
		}
		if(message != null) {
			DialogManager.getInstance().showNotice(message, HtmlBrowserActivity.this);
		}
		
		return privacyOk && requiredOk;
	}

	@Override
	public final boolean shouldOverride(String url, Map params) {
		return true;
	}

	@Override
	public final void dismiss() {
		// resends the pending POST request, if any
		if(pendingPostData != null && pendingPostParams != null) {
			String postData = (String) pendingPostData;
			Map postParams = (Map) pendingPostParams;

			// The POST data string also becomes the provider key that onResult passes to
			// PaymentManager.getProvider.
			transactionKey = postData;
			pendingPostData = postData;
			pendingPostParams = postParams;
			Map navParameters = new HashMap();
			navParameters.put("http://method", "POST");
			StringBuilder field = new StringBuilder();
			if(postParams != null && !postParams.isEmpty()) {
				Iterator it = postParams.keySet().iterator();
				String name, value;
				while(it.hasNext()) {
					name = (String) it.next();
					value = (String) postParams.get(name);
					field.append("&").append(name).append("=").append(value);				
				}

				// The callback and call id are saved so that onError can report a connection error
				// if this resend fails.
				pendingCallback = (String) postParams.get("callback");
				pendingCallId = (String) postParams.get("idcall");
			}
			
			// Each pair was added with a leading "&", so dropping the first character gives for
			// example "a=1&b=2".
			navParameters.put("http://postdata", field.toString().substring(1));
			
			Navigator.getInstance().navigate(ActivityRouter.paymentTransIdUrl, navParameters, null, this, true);
			
			DialogManager.getInstance().showLoading("", getString(Strings.paymentProcessing), HtmlBrowserActivity.this);
		}  else if(pendingTransaction != null) {
			// Without a pending POST, a pending transaction is posted again to the payment URL,
			// and with neither the current page is reloaded.
			onTransaction(pendingTransaction);
		} else
			browserSession.reload();
	}

	@Override
	public final void setPendingAlert(String message) {
		this.pendingMessage = message;
	}

	@Override
	public final void onEvent(String responseText, Map params) {
		// Reports status 424 with the escaped response text; line breaks are then removed from the
		// whole URL so it stays on one line.
		String callback = (String) params.get("callback");

		if(callback != null) {
			String id = (String) params.get("idcall"); 
			StringBuffer buffer = new StringBuffer();
			buffer.append("javascript:");
			buffer.append(callback);
			buffer.append("({status:" + 424 + ",");
			buffer.append("statusmsg:\"" + escapeJs(responseText) + "\"},");
			buffer.append("'" + id + "'");
			buffer.append(")");
			webView.loadUrl(buffer.toString().replaceAll("\\r\\n|\\r|\\n", ""));
		}
	}

	@Override
	public final void onParams(Map params) {
		String callback = (String) params.get("callback");
		if(callback != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("javascript:");
			buffer.append(callback);
			buffer.append("({status:200");
			buffer.append("}");
			buffer.append(",'");
			buffer.append(params.get("idcall"));
			buffer.append("'");
			buffer.append(")");
			webView.loadUrl(buffer.toString());
		}
	}

	/**
	 * SEARCH items toggle the search bar and GEOCODING items get their label and the icon for the
	 * saved status; every other item opens its URL. The menu layout is refreshed afterwards on the
	 * UI thread.
	 */
	public final void setupToolbarItems() {
		for(ActionItem item : (List<ActionItem>) toolbarItems) {
			String key = item.getKey();
			if(key != null && key.equals("SEARCH")) {
				item.setListener(new ToggleClickListener(this, item));
				item.setIcon(getResources().getDrawable(Drawables.searchIcon));
				continue;
			}
			if(key != null && key.equals("GEOCODING")) {
				item.setTitle(getString(Strings.geocodingLabel));
				item.setListener(new GeocodingClickListener(this, item));
				item.setIcon(getTypeIcon(geocodingStatus));
				continue;
			}
			item.setListener(new UrlClickListener(this, item));
		}
		refreshLayout();
	}

	@Override
	public final void onNavigate(String callback) {
		// Builds the page's reply for the native action recorded in parameters, using what
		// onActivityResult stored: image paths, contact, event or scan result. A barcode without a
		// callback calls page functions directly; every other action is answered through the named
		// callback. Before returning, the action's state is cleared so the next request starts
		// empty.
		String type = (String) parameters.get("displayname"); 

		if(callback == null && type.equals("barcode")) {
			String result = "";
			if(parameters.containsKey("SCAN_RES_CODE")) {
				result = (String) parameters.get("SCAN_RES_CODE");
			}
			
			String id = (String) parameters.get("id");
			StringBuffer buffer = new StringBuffer();
			// A scan started from a form field returns the code to that field's id through
			// updateBarcode; without an id the page is asked to open a URL from the code.
			if(id != null) {
				// barcode inside a form
				buffer.append("javascript:updateBarcode('");
				buffer.append(escapeJs(id));
				buffer.append("','");
				buffer.append(escapeJs(result));
				buffer.append("')");
				webView.loadUrl(buffer.toString());
			} else {
				buffer.append("javascript:openUrlFromBarcode('");
				buffer.append(escapeJs(result));
				buffer.append("')");
				webView.loadUrl(buffer.toString());
			}
		} else if(callback.equals("upload") && ("079".equals("077") || "079".equals("087"))) {
			if(imagePath != null && thumbnailPath != null) {
				String fileName = "";
				if(parameters.containsKey("fieldName")) {
					fileName = (String) parameters.get("fieldName");
				}
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:ifileUpdatePreview('");
				if(parameters.containsKey("idctrl"))
					buffer.append(parameters.get("idctrl"));
				else
					buffer.append("0");
				buffer.append("','file://");
				buffer.append(thumbnailPath);
				buffer.append("','file://");
				buffer.append(imagePath);
				buffer.append("')");
				webView.loadUrl(buffer.toString());

				uploadPreviews.put("upload://" + fileName, imagePath);
				browserSession.getPostFiles().put(fileName, imagePath);
			}
		} else {
			// For the general case the callback named in the parameters is used, not the argument,
			// and the status starts at 200 until a failure changes it.
			callback = (String) parameters.get("callback");
			String id = (String) parameters.get("idcall");
			StringBuffer buffer = new StringBuffer();
			int statusCode = 200;
			
			if(type.equals("camera") || type.equals("gallery") || type.equals("imagepicker")) {
				// "dtypes" lists the wanted forms of the image separated by commas. For example
				// "fileuri,thumbbase64" needs both the image path and a thumbnail.
				String encModesString = (String) parameters.get("dtypes");
				String[] encodingModes = encModesString.split(",");
				boolean needFileUri = false;
				boolean needThumbnail = false;
				String mtagFileUri = "fileuri";
				String mtagThumbUri = "thumbfileuri";
				String mtagB64 = "base64";
				String mtagThumbB64 = "thumbbase64";
				for(int i=0; i<encodingModes.length; ++i) {
					String mode = encodingModes[i];
					if(mode.equals(mtagFileUri) || mode.equals(mtagB64))
						needFileUri = true;
					else if(mode.equals(mtagThumbUri) || mode.equals(mtagThumbB64))
						needThumbnail = true;
				}
				// Checks run in order: memory error, then a missing image when a file form was
				// asked for, then a missing thumbnail when a thumbnail form was asked for. In each
				// case a cancel reported by the sub-activity gives 421 (422 for the memory case)
				// and anything else gives 420.
				if(!memoryError) {
					if(!needFileUri || imagePath != null) {
						if(needThumbnail && thumbnailPath == null) {
							if(lastResultCode != Activity.RESULT_CANCELED) {
								statusCode = 420;
								buffer.append("statusmsg:\"Image thumbnail not found\"");
							} else {
								statusCode = 421;
								buffer.append("statusmsg:\"Action canceled\"");
							}
						} else {
							// Every field written here ends with a comma and mimetype closes the
							// list. An encoding error replaces the whole buffer with one status
							// message and leaves the loop, so no half-built fields reach the page.
							done: for(int i=0; i<encodingModes.length; ++i) {
								String mode = encodingModes[i];
								
								if(mode.equals(mtagThumbUri)) {
									buffer.append("thumbfileuri:\"");
									buffer.append("file://" + thumbnailPath);
									buffer.append("\",");
								} else if(mode.equals(mtagFileUri)) {
									buffer.append("fileuri:\"");
									buffer.append("file://" + imagePath);
									buffer.append("\",");
								} else if(mode.equals(mtagThumbB64)) {
									try {
										System.gc();

										byte[] data = FileUtils.readFile(new File(thumbnailPath));
										String base64 = new String(Base64.encode(data));
										base64 = base64.replaceAll("\\r\\n|\\r|\\n", "");
										buffer.append("thumbbase64:\"");
										buffer.append(base64);
										buffer.append("\",");
									} catch (Exception e) {
										statusCode = 420;
										buffer = new StringBuffer("statusmsg:\"Action error\"");
										break done;
									}
								} else if(mode.equals(mtagB64)) {
									String strQuality = (String) parameters.get("quality");
									// Quality defaults to 80 when "quality" is missing or not a
									// number.
									int quality = 80;
									try {
										quality = Integer.parseInt(strQuality);
									} catch (Exception e) {
										// do nothing
									}

									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									
									try {
										System.gc();

										Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
										// Paths ending in jpg or jpeg in any case are re-encoded
										// as JPEG and all others as PNG; Android ignores the
										// quality value for PNG.
										Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG; 
										String lowerPath = imagePath.toLowerCase();
										if(lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg"))
											format = Bitmap.CompressFormat.JPEG;
										bitmap.compress(format, quality, baos);
										baos.flush();

										byte[] data = baos.toByteArray();
										String base64 = new String(Base64.encode(data));
										base64 = base64.replaceAll("\\r\\n|\\r|\\n", "");
										buffer.append("base64:\"");
										buffer.append(base64);
										buffer.append("\",");
									} catch (Exception e) {
										statusCode = 420;
										buffer = new StringBuffer("statusmsg:\"Action error\"");
										break done;
									} finally {
										try {
											baos.close();											
										} catch (Exception e) {
											// do nothing
										}
									}
								}
							}
							
							if(statusCode == 200) {
								// The MIME type comes from the text after the last dot,
								// lower-cased; for example "IMG_1.JPG" gives "image/jpeg". An
								// unknown extension gives null, which is written as the text null.
								String extension = imagePath.substring(imagePath.lastIndexOf(".") + 1);
								String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
								buffer.append("mimetype:\"");
								buffer.append(mimeType);
								buffer.append("\"");
							}
						}
					} else {
						if(lastResultCode != Activity.RESULT_CANCELED) {
							statusCode = 420;
							buffer.append("statusmsg:\"Image not found\"");
						} else {
							statusCode = 421;
							buffer.append("statusmsg:\"Action canceled\"");
						}
					}
				} else {
					if(lastResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						buffer.append("statusmsg:\"Image not found\"");
					} else {
						statusCode = 422;
						buffer.append("statusmsg:\"Memory error\"");
					}
				}
			} else if(type.equals("contact")) {
				String action = (String) parameters.get("action");
				// pendingContact comes from the contact screen's result (request 11); when it is
				// null, the action decides which error text is sent.
				if(pendingContact != null) {
					if(action.equals("edit")) {
						// nothing to report
					} else if(action.equals("get_edit")) {
						// Merges the page's contact into the picked one, then opens the contact
						// editor again for request 11 and returns early. That return skips the
						// reset at the end, so parameters survive until the editor's result
						// arrives with action "edit".
						syncContact(pendingContact, (ProfileData) parameters.get("contact"));
						parameters.put("action", "edit");
						parameters.put("contact_uri", pendingContact.getContactUri());
						DialogManager.getInstance().navigateForResult("contact", parameters, 11, this);
						return;
					} else if(action.equals("get")) {
						// Produces fields such as
						// name:"Ann",surname:"Lee",email:[{value:"a@x",type:"<type>"}],tel:[...];
						// names and values are escaped, while the type is written with its
						// toString.
						buffer.append("name:\"");
						buffer.append(pendingContact.getName() != null ? escapeJs(pendingContact.getName()) : "");
						buffer.append("\",surname:\"");
						buffer.append(pendingContact.getSurname() != null ? escapeJs(pendingContact.getSurname()) : "");
						buffer.append("\",");
						buffer.append("email:[");
						
						int size = pendingContact.getEmails().size();
						int index = 0;
						for(Account account : (List<Account>) pendingContact.getEmails()) {
							buffer.append("{value:\"");
							buffer.append(escapeJs(account.getName()));
							buffer.append("\"");
							buffer.append(",type:\"");
							buffer.append(account.getType());
							buffer.append("\"");
							buffer.append("}");
							index++;
							
							// A comma follows every item except the last; for two emails the index
							// goes 1 then 2, so only the first gets one.
							if(index < size)
								buffer.append(",");
						}

						buffer.append("]");
						buffer.append(",");
						buffer.append("tel:[");
						
						size = pendingContact.getPhones().size();
						index = 0;
						for(ContactEntry entry : (List<ContactEntry>) pendingContact.getPhones()) {
							buffer.append("{value:\"");
							buffer.append(escapeJs(entry.getLabel()));
							buffer.append("\"");
							buffer.append(",type:\"");
							buffer.append(entry.getType());
							buffer.append("\"");
							buffer.append("}");
							index++;
							
							if(index < size)
								buffer.append(",");
						}
						
						buffer.append("]");
					}
				} else {
					if(lastResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						if(action.equals("add"))
							buffer = new StringBuffer("statusmsg:\"Add contact error\"");
						else if(action.equals("edit") || action.equals("get_edit"))
							buffer = new StringBuffer("statusmsg:\"Edit contact error\"");
						else if(action.equals("get"))
							buffer = new StringBuffer("statusmsg:\"Get contact error\"");
						else
							buffer = new StringBuffer("statusmsg:\"Contact error\"");
					} else {
						statusCode = 421;
						buffer = new StringBuffer("statusmsg:\"Action canceled\"");
					}
				}
			} else if(type.equals("event")) {
				// Dates are written with eventDateFormat; title and notes are escaped, and a
				// missing one becomes an empty string.
				if(pendingEvent != null) {
					buffer.append("startdate:\"");
					buffer.append(eventDateFormat.format(pendingEvent.getStartDate()));
					buffer.append("\",enddate:\"");
					buffer.append(eventDateFormat.format(pendingEvent.getEndDate()));
					buffer.append("\",title:\"");
					buffer.append(pendingEvent.getTitle() != null ? escapeJs(pendingEvent.getTitle()) : "");
					buffer.append("\",description:\"");
					buffer.append(pendingEvent.getNotes() != null ? escapeJs(pendingEvent.getNotes()) : "");
					buffer.append("\"");
				} else {
					if(lastResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						buffer = new StringBuffer("statusmsg:\"Add event error\"");
					} else {
						statusCode = 421;
						buffer = new StringBuffer("statusmsg:\"Action canceled\"");
					}					
				}
			} else if(type.equals("barcode")) {
				String text = (String) parameters.get("SCAN_RES_CODE");
				if(text != null) {
					String format = (String) parameters.get("SCAN_RES_FORMAT");
					// Scanner format names are shortened in this order: any containing EAN give
					// "ean", any containing UPC give "upc", exactly QR_CODE gives "qrcode", other
					// names containing CODE give "code", and anything else passes through
					// unchanged. The EAN and UPC checks come first, so for example EAN_13 is never
					// treated as a CODE format.
					if(format.contains("EAN"))
						format = "ean";
					else if(format.contains("UPC"))
						format = "upc";
					else if(format.equals("QR_CODE"))
						format = "qrcode";
					else if(format.contains("CODE"))
						format = "code";
					buffer.append("barcode:\"");
					buffer.append(escapeJs(text));
					buffer.append("\",type:\"");
					buffer.append(escapeJs(format));
					buffer.append("\"");
				} else {
					if(lastResultCode != Activity.RESULT_CANCELED) {
						statusCode = 420;
						buffer.append("statusmsg:\"Barcode not read\"");
					} else {
						statusCode = 421;
						buffer.append("statusmsg:\"Action canceled\"");
					}					
				}
			} else if(type.equals("htmlalert")) {
				// The alert is counted as opened only when HTML_ALERT_OPEN_OK is present and true;
				// otherwise the page gets 420 "Operation not available".
				boolean ok = false;
				if(parameters.containsKey("HTML_ALERT_OPEN_OK"))
					ok = ((Boolean) parameters.get("HTML_ALERT_OPEN_OK")).booleanValue();
				if(!ok) {
					statusCode = 420;
					buffer = new StringBuffer("statusmsg:\"Operation not available\"");
				}
			}

			System.gc();
			
			StringBuffer jsCallback = new StringBuffer();
			jsCallback.append("javascript:");
			jsCallback.append(callback);
			jsCallback.append("({status:");
			jsCallback.append(statusCode);
			if(buffer.length() > 0) {
				jsCallback.append(",");
				jsCallback.append(buffer);
			}
			jsCallback.append("}");

			if(id != null) {
				jsCallback.append(",'");
				jsCallback.append(id);
				jsCallback.append("'");
			}
			
			jsCallback.append(")");
			
			webView.loadUrl(jsCallback.toString());
			
			System.gc();
		}
		
		// Clears the action's state so the next native request starts empty; the early return for
		// get_edit is the only path that skips this.
		parameters = null;
		imagePath = null;
		busy = false;
		memoryError = false;
		thumbnailPath = null;
		pendingContact = null;
		pendingEvent = null;
	}

	@Override
	public final void onPaymentStatus(String responseContent) {
		int statusCode = 420;
		
		updateFooterPanel(false, null);

		String callback = (String) currentTransaction.getParameters().get("callback");
		String id = (String) currentTransaction.getParameters().get("idcall");
		PaymentStatus status = currentTransaction.getStatus();
		String instruction;
				
		if(callback != null) {
			if(status == PaymentStatus.success) {
				// Only backslashes and double quotes are escaped and line breaks removed here;
				// other characters are sent as received.
				String trimmed = responseContent.replace("\\", "\\\\");
				trimmed = trimmed.replace("\"", "\\\"");
				trimmed = trimmed.replaceAll("\\r\\n|\\r|\\n", "");
				
				instruction = "javascript:" + callback + "({status:200,id:\""+ currentTransaction.getReference() + "\""
									+ ",receipt:\"" + currentTransaction.getToken() +"\",response:\"" + trimmed 
									+ "\"},'" + id + "')";
				
				webView.loadUrl(instruction);
			} else {
				String statusMessage = "";
				if(status == PaymentStatus.failure) {
					statusMessage = "Payment failure";
				} else if(status == PaymentStatus.canceled) {
					statusCode = 421;
					statusMessage = "Payment canceled";
				}
				instruction = "javascript:" + callback + "({status:"+ statusCode + ",statusmsg:\"" + statusMessage 
									+"\"},'" + id + "')";

				webView.loadUrl(instruction);
			}
		} else {
			String filtered = browserSession.applyInterceptors(responseContent);			
			runOnUiThread(new LoadPageRunnable(this, filtered));
		}
	}

	public final boolean isReloadPending() {
		// Set by a return from preferences (request 102); the flag stays set until
		// clearReloadPending is called.
		return reloadPending;
	} 

	public final void clearReloadPending() {
		reloadPending = false;
	}

	@Override
	public final void navigateTo(String url) {
		// The URL is resolved by the session before loading, so relative page links work.
		browserSession.loadUrl(browserSession.resolveUrl(url));
	}

	public final void loadHome() {
		// History is cleared after the load is started, so the back key on the home page exits
		// rather than returning to earlier pages.
		browserSession.loadUrl(browserSession.resolveUrl(ActivityRouter.profileTemplateUrl));
		// resets the history
		browserSession.clearHistory();
	}

	public final ContextPopup getSidePanel() {
		return sidePanel;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is stored first, because onNavigate, which several cases below call,
		// reads it to tell a cancel from a failure.
		super.onActivityResult(requestCode, resultCode, intent);

		lastResultCode = resultCode;

		switch(requestCode) {
			case 3: {
				// Shows a one-time message left in the registry under "msg_ok", then removes it so
				// it is not shown again.
				String msg = (String) ServiceRegistry.getInstance().getService("msg_ok");
				if(msg != null) {
					DialogManager.getInstance().showMessage(null, msg, this);
					ServiceRegistry.getInstance().removeService("msg_ok");
				}
				break;
			}
			case 4: {
				// Removes from the disk cache the file whose URL was stored under "image_url".
				String imageUrl = (String) ServiceRegistry.getInstance().getService("image_url");
				DiskCache.getInstance().removeFile(imageUrl);
				break;
			}
			case 5:
				// reads data from event creation
				if(intent != null) {
					// A missing intent leaves no event, and onNavigate then reports an error or a
					// cancel.
					pendingEvent = (CalendarEvent) intent.getSerializableExtra("event");
				} else
					pendingEvent = null;
				
				if(parameters != null && parameters.containsKey("callback"))
					onNavigate((String) parameters.get("callback"));
				break;
			case 6: {
				// After the external viewer closes, the session's last downloaded file is deleted
				// from the download cache.
				String path = browserSession.getLastFileName();
				if(path != null)
					DiskCache.getInstance().deleteDownload(path);
				break;
			}
			case 7:
				if(intent != null) {
					// The picked image's content URI is queried for its file path and id, which
					// cacheThumbnail turns into imagePath and thumbnailPath.
					Uri uri = Uri.parse(intent.getDataString());
					
					cacheThumbnail(getContentResolver().query(uri, 
							new String[] { MediaStore.MediaColumns.DATA, 
									MediaStore.MediaColumns._ID }, null, null, null));					
				}
				
				if(parameters != null && parameters.containsKey("callback"))
					onNavigate((String) parameters.get("callback"));
				break;
			case 8: {
				// The capture URI is taken out of the registry, so each capture is read once.
				Uri uri = (Uri) ServiceRegistry.getInstance().removeService("CAMERA_IMAGE_URI");
				cacheThumbnail(getContentResolver().query(uri, 
						new String[] { MediaStore.MediaColumns.DATA, 
								MediaStore.MediaColumns._ID }, null, null, null));
				// drops empty pictures left by a canceled capture
				if(imagePath != null && imagePath.length() > 0) {
					File file = new File(imagePath);
					// A zero-length file means nothing was captured. The media row and any
					// thumbnail file are deleted and both paths cleared, so onNavigate reports no
					// image.
					if(file.exists() && file.length() == 0) {
						getContentResolver().delete(uri, null, null);
						imagePath = null;
						if(thumbnailPath != null && thumbnailPath.length() > 0) {
							File thumbFile = new File(thumbnailPath);
							if(thumbFile.exists())
								thumbFile.delete();
							thumbnailPath = null;
						}
					}
				}
				
				if(parameters != null && parameters.containsKey("callback"))
					onNavigate((String) parameters.get("callback"));
				break;
			}
			case 9:
				if(intent != null) {
					// The scan result is copied into parameters for onNavigate. Without a
					// callback, onNavigate takes its barcode path that calls the page functions
					// directly.
					String contents = intent.getStringExtra("SCAN_RES_CODE");
					String format = intent.getStringExtra("SCAN_RES_FORMAT");
					if(parameters != null) {
						parameters.put("SCAN_RES_CODE", contents);
						parameters.put("SCAN_RES_FORMAT", format);
					}
				}
				if(parameters != null) {
					if(parameters.containsKey("callback")) {
						onNavigate((String) parameters.get("callback"));
					} else
						onNavigate(null);
				}
				break;
			case 11:
				if(intent != null) {
					// The contact is read back from the picker or editor result; without an
					// intent, pendingContact is null and onNavigate reports an error or a cancel.
					pendingContact = readContact(intent);
				} else
					pendingContact = null;
				
				if(parameters != null && parameters.containsKey("callback"))
					onNavigate((String) parameters.get("callback"));
				break;
			case 101:
				reloadSettingsDependentPage();					
				break;
			case 102:
				// After preferences the reload flag is set and the geocoding label refreshed as if
				// tracking were on.
				reloadPending = true;
				reloadSettingsDependentPage();				
				updateGeocodingText(true);
				break;
			default:
				break;
		}

		// Registered result listeners are told the request code after the activity's own handling,
		// whatever the case.
		Iterator it = DialogManager.getInstance().getResultListeners().iterator();
		common.android.ui.ResultListener listener;
		while(it.hasNext()) {
			listener = (common.android.ui.ResultListener) it.next();
			listener.onResult(requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		ServiceRegistry.getInstance().setCurrentActivity(HtmlBrowserActivity.this);
		Map tag = (Map) v.getTag();
		tag.get("MANAGER");
		tag.get("PAYMENT_DATA");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only portrait and landscape are handled. The side panel is closed and the web view is
		// sized to what is left of the screen. For example, display height 800 with a 25 px top
		// frame, a 60 px root layout and a visible 100 px search bar gives 800 - 25 - 60 - 100 =
		// 615, with the header, footer and extra bar subtracted only when they are visible.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
				newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(sidePanel != null)
				sidePanel.dismiss();
			
			int topHeight = rootLayout.getHeight();
			
			int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			
			int webViewHeight = displayHeight - rect.top - topHeight - (searchBarVisible ? searchBar.getHeight() : 0) - 
					(headerVisible ? actionBarHeight : 0) - (footerVisible ? footerPanel.getHeight() : 0) - 
					(extraBarVisible ? bottomBar.getHeight() : 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, webViewHeight);
			
			webView.setLayoutParams(params);
			refreshLayout();
			
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("javascript:");
			// Tells the page its new orientation through the device object's updateOrientation
			// function.
			urlBuilder.append("velsator.device.updateOrientation('");
			if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				urlBuilder.append("portrait");
			else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				urlBuilder.append("landscape");
			urlBuilder.append("')");
			webView.loadUrl(urlBuilder.toString());			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Builds the browser: finds the views, restores or creates the browser session, installs
	    // the page filters, configures both web views and registers this activity with the
	    // location tracker, the ServiceRegistry and the PaymentManager. It then loads the landing
	    // page from the intent on a first load, or reloads the restored session.
	    super.onCreate(savedInstanceState);

	    setContentView(Layouts.htmlBrowser);
	    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    rootLayout = (RelativeLayout) findViewById(Ids.rootLayout);
	    topBar = (LinearLayout) findViewById(Ids.topBar);
	    bottomBar =  (LinearLayout) findViewById(Ids.bottomBar);

	    LocationTracker.getInstance().addListener(this);

	    actionBar = (LinearLayout) findViewById(Ids.actionBar);
	    // Taken from the layout params, since views have not been laid out yet during onCreate;
	    // onConfigurationChanged uses this value when the header is visible.
	    actionBarHeight = actionBar.getLayoutParams().height;
	    urlField = (EditText) findViewById(Ids.urlField);
		goButton = (Button) findViewById(Ids.goButton);
		goButton.setOnClickListener(new HtmlSearchListener(HtmlBrowserActivity.this));
	   
	    // The restored session gets the disk cache and a fresh, empty interceptor list, so the
	    // filters added below are the only ones it has.
	    if(savedInstanceState != null) {
			firstLoad = savedInstanceState.getBoolean("FIRST_LOAD_INSTANCE");
	    	parameters = (Map) savedInstanceState.getSerializable("PARAMETERS_INSTANCE");
	    	
	    	browserSession = (BrowserClient) savedInstanceState.getSerializable("BROWSER_INSTANCE");
	    	browserSession.setCache(DiskCache.getInstance());
	    	browserSession.setInterceptors(new ArrayList());
	    	
	    	// The pending camera URI is put back into the registry so that request 8 can still
	    	// find it after recreation.
	    	ServiceRegistry.getInstance().putService("CAMERA_IMAGE_URI", savedInstanceState.getParcelable("CAMERA_IMAGE_URI"));
			MainActivity.configureServices(this);
	    } else {
	    	browserSession = new BrowserClient();
	    }

	    browserSession.setListener(HtmlBrowserActivity.this);
	    // Eight page filters are appended in a fixed order; applyInterceptors in onPaymentStatus
	    // also uses this list.
	    List interceptors = browserSession.getInterceptors();
	    interceptors.add(new TitleFilter());
	    interceptors.add(new MetaTagFilter());
	    interceptors.add(new ImgSrcFilter());
	    interceptors.add(new CssLinkFilter());
	    interceptors.add(new ScriptPathRewriter());
	    interceptors.add(new PageContentFilter());
	    interceptors.add(new AdDivFilter());
	    interceptors.add(new PayDivFilter());

		webView = (WebView) findViewById(Ids.webView);
		// Both web views share the same session as their client, so links in the search overlay go
		// through the same loading and callbacks.
		webView.setWebViewClient(browserSession);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.setWebChromeClient(new AlertChromeClient(this));
	    String userAgent = webView.getSettings().getUserAgentString();
	    // The web view's user agent is stored in the registry and in the navigator's global
	    // parameters, so other requests can send the same user agent.
	    ServiceRegistry.getInstance().putService("WEBVIEW_USERAGENT", userAgent);
		Navigator.getInstance().getGlobalParams().put("http://user-agent", userAgent);
		
	    searchBar = (LinearLayout) findViewById(Ids.searchBar);
	    overlayWebView = (WebView) findViewById(Ids.searchWebView);
	    overlayWebView.setWebViewClient(browserSession);
	    overlayWebView.getSettings().setJavaScriptEnabled(true);
	    overlayWebView.getSettings().setDomStorageEnabled(true);
	    distanceText = (TextView) findViewById(Ids.distanceText);
		footerPanel = (LinearLayout) findViewById(Ids.footerPanel);
		extraPanel = (LinearLayout) findViewById(Ids.extraPanel);
		mapView = (MapView) findViewById(Ids.mapView);
		mapView.setBuiltInZoomControls(true);
		ServiceRegistry.getInstance().putService("HTML_BROWSER_ACTIVITY_INSTANCE", HtmlBrowserActivity.this);

		AppSettings settings = (AppSettings) PreferencesManager.getInstance().getListener();
		// Push is enabled only when the user has already been asked and registration is still
		// pending.
		if(settings.isAskedPushNotification() && settings.getPushRegistrationState() == AppSettings.PUSH_STATE_PENDING) {
			com.urbanairship.push.PushManager.enablePush();
		}

		PaymentManager.getInstance().setListener(HtmlBrowserActivity.this);
		
		String flurryKey = "";
		if(!flurryKey.trim().equals(""))
			FlurryAgent.onStartSession(this, flurryKey);
		
		// A landing URL of "#" loads nothing. When the text after "submitMethod=" starts with
		// "post" in any case, the URL is sent as a POST. For example "page?x=1&submitMethod=POST"
		// loads "page" with post data "x=1&submitMethod=POST". Any other case loads the whole URL
		// with no post data.
		String landingUrl = getIntent().getStringExtra("url");
		if(firstLoad) {		
			if(!landingUrl.equals("#")) {
				// sends the query string as POST data when requested by submitMethod
				String url = null;
				String postData = null;
				int postIndex = landingUrl.indexOf("submitMethod=");
				if(postIndex >= 0) {
					postData = landingUrl.substring(postIndex + 13);
					postData = postData.toLowerCase();
					
					if(postData.startsWith("post")) {
						int questionMarkIndex = landingUrl.indexOf('?');
						if(questionMarkIndex >= 0) {
							url = landingUrl.substring(0, questionMarkIndex);
							postData = landingUrl.substring(questionMarkIndex + 1);
						} else {
							postData = null;
							url = landingUrl;
						}
					} else {
						postData = null;
						url = landingUrl;
					} 
				} else {
					postData = null;
					url = landingUrl;
				}
				browserSession.loadPage(browserSession.resolveUrl(url), postData);
			}
		} else
			browserSession.reload();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(ResourceIds.browserMenu, menu);
	    // The log item is removed every time the menu is built.
	    menu.removeItem(Ids.menuLog);

	    return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addListener call in onCreate, so the tracker stops sending fixes to a
		// destroyed activity.
		LocationTracker.getInstance().removeListener(this);
		
		String flurryKey = "";
		if(!flurryKey.trim().equals(""))
			FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean consumed = false;
	    
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back steps through the session history and clears the map's overlays, releasing each
	    	// marker overlay first. With no history left, the activity exits.
	    	if(browserSession.hasHistory()) {
	    		browserSession.goBackIfPossible();
	    		if(mapView.getVisibility() == View.VISIBLE) {
	    			if(!mapView.getOverlays().isEmpty()) {
	    				for(Object overlay : mapView.getOverlays()) {
	    					if(overlay instanceof MarkerOverlay) {
	    						((MarkerOverlay) overlay).release();
	    					}
	    				}
	    				mapView.getOverlays().clear();
	    				mapView.invalidate();
	    			}
	    		}
	    	} else {
	    		DialogManager.getInstance().exitActivity(false, this);
	    	}
	    	
	    	consumed = true;
	    } else
	        consumed = super.onKeyDown(keyCode, event);

	    return consumed;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// loads a new page if present
		String landingUrl = newIntent.getStringExtra("url");
		// A new intent without a "url" extra keeps the current page.
		if(landingUrl != null)
			browserSession.loadUrl(browserSession.resolveUrl(landingUrl));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
	    if(item.getItemId() == Ids.menuHome) {
			loadHome();
			consumed = true;
	    } else if(item.getItemId() == Ids.menuGeocoding) {
	    	// Request codes 101 and 102 lead to the matching cases in onActivityResult, which
	    	// reload settings-dependent pages.
	    	DialogManager.getInstance().openForResult("geocoding", 101, HtmlBrowserActivity.this);
	    	consumed = true;
	    } else if(item.getItemId() == Ids.menuPreferences) {
	    	DialogManager.getInstance().openForResult("preferences", 102, this);
			consumed = true;
	    } else if(item.getItemId() == Ids.menuInputMethod) {
		    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showInputMethodPicker();
		    consumed = true;
	    } else if(item.getItemId() == Ids.menuClearCache) {
	    	// After the disk cache is cleared, the home page is loaded again.
	    	DiskCache.getInstance().clearAll();
	    	loadHome();
	    	consumed = true;
	    } else if(item.getItemId() == Ids.menuLog) {
	    	DialogManager.getInstance().openUrl("log", HtmlBrowserActivity.this);
	    	consumed = true;
	    } else if(item.getItemId() == Ids.menuAbout) {
	    	AboutDialog dialog = new AboutDialog(HtmlBrowserActivity.this);
	    	dialog.show();
			consumed = true;
	    } else if(item.getItemId() == Ids.menuExit) {
	    	DialogManager.getInstance().exitActivity(false, this);
	    	consumed = true;
	    } else
	        consumed = super.onOptionsItemSelected(item);

	    return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Makes this activity the current one again, so dialogs and login started from other
		// classes attach to it.
		ServiceRegistry.getInstance().setCurrentActivity(HtmlBrowserActivity.this);
		for(Object listener : DialogManager.getInstance().getResultListeners()) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// stores the activity status
		outState.putBoolean("FIRST_LOAD_INSTANCE", firstLoad);
		// The keys match the ones onCreate reads back. The parameters map is stored as a HashMap,
		// and the camera URI is kept so a capture in progress survives recreation.
		outState.putSerializable("PARAMETERS_INSTANCE", (HashMap) parameters);
		outState.putSerializable("BROWSER_INSTANCE", browserSession);
		outState.putParcelable("CAMERA_IMAGE_URI", (Uri) ServiceRegistry.getInstance().getService("CAMERA_IMAGE_URI"));
	}

}
