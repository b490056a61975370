/*
 * Shows a dialog where the technician enters machine hours and a machine ID for the health check
 * held in CollectionStore.offlineMHCData, or marks the odometer as unreadable. The fields start
 * with the values already stored on the check. On Done the hours are validated and, for one
 * supplier setting, checked against an externally reported mileage. The values are then written
 * back together with two note log entries and a completion time, and the check is flagged ready
 * for offline upload. Saving runs in the background. Afterwards the dialog closes and the user
 * goes to the check list, or is first offered the chance to record a video when no general video
 * exists.
 */
package com.talnenex.imhc_android.jcb.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.JCBMHCListActivity;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Collects machine hours and machine ID for CollectionStore.offlineMHCData, then marks the check
 * ready for offline upload and saves it. The object is built directly rather than started. owner
 * is this instance, and the UI lives in a Dialog on context.
 */
public class HoursDialog extends Activity {

    /**
     * Working copy of the odometer flag. The checkbox toggles it, and it is written back only on
     * an accepted Done.
     */
    private boolean odometerAvailable;
    private Activity context;

    private Dialog dialog;
    private Activity owner;
    private ImageView checkboxImage;
    private EditText hoursField;
    private EditText machineField;
    private ProgressBar loader;
    /**
     * Cleared on the first accepted Done and never set again here, so further taps while the save
     * runs do nothing.
     */
    private boolean canSubmit = true;

    public HoursDialog(Activity context)
    {
        this.context = context;
    }

    public void show()
    {
        // Set here, so show must run before any listener calls owner.finish().
        owner = this;

        dialog = new Dialog(context);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back can close the dialog, which skips the finish call that the Cancel button makes.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.jcb_dialog_hours);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog takes 80% of the screen height and 60% of its width, truncated by the int
        // cast. A 1920 x 1200 screen gives 1152 wide by 960 high.
        lp.height = (int)(Resources.getSystem().getDisplayMetrics().heightPixels * 0.8);
        lp.width = (int)(Resources.getSystem().getDisplayMetrics().widthPixels * 0.6);
        dialog.getWindow().setAttributes(lp);

        RelativeLayout cancelButton = (RelativeLayout)dialog.findViewById(R.id.relativeLayoutJCBHoursCancelButton);
        TextView cancelButtonLabel = (TextView)dialog.findViewById(R.id.textViewJCBHoursCancelButton);
        cancelButtonLabel.setText(MainLabels.getCancel());

