/*
 * Shows job concerns in a list, one row per JCBConcern, labelled with ConcernDesc and with a
 * background colour chosen from DefaultStatus. Row widgets are looked up once per inflated row and
 * kept in a ConcernRowHolder stored in the row's tag, so recycled rows skip the lookups. The
 * concern list is shared with ArrayAdapter, so getConcern and getView index the same items the
 * adapter counts.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.support.AppSession;

public class JCBConcernListAdapter extends ArrayAdapter<JCBConcern>{

    private int layoutResourceId;
    /**
     * The same list object given to ArrayAdapter, so positions used here match the adapter's
     * count.
     */
    private JCBConcernList concerns = null;

    public JCBConcernListAdapter(int layoutResourceId, JCBConcernList concerns) {
        super(AppSession.getCurrentActivity(), layoutResourceId, concerns);
        this.layoutResourceId = layoutResourceId;
        this.concerns = concerns;
    }

    /**
     * Returns the item at position directly; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public JCBConcern getConcern(int position) {
        return concerns.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ConcernRowHolder holder = null;

        // A recycled row was inflated by this method and tagged with a holder, so only a null row
        // needs inflating and a lookup of its widgets.
        if(row == null)
        {
            // Get the inflated layout of the row
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // Saves the widgets and their references in this class into their corresponding holders
            holder = new ConcernRowHolder();
            holder.nameTextView = (TextView)row.findViewById(R.id.textViewJCBConcernRowName);
            holder.wrapper = (RelativeLayout)row.findViewById(R.id.relativeLayoutJCBConcernRowWrapper);
            // Stores the holder in the row's tag
            row.setTag(holder);
        }
        else
        {
            // Gets the previously stored holder (keeps the reference to the widgets)
            holder = (ConcernRowHolder)row.getTag();
        }

        // Sets the data of this row
        JCBConcern concern = concerns.get(position);
        holder.nameTextView.setText(concern.ConcernDesc);

        // The status checks are exact, case-sensitive matches, so a value such as "red" does not
        // take the red branch and ends in the final else.
        if(concern.DefaultStatus.equals("Red")){
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.concern_activity_red_concern_status_available));
        }else if(concern.DefaultStatus.equals("Amber")){
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.concern_activity_amber_concern_status_available));
        }else if(concern.DefaultStatus.equals("Green")){
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.concern_activity_green_concern_status_available));
        }else{
            // Any status other than the three names gets the same green colour as "Green".
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.concern_activity_green_concern_status_available));
        }



        return row;

    }


    // Class of this adapter which stores the widgets of the rows
    private class ConcernRowHolder
    {
        RelativeLayout wrapper;
        TextView nameTextView;
    }

}
