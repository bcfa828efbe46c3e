/*
 * On a click, loads the item's subtitle as a URL in the activity's browser session after expanding
 * templates through the Navigator. It then dismisses the side panel if the item was shown there.
 */
package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.ActionItem;

import common.android.navigation.Navigator;

public final class UrlClickListener implements View.OnClickListener {

   final HtmlBrowserActivity activity;
   final ActionItem item;

   public UrlClickListener(HtmlBrowserActivity activity, ActionItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      String url = item.getSubtitle();
      // A null, empty or "#" subtitle does nothing at all, and the panel is not dismissed either.
      if (url != null && !url.equals("") && !url.equals("#")) {
         // Templates in the URL are expanded before the page is loaded.
         activity.browserSession.loadUrl(Navigator.getInstance().expandTemplates(url));
         if (item.isShown()) {
            activity.getSidePanel().dismiss();
         }
      }
   }
}
