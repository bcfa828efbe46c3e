/*
 * Slides the activity's search bar in or out. Sliding in first loads any given HTML into the
 * overlay web view. Non-empty text sets up the distance text as a ticker that scrolls across the
 * screen without end, while empty text hides it. In both directions the bar then moves by its own
 * height over one second, fillAfter keeps its end position, and the activity's slideInListener or
 * slideOutListener handles the end.
 */
package com.velsator.mobile.ui;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

final class SlideBarRunnable implements Runnable {

    final HtmlBrowserActivity activity;
    final boolean visible;
    final String html;
    final String text;

    SlideBarRunnable(HtmlBrowserActivity activity, boolean visible, String html, String text) {
        this.activity = activity;
        this.visible = visible;
        this.html = html;
        this.text = text;
    }

    @Override
    public final void run() {
        TranslateAnimation animation = null;
        if (visible) {
            if (html != null) {
                activity.overlayWebView.loadDataWithBaseURL(activity.browserSession.getBaseUrl(), html, "text/html",
                        "UTF-8", null);
            }
            if (text != null && text.length() > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.distanceText.getLayoutParams();
                int margin = layoutParams.bottomMargin;
                
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                Paint paint = activity.distanceText.getPaint();
                float measuredTextWidth = paint.measureText(text);
                
                // The text view is sized to exactly the measured text width, and of the old
                // margins only the bottom one is kept.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) measuredTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, margin);
                activity.distanceText.setLayoutParams(params);
                activity.distanceText.setVisibility(View.VISIBLE);
                activity.distanceText.setText(text);
                
                // The ticker starts at the right screen edge and ends once the whole text has left
                // on the left side; a 480 px screen with 300 px of text runs from x 480 to x -300.
                activity.slideAnimation = new TranslateAnimation(metrics.widthPixels, -1 * measuredTextWidth, 0, 0);
                // ten seconds of scrolling per 500 pixels of text
                long durationSeconds = Math.max(1, Math.round(measuredTextWidth / 500.0F)) * 10L;
                // Math.round works in steps of 500 px: 740 px rounds to 1 and gives 10 s. Text
                // under 250 px would round to 0, so it takes the first step of 10 s.
                activity.slideAnimation.setDuration(durationSeconds * 1000);
                activity.slideAnimation.setRepeatMode(Animation.RESTART);
                activity.slideAnimation.setRepeatCount(Animation.INFINITE);
                activity.slideAnimation.setInterpolator(new LinearInterpolator());
                activity.distanceText.setAnimation(activity.slideAnimation);
            } else {
                activity.distanceText.setAnimation(null);
                activity.distanceText.setVisibility(View.GONE);
            }
            // Sliding in starts one bar height below the bar's place and ends at 0; sliding out is
            // the reverse.
            animation = new TranslateAnimation(0, 0, activity.searchBar.getHeight(), 0);
            animation.setAnimationListener(activity.slideInListener);
        } else {
            animation = new TranslateAnimation(0, 0, 0, activity.searchBar.getHeight());
            animation.setAnimationListener(activity.slideOutListener);
        }
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        activity.searchBar.startAnimation(animation);
    }
}
