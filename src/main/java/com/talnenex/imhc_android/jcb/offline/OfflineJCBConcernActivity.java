/*
 * Lets a technician edit one concern from the offline inspection data held in CollectionStore,
 * then save it or clear it. onCreate reads CollectionStore.selectedConcern and the
 * "isFromConcernList" extra, and initViews fills the form from either the concern's default values
 * or its saved offline values. Save copies the form back into that same concern object, appends a
 * timestamped NoteLog, clears the inspection's ready-for-upload flag and navigates away, first
 * offering the camera for non-Green concerns opened from the concern list. Delete resets the
 * offline fields and removes the concern's media files. The completed-on-site, pre-authorised and
 * parts-required toggles each log a note when flipped by the user.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.helpers.widgets.SegmentedButton;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Every edit goes straight into shared CollectionStore objects, so nothing is written until the
 * user leaves this screen.
 */
public class OfflineJCBConcernActivity extends JCBBaseActivity {

	/**
	 * The toggles map to the concern's Offline* flags when saved; motToggle is labelled with the
	 * LOLER text but stores OfflineMOTFail.
	 */
	private ToggleButton motToggle;
	private ToggleButton warrantyToggle;
	private ToggleButton completedOnSiteToggle;
	private ToggleButton preAuthToggle;
	private ToggleButton partsRequiredToggle;
    private EditText labourTimeEdit;
    private EditText noteEdit;
    /**
     * Holds "Red", "Amber" or "Green". initViews always sets it from the default status, and the
     * segment listener updates it; save compares it with "Green".
     */
    private String selectedStatus;

    // Guards against handling the save button twice
    private boolean saving = false;

    /**
     * Same reference as CollectionStore.selectedConcern, so saving or deleting mutates the object
     * that other screens read, not a copy.
     */
    private JCBConcern concern;
    /**
     * Raw labour text after the empty check; it is parsed to a double on save.
     */
    private String labourTimeText;

    /**
     * True when the concern list screen opened this one. It chooses the default values, hides
     * delete, enables the camera prompt and sets the back target.
     */
    private boolean fromConcernList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSession.recordActivity(this, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, which is why this call comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Read before initViews, because initViews uses it to choose which concern values fill the
        // form.
        fromConcernList = getIntent().getBooleanExtra("isFromConcernList",false);

        setContentView(R.layout.jcb_activity_concern);

        TextView motLabel = (TextView)findViewById(R.id.textViewJCBConcernAvailableMOT);
        motLabel.setText(MainLabels.getLOLER() + "?");
        TextView warrantyLabel = (TextView)findViewById(R.id.textViewJCBConcernAvailableWarranty);
        warrantyLabel.setText(MainLabels.getWarranty() + "?");
        TextView completedOnSiteLabel = (TextView)findViewById(R.id.textViewJCBConcernAvailableCompletedOnSite);
        completedOnSiteLabel.setText(MainLabels.getCompletedOnSite() + "?");
        TextView preAuthLabel = (TextView)findViewById(R.id.textViewJCBConcernAvailablePreAuth);
        preAuthLabel.setText(MainLabels.getPreAuthorised() + "?");
        TextView partsRequiredLabel = (TextView)findViewById(R.id.textViewJCBConcernAvailablePartsReq);
        partsRequiredLabel.setText(MainLabels.getPartsRequired() + "?");
        TextView labourLabel = (TextView)findViewById(R.id.textViewJCBConcernLabourTime);
        labourLabel.setText(MainLabels.getLabourTime());
        TextView statusLabel = (TextView)findViewById(R.id.textViewJCBConcernStatusLabel);
        statusLabel.setText(MainLabels.getStatus());
        TextView noteLabel = (TextView)findViewById(R.id.textViewJCBConcernNoteLabel);
        noteLabel.setText(MainLabels.getAdditionalNotes());
        TextView concernNameLabel = (TextView)findViewById(R.id.textViewJCBConcernLabel);
        TextView backLabel = (TextView)findViewById(R.id.textViewJCBConcernBackButton);
        backLabel.setText(MainLabels.getBack());
        TextView saveLabel = (TextView)findViewById(R.id.textViewJCBConcernSaveButton);
        saveLabel.setText(MainLabels.getSave());

        RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.relativeLayoutJCBConcernBackButton);
        RelativeLayout saveLayout = (RelativeLayout)findViewById(R.id.relativeLayoutJCBConcernSaveButton);

