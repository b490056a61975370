/*
 * Shows a dialog, sized to 90% of the screen height, that lists the stored templates and lets the
 * user switch the template of the offline record in CollectionStore.offlineMHCData. Templates load
 * on a background thread and are bound to the list on the UI thread while a spinner shows. A row
 * tap clones the chosen template, marks which of its groups are mandatory, adds a note naming the
 * old and new templates, and stores the clone as the current template. It then saves in the
 * background, closes the dialog and opens OfflineJCBGroupActivity from the host activity.
 */
package com.talnenex.imhc_android.jcb.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.adapters.JCBTemplateListAdapter;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.JCBTemplate;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TemplatesDialog extends Activity {

    /**
     * parentActivity hosts the dialog and later starts the group screen; activity is set to this
     * instance in show() and finished on cancel or after the save.
     */
    private Activity parentActivity, activity;
    private ProgressBar progressBar;

    public JCBTemplateListAdapter templateAdapter;
    private ListView templateList;

    private Dialog dialog;

    /**
     * Set to false on the first row tap and back to true after the background save, or at once
     * if the tapped template fails. Taps in between are ignored, so one tap yields one note and
     * one save.
     */
    private boolean ready = true;

    /**
     * Only keeps the host; the dialog and its views are built in show().
     */
    public TemplatesDialog(Activity activity) {
        this.parentActivity = activity;
    }

    public void show() {
        this.activity = this;

        // Create custom dialog object
        dialog = new Dialog(this.parentActivity);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.jcb_dialog_templates);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Height comes from the system display metrics, not the host window: a 2000 px tall screen
        // gives an 1800 px dialog.
        lp.height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.9);
        dialog.getWindow().setAttributes(lp);

        RelativeLayout relativeLayoutCancel = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutJCBTemplatesCancelButton);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewJCBTemplatesCancelButton);
        textViewCancel.setText(MainLabels.getCancel());
        relativeLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and finishes this activity without touching the stored
                // template.
                dialog.dismiss();
                activity.finish();
            }
        });

        TextView textViewLabel = (TextView) dialog.findViewById(R.id.textViewJCBTemplatesLabel);
        textViewLabel.setText(MainLabels.getSelectTemplate());

        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBarJCBTemplates);
        progressBar.setVisibility(View.VISIBLE);

        templateList = (ListView) dialog.findViewById(R.id.listViewJCBTemplatesList);
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ready) {
                    ready = false;

                    // The row spinner stays visible until the background save closes the dialog,
                    // or is hidden again in the catch below.
                    ProgressBar rowProgressBar = (ProgressBar) view.findViewById(R.id.progressBarJCBTemplatesRow);
                    rowProgressBar.setVisibility(View.VISIBLE);
                    try {
                        // The clone, not the adapter's own template, is the one that gets
                        // isGroupMandatory set and becomes the current template.
                        final JCBTemplate newTemplate = (JCBTemplate) templateAdapter.getTemplate(position).clone();
                        // a group is mandatory if any of its items is a "Standard" check
                        for (JCBGroup group : newTemplate.GroupList) {
                            boolean groupMandatory = false;
                            for (JCBSubGroup subGroup : group.SubGroupList) {
                                for (JCBItem item : subGroup.SubGroupItemList) {
                                    // A null ItemCheckType throws here, which lands in the catch
                                    // below and resets ready.
                                    if (item.ItemCheckType.equals("Standard")) {
                                        groupMandatory = true;
                                        break;
                                    }
                                }
                                if (groupMandatory) {
                                    break;
                                }
                            }
                            // Written for every group, so a group without "Standard" items is set
                            // back to false even if it was true before.
                            group.isGroupMandatory = groupMandatory;
                        }

                        // add a note log when the template changes
                        if (CollectionStore.offlineMHCData.noteLogList == null) {
                            CollectionStore.offlineMHCData.noteLogList = new NoteLogList();
                        }
                        NoteLog note = new NoteLog();
                        note.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                        note.Description = MainLabels.getNoteTemplateUpdated();
                        // {0} gets the new template name, {1} the one still current, and {2} the
                        // creator; replace swaps every occurrence of each.
                        note.Description = note.Description.replace("{0}", newTemplate.OriginalTemplateName);
                        note.Description = note.Description.replace("{1}", CollectionStore.offlineMHCData.template.OriginalTemplateName);
                        note.Description = note.Description.replace("{2}", note.CreatedBy);
                        Calendar calendar = Calendar.getInstance();
                        // The clock is shifted by the stored minute offset, so an offset of -60
                        // turns 14:05:00 into 13:05:00 in the note.
                        calendar.add(Calendar.MINUTE, PreferencesStore.getInt("differenceInMinutes"));
                        note.CreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
                        CollectionStore.offlineMHCData.noteLogList.add(note);

                        // Replaced only after the note is built, since the {1} placeholder needs
                        // the previous template's name.
                        CollectionStore.offlineMHCData.template = newTemplate;

                        SupportUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // The save runs first; only after it returns is ready reset, the
                                // dialog closed and the group screen started.
                                CollectionStore.saveOfflineMHCData();

                                ready = true;
                                dialog.dismiss();
                                activity.finish();
                                parentActivity.startActivity(new Intent(parentActivity, OfflineJCBGroupActivity.class));
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while building the new template or the note leaves the tap
                        // unapplied as far as the remaining steps go, and allows a new tap.
                        e.printStackTrace();
                        ready = true;
                        rowProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        SupportUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Templates are read off the UI thread; the list has no rows until the adapter is
                // set below, so row taps cannot reach a null templateAdapter.
                templateAdapter = new JCBTemplateListAdapter(R.layout.jcb_listview_template_row, CollectionStore.loadTemplates());
                AppSession.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        templateList.setAdapter(templateAdapter);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        dialog.show();
    }
}
