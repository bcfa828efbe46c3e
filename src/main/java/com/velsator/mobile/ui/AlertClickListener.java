/*
 * On a click, asks the shared DialogManager to navigate to the "alert_html" screen, passing
 * ActivityRouter.showContentSecondUrl as its "html_url" parameter and using the owning dialog's
 * context.
 */
package com.velsator.mobile.ui;

import android.view.View;

import common.android.ui.DialogManager;

import java.util.HashMap;
import java.util.Map;

final class AlertClickListener implements View.OnClickListener {

   final AboutDialog owner;

   AlertClickListener(AboutDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // draw the embedded html page
      Map params = new HashMap();
      params.put("html_url", ActivityRouter.showContentSecondUrl);
      DialogManager.getInstance().navigate("alert_html", params, owner.getContext());
   }
}
