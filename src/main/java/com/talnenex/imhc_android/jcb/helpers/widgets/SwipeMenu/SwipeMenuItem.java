/*
 * Plain holder read by SwipeMenuListView when it builds a row's buttons: background and icon
 * become an ImageView's background and centred image, and width becomes its layout width.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background, an optional icon centred on it, and a width in
 * pixels. A width of 0 or less lets the button take the width of its icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        // Used only by setIcon, to load the drawable.
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * The icon is loaded from the drawable or mipmap resource with this id.
     */
    public void setIcon(int resId) {
        // Loaded right away with this context's theme; an unknown id makes getDrawable throw.
        this.icon = context.getDrawable(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
