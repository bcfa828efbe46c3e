/*
 * Slides the ticker banner into or out of view. When showing, it first loads the optional HTML
 * into the info WebView. If there is non-empty text, it sizes the header label to that text and
 * scrolls it endlessly from right to left; otherwise it hides the label. It then moves the whole
 * banner by its own height over one second, with the activity's in or out listener attached, so
 * the activity can track when the slide begins and ends.
 */
package com.velsator.mobile.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

final class BarSlideAnimator implements Runnable { 
	final HtmlBrowserActivityMultiWebview activity;
	final boolean show;
	final String html;
	final String text;
	
	BarSlideAnimator(HtmlBrowserActivityMultiWebview activity, boolean show, String html, String text) {
		this.activity = activity;
		this.show = show;
		this.html = html;
		this.text = text;
	}

	/**
	 * Ticker text animation
	 */
	@Override
	public final void run(){
	    TranslateAnimation slide = null;
	    
	    if (show) {
	        if (html != null) {
	            // Uses the main browser's base URL so relative links and resources in the banner
	            // HTML resolve like those of the main pages.
	            activity.infoWebView.loadDataWithBaseURL(activity.browser.getBaseUrl(), html, "text/html", "UTF-8", null);
	        }
	        
	        if (text != null && text.length() > 0) {
	            // Keeps the label's existing bottom margin, because the layout params are replaced
	            // below and the margin would otherwise be lost.
	            int bottomMargin = ((LinearLayout.LayoutParams)activity.headerText.getLayoutParams()).bottomMargin;
	            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	            // Measured with the label's own paint, so the label is exactly as wide as the text
	            // on one line and the scroll distance matches what is drawn.
	            float messageWidth = activity.headerText.getPaint().measureText(text);
	            
	            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
	                    (int)messageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	            textParams.setMargins(0, 0, 0, bottomMargin);
	            activity.headerText.setLayoutParams(textParams);
	            
	            activity.headerText.setVisibility(View.VISIBLE);
	            activity.headerText.setText(text);
	            
	            // slide text along horizontal animation to the left
	            activity.slideTranslation = new TranslateAnimation(metrics.widthPixels, -1.0f * messageWidth, 0, 0);
	            
	            // 10 seconds per 500 pixels
	            long duration = (Math.max(1, Math.round(messageWidth / 500f)) * 10L) * 1000L;
	            // Duration rounds to whole 500-pixel steps. Example: 1200 px gives round(2.4) = 2,
	            // so 20000 ms; text narrower than 250 px takes the first step, 10000 ms. The text
	            // starts at the right screen edge and ends fully off the left.
	            activity.slideTranslation.setDuration(duration);
	            // Restart with an infinite repeat count jumps the text back to the right edge
	            // after each pass, so the ticker loops for as long as the banner is shown.
	            activity.slideTranslation.setRepeatMode(Animation.RESTART);
	            activity.slideTranslation.setRepeatCount(Animation.INFINITE);
	            activity.slideTranslation.setInterpolator(new LinearInterpolator());
	            activity.headerText.setAnimation(activity.slideTranslation);
	        }
	        else {
	            // Clears any ticker animation left from an earlier banner so hidden text does not
	            // keep animating.
	            activity.headerText.setAnimation(null);
	            activity.headerText.setVisibility(View.GONE);
	        }
	        
	        // slide the banner up
	        slide = new TranslateAnimation(0, 0, activity.bannerLayout.getHeight(), 0);
	        slide.setAnimationListener(activity.inAnimationListener);
	    }
	    else {
	        // slide the banner down
	        slide = new TranslateAnimation(0, 0, 0, activity.bannerLayout.getHeight());
	        slide.setAnimationListener(activity.outAnimationListener);
	    }
	    
	    slide.setDuration(1000);
	    slide.setInterpolator(new LinearInterpolator());
	    // Fill-after holds the banner at its end position; without it the banner would snap back
	    // to where it started once the one-second slide ends.
	    slide.setFillAfter(true);
	    activity.bannerLayout.startAnimation(slide);
	}
}