        // The concern must be set before initViews runs, since both the title label and the form
        // defaults dereference it.
        concern = CollectionStore.selectedConcern;

        // Title shows item and concern joined by a bullet, e.g. "Brakes • Worn pads".
        concernNameLabel.setText(concern.OfflineItemDesc + " \u2022 " + concern.ConcernDesc);

        initViews();

        Button deleteButton = (Button) findViewById(R.id.buttonJCBConcernDelete);
        deleteButton.setText(MainLabels.getDeleteConcern());

        // Delete appears only for concerns reached from the items flow, where offline values may
        // already have been saved.
        if(fromConcernList)
           deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                dialog.setTitleText(MainLabels.getPleaseNote());
                dialog.setMessageText(MainLabels.getAreYouSureYouWantToDeleteThisConcern());
                dialog.setBackCancelable(false);
                dialog.setIconVisibility(View.VISIBLE);
                dialog.setOutsideCancelable(false);
                dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));

                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // The note list can be null on fresh data, so it is created on first use
                        // before adding.
                        OfflineMultipleMHCData data = CollectionStore.offlineMHCData;
                        if (data.noteLogList == null) {
                            data.noteLogList = new NoteLogList();
                        }

                        NoteLog note = new NoteLog();
                        note.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                        note.Description = MainLabels.getNoteDeletedConcern();
                        // Fills the delete template: {0} with "item - concern", {1} with the
                        // technician name taken as CreatedBy.
                        note.Description = note.Description.replace("{0}", concern.OfflineItemDesc + " - " + concern.ConcernDesc);
                        note.Description = note.Description.replace("{1}", note.CreatedBy);
                        // The timestamp is device time shifted by the stored minute offset, e.g.
                        // 10:00:00 with an offset of 90 is written as 11:30:00; a negative offset
                        // shifts it back.
                        Calendar cal = Calendar.getInstance();
                        int difference = PreferencesStore.getInt("differenceInMinutes");
                        cal.add(Calendar.MINUTE, difference);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        note.CreatedDate = sdf.format(cal.getTime());
                        CollectionStore.offlineMHCData.noteLogList.add(note);
                        // Any change to a concern marks the whole inspection as not ready for
                        // upload until it is prepared again.
                        CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload = false;
                        // Resets every offline field. OfflineStatus becomes "", so reopening this
                        // concern falls into the Green default branch in initViews.
                        concern.isConcernCompleted = false;
                        concern.OfflineStatus = "";
                        concern.Note = "";
                        concern.OfflineWarranty = false;
                        concern.OfflinePreIdentified = false;
                        concern.OfflinePreAuthorised = false;
                        concern.OfflinePartsRequired = false;
                        concern.OfflineMOTFail = false;
                        concern.OfflineLabourTime = 0;

                        // Remove the media files taken for this concern
                        Iterator<Media> iterator = CollectionStore.offlineMHCData.offlineMediaList.iterator();
                        while(iterator.hasNext()){
                            Media media = iterator.next();
                            if(media.offlineConcernID == concern.ConcernID){
                                File file = new File(media.mediaUri.getPath());
                                file.delete();
                                iterator.remove();
                            }
                        }

                        // REORDER_TO_FRONT brings an existing items screen forward instead of
                        // stacking a new one.
                        startActivity(new Intent(OfflineJCBConcernActivity.this,OfflineJCBItemsActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });

                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
			}
		});

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag blocks a second tap while a dialog is pending. It is cleared in every
                // branch just before navigating away.
                if(!saving){
                    saving = true;

                    // Both checks test for empty text; blank input becomes "0", so it saves as
                    // 0.0.
                    if (labourTimeEdit.getText().toString().equals("") || labourTimeEdit.getText().toString().isEmpty())
                        labourTimeText = "0";
                    else
                        labourTimeText = labourTimeEdit.getText().toString();

                    // The concern is marked completed and the form is copied into it before the
                    // note is logged, so the note describes the saved state.
                    concern.isConcernCompleted = true;
                    concern.OfflineStatus = selectedStatus;
                    concern.Note = noteEdit.getText().toString();
                    concern.OfflineWarranty = warrantyToggle.isChecked();
                    concern.OfflinePreIdentified = completedOnSiteToggle.isChecked();
                    concern.OfflinePreAuthorised = preAuthToggle.isChecked();
                    concern.OfflinePartsRequired = partsRequiredToggle.isChecked();
                    concern.OfflineMOTFail = motToggle.isChecked();

                    // "2.5" parses to 2.5. Text that is not a number, such as "1,5", throws; the
                    // exception is caught and OfflineLabourTime keeps its previous value.
                    try{
                        concern.OfflineLabourTime = Double.parseDouble(labourTimeText);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    OfflineMultipleMHCData data = CollectionStore.offlineMHCData;
                    if (data.noteLogList == null) {
                        data.noteLogList = new NoteLogList();
                    }

                    NoteLog note = new NoteLog();
                    note.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                    // Same template scheme as delete, but using the added-concern text.
                    note.Description = MainLabels.getNoteAddedConcern();
                    note.Description = note.Description.replace("{0}", concern.OfflineItemDesc + " - " + concern.ConcernDesc);
                    note.Description = note.Description.replace("{1}", note.CreatedBy);
                    Calendar cal = Calendar.getInstance();
                    int difference = PreferencesStore.getInt("differenceInMinutes");
                    cal.add(Calendar.MINUTE, difference);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    note.CreatedDate = sdf.format(cal.getTime());
                    CollectionStore.offlineMHCData.noteLogList.add(note);

                    CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload = false;

                    // The camera is offered only for Amber or Red concerns that allow media and
                    // were opened from the concern list; every other save returns straight to the
                    // items screen.
                    if(fromConcernList && !selectedStatus.equals("Green") && concern.AllowMedia){
                        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                        dialog.setTitleText(MainLabels.getPleaseNote());
                        dialog.setMessageText(MainLabels.getTakeAPictureDialog());
                        dialog.setBackCancelable(false);
                        dialog.setIconVisibility(View.VISIBLE);
                        dialog.setOutsideCancelable(false);
                        dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));
                        dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                        dialog.setPositiveButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                saving = false;
                                // Passes the items screen's class name as the "caller" extra when
                                // opening the camera.
                                startActivity(new Intent(OfflineJCBConcernActivity.this, JCBCameraActivity.class).putExtra("caller", "com.talnenex.imhc_android.jcb.offline.OfflineJCBItemsActivity"));
                            }
                        });

                        dialog.setNegativeButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                saving = false;
                                // Declining the picture still keeps the save already applied
                                // above, then returns to items.
                                startActivity(new Intent(OfflineJCBConcernActivity.this,OfflineJCBItemsActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            }
                        });

                        dialog.show();

                    }else{
                        saving = false;
                        startActivity(new Intent(OfflineJCBConcernActivity.this,OfflineJCBItemsActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the concern list, back starts that list without flags; otherwise the
                // existing items screen is reordered to the front.
                if(fromConcernList){
                    startActivity(new Intent(OfflineJCBConcernActivity.this,OfflineJCBConcernListActivity.class));
                }else{
                    startActivity(new Intent(OfflineJCBConcernActivity.this,OfflineJCBItemsActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Records the activity again on every resume, this time with true, after onCreate recorded
		// it with false.
		AppSession.recordActivity(this, true);
	}

	/**
	 * Binds the form widgets and status control, fills them from the concern, and only then
	 * attaches the change listeners.
	 */
	private void initViews(){
		motToggle = (ToggleButton)findViewById(R.id.toggleButtonJCBConcernAvailableMOT);
        warrantyToggle = (ToggleButton)findViewById(R.id.toggleButtonJCBConcernAvailableWarranty);
        completedOnSiteToggle = (ToggleButton)findViewById(R.id.toggleButtonJCBConcernAvailableCompletedOnSite);
        preAuthToggle = (ToggleButton)findViewById(R.id.toggleButtonJCBConcernAvailablePreAuth);
        partsRequiredToggle = (ToggleButton)findViewById(R.id.toggleButtonJCBConcernAvailablePartsReq);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayoutJCBConcernBackground);
        labourTimeEdit = (EditText)findViewById(R.id.editTextJCBConcernLabourTime);
        noteEdit = (EditText)findViewById(R.id.editTextJCBConcernNote);

		// Stores this concern's AmberStatusAvailable under a shared preference key, overwriting
		// the value left by any previously opened concern.
		PreferencesStore.putBoolean("amber_status_available_concern",concern.AmberStatusAvailable);

        final SegmentedButton statusToggle = (SegmentedButton)findViewById(R.id.segmentedJCBConcernButton);

        statusToggle.setLabels(MainLabels.getGreen(), MainLabels.getAmber(), MainLabels.getRed());
        statusToggle.setOnClickListener(new SegmentedButton.OnSegmentSelectedListener(){
            @Override
            public void onSegmentSelected(int segment) {

                // Segment 2 maps to Red, 1 to Amber, and any other index to Green.
                if (segment == 2) {
                    selectedStatus = "Red";
                } else if (segment == 1) {
                    selectedStatus = "Amber";
                } else {
                    selectedStatus = "Green";
                }

                // Amber and Red allow pre-authorisation again after a Green start disabled it.
                if (segment == 1 || segment == 2) {
                    preAuthToggle.setEnabled(true);
                }
            }
        });

        String defaultStatus;

        // From the concern list the form starts from the concern's template values (DefaultStatus,
        // MOTFail, PartsRequired, LabourTime); otherwise it reloads the values last saved offline.
        if(fromConcernList){
            defaultStatus = concern.DefaultStatus;

            motToggle.setChecked(concern.MOTFail);
            partsRequiredToggle.setChecked(concern.PartsRequired);
            // Warranty, completed-on-site and pre-authorised always start off for a concern picked
            // from the list, and the note field starts empty.
            warrantyToggle.setChecked(false);
            completedOnSiteToggle.setChecked(false);
            preAuthToggle.setChecked(false);
            // LabourTime is shown via String.valueOf, so a value of 0 appears as "0.0" and is
            // saved as entered.
            labourTimeEdit.setText(String.valueOf(concern.LabourTime));
        }else{
            defaultStatus = concern.OfflineStatus;

            motToggle.setChecked(concern.OfflineMOTFail);
            partsRequiredToggle.setChecked(concern.OfflinePartsRequired);
            warrantyToggle.setChecked(concern.OfflineWarranty);
            completedOnSiteToggle.setChecked(concern.OfflinePreIdentified);
            preAuthToggle.setChecked(concern.OfflinePreAuthorised);

            // Note is set to "" on delete but may be null before a first save, hence the check.
            if(concern.Note != null)
                noteEdit.setText(concern.Note);

            labourTimeEdit.setText(String.valueOf(concern.OfflineLabourTime));
        }

        // Registered after the initial setChecked calls above, so filling the form logs nothing;
        // only later changes add a note.
        completedOnSiteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                OfflineMultipleMHCData data = CollectionStore.offlineMHCData;
                if(data.noteLogList == null){
                    data.noteLogList = new NoteLogList();
                }

                // The on/off label is chosen from the new checked state and fills {0} of the
                // template.
                String note = MainLabels.getOff();
                if(checked){
                    note = MainLabels.getOn();
                }

                NoteLog log = new NoteLog();
                log.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                // This template uses three placeholders: {0} on/off, {1} "item - concern", {2}
                // technician.
                log.Description = MainLabels.getNoteCompletedOnSite();
                log.Description = log.Description.replace("{0}",note);
                log.Description = log.Description.replace("{1}",concern.OfflineItemDesc + " - " + concern.ConcernDesc);
                log.Description = log.Description.replace("{2}",log.CreatedBy);
                Calendar cal = Calendar.getInstance();
                int difference = PreferencesStore.getInt("differenceInMinutes");
                cal.add(Calendar.MINUTE, difference);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                log.CreatedDate = sdf.format(cal.getTime());
                CollectionStore.offlineMHCData.noteLogList.add(log);
            }
        });

        // Logs pre-authorised changes in the same way. Disabling the toggle does not change its
        // checked state, so it logs nothing.
        preAuthToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                OfflineMultipleMHCData data = CollectionStore.offlineMHCData;
                if(data.noteLogList == null){
                    data.noteLogList = new NoteLogList();
                }

                String note = MainLabels.getOff();
                if(checked){
                    note = MainLabels.getOn();
                }

                NoteLog log = new NoteLog();
                log.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                log.Description = MainLabels.getNotePreAuthorised();
                log.Description = log.Description.replace("{0}",note);
                log.Description = log.Description.replace("{1}",concern.OfflineItemDesc + " - " + concern.ConcernDesc);
                log.Description = log.Description.replace("{2}",log.CreatedBy);
                Calendar cal = Calendar.getInstance();
                int difference = PreferencesStore.getInt("differenceInMinutes");
                cal.add(Calendar.MINUTE, difference);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                log.CreatedDate = sdf.format(cal.getTime());
                CollectionStore.offlineMHCData.noteLogList.add(log);
            }
        });

        // Logs parts-required changes in the same way, with the parts-required template.
        partsRequiredToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                OfflineMultipleMHCData data = CollectionStore.offlineMHCData;
                if(data.noteLogList == null){
                    data.noteLogList = new NoteLogList();
                }

                String note = MainLabels.getOff();
                if(checked){
                    note = MainLabels.getOn();
                }

                NoteLog log = new NoteLog();
                log.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                log.Description = MainLabels.getNotePartsRequired();
                log.Description = log.Description.replace("{0}",note);
                log.Description = log.Description.replace("{1}",concern.OfflineItemDesc + " - " + concern.ConcernDesc);
                log.Description = log.Description.replace("{2}",log.CreatedBy);
                Calendar cal = Calendar.getInstance();
                int difference = PreferencesStore.getInt("differenceInMinutes");
                cal.add(Calendar.MINUTE, difference);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                log.CreatedDate = sdf.format(cal.getTime());
                CollectionStore.offlineMHCData.noteLogList.add(log);
            }
        });

		// selectedStatus is assigned here directly along with the pushed index, so save has a
		// status even if no segment is tapped.
		if (defaultStatus.equals("Red")) {
            statusToggle.setPushedButtonIndex(2);
            selectedStatus = "Red";
		} else if (defaultStatus.equals("Amber")) {
            statusToggle.setPushedButtonIndex(1);
            selectedStatus = "Amber";
		} else {
            // Only a Green or unrecognised default status disables pre-authorisation. Choosing
            // Green later leaves it in whatever enabled state it already has.
            preAuthToggle.setEnabled(false);
            statusToggle.setPushedButtonIndex(0);
            selectedStatus = "Green";
		}

        // Enter on key release drops focus and hides the soft keyboard for the labour field.
        labourTimeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    labourTimeEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });

        // The note field gets the same Enter handling, so Enter both reaches the field and hides
        // the keyboard.
        noteEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    noteEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Touching the background hides the keyboard
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each focused field is cleared separately, so whichever field holds focus loses
                // it and the keyboard is hidden.
                if (labourTimeEdit.isFocused()) {
                    labourTimeEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                if (noteEdit.isFocused()) {
                    noteEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });
	}

}
