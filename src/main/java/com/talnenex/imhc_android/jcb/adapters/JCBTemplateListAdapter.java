package com.talnenex.imhc_android.jcb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.JCBTemplate;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;

/**
 * Adapter listing templates. The row whose TemplateID matches the template in
 * CollectionStore.offlineMHCData is highlighted.
 */
public class JCBTemplateListAdapter extends ArrayAdapter<JCBTemplate>{

    private int layoutResourceId;
    private JCBTemplateList templates = null;

    public JCBTemplateListAdapter(int layoutResourceId, JCBTemplateList templates) {
        super(AppSession.getCurrentActivity(), layoutResourceId, templates);
        this.layoutResourceId = layoutResourceId;
        this.templates = templates;
    }

    public JCBTemplate getTemplate(int position) {
        return templates.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        TemplateRowHolder holder = null;

        if(row == null)
        {
            // Get the inflated layout of the row
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // Saves the widgets and their references in this class into their corresponding holders
            holder = new TemplateRowHolder();
            holder.wrapper = (RelativeLayout)row.findViewById(R.id.relativeLayoutJCBTemplatesRowMainWrapper);
            holder.nameTextView = (TextView)row.findViewById(R.id.textViewJCBTemplatesRowTemplateName);

            // Stores the holder in the row's tag
            row.setTag(holder);
        }
        else
        {
            // Gets the previously stored holder (keeps the reference to the widgets)
            holder = (TemplateRowHolder)row.getTag();
        }

        // Sets the data of this row
        JCBTemplate template = templates.get(position);
        holder.nameTextView.setText(template.TemplateName);

        // CollectionStore.offlineMHCData and its template must be set before any row is drawn.
        // Both branches set a colour, so a recycled row loses the highlight of the template it
        // showed before.
        if(template.TemplateID == CollectionStore.offlineMHCData.template.TemplateID){
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.green_50_percent));
        }else{
            holder.wrapper.setBackgroundColor(AppSession.getCurrentActivity().getResources().getColor(R.color.vhc_activity_background));
        }

        return row;

    }

    // Class of this adapter which stores the widgets of the rows
    private class TemplateRowHolder
    {
        RelativeLayout wrapper;
        TextView nameTextView;
    }

}
