/*
 * Holds the items in an ArrayList, and getMenuItems returns that same live list rather than a
 * copy. SwipeRow reads it once, when the row is built, so items added after that are never shown.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row of a SwipeMenuListView, in the order they were added. An item's
 * index in this list is the index given to the menu click listener.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
