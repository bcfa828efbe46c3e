package com.velsator.mobile.ui;

import android.view.View;

import com.velsator.mobile.ui.popup.MenuItem2;

import common.android.navigation.Navigator;

public final class UrlClickListener implements View.OnClickListener {

   final HtmlBrowserActivity activity;
   final MenuItem2 item;

   public UrlClickListener(HtmlBrowserActivity activity, MenuItem2 item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      String url = item.getSubtitle();
      // A null, empty or "#" subtitle is ignored, and the panel stays open.
      if (url != null && !url.equals("") && !url.equals("#")) {
         // Templates in the URL are expanded before the page is loaded.
         activity.browserSession.loadUrl(Navigator.getInstance().expandTemplates(url));
         if (item.isShown()) {
            activity.getSidePanel().dismiss();
         }
      }
   }
}
