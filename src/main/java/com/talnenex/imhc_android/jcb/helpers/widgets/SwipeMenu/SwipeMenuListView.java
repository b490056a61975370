/*
 * Touch handling runs in two places that share downX, downY, startOffset, swiping, scrolling and
 * touchedRow: onInterceptTouchEvent sees events on their way to child views and onTouchEvent sees
 * those that reach the list, and both start a gesture with beginTouch and follow it with
 * updateSwipe. openRow records the one open row, so that a touch elsewhere, recycling or a menu
 * tap can close it. SwipeMenuAdapter builds a SwipeRow, calling the creator, only when there is no
 * recycled row to reuse, and SwipeRow slides the content view over the menu with translationX.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows slide left on a horizontal swipe to show a menu built by the
 * SwipeMenuCreator. Each row of the adapter is wrapped in a container that holds the original row
 * view on top of the menu. Dragging a row left by more than half the menu's width leaves the menu
 * open; a shorter drag, or a drag back to the right, closes it. Only one row is open at a time.
 * Plain taps on a row still reach the OnItemClickListener, and taps on a menu button go to the
 * OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Called with the row's adapter position, the row's menu and the tapped item's index in
         * that menu. Returning false closes the menu; returning true leaves it open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    /**
     * Distance in pixels a finger must move before a gesture counts as a swipe or a scroll.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row's offset at ACTION_DOWN, so a drag on an open row continues from there. For example,
     * with a 200 px menu open, a 50 px drag to the right gives -150.
     */
    private float startOffset;
    /**
     * swiping and scrolling never both become true in one gesture; once scrolling is set,
     * updateSwipe returns false until the next ACTION_DOWN.
     */
    private boolean swiping;
    private boolean scrolling;
    private SwipeRow touchedRow;
    /**
     * At most one row is open; every path that closes it also clears this field.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * The adapter is wrapped, so getAdapter returns the wrapper; positions and ids are the
     * adapter's own.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter must no longer be tracked as touched or open.
        openRow = null;
        touchedRow = null;
        // A null adapter is passed on as null, so the list empties, rather than being wrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    //region Touch handling

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking the events from a child (e.g. a menu button) once a horizontal drag
                // starts; the child gets a cancel, so its click does not fire.
                if (updateSwipe(ev)) {
                    // Returning true sends the rest of the gesture to this list's onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Also seen by onInterceptTouchEvent; starting again from the same event changes
                // nothing.
                beginTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Tells whether this move is the one that turned the gesture into a swipe.
                boolean wasSwiping = swiping;
                if (updateSwipe(ev)) {
                    if (!wasSwiping) {
                        // The list's own press and click tracking stops once the row is dragged.
                        cancelListTouch(ev);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a swipe falls through to ListView, so an ordinary tap still
                // produces an item click.
                if (swiping) {
                    // Also handled on ACTION_CANCEL, so an interrupted drag still snaps fully open
                    // or closed.
                    finishSwipe();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void beginTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        scrolling = false;

        // pointToPosition gives a list position, and subtracting the first visible position gives
        // the child index; for example, position 12 with position 10 first on screen is child 2.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Any child that is not a SwipeRow, such as a header view, gives null and cannot be
        // swiped.
        touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;

        // Touching anywhere but the open row closes it.
        if (openRow != null && openRow != touchedRow) {
            openRow.close();
            openRow = null;
        }
        startOffset = touchedRow == null ? 0 : touchedRow.getOffset();
    }

    /**
     * Returns true while the touched row is being dragged sideways. A drag becomes a swipe once it
     * moves more than the touch slop horizontally and further sideways than up or down; a drag
     * that went vertical first stays a list scroll.
     */
    private boolean updateSwipe(MotionEvent ev) {
        // No swipe without a touched row, during a gesture already taken as a scroll, or on a row
        // with an empty menu.
        if (touchedRow == null || scrolling || !touchedRow.hasMenu()) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!swiping) {
            // Ties go to scrolling: with a slop of 8, a 10 by 10 px move becomes a scroll, while a
            // 12 px sideways and 5 px vertical move becomes a swipe.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                scrolling = true;
                return false;
            }
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            swiping = true;
            if (getParent() != null) {
                // Stops enclosing views from taking the rest of the gesture once the row is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // setOffset clamps, so a drag past either end stops at closed or fully open.
        touchedRow.setOffset(startOffset + dx);
        return true;
    }

    private void finishSwipe() {
        swiping = false;
        if (touchedRow == null) {
            return;
        }
        // Opens when at least half the menu is showing: with a 200 px menu, -100 opens and -99
        // closes.
        if (touchedRow.getOffset() <= -touchedRow.getMenuWidth() / 2f) {
            touchedRow.open();
            openRow = touchedRow;
        } else {
            touchedRow.close();
            if (openRow == touchedRow) {
                openRow = null;
            }
        }
    }

    private void cancelListTouch(MotionEvent ev) {
        // A copy is changed to ACTION_CANCEL so that the caller's event, still in use, stays as it
        // is; recycle returns the copy to the pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Calls ListView's handler directly, not this override, so the cancel does not go back
        // through the swipe logic.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    //endregion

    private void onMenuButtonClick(SwipeRow row, int index) {
        boolean keepOpen = false;
        if (menuItemClickListener != null) {
            // With no listener keepOpen stays false, so a button tap always closes the menu.
            keepOpen = menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.close();
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /**
     * One list row: the menu buttons lie along the right edge, under the original row view. The
     * row view is moved left by the swipe offset, and the menu is only visible while that offset
     * is below zero, so rows with a transparent background do not show it.
     */
    private class SwipeRow extends FrameLayout {

        /**
         * The adapter's row view; null until setContent is first called.
         */
        private View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Set by getView each time the row is bound, so a menu tap reports the row's current
         * adapter position.
         */
        private int position;
        /**
         * Pixels the content is shifted: 0 when closed, minus the menu width when fully open.
         */
        private float offset;

        SwipeRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;

            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // INVISIBLE rather than GONE keeps the menu measured and laid out, so getMenuWidth is
            // known before the first swipe.
            menuView.setVisibility(INVISIBLE);
            // Added before the content, so the FrameLayout draws the content on top of it.
            addView(menuView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));

            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createMenuButton(context, items.get(i), i));
            }
        }

        private View createMenuButton(Context context, SwipeMenuItem item, final int index) {
            ImageView button = new ImageView(context);
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(SwipeRow.this, index);
                }
            });
            // Not focusable, so the row still counts as clickable for the list's item clicks.
            button.setFocusable(false);
            // A width of 0 or less becomes WRAP_CONTENT, making the button as wide as its icon.
            int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return button;
        }

        /**
         * Puts the adapter's row view on top of the menu, replacing an earlier one. The row view
         * always spans the full width; its own height is kept.
         */
        void setContent(View view) {
            // When the adapter hands back the same recycled view, it is already in place.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Only the height is taken from the view's own params; the width is always
            // MATCH_PARENT, and without params the height wraps its content.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                height = params.height;
            }
            addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        boolean hasMenu() {
            // An empty menu means the row cannot be swiped.
            return menuView.getChildCount() > 0;
        }

        int getMenuWidth() {
            // Is 0 until the row has been laid out.
            return menuView.getWidth();
        }

        float getOffset() {
            return offset;
        }

        /**
         * Moves the row view left by the offset (a negative number of pixels), between closed (0)
         * and fully open (minus the menu width).
         */
        void setOffset(float newOffset) {
            // Clamped between -getMenuWidth() and 0; with a 200 px menu, -250 becomes -200 and +30
            // becomes 0.
            offset = Math.max(-getMenuWidth(), Math.min(0f, newOffset));
            if (content != null) {
                content.setTranslationX(offset);
            }
            // At exactly 0 the menu is hidden, so it cannot show through a transparent row.
            menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }

        void open() {
            setOffset(-getMenuWidth());
        }

        void close() {
            setOffset(0f);
        }
    }

    /**
     * Hands every call to the caller's adapter, except getView, which wraps the row view in a
     * SwipeRow. Observers are registered on the caller's adapter, so its notifyDataSetChanged
     * reaches the list.
     */
    private class SwipeMenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            View content;
            // A recycled row keeps the menu built with it; the creator is not called again, and
            // its old content is passed to the caller's adapter as the view to reuse.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                content = adapter.getView(position, row.content, parent);
                // A recycled row no longer counts as the open one.
                if (openRow == row) {
                    openRow = null;
                }
            } else {
                // A new row: the caller's adapter gets no view to reuse, and the creator fills a
                // fresh menu once.
                content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), menu);
            }
            row.setContent(content);
            // Every row is handed out closed, including a recycled one that was left open.
            row.close();
            row.position = position;
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through unchanged, so ListView recycles a row only for a
            // position of the same type, and row.content is a view that the caller's adapter made
            // for that type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are added to the caller's adapter itself, so its change notifications
            // reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
