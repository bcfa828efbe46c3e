/*
 * Timer task that hands a ShowContentRunnable, carrying the visible flag, to the activity's UI
 * thread when the timer fires.
 */
package com.velsator.mobile.ui;

import java.util.TimerTask;

final class DelayedShowTask extends TimerTask {

   final HtmlBrowserActivity activity;
   final boolean visible;

   DelayedShowTask(HtmlBrowserActivity activity, boolean visible) {
      this.activity = activity;
      this.visible = visible;
   }

   @Override
   public final void run() {
      activity.runOnUiThread(new ShowContentRunnable(this));
   }
}
