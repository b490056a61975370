/*
 * Shows a list of String labels in a spinner, using one layout for the closed spinner and another
 * for its drop-down rows. Both layouts put the label into the same TextView id.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.support.AppSession;

import java.util.ArrayList;

public class StringSpinnerAdapter extends ArrayAdapter
{
    /**
     * This is the same list given to ArrayAdapter, so the count the spinner uses and the text
     * shown come from one source.
     */
    private ArrayList<String> labels;

    public StringSpinnerAdapter(Context context, int resourceId, ArrayList<String> labels)
    {
        super(context, resourceId, labels);

        this.labels = labels;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new view and ignores convertView. The inflater comes from the
        // activity AppSession reports as current, not from the adapter's context.
        LayoutInflater inflater = (LayoutInflater) AppSession.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View spinnerView = inflater.inflate(R.layout.spinner_bottom_centered, parent, false);

        TextView textView = (TextView) spinnerView.findViewById(R.id.textViewSpinnerLabel);
        textView.setText(this.labels.get(position));

        return spinnerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) AppSession.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The closed spinner uses a different layout from the drop-down rows.
        View spinnerView = inflater.inflate(R.layout.spinner_top_left, parent, false);

        TextView textView = (TextView) spinnerView.findViewById(R.id.textViewSpinnerLabel);
        textView.setText(this.labels.get(position));

        return spinnerView;
    }
}
