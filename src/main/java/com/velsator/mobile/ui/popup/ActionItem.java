/*
 * Mutable holder for one popup action entry: a title, subtitle, optional key, icon and click
 * listener, plus the views built for it and a shown flag. Getters return exactly what was stored;
 * nothing is derived, validated or copied.
 */
package com.velsator.mobile.ui.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A submenu item has a title, icon, and effect when the user presses on it.
 */
public final class ActionItem {

    /**
     * All fields may stay null. Nothing here checks them, and readers skip a null title, icon or
     * listener.
     */
    private String title;
    private String key;
    /**
     * Stored and returned as given; nothing in this class combines it with the title.
     */
    private String subtitle;
    private Drawable icon;
    private View.OnClickListener listener;

    /**
     * These views are only held here. The title and icon are never written into them by this
     * class.
     */
    private ImageView imageView;
    private TextView textView;

    /**
     * Starts false. markShown is the only thing that sets it, and nothing here resets it.
     */
    private boolean shown = false;

    /**
     * Leaves every reference null and shown false.
     */
    public ActionItem() {
    }

    /**
     * The key can be set only through this constructor. With the no-argument form, getKey returns
     * null.
     */
    public ActionItem(String key) {
        this.key = key;
    }


    public final String getTitle() {
        return title;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * A later call drops the reference to the earlier view without changing that view.
     */
    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setTextView(TextView textView) {
        this.textView = textView;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final View.OnClickListener getListener() {
        return listener;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void markShown() {
        shown = true;
    }

    public final String getKey() {
        return key;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final ImageView getImageView() {
        return imageView;
    }

    public final TextView getTextView() {
        return textView;
    }
}
