package com.talnenex.imhc_android.jcb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.MakeList;
import com.talnenex.imhc_android.jcb.models.Make;
import com.talnenex.imhc_android.jcb.support.AppSession;

/**
 * Spinner adapter for makes using the raw ArrayAdapter type; each row is labelled with its
 * MakeDescription.
 */
public class MakeListAdapter extends ArrayAdapter
{

	private MakeList makes;

	public MakeListAdapter(Context context, int layoutResourceId, MakeList makes)
	{
		super(context, layoutResourceId, makes);
		this.makes = makes;
	}

	/**
	 * The open list inflates a new bottom-centred row on every call; the row passed in is never
	 * reused.
	 */
	@Override
	public View getDropDownView(int position, View row, ViewGroup parent)
	{

		// Get the inflated layout of the row
		LayoutInflater inflater = (LayoutInflater)AppSession.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.spinner_bottom_centered, parent, false);

		// Sets the data of this row
		TextView textView = (TextView)row.findViewById(R.id.textViewSpinnerLabel);
		Make currentItem = makes.get(position);
		textView.setText(currentItem.MakeDescription);
		return row;

	}

	/**
	 * The closed spinner uses the top-left layout, also inflated afresh on each call.
	 */
	@Override
	public View getView(int position, View row, ViewGroup parent)
	{

		// Get the inflated layout of the row
		LayoutInflater inflater = (LayoutInflater)AppSession.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.spinner_top_left, parent, false);

		// Sets the data of this row
		TextView textView = (TextView)row.findViewById(R.id.textViewSpinnerLabel);
		Make currentItem = makes.get(position);
		textView.setText(currentItem.MakeDescription);
		return row;

	}

}
