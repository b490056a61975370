/*
 * Shows MHC records in a list with a text search and, for offline records, a tick box that
 * controls two page-level buttons. The constructor keeps the passed list as the adapter's backing
 * list (items), a fixed copy of it as the search source (allItems) and another copy as the visible
 * set (visibleItems). MHCFilter searches allItems, and publishResults makes the matches the
 * visible set and refills items in place, so getView, getVisibleItem and the click handler read
 * rows by the same index. Ticks are stored on the MHC objects in OfflineForOnlineModeChecked, so
 * they survive filtering and row recycling.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MHCListAdapter extends ArrayAdapter<MHC> {

    private int layoutResourceId;
    /**
     * Filled once in the constructor and not changed afterwards here, so every search runs over
     * the records given at construction.
     */
    private ArrayList<MHC> allItems = new ArrayList<>();
    /**
     * Replaced by each filter result; after an empty search it is allItems itself rather than a
     * copy.
     */
    private ArrayList<MHC> visibleItems = new ArrayList<>();
    /**
     * The same list given to ArrayAdapter's constructor, so clearing and refilling it in
     * publishResults changes the adapter's count and the rows getView reads.
     */
    private ArrayList<MHC> items;
    /**
     * Created on the first getFilter call and reused for later searches.
     */
    private MHCFilter filter;
    private RelativeLayout deleteButtonWrapper;
    private RelativeLayout uploadButtonWrapper;

    public MHCListAdapter(int layoutResourceId, ArrayList<MHC> elements) {
        super(AppSession.getCurrentActivity(), layoutResourceId, elements);
        this.layoutResourceId = layoutResourceId;
        this.items = elements;
        allItems.addAll(elements);

        // Both button wrappers are looked up once in the activity current at construction, so that
        // activity must already hold these views; only the click handler changes their visibility.
        deleteButtonWrapper = (RelativeLayout)AppSession.getCurrentActivity().findViewById(R.id.relativeLayoutJCBMHCListOfflineDelete);
        uploadButtonWrapper = (RelativeLayout)AppSession.getCurrentActivity().findViewById(R.id.relativeLayoutJCBMHCListOfflineUpload);

        visibleItems.addAll(allItems);

    }

    /**
     * Reads from the visible set, which matches the rows shown after a search; an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public MHC getVisibleItem(int position) {
        return  visibleItems.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new MHCFilter();
        return filter;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        MHCRowHolder holder = null;
        if (row == null) {

            // Get the inflated layout of the row
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // Saves the widgets and their references in this class into their corresponding holders
            holder = new MHCRowHolder();
            holder.rowWrapper = (RelativeLayout)row.findViewById(R.id.relativeLayoutMHCListRowWrapper);
            holder.positionTextView = (TextView)row.findViewById(R.id.textViewMHCListRowPosition);
            holder.registrationTextView = (TextView)row.findViewById(R.id.textViewMHCListRowSerialNumberLabel);
            holder.variantTextView = (TextView)row.findViewById(R.id.textViewMHCListRowModelVariantLabel);
            holder.jobNumberTextView = (TextView)row.findViewById(R.id.textViewMHCListRowJobNumberLabel);
            holder.companyTextView = (TextView)row.findViewById(R.id.textViewMHCListRowCompanyNameLabel);
            holder.technicianTextView = (TextView)row.findViewById(R.id.textViewMHCListRowTechnicianNameLabel);
            holder.dateInTextView = (TextView)row.findViewById(R.id.textViewMHCListRowDateInLabel);
            holder.statusTextView = (TextView)row.findViewById(R.id.textViewMHCListRowStatusLabel);
            holder.checkBoxWrapper = (RelativeLayout)row.findViewById(R.id.relativeLayoutMHCListRowSelectionCheckBox);
            holder.statusImageView = (ImageView)row.findViewById(R.id.imageViewMHCListRowSelectionStatus);
            // Stores the holder in the row's tag
            row.setTag(holder);

        }
        else {

            // Gets the previously stored holder (keeps the reference to the widgets)
            holder = (MHCListAdapter.MHCRowHolder)row.getTag();
        }

        // Sets the data of this row
        holder.rowWrapper.setBackgroundColor(Color.TRANSPARENT);
        // The row's index is written here so the tick-box click handler can read it back from the
        // row and find its MHC; a recycled row gets its new index on every bind.
        holder.positionTextView.setText(String.valueOf(position));

        // Empty or missing values are shown as "N/A"
        MHC mhc = items.get(position);

        // Each text column falls back to the translated N/A label when its value is null or empty,
        // e.g. a JobNumber of "" shows N/A rather than a blank.
        if(mhc.Registration != null && !mhc.Registration.equals("")){
            holder.registrationTextView.setText(String.valueOf(mhc.Registration));
        }else{
            holder.registrationTextView.setText(MainLabels.getNa());
        }

        if(mhc.VehicleVariant != null && !mhc.VehicleVariant.equals("")){
            holder.variantTextView.setText(String.valueOf(mhc.VehicleVariant));
        }else{
            holder.variantTextView.setText(MainLabels.getNa());
        }

        if(mhc.JobNumber != null && !mhc.JobNumber.equals("")){
            holder.jobNumberTextView.setText(String.valueOf(mhc.JobNumber));
        }else{
            holder.jobNumberTextView.setText(MainLabels.getNa());
        }

        // The company column prefers CustomerCompanyName, then CustomerFullName, then N/A; a
        // record with no company but a full name shows the name.
        if(mhc.CustomerCompanyName != null && !mhc.CustomerCompanyName.equals("")){
            holder.companyTextView.setText(String.valueOf(mhc.CustomerCompanyName));
        }else{

            if(mhc.CustomerFullName != null && !mhc.CustomerFullName.equals("")){
                holder.companyTextView.setText(String.valueOf(mhc.CustomerFullName));
            }else{
                holder.companyTextView.setText(MainLabels.getNa());
            }
        }

        if(mhc.WorkshopTechnician != null && !mhc.WorkshopTechnician.equals("")){
            holder.technicianTextView.setText(String.valueOf(mhc.WorkshopTechnician));
        }else{
            holder.technicianTextView.setText(MainLabels.getNa());
        }

        if(mhc.DateIn != null)
        {
            // Only the year is formatted, to test it: a DateIn in the year 1900 shows "-", the
            // same as a null date, and any other date goes through SupportUtils.formatLocalDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String yearIn = sdf.format(mhc.DateIn);
            if(yearIn.equals("1900")){
                holder.dateInTextView.setText("-");
            }else{
                holder.dateInTextView.setText(SupportUtils.formatLocalDate(mhc.DateIn, 3));
            }
        }
        else {
            holder.dateInTextView.setText("-");
        }

        //SET STATUS AND STATUS COLOR
        if(mhc.isOfflineMHC){

            // This block runs only for offline MHCs. Other MHCs get an empty status and a hidden
            // checkbox below, so a recycled row does not keep what it last showed.
            if(mhc.isOfflineAndReadyForUpload){
                // First pass at the status: ready-for-upload records read ReadyToSend and others
                // InProgress, each in its own colour; the ticked branch below restyles both the
                // text and the row.
                holder.statusTextView.setText(MainLabels.getReadyToSend());
                holder.statusTextView.setTextColor(AppSession.getCurrentActivity().getResources().getColor(R.color.groups_left_bar_completed));
            }else{
                holder.statusTextView.setText(MainLabels.getInProgress());
                holder.statusTextView.setTextColor(AppSession.getCurrentActivity().getResources().getColor(R.color.ready_for_upload_blue));
            }

            holder.checkBoxWrapper.setVisibility(View.VISIBLE);
            holder.statusImageView.setImageResource(R.mipmap.customer_consent_checkbox_empty);
            // A new listener is attached on each bind, replacing the one on a recycled row, and it
            // finds its record from the row's position text rather than from a captured index.
            holder.checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expects the tick box's parent view to contain the position text view;
                    // parsing that text gives the index into visibleItems.
                    View rowWrapper = ((View)v.getParent());
                    int position = Integer.parseInt(((TextView)rowWrapper.findViewById(R.id.textViewMHCListRowPosition)).getText().toString());
                    MHC mhc = visibleItems.get(position);

                    // Flips the tick on the MHC object itself, so the state stays with the record
                    // and not with the row view.
                    if(mhc.OfflineForOnlineModeChecked)
                    {
                        mhc.OfflineForOnlineModeChecked = false;
                    }
                    else
                    {
                        mhc.OfflineForOnlineModeChecked = true;
                    }

                    boolean showDeleteButton = false;
                    boolean showUploadButton = false;
                    // Delete is shown when any visible record is ticked, and upload only when a
                    // ticked record is also ready for upload. E.g. ticks on one in-progress and
                    // one ready record show both; ticks on in-progress records only show delete
                    // alone. Ticked records hidden by a search are not counted.
                    for (MHC element: visibleItems) {

                        if(element.OfflineForOnlineModeChecked){
                            if(element.isOfflineAndReadyForUpload){
                                showDeleteButton = true;
                                showUploadButton = true;
                            }else{
                                showDeleteButton = true;
                            }
                        }
                    }

                    if(showDeleteButton){
                        deleteButtonWrapper.setVisibility(View.VISIBLE);
                    }else{
                        deleteButtonWrapper.setVisibility(View.GONE);
                    }

                    if(showUploadButton){
                        uploadButtonWrapper.setVisibility(View.VISIBLE);
                    }else{
                        uploadButtonWrapper.setVisibility(View.GONE);
                    }

                    // Redraws all rows so the toggled record gets its box image and row colour
                    // from getView.
                    notifyDataSetChanged();
                }
            });

            // A ticked record gets a filled box and a row background chosen by readiness, and its
            // status text is recoloured to the main text colour.
            if(mhc.OfflineForOnlineModeChecked){
                holder.statusImageView.setImageResource(R.mipmap.customer_consent_checkbox_full);
                if(mhc.isOfflineAndReadyForUpload){
                    holder.rowWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.groups_left_bar_completed));
                    holder.statusTextView.setText(MainLabels.getReadyToSend());
                    holder.statusTextView.setTextColor(AppSession.getCurrentActivity().getResources().getColor(R.color.activity_main_text_color));
                }else{
                    holder.rowWrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.ready_for_upload_blue));
                    holder.statusTextView.setText(MainLabels.getInProgress());
                    holder.statusTextView.setTextColor(AppSession.getCurrentActivity().getResources().getColor(R.color.activity_main_text_color));
                }
            }else{
                // An unticked record resets its image and background, since the row may have been
                // recycled from a ticked one.
                holder.statusImageView.setImageResource(R.mipmap.customer_consent_checkbox_empty);
                holder.rowWrapper.setBackgroundColor(Color.TRANSPARENT);
            }
        }else{
            // Rows of records that are not offline clear the status and hide the tick box with
            // INVISIBLE, so it keeps its space in the layout.
            holder.statusTextView.setText("");
            holder.checkBoxWrapper.setVisibility(View.INVISIBLE);
        }

        return  row;
    }

    // Class of this adapter which stores the widgets of the rows
    private class MHCRowHolder {
        RelativeLayout rowWrapper;
        TextView positionTextView;
        TextView registrationTextView;
        TextView variantTextView;
        TextView jobNumberTextView;
        TextView companyTextView;
        TextView technicianTextView;
        TextView dateInTextView;
        TextView statusTextView;
        RelativeLayout checkBoxWrapper;
        ImageView statusImageView;
    }

    // Class which implements the filter of this adapter
    private class MHCFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The search ignores case: both the constraint here and each haystack below are
            // lower-cased.
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            ArrayList<MHC> filteredItems = null;

            if(constraint.toString().length() > 0)
            {
                filteredItems = new ArrayList<MHC>();
                int sizeOfAllItems = allItems.size();
                for (int cnt = 0; cnt < sizeOfAllItems; cnt++)
                {

                    // Fields are joined with single spaces, and a null field appears as the text
                    // "null" in the haystack.
                    String haystack = allItems.get(cnt).Registration + " " + allItems.get(cnt).VehicleVariant +
                            " " + allItems.get(cnt).JobNumber + " " + allItems.get(cnt).CustomerCompanyName +
                            " " + allItems.get(cnt).CustomerFullName + " " + allItems.get(cnt).WorkshopTechnician;
                    haystack = haystack.toLowerCase();

                    // A record matches the constraint as typed or with its spaces removed; e.g.
                    // "ab 12" matches a haystack holding "ab 12" or "ab12".
                    if(haystack.contains(constraint) || haystack.contains(constraint.toString().replace(" ","")))
                    {
                        filteredItems.add(allItems.get(cnt));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else
            {
                // With an empty constraint the initial list of MHCs is restored
                synchronized(this)
                {
                    // An empty constraint restores the full list; the result values are allItems
                    // itself, not a copy.
                    filteredItems = allItems;
                    result.values = filteredItems;
                    result.count = filteredItems.size();
                }
            }

            return result;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Refreshes the list
            visibleItems = (ArrayList<MHC>)results.values;
            // The backing list is cleared and refilled rather than replaced, because ArrayAdapter
            // counts and reads that same list object.
            items.clear();
            items.addAll(visibleItems);
            notifyDataSetChanged();

        }

    }

}