        // Cancel closes without writing anything back to the stored check.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                owner.finish();
            }
        });

        TextView titleLabel = (TextView)dialog.findViewById(R.id.textViewJCBHoursLabel);
        titleLabel.setText(MainLabels.getEnterMachineDetails());

        TextView machineNotReadableLabel = (TextView)dialog.findViewById(R.id.textViewJCBHoursCannotReadOdometer);
        machineNotReadableLabel.setText(MainLabels.getUnableToReadOdometer());

        hoursField = (EditText)dialog.findViewById(R.id.editTextJCBHoursField);

        // The hint is the hours label plus " *", with only the asterisk coloured red. start and
        // end bracket the one appended character, so for a label of "Hours" the span covers index
        // 6 to 7.
        SpannableStringBuilder hoursFieldHint = new SpannableStringBuilder();
        hoursFieldHint.append(MainLabels.getHours());
        hoursFieldHint.append(" ");
        int start = hoursFieldHint.length();
        hoursFieldHint.append("*");
        int end = hoursFieldHint.length();

        hoursFieldHint.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        hoursField.setHint(hoursFieldHint);

        machineField = (EditText)dialog.findViewById(R.id.editTextJCBMachineNameField);
        machineField.setHint(MainLabels.getMachineName());

        RelativeLayout machineNotReadable = (RelativeLayout)dialog.findViewById(R.id.relativeLayoutJCBHoursCannotReadOdometerCheckBox);
        checkboxImage = (ImageView)dialog.findViewById(R.id.imageViewJCBHoursCannotReadOdometerCheckBox);

        this.odometerAvailable = CollectionStore.offlineMHCData.objectOfMHC.OdometerAvailable;

        // A full checkbox means the odometer cannot be read. When it can be read, stored mileage
        // is prefilled only if it is above zero, so 0 leaves the field empty for input. When it
        // cannot be read, the hours field is disabled.
        if (this.odometerAvailable)
        {
            checkboxImage.setImageResource(R.mipmap.customer_consent_checkbox_empty);

            if (CollectionStore.offlineMHCData.objectOfMHC.Mileage > 0)
                hoursField.setText(String.valueOf(CollectionStore.offlineMHCData.objectOfMHC.Mileage));
        }
        else
        {
            checkboxImage.setImageResource(R.mipmap.customer_consent_checkbox_full);
            hoursField.setEnabled(false);
        }

        // The machine ID is prefilled only when it is neither null nor empty.
        if (CollectionStore.offlineMHCData.objectOfMHC.MachineID != null && !CollectionStore.offlineMHCData.objectOfMHC.MachineID.equals(""))
            machineField.setText(CollectionStore.offlineMHCData.objectOfMHC.MachineID);

        machineNotReadable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marking the odometer unreadable clears the hours and resets any error
                // background, so no stale value or error stays on a disabled field. Marking it
                // readable again re-enables the field but leaves it empty.
                if (odometerAvailable)
                {
                    odometerAvailable = false;
                    checkboxImage.setImageResource(R.mipmap.customer_consent_checkbox_full);
                    hoursField.setText("");
                    hoursField.setEnabled(false);
                    hoursField.setBackground(context.getResources().getDrawable(R.drawable.edit_text_concern_forms));
                }
                else
                {
                    odometerAvailable = true;
                    checkboxImage.setImageResource(R.mipmap.customer_consent_checkbox_empty);
                    hoursField.setEnabled(true);
                }
            }
        });

        if (CollectionStore.offlineMHCData.objectOfMHC.MachineID != null && !CollectionStore.offlineMHCData.objectOfMHC.MachineID.equals(""))
            machineField.setText(CollectionStore.offlineMHCData.objectOfMHC.MachineID);

        Button doneButton = (Button)dialog.findViewById(R.id.buttonJCBHoursDone);
        doneButton.setText(MainLabels.getDone());
        // The loader is made visible once a submission starts.
        loader = (ProgressBar)dialog.findViewById(R.id.progressBarJCBHoursLoader);

        View mainLayout = dialog.findViewById(R.id.relativeLayoutJCBHoursMainWrapper);

        // Tapping the dialog body takes focus off either text field and hides the keyboard.
        // Returning false lets the touch carry on to other handlers.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (hoursField.isFocused())
                {
                    hoursField.clearFocus();

                    InputMethodManager imm = (InputMethodManager)AppSession.getCurrentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }

                if (machineField.isFocused())
                {
                    machineField.clearFocus();

                    InputMethodManager imm = (InputMethodManager)AppSession.getCurrentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String hoursAsString = hoursField.getText().toString();
                String machineID = machineField.getText().toString();
                int hours = 0;

                boolean hoursAreValid = true;

                // Empty hours count as an error only while the odometer is readable. When it is
                // unreadable, hours stays 0 and passes. Non-empty text is parsed, and the error
                // background is cleared.
                if (hoursAsString.length() == 0)
                {
                    if (odometerAvailable)
                    {
                        hoursAreValid = false;
                        hoursField.setBackground(context.getResources().getDrawable(R.drawable.edit_text_concern_forms_error));
                    }
                }
                else
                {
                    hours = Integer.parseInt(hoursAsString);

                    hoursField.setBackground(context.getResources().getDrawable(R.drawable.edit_text_concern_forms));
                }

                boolean hoursAreAccepted = true;

                // entered hours must lie between the external system's mileage and that mileage plus the allowed difference
                if (PreferencesStore.getString("external_monitoring_system_supplier") != null && PreferencesStore.getString("external_monitoring_system_supplier").equals("LiveLink")) {
                    int minimalDiff = PreferencesStore.getInt("external_system_minimal_mileage_difference");
                    int externalMileage = CollectionStore.offlineMHCData.objectOfMHC.ExternalSystemMileage;

                    // The range check is skipped when hours, external mileage or the allowed
                    // difference is 0 or less. For example, external mileage 1000 with a
                    // difference of 50 accepts 1000 to 1050, while 990 or 1051 shows the warning
                    // and blocks saving.
                    if (hours > 0 && externalMileage > 0 && minimalDiff > 0 && (hours < externalMileage || hours > externalMileage + minimalDiff)) {
                        hoursAreAccepted = false;

                        // The warning closes only itself, so the hours dialog stays open for
                        // correction.
                        final MessageDialog messageDialog = MessageDialog.create(AppSession.getCurrentActivity());
                        messageDialog.setTitleText(MainLabels.getPleaseNote());
                        messageDialog.setMessageText(MainLabels.getIncorrectMachineHours());
                        messageDialog.setBackCancelable(true);
                        messageDialog.setOutsideCancelable(true);
                        messageDialog.setIconVisibility(View.VISIBLE);
                        messageDialog.setSingleButtonText(MainLabels.getOk());
                        messageDialog.setSingleButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog.show();
                    }
                }

                // All three conditions must hold. A warning or missing hours leaves canSubmit
                // true, so the user can correct the input and press Done again.
                if (hoursAreValid && hoursAreAccepted && canSubmit)
                {
                    canSubmit = false;

                    loader.setVisibility(View.VISIBLE);

                    // The edited values are written into the shared stored check before the notes
                    // are built, so the hours note reads the saved mileage.
                    CollectionStore.offlineMHCData.objectOfMHC.OdometerAvailable = odometerAvailable;
                    CollectionStore.offlineMHCData.objectOfMHC.Mileage = hours;
                    CollectionStore.offlineMHCData.objectOfMHC.MachineID = machineID;

                    //set as offline and complete all missing data

                    CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload = true;

                    // The note list is created on demand, so both notes can be appended to a check
                    // that had none.
                    if (CollectionStore.offlineMHCData.noteLogList == null)
                        CollectionStore.offlineMHCData.noteLogList = new NoteLogList();

                    NoteLog note = new NoteLog();
                    note.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;
                    note.Description = MainLabels.getNoteAddedHours();
                    // The placeholders {0} and {1} in the translated text are replaced by the
                    // technician name and the hours.
                    note.Description = note.Description.replace("{0}", note.CreatedBy);
                    note.Description = note.Description.replace("{1}", String.valueOf(CollectionStore.offlineMHCData.objectOfMHC.Mileage));

                    // The timestamp is the device time shifted by the stored differenceInMinutes.
                    // For example, 14:30:00 with an offset of 60 is written as 15:30:00. Both
                    // notes and dateCompleted share this one value.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, PreferencesStore.getInt("differenceInMinutes"));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    note.CreatedDate = sdf.format(cal.getTime());

                    CollectionStore.offlineMHCData.noteLogList.add(note);

                    NoteLog completedHCNote = new NoteLog();
                    completedHCNote.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;

                    completedHCNote.Description = MainLabels.getNoteCompletedHealthCheck();
                    completedHCNote.Description = completedHCNote.Description.replace("{0}", completedHCNote.CreatedBy);

                    completedHCNote.CreatedDate = sdf.format(cal.getTime());
                    CollectionStore.offlineMHCData.noteLogList.add(completedHCNote);

                    CollectionStore.offlineMHCData.objectOfMHC.dateCompleted = note.CreatedDate;

                    // Saving runs off the UI thread. Navigation is posted back with runOnUiThread
                    // because it touches dialogs and starts activities.
                    SupportUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            CollectionStore.saveOfflineMHCData();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A general video is an external video (mediaType 2) tied to
                                    // no concern and no subgroup. Any one of them is enough.
                                    boolean hasGeneralVideo = false;

                                    if (CollectionStore.offlineMHCData.offlineMediaList != null && CollectionStore.offlineMHCData.offlineMediaList.size() > 0) {
                                        for (Media m : CollectionStore.offlineMHCData.offlineMediaList)
                                            if (m.mediaType == 2 && m.mediaExternal == true && m.offlineConcernID == 0 && m.subGroupID == 0)
                                                hasGeneralVideo = true;
                                    }

                                    // In both branches, the dialog closes and this object finishes
                                    // before the next screen starts.
                                    dialog.dismiss();
                                    owner.finish();

                                    // With a general video the user goes straight to the list.
                                    // Without one they are asked: the check opens the camera
                                    // with the list as caller, and the exit opens the list.
                                    if (hasGeneralVideo)
                                        context.startActivity(new Intent(context, JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    else
                                    {
                                        // This prompt cannot be dismissed by back or by touching
                                        // outside, so the user must pick one of its two buttons.
                                        final MessageDialog messageDialog = MessageDialog.create(context);
                                        messageDialog.setTitleText(MainLabels.getPleaseNote());
                                        messageDialog.setMessageText(MainLabels.getRecordVideoForCustomerDialog());
                                        messageDialog.setBackCancelable(false);
                                        messageDialog.setIconVisibility(View.VISIBLE);
                                        messageDialog.setOutsideCancelable(false);
                                        messageDialog.setNegativeIcon(context.getResources().getDrawable(R.mipmap.exit));
                                        messageDialog.setPositiveIcon(context.getResources().getDrawable(R.mipmap.check));
                                        messageDialog.setPositiveButtonListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                context.startActivity(new Intent(context, JCBCameraActivity.class).putExtra("caller", "com.talnenex.imhc_android.jcb.JCBMHCListActivity"));
                                            }
                                        });
                                        messageDialog.setNegativeButtonListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing list
                                                // instance in the task forward and removes the
                                                // activities above it.
                                                context.startActivity(new Intent(context, JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            }
                                        });
                                        messageDialog.show();

                                    }
                                }
                            });
                        }
                    });
                }

            }
        });
        // The dialog appears only after every view and listener above is set up.
        dialog.show();
    }
}
