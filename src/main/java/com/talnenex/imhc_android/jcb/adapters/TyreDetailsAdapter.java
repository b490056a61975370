/*
 * Lists tyre records and narrows them by matching typed text against each description. The list
 * given to the constructor is the ArrayAdapter backing list and is held as displayedTyres. A
 * private copy of every tyre is kept for filtering, and visibleTyres holds the current filtered
 * set used to look up id and description by position. Filtering builds a new list from the full
 * copy. Publishing then replaces the contents of the backing list, so the ArrayAdapter count and
 * getView follow the filtered set.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.TyreDetails;
import com.talnenex.imhc_android.jcb.support.AppSession;

import java.util.ArrayList;
import java.util.List;

public class TyreDetailsAdapter extends ArrayAdapter<TyreDetails> {

    /**
     * This full copy is taken at construction and every filter starts from it, so filtering again
     * with shorter or empty text widens the list.
     */
    private ArrayList<TyreDetails> allTyres = new ArrayList<TyreDetails>();
    private ArrayList<TyreDetails> visibleTyres = new ArrayList<TyreDetails>();
    ArrayList<TyreDetails> displayedTyres = new ArrayList<TyreDetails>();
    int layoutResId;
    private TyreFilter filter;

    public TyreDetailsAdapter(int layoutResId, ArrayList<TyreDetails> tyres)
    {
        super(AppSession.getCurrentActivity(), layoutResId, tyres);

        this.layoutResId = layoutResId;
        this.displayedTyres = tyres;

        this.allTyres.addAll(tyres);
        this.visibleTyres.addAll(allTyres);
    }

    public int getTyreId(int position)
    {
        // Positions refer to visibleTyres. After each publish it holds the same items, in the same
        // order, as displayedTyres, so positions match the rows shown.
        return this.visibleTyres.get(position).ID;
    }

    public String getTyreDescription(int position)
    {
        return this.visibleTyres.get(position).Description;
    }

    public Filter getFilter()
    {
        if (filter == null)
            filter = new TyreFilter();

        return filter;
    }

    private class TyreFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Case and spaces are ignored on both sides. For example, the description "205/55 R16"
            // becomes "205/55r16". Typing "205 55" gives "20555", which matches the slash-removed
            // form "20555r16".
            String filterString = constraint.toString().toLowerCase().replaceAll(" ", "");

            FilterResults results = new FilterResults();

            final List<TyreDetails> list = allTyres;

            int count = list.size();
            final ArrayList<TyreDetails> filteredTyres = new ArrayList<TyreDetails>(count);

            //check filter constraints first

            if (filterString.length() > 0)
            {
                for (int i = 0; i < count; i++) {

                    TyreDetails tyre = list.get(i);

                    String filterableString = tyre.Description.replaceAll(" ", "");

                    if (filterableString.toLowerCase().contains(filterString) ||
                            filterableString.toLowerCase().replace("/", "").contains(filterString) ||
                            filterableString.toLowerCase().replace("/", " ").contains(filterString))
                        filteredTyres.add(tyre);
                }

                results.values = filteredTyres;
                results.count = filteredTyres.size();
            }
            else
            {
                // An empty search returns allTyres itself rather than a copy, so visibleTyres then
                // refers to that list.
                synchronized (this) {
                    results.values = allTyres;
                    results.count = allTyres.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering. The backing list is cleared and
            // refilled rather than replaced, because ArrayAdapter keeps a reference to that list
            // object.
            visibleTyres = (ArrayList<TyreDetails>) results.values;

            displayedTyres.clear();
            displayedTyres.addAll(visibleTyres);

            TyreDetailsAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TyreViewHolder viewHolder;

        if(convertView==null)
        {
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new TyreViewHolder();

            viewHolder.idView = (TextView) convertView.findViewById(R.id.textViewIdOfTyreDetailsDialog);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewNameOfTyreDetailsDialog);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TyreViewHolder)convertView.getTag();
        }

        // Reads displayedTyres, the list ArrayAdapter counts, so the position always falls inside
        // the current filtered set.
        TyreDetails tyre = this.displayedTyres.get(position);

        viewHolder.idView.setText(String.valueOf(tyre.ID));
        viewHolder.nameView.setText(String.valueOf(tyre.Description));

        return convertView;
    }

    private class TyreViewHolder
    {
        TextView idView;
        TextView nameView;
    }

}
