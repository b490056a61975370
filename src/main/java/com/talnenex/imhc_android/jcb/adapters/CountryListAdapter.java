package com.talnenex.imhc_android.jcb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.talneNexCountryList;
import com.talnenex.imhc_android.jcb.models.talneNexCountry;
import com.talnenex.imhc_android.jcb.support.AppSession;

/**
 * Spinner adapter for countries using the raw ArrayAdapter type; each row shows its Name.
 */
public class CountryListAdapter extends ArrayAdapter {

    private talneNexCountryList countries;

    public CountryListAdapter(Context context, int layoutResourceId, talneNexCountryList countries) {
        super(context, layoutResourceId, countries);
        this.countries = countries;
    }

    /**
     * The open list inflates a new bottom-centred row on every call and ignores the row passed in,
     * so no view is reused.
     */
    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {

        // Get the inflated layout of the row
        LayoutInflater inflater = (LayoutInflater) AppSession.getCurrentActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_bottom_centered, parent, false);

        // Sets the data of this row
        TextView textView = (TextView) row.findViewById(R.id.textViewSpinnerLabel);
        talneNexCountry country = countries.get(position);
        textView.setText(country.Name);
        return row;

    }

    /**
     * The closed spinner shows the selected country in the top-left layout, also freshly inflated
     * on each call.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Get the inflated layout of the row
        LayoutInflater inflater = (LayoutInflater) AppSession.getCurrentActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_top_left, parent, false);

        // Sets the data of this row
        TextView textView = (TextView) row.findViewById(R.id.textViewSpinnerLabel);
        talneNexCountry country = countries.get(position);
        textView.setText(country.Name);

        return row;

    }

}
