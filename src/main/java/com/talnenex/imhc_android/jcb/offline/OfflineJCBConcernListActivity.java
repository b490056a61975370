/*
 * Lists the not-yet-completed concerns of the item held in CollectionStore.selectedItem, under a
 * header of the selected group and item descriptions. Tapping a row stores that concern as
 * CollectionStore.selectedConcern and then branches on its default status. A "Green" concern is
 * completed in place with default offline values. A note log entry is appended to the shared
 * offline data, its ready-for-upload flag is cleared, and the items screen is brought back. Any
 * other concern opens the concern editor. CollectionStore.selectedGroup and selectedItem must be
 * set before this screen starts.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.adapters.JCBConcernListAdapter;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OfflineJCBConcernListActivity extends JCBBaseActivity
{
    /**
     * Built over the filtered list, so a click position indexes that list and not the item's full
     * ItemConcernList.
     */
    private JCBConcernListAdapter concernAdapter;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        AppSession.recordActivity (this,false);

        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, because Android refuses them
        // once content has been added.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.jcb_activity_concerns);

        TextView header = (TextView)findViewById (R.id.textViewJCBConcernsLabel);
        TextView backButton = (TextView)findViewById (R.id.textViewJCBConcernsBackButton);
        backButton.setText (MainLabels.getBack ());
        // Both CollectionStore.selectedGroup and selectedItem are dereferenced here, so both must
        // be non-null when the screen opens.
        header.setText (CollectionStore.selectedGroup.GroupDesc +" • "+CollectionStore.selectedItem.ItemDesc);


        RelativeLayout backButtonLayout;
        backButtonLayout  = (RelativeLayout)findViewById (R.id.relativeLayoutJCBConcernsBackButton);
        backButtonLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // REORDER_TO_FRONT brings an existing items screen forward instead of stacking a
                // new one, and this screen is not finished.
                startActivity (new Intent (OfflineJCBConcernListActivity.this, OfflineJCBItemsActivity.class).setFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        // A separate list is built so completed concerns drop out and the adapter positions stay
        // contiguous; for example, if 3 of 5 concerns are done, rows 0 and 1 map to the two
        // remaining concerns.
        JCBConcernList filteredConcernList = new JCBConcernList ();

        // only concerns that are not completed yet are listed
        for (JCBConcern concern : CollectionStore.selectedItem.ItemConcernList) {
            if (!concern.isConcernCompleted) filteredConcernList.add (concern);
        }

        concernAdapter = new JCBConcernListAdapter (R.layout.jcb_listview_concern_row, filteredConcernList);
        ListView listViewConcerns = (ListView)findViewById (R.id.listViewJCBConcernsMain);
        listViewConcerns.setAdapter (concernAdapter);

        listViewConcerns.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                // The position is mapped through the adapter, so it picks from the filtered list.
                CollectionStore.selectedConcern = concernAdapter.getConcern (position);
                // a green concern is completed at once with its default values
                if (CollectionStore.selectedConcern.DefaultStatus.equals ("Green")) {
                    CollectionStore.selectedConcern.isConcernCompleted = true;
                    // The offline status is copied from the default status, which this branch has
                    // already matched as "Green".
                    CollectionStore.selectedConcern.OfflineStatus = CollectionStore.selectedConcern.DefaultStatus;
                    CollectionStore.selectedConcern.Note = "";
                    CollectionStore.selectedConcern.OfflineWarranty = false;
                    CollectionStore.selectedConcern.OfflinePreIdentified = false;
                    CollectionStore.selectedConcern.OfflinePreAuthorised = false;
                    // Parts-required and MOT-fail are carried over from the concern's own values,
                    // while warranty, pre-identified, pre-authorised and labour time are reset.
                    CollectionStore.selectedConcern.OfflinePartsRequired = CollectionStore.selectedConcern.PartsRequired;
                    CollectionStore.selectedConcern.OfflineMOTFail = CollectionStore.selectedConcern.MOTFail;
                    CollectionStore.selectedConcern.OfflineLabourTime = 0.0;
                    // The note log list is created on first use, so the first note of a check
                    // still has a list to go into.
                    if (CollectionStore.offlineMHCData.noteLogList == null) {
                        CollectionStore.offlineMHCData.noteLogList = new NoteLogList ();
                    }
                    NoteLog noteLog = new NoteLog ();
                    noteLog.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                    noteLog.Description = MainLabels.getNoteAddedConcern ();
                    // {0} becomes the item description, " - " and the concern description, for
                    // example "Brakes - Pads". {1} is then replaced by the technician set in
                    // CreatedBy.
                    noteLog.Description = noteLog.Description.replace ("{0}", CollectionStore.selectedConcern.OfflineItemDesc+" - "+CollectionStore.selectedConcern.ConcernDesc);
                    noteLog.Description = noteLog.Description.replace ("{1}", noteLog.CreatedBy);
                    Calendar time = Calendar.getInstance ();
                    // The stored minute offset is added to the device clock. An offset of -60 at
                    // 10:30 gives a note time of 09:30, formatted as yyyy-MM-dd HH:mm:ss.
                    int offsetInMinutes = PreferencesStore.getInt("differenceInMinutes");
                    time.add (Calendar.MINUTE,offsetInMinutes);
                    SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                    noteLog.CreatedDate = format.format (time.getTime ());

                    CollectionStore.offlineMHCData.noteLogList.add (noteLog);
                    // The flag is cleared because the check now holds a change.
                    CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload =  false;
                    startActivity (new Intent (OfflineJCBConcernListActivity.this, OfflineJCBItemsActivity.class).setFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));



                } else {

                    // Non-green concerns go to the editor, and the extra tells it that it was
                    // opened from this list.
                    startActivity (new Intent (OfflineJCBConcernListActivity.this, OfflineJCBConcernActivity.class).putExtra ("isFromConcernList",true));
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.recordActivity (this,true);
    }
}
