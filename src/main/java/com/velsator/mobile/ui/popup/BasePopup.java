/*
 * Wraps a PopupWindow tied to an anchor view so a subclass can place and show it. The constructor
 * installs a touch interceptor that closes the window on outside touches. setContentView must run
 * before prepare, which a subclass calls from its own show to apply the background, wrap-content
 * size and touch flags before positioning the window.
 */
package com.velsator.mobile.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    protected final View anchor;
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;

    private View contentView;
    private Drawable background = null;

    public BasePopup(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());

        // when a touch even happens outside of the window
        // make sure the popup window gets dismissed
        popupWindow.setTouchInterceptor(new DismissTouchListener(this));

        // ContextPopup reads the screen width and height from this manager's default display when
        // placing the popup.
        windowManager = (WindowManager) anchor.getContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    /**
     * Anything you want to have happen when you call show
     */
    protected final void prepare() {

        // Only setContentView assigns this field, so prepare fails until it has been called with a
        // view.
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // A null background falls back to an empty BitmapDrawable.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being outside touchable lets touches beyond the window reach the interceptor as
        // ACTION_OUTSIDE, which DismissTouchListener uses to close the popup.
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    /**
     * Sets the content view.
     */
    public final void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    /**
     * Dismisses the popup.
     */
    public final void dismiss() {
        popupWindow.dismiss();
    }

}
