/*
 * Fills the bottom bar with one text button per item and resizes the web view to match. A
 * non-empty list shows the bar and shortens the web view. A null or empty list hides the bar and
 * lets the web view fill its parent. extraBarVisible records which state is in force.
 */
package com.velsator.mobile.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsator.mobile.Layouts;
import com.velsator.mobile.ui.popup.ActionItem;

import java.util.List;

final class PopulateListRunnable implements Runnable {

   final HtmlBrowserActivity activity;
   final List items;

   PopulateListRunnable(HtmlBrowserActivity activity, List items) {
      this.activity = activity;
      this.items = items;
   }

   @Override
   public final void run() {
      // Old buttons are removed first, so each call replaces the bar's content rather than
      // appending to it.
      activity.bottomBar.removeAllViews();

      if (items != null && !items.isEmpty()) {
         for (ActionItem item : (List<ActionItem>)items) {
            TextView textView = (TextView)activity.inflater.inflate(Layouts.bottom_bar_item, null);
            textView.setOnClickListener(item.getListener());
            textView.setText(item.getTitle());
            textView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            // Every button gets weight 1, so the buttons split the bar's width between them.
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            activity.bottomBar.addView(textView);
         }
         activity.bottomBar.setVisibility(View.VISIBLE);
         // The web view is shortened only when the bar was hidden before. If it was already shown,
         // the height was reduced on that earlier call, and skipping this keeps repeated calls
         // from shrinking it again.
         if (!activity.extraBarVisible) {
            // The web view height comes from the last layout pass; the bar, hidden until now, is
            // measured at the web view's width. For example, 800 minus a 100-pixel bar gives 700.
            activity.bottomBar.measure(View.MeasureSpec.makeMeasureSpec(activity.webView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            activity.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.webView.getHeight() - activity.bottomBar.getMeasuredHeight()));
         }
         activity.extraBarVisible = true;
      } else {
         activity.bottomBar.setVisibility(View.GONE);
         activity.webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
         activity.extraBarVisible = false;
      }
   }
}
