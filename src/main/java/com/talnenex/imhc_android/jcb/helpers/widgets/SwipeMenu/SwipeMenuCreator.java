/*
 * A creator that adds no items leaves hasMenu false, so that row cannot be swiped.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu;

/**
 * Fills the menu of a SwipeMenuListView row. It is called once for every row view the list
 * creates, with an empty menu to add items to.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
