/*
 * Shows HTML content in the activity's web view, then reports any pending message and any gateway
 * timeout recorded in the shared service registry. The url field is passed as the page data rather
 * than as an address, and ActivityRouter.paymentUrl serves as the base URL.
 */
package com.velsator.mobile.ui;

import android.content.DialogInterface;

import com.velsator.mobile.Strings;
import common.android.ServiceRegistry;
import common.android.ui.DialogManager;

final class LoadPageRunnable implements Runnable {

   final HtmlBrowserActivity activity;
   final String url;

   LoadPageRunnable(HtmlBrowserActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

   @Override
   public final void run() {
      activity.webView.loadDataWithBaseURL(ActivityRouter.paymentUrl, url, "text/html", "UTF-8", null);

      // A pending message is shown once and then cleared, so a later run doesn't repeat it; null
      // and empty messages are skipped.
      if (activity.pendingMessage != null && activity.pendingMessage.length() > 0) {
         DialogManager.getInstance().showMessage(null, activity.pendingMessage, activity);
         activity.pendingMessage = null;
      }

      Boolean gatewayTimeout = (Boolean)ServiceRegistry.getInstance().getService("RESOURCE_GATEWAY_TIMEOUT");
      // The timeout flag is removed once the dialog is shown, so each recorded timeout gives one
      // dialog. Its single button finishes the activity through RetryCancelListener.
      if (gatewayTimeout != null && gatewayTimeout) {
         DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[1];
         listeners[0] = new RetryCancelListener(this);
         DialogManager.getInstance().showButtonDialog("", activity.getString(Strings.gateway_timeout_message), new String[] {activity.getString(Strings.gateway_timeout_button)}, listeners, activity);
         ServiceRegistry.getInstance().removeService("RESOURCE_GATEWAY_TIMEOUT");
      }
   }
}
