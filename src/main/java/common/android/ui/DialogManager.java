/*
 * Singleton that shows and tracks dialogs and starts screens. Alert dialogs are pushed onto
 * dialogs and progress dialogs onto progressDialogs. dismissDialog and dismissProgress pop the
 * latest entry, while cancel listeners remove a dialog that a button cancelled. Navigation turns a
 * route into an Intent through the router, so setRouter must come before any navigate call and
 * setApplication before any exit.
 */
package common.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import common.android.Application;
import common.android.DrawableIds;
import common.android.LayoutIds;
import common.android.ServiceRegistry;
import common.android.StringIds;
import common.android.StyleIds;
import common.android.browser.BrowserClient;
import common.android.cache.DiskCache;
import common.android.ui.adapter.DialogItem;
import common.android.ui.adapter.ItemAdapter;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DialogManager {

	private static DialogManager instance = null;
	Application app = null;
	private IntentBuilder router = null;
	/**
	 * Used as a stack of open alert dialogs. It is package-private so the cancel listeners can
	 * remove entries.
	 */
	List dialogs = new ArrayList();
	private List progressDialogs = new ArrayList();
	private List resultListeners = new ArrayList();

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}
	
	private DialogManager() {
	}

	public final void setApplication(Application application) {
		this.app = application;
	}
	
	public static void prepareExit(){
		// intentionally empty
	}
	
	/**
	 * Duplicates, judged by equals, are ignored, so registering again keeps a single entry.
	 */
	public final void addResultListener(ResultListener listener) {
		if (resultListeners.contains(listener)) {
			return;
		}
		resultListeners.add(listener);
	}
	
	public final void setRouter(IntentBuilder router) {
		this.router = router;
	}
	
	public final void openForResult(String uri, int requestCode, Activity activity) {
		navigateForResult(uri, null, requestCode, activity);
	}

	public final void openUrl(String uri, Context context) {
		navigate(uri, null, context);
	}

	/**
	 * Shown with an empty title, no buttons and no back-key cancel, so only dismissDialog closes
	 * it.
	 */
	public final void showMessage(String text, Activity activity) {
		showButtonDialog("", text, null, null, activity);
	}
	
	public final void showMessage(String title, String text, Activity activity) {
		showConfirm(title, text, null, activity);
	}
	
	public final void showProgress(String title, String msg, Activity activity, DialogInterface.OnCancelListener listener) {
		ProgressDialog dialog = null;
		// A non-empty message uses a standard indeterminate spinner. A null or empty message uses
		// LoadingDialog's own layout.
		if (msg != null && !msg.equals("")) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(msg);
			dialog.setIndeterminate(true);
		} else {
			dialog = new LoadingDialog(this, activity, StyleIds.loadingDialog);
		}
		dialog.setTitle(title);
		// With a listener, the back key cancels the dialog but a touch outside does not. Without
		// one, it stays open until dismissProgress pops it.
		if (listener != null) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(listener);
		} else {
			dialog.setCancelable(false);
		}
		progressDialogs.add(dialog);
		dialog.show();
	}

	public final void showItemDialog(String title, Activity activity, final BrowserClient handler, Map properties) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		
		// If any key starts with "icon", every item gets a drawable, with the action badge as the
		// fallback.
		boolean hasIcon = false;
		for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext(); ) {
			String key = (String)iterator.next();
			if (key.startsWith("icon")) {
				hasIcon = true;
				break;
			}
		}
		List items = new ArrayList();
		// Items come from indexed keys url0, label0, icon0, action0 and so on. The loop stops at
		// the first missing urlN, so url0, url1 and url3 make only two items.
		for (int i = 0; properties.containsKey("url" + i); i++) {
			String label = (String)properties.get("label" + i);
			String url = (String)properties.get("url" + i);
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (Exception ste) {
			}
			String icon = (String)properties.get("icon" + i);
			String action = (String)properties.get("action" + i);

			Drawable drawable = null;
			if (hasIcon) {
				if(icon != null) {
					if(icon.startsWith("http://")) {
						// If getCachedFile returns null, the badge is used.
						File file = DiskCache.getInstance().getCachedFile(icon);
						if(file != null) {
							drawable = Drawable.createFromPath(file.getPath());
						}
					} else if(icon.startsWith("resource://")) {
						String iconName = icon.contains(".") ? icon.substring(11, icon.lastIndexOf(".")) : icon.substring(11);
						int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + iconName, null, null);
						// A name the app has no drawable for gives 0 and falls back to the badge.
						if(resId != 0) {
							drawable = activity.getResources().getDrawable(resId);
						}
					}
				}
				if(drawable == null) {
					drawable = activity.getResources().getDrawable(DrawableIds.actionBadge);
				}
			}
			DialogItem item = new DialogItem(label, drawable, url);
			// A blank action is left unset. ItemClickListener loads the URL only for items whose
			// action is null.
			if (action != null && action.trim().length() > 0) {
				item.setAction(action);
			}
			items.add(item);
		}
		
		// The click listener gets the same list as the adapter, so the clicked position indexes
		// the right item.
		builder.setAdapter(new ItemAdapter(activity, LayoutIds.dialogItem, items), new ItemClickListener(this, items, handler));
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new ListCancelListener(this));
		dialogs.add(dialog);
		dialog.show();
	}
	
	public final void showConfirm(String title, String text, DialogInterface.OnClickListener listener, Activity activity) {
		// A missing listener becomes one that just cancels. A null title becomes the default
		// title, while an empty one is kept.
		if (listener == null) {
			listener = new DefaultClickListener(this);
		}
		if (title == null) {
			title = activity.getString(StringIds.dialogTitle);
		}
		showButtonDialog(title, text, new String[] {activity.getString(StringIds.buttonOk)}, new DialogInterface.OnClickListener[] {listener}, activity);
	}
	
	public final void showButtonDialog(String title, String msg, String[] buttonText, DialogInterface.OnClickListener[] buttonListener, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg).setTitle(title).setCancelable(false);
		// One label gives a neutral button; two give positive and negative; three give positive,
		// negative and neutral. Any other count, or a null array, gives no buttons. buttonListener
		// needs at least as many entries as buttonText.
		if (buttonText != null && buttonListener != null) {
			if (buttonText.length == 1) {
				builder.setNeutralButton(buttonText[0], buttonListener[0]);
			}
			if (buttonText.length == 2) {
				builder.setPositiveButton(buttonText[0], buttonListener[0]);
				builder.setNegativeButton(buttonText[1], buttonListener[1]);
			}
			if (buttonText.length == 3) {
				builder.setPositiveButton(buttonText[0], buttonListener[0]);
				builder.setNegativeButton(buttonText[1], buttonListener[1]);
				builder.setNeutralButton(buttonText[2], buttonListener[2]);
			}
		}
		AlertDialog dialog = builder.create();
		// The back key cannot cancel this dialog. A button that calls cancel, or dismissDialog,
		// closes it, and this listener then takes it off the stack.
		dialog.setOnCancelListener(new DialogCancelListener(this));
		dialogs.add(dialog);
		dialog.show();
	}

	public final void navigateForResult(String uri, Map params, int requestCode, Activity activity) {
		// The activity receives the params before the intent is built; openForResult passes null
		// here. A null intent from the router starts nothing.
		if (activity instanceof ActivityCallback) {
			((ActivityCallback)activity).receiveParams(params);
		}
		
		Intent intent = router.createIntent(uri, params);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public final void navigate(String uri, Map params, Context context) {
		Intent intent = null;
		// "current" starts nothing and dismisses the current activity, which must implement
		// Dismissible because it is cast without a check.
		if (uri.equals("current")) {
			Activity activity = ServiceRegistry.getInstance().getCurrentActivity();
			if(activity != null) {
				((Dismissible)activity).dismiss();
			}
		} else {
			intent = router.createIntent(uri, params);
			if (intent != null) {
				// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
				// context.
				if (!(context instanceof Activity)) // not an Activity context
				{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}
	}

	public final void exitActivity(boolean isExit, Activity activity) {
		// true exits at once. false asks first: OK finishes through FinishClickListener, and
		// Cancel only closes the prompt.
		if (isExit) {
			this.app.terminate();
			activity.finish();
		}
		else {
			String text = activity.getString(StringIds.exitConfirm);
			DialogInterface.OnClickListener[] listener = new DialogInterface.OnClickListener[] {new FinishClickListener(this, activity), new DismissClickListener(this)};
			showButtonDialog("", text, new String[] {activity.getString(StringIds.buttonOk), activity.getString(StringIds.buttonCancel)}, listener, activity);
		}
	}

	public final void dismissDialog() {
		if(dialogs.isEmpty()) {
			return;
		}
		// Pops the most recently shown tracked dialog. cancel then fires its cancel listener,
		// whose remove finds nothing left.
		Dialog dialog = (Dialog)dialogs.remove(dialogs.size() - 1);
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	public final void showNotice(String text, Activity activity) {
		DialogInterface.OnClickListener[] listener = new DialogInterface.OnClickListener[] {new CancelClickListener(this)};
		showButtonDialog(activity.getString(StringIds.noticeTitle), text, new String[] {activity.getString(StringIds.buttonOk)}, listener, activity);
	}
	
	public final void showLoading(String title, String text, Activity activity) {
		showProgress(title, text, activity, null);
	}

	public final void dismissProgress() {
		if(progressDialogs.isEmpty()) {
			return;
		}
		// Uses dismiss rather than cancel, so a cancel listener given to showProgress does not run
		// here.
		ProgressDialog dialog = (ProgressDialog)progressDialogs.remove(progressDialogs.size() - 1);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public final List getResultListeners() {
		// Returns the manager's own list, so changes made by callers affect later duplicate
		// checks.
		return resultListeners;
	}
}
