package com.talnenex.imhc_android.jcb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Centre;
import com.talnenex.imhc_android.jcb.support.AppSession;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for centre rows. The list passed in is the same one the ArrayAdapter base displays, so
 * changes made through either are seen by both. Rows are recycled through a holder kept in each
 * row's tag.
 */
public class CentreListAdapter extends ArrayAdapter<Centre> {

    private int layoutResourceId;
    private ArrayList<Centre> centres = null;

    public CentreListAdapter(int layoutResourceId, ArrayList<Centre> centres) {
        // The context is AppSession's current activity, so the adapter must be built while that
        // activity is set.
        super(AppSession.getCurrentActivity(), layoutResourceId, centres);
        this.layoutResourceId = layoutResourceId;
        this.centres = centres;
    }

    /**
     * These accessors read the shared list directly, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public String getName(int position) {
        return centres.get(position).Name;
    }

    public Date getDate(int position) {
        return centres.get(position).CurrentDate;
    }

    public int getCentreId(int position) {
        return centres.get(position).CentreID;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        CentreListAdapter.CentreRowHolder holder = null;

        if(row == null)
        {
            // Get the inflated layout of the row
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // Saves the widgets and their references in this class into their corresponding holders
            holder = new CentreListAdapter.CentreRowHolder();
            holder.idTextView = (TextView)row.findViewById(R.id.textViewIdOfCenter);
            holder.nameTextView = (TextView)row.findViewById(R.id.textViewNameOfCenter);

            // Stores the holder in the row's tag
            row.setTag(holder);
        }
        else
        {
            // Gets the previously stored holder (keeps the reference to the widgets)
            holder = (CentreListAdapter.CentreRowHolder)row.getTag();
        }

        // Sets the data of this row
        Centre centre = centres.get(position);
        holder.idTextView.setText(String.valueOf(centre.CentreID));
        // String.valueOf shows a null Name as the text "null" rather than throwing.
        holder.nameTextView.setText(String.valueOf(centre.Name));

        return row;

    }

    // Class of this adapter which stores the widgets of the rows
    private class CentreRowHolder
    {
        TextView idTextView;
        TextView nameTextView;
    }
}
