package com.talnenex.imhc_android.jcb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.LanguageList;
import com.talnenex.imhc_android.jcb.models.Language;
import com.talnenex.imhc_android.jcb.support.AppSession;

/**
 * Spinner adapter for languages using the raw ArrayAdapter type; each row shows its Name.
 */
public class LanguageListAdapter extends ArrayAdapter {

    private LanguageList languages;

    public LanguageListAdapter(Context context, int layoutResourceId, LanguageList languages) {
        super(context, layoutResourceId, languages);
        this.languages = languages;
    }

    /**
     * The open list inflates a new bottom-centred row on every call; the row passed in is never
     * reused.
     */
    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {

        // Get the inflated layout of the row
        LayoutInflater inflater = (LayoutInflater)AppSession.getCurrentActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_bottom_centered, parent, false);

        // Sets the data of this row
        TextView textView = (TextView)row.findViewById(R.id.textViewSpinnerLabel);
        Language language = languages.get(position);
        textView.setText(language.Name);
        return row;

    }

    /**
     * The closed spinner uses the top-centred layout, unlike the country, make and model spinners,
     * which use top-left.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Get the inflated layout of the row
        LayoutInflater inflater = (LayoutInflater)AppSession.getCurrentActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.spinner_top_centered, parent, false);

        // Sets the data of this row
        TextView textView = (TextView)row.findViewById(R.id.textViewSpinnerLabel);
        Language language = languages.get(position);
        textView.setText(language.Name);
        return row;

    }

}
