/*
 * Shows the photos and videos in CollectionStore.offlineMHCData.offlineMediaList in a swipe list,
 * falling back to the group screen when there are none. Tapping a row opens the single-media
 * viewer at that position. Swiping a row reveals a delete button that asks for confirmation. On
 * confirmation it writes a note log entry naming the file and the technician, removes the media
 * through CollectionStore.deleteOfflineMedia, saves the offline data, and restarts this screen
 * with its own intent. The adapter is built directly on the store's list, so row positions and
 * store indices refer to the same entries.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.adapters.MediaAdapter;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu.SwipeMenu;
import com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu.SwipeMenuCreator;
import com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu.SwipeMenuItem;
import com.talnenex.imhc_android.jcb.helpers.widgets.SwipeMenu.SwipeMenuListView;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OfflineJCBGalleryActivity extends JCBBaseActivity
{
    /**
     * Wraps the live offlineMediaList, so isVideo and the store lookup by position agree.
     */
    private MediaAdapter mediaAdapter;

    /**
     * A field rather than a local, so that the dialog's confirm listener, which runs later, still
     * knows which row was swiped.
     */
    private int selectedPosition;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        AppSession.recordActivity (this,false);

        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature (Window.FEATURE_NO_TITLE);
        // The screen stays on and the keyguard is dismissed while the gallery is showing.
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView (R.layout.jcb_activity_gallery);

        // With a null or empty media list the group screen is opened instead and this one closes.
        if(CollectionStore.offlineMHCData.offlineMediaList == null || CollectionStore.offlineMHCData.offlineMediaList.size() == 0) {
            startActivity (new Intent (OfflineJCBGalleryActivity.this, OfflineJCBGroupActivity.class));
            // Finishing and returning here means no views or listeners are wired for an empty
            // gallery.
            finish ();
            return;
        }

        TextView galleryLabel = (TextView) findViewById (R.id.textViewJCBGalleryLabel);
        galleryLabel.setText (MainLabels.getGallery ());
        TextView backLabel = (TextView) findViewById (R.id.textViewJCBGalleryBackButton);
        backLabel.setText (MainLabels.getBack ());

        RelativeLayout backButtonLayout  = (RelativeLayout)findViewById (R.id.layoutJCBGalleryBackButton);


        final SwipeMenuListView swipeMenuImagesList = (SwipeMenuListView) findViewById (R.id.SwipeMenuJCBListImageVideo);


        // The store's own list is passed, not a copy, which is what makes adapter positions usable
        // as indices into CollectionStore.
        mediaAdapter = new MediaAdapter (R.layout.listview_offline_gallery_row,CollectionStore.offlineMHCData.offlineMediaList);
        swipeMenuImagesList.setAdapter (mediaAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator ()  {

            @Override
            public void create (SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem (
                        getApplicationContext ());

                deleteItem.setBackground (new ColorDrawable (Color.rgb (0xF9,0x3F,0x25)));

                // 90 dp is converted to pixels for the current screen density; at a density of 2.0
                // this gives 180 pixels.
                deleteItem.setWidth ((int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 90, getResources ().getDisplayMetrics ()));
                deleteItem.setIcon (R.mipmap.ic_delete);
                // This is the only menu item added, which is why index 0 below is the delete
                // action.
                menu.addMenuItem (deleteItem);
            }
        };
        swipeMenuImagesList.setMenuCreator (creator);


        swipeMenuImagesList.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is passed as "selectedPosition" so the single viewer opens
                // on the same media entry.
                Intent intent = new Intent (OfflineJCBGalleryActivity.this,OfflineJCBGallerySingleActivity.class).putExtra ("selectedPosition",position);
                startActivity (intent);
            }
        });

        // listener for swipe menu item clicks
        swipeMenuImagesList.setOnMenuItemClickListener (new SwipeMenuListView.OnMenuItemClickListener () {
            @Override
            public boolean onMenuItemClick (final int position, SwipeMenu menu, int index) {
                selectedPosition = position;
                // The index is the position of the tapped button within the swipe menu, and only
                // case 0 exists because the creator adds a single item.
                switch (index) {
                    case 0:
                        // delete

                        String msg =  (mediaAdapter.isVideo (selectedPosition))?MainLabels.getDeleteVideoDialog():MainLabels.getDeletePhotoDialog();

                        // The dialog is attached to the activity AppSession records as current,
                        // which onResume sets to this screen.
                        final MessageDialog dialog = MessageDialog.create (AppSession.getCurrentActivity ());
                        dialog.setTitleText (MainLabels.getPleaseNote ());
                        dialog.setMessageText (msg);

                        dialog.setBackCancelable (false);
                        dialog.setMessagePadding (0);
                        dialog.setShowClose (false);
                        dialog.setNegativeIcon (OfflineJCBGalleryActivity.this.getResources ().getDrawable (R.mipmap.exit));
                        dialog.setPositiveIcon (OfflineJCBGalleryActivity.this.getResources ().getDrawable (R.mipmap.check));

                        dialog.setPositiveButtonListener (new View.OnClickListener () {
                            @Override
                            public void onClick (View v) {
                                // The dialog is dismissed before the deletion runs, because the
                                // activity is finished and restarted at the end of this listener.
                                dialog.dismiss ();


                                // The entry is looked up again by the saved position, and is read
                                // before deletion so its URI and type are still available for the
                                // note.
                                Media media = CollectionStore.offlineMHCData.offlineMediaList.get (selectedPosition);

                                if(CollectionStore.offlineMHCData.noteLogList == null) {
                                    CollectionStore.offlineMHCData.noteLogList = new NoteLogList ();
                                }

                                NoteLog noteLog = new NoteLog ();
                                noteLog.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                                // media type 1 is a photo
                                if(media.mediaType == 1) {
                                    noteLog.Description = MainLabels.getNotePhotoDeletedBy ();
                                    // getLastPathSegment keeps only the file name, so a URI ending
                                    // in /media/IMG_01.jpg is logged as IMG_01.jpg.
                                    noteLog.Description = noteLog.Description.replace ("{0}",media.mediaUri.getLastPathSegment ());
                                    noteLog.Description = noteLog.Description.replace ("{1}",noteLog.CreatedBy);

                                } else {
                                    // Any media type other than 1 gets the video wording.
                                    noteLog.Description = MainLabels.getNoteVideoDeletedBy ();
                                    noteLog.Description = noteLog.Description.replace ("{0}",media.mediaUri.getLastPathSegment ());
                                    noteLog.Description = noteLog.Description.replace ("{1}",noteLog.CreatedBy);

                                }
                                Calendar time = Calendar.getInstance ();
                                int offsetInMinutes = PreferencesStore.getInt("differenceInMinutes");
                                // The same stored minute offset is used as for other notes, so
                                // note times line up; an offset of 30 turns 14:00 into 14:30.
                                time.add (Calendar.MINUTE,offsetInMinutes);
                                SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                noteLog.CreatedDate = format.format (time.getTime ());

                                // The note is added before the media is removed, and the single
                                // save below writes both changes together.
                                CollectionStore.offlineMHCData.noteLogList.add (noteLog);

                                CollectionStore.deleteOfflineMedia (media);
                                CollectionStore.saveOfflineMHCData ();

                                // Finishing and restarting with the same intent rebuilds the list
                                // from the updated store. If this was the last item, the restarted
                                // onCreate falls through to the group screen.
                                OfflineJCBGalleryActivity.this.finish ();
                                OfflineJCBGalleryActivity.this.startActivity (OfflineJCBGalleryActivity.this.getIntent ());
                            }
                        });

                        dialog.setNegativeButtonListener (new View.OnClickListener () {
                            @Override
                            public void onClick (View v) {
                                dialog.dismiss ();
                            }
                        });

                        dialog.show ();
                        break;

                }
                return false;
            }
        });

        backButtonLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The back button opens the group screen without finishing this one.
                startActivity (new Intent (OfflineJCBGalleryActivity.this, OfflineJCBGroupActivity.class));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission (AppSession.getCurrentActivity (),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        AppSession.recordActivity (this,true);
    }
}
