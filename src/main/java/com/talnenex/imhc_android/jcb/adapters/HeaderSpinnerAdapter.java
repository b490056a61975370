/*
 * Wraps another spinner adapter and inserts one extra row at position 0, shifting every wrapped
 * row down by one. Position 0 shows a fixed view in the closed spinner and an empty or inflated
 * view in the drop-down, and it cannot be selected. Every other position maps to position - 1 in
 * the wrapped adapter. Data-set observers and emptiness are taken from the wrapped adapter.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class HeaderSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    protected SpinnerAdapter adapter;
    protected Context context;
    protected int headerLayoutId;
    protected View headerView;
    protected LayoutInflater inflater;

    public HeaderSpinnerAdapter(SpinnerAdapter adapter, View headerView, Context context) {
        // Passing -1 as the layout id makes the drop-down header an empty View instead of an
        // inflated layout.
        this(adapter, headerView, -1, context);
    }

    /**
     * Called only when headerLayoutId is not -1.
     */
    protected View inflateHeader(ViewGroup parent) {
        return inflater.inflate(headerLayoutId, parent, false);
    }

    public HeaderSpinnerAdapter(SpinnerAdapter adapter, View headerView, int headerLayoutId, Context context) {
        this.adapter = adapter;
        this.context = context;
        this.headerView = headerView;
        this.headerLayoutId = headerLayoutId;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * An empty wrapped adapter gives 0, so the header is never shown alone. With three wrapped
     * items the count is 4, and position 2 maps to wrapped index 1.
     */
    public int getCount() {
        int count = adapter.getCount();
        return count == 0 ? 0 : count + 1;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position != 0) {
            // convertView is not passed on. With a single view type, a recycled view may be the
            // header, so the wrapped adapter always builds a new view.
            return adapter.getDropDownView(position - 1, null, parent);
        }
        return headerLayoutId == -1 ? new View(this.context) : inflateHeader(parent);
    }

    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    public long getItemId(int position) {
        // Position 0 yields -1.
        return position >= 1 ? adapter.getItemId(position - 1) : position - 1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return headerView;
        }
        return adapter.getView(position - 1, null, parent);
    }

    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    /**
     * The header row cannot be picked from the drop-down, which is also why areAllItemsEnabled
     * returns false.
     */
    public boolean isEnabled(int position) {
        return position != 0;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }
}
