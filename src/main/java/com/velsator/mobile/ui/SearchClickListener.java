/*
 * On a click, reads the search field and hides the soft keyboard for that field. It then sets the
 * text as the browser's keyword and reloads the browser.
 */
package com.velsator.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SearchClickListener implements View.OnClickListener {

   final HtmlBrowserActivityMultiWebview activity;

   SearchClickListener(HtmlBrowserActivityMultiWebview activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      final String query = activity.searchEdit.getText().toString();

      // hide keyboard
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);

      // The text is passed as it stands, so an empty field still sets an empty keyword and
      // triggers a reload.
      activity.browser.setKeyword(query);
      activity.browser.reload();
   }
}
