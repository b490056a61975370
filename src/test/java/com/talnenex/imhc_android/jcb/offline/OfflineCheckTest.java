/*
 * End-to-end Robolectric tests of the offline health-check flow against StandInServer.
 * prepareCentre logs in and loads a centre's templates, makes, models and parameters. The helpers
 * then chain the screens by building each activity from the intent the previous one started: add
 * machine, groups, items, concern list and concern form. The check being edited lives in
 * CollectionStore's static fields (offlineMHCData, offlineMultipleMHCDataList, selectedConcern,
 * selectedGroup), which the screens share and @After clears. The assertions read shown texts,
 * colours, background resources, saved fields and the check's note log.
 */
package com.talnenex.imhc_android.jcb.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.JCBMHCListActivity;
import com.talnenex.imhc_android.jcb.StandInTestBase;
import com.talnenex.imhc_android.jcb.dialogs.HoursDialog;
import com.talnenex.imhc_android.jcb.models.*;
import com.talnenex.imhc_android.jcb.models.Collections.*;
import com.talnenex.imhc_android.jcb.support.*;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The check itself: add a machine, groups, items, concern list and form, hours and change of template. */
public class OfflineCheckTest extends StandInTestBase {

    /** Logs in at centre 101 and stores its templates, makes, models and parameters as the centres screen does. */
    private void prepareCentre() {
        // The login must come first: the fetches below run as this user at centre 101.
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        PreferencesStore.putInt("centre_id", 101);
        // These requests run in parallel; none is awaited until the single waitFor below.
        SupportUtils.fetchMakes();
        SupportUtils.fetchModels();
        SupportUtils.fetchTyreData();
        PreferencesStore templates = new PreferencesStore();
        templates.listener = (Response.Listener<JSONArray>) answer ->
                CollectionStore.saveTemplates(new Gson().fromJson(answer.toString(), JCBTemplateList.class));
        ApiRequests.listAllJcbTemplates(templates, 101, "en-GB");
        // The expected sizes are what the server answers for this centre. The parameter key is
        // awaited as well, so the hours check later finds its allowed range.
        waitFor("the centre's lists", () -> CollectionStore.loadTemplates().size() == 2 && CollectionStore.loadMakes().size() == 2
                && CollectionStore.loadModels().size() == 4 && PreferencesStore.getBoolean("is_tyres_data_downloaded")
                && PreferencesStore.getPrefs().contains("external_system_minimal_mileage_difference"));
        // Reads the stored checks into offlineMultipleMHCDataList, which startJob appends to, so
        // the list is non-null before any test adds a check.
        CollectionStore.loadOfflineMHCData();
    }

    @After
    public void forgetTheCheck() {
        // Static fields outlive a test in the same JVM, so the check is dropped before the next
        // test starts.
        CollectionStore.offlineMultipleMHCDataList = null;
        CollectionStore.offlineMHCData = null;
    }

    /** Fills the add-machine form and taps Next. */
    private static OfflineJCBAddMachineActivity addMachine(int make, String model, String serial, String job) {
        // The make spinner is set by position, and the model spinner by description once its
        // models are loaded.
        OfflineJCBAddMachineActivity add = Robolectric.buildActivity(OfflineJCBAddMachineActivity.class).setup().get();
        ((Spinner) add.findViewById(R.id.spinnerJCBAddMachineMakeValue)).setSelection(make);
        // The condition always holds, so this only runs the main looper once, letting the make's
        // selection fill the model spinner.
        waitFor("the models", () -> true);
        Spinner models = add.findViewById(R.id.spinnerJCBAddMachineModelValue);
        // Index 0 is the header entry, so the loop starts at 1; a description that matches no
        // model leaves the header selected, as the "none" case relies on.
        for (int i = 1; i < models.getAdapter().getCount(); i++)
            if (((Model) models.getAdapter().getItem(i)).ModelDescription.equals(model))
                models.setSelection(i);
        ((EditText) add.findViewById(R.id.editTextJCBAddMachineSerialNumberValue)).setText(serial);
        ((EditText) add.findViewById(R.id.editTextJCBAddMachineJobNumberValue)).setText(job);
        ((EditText) add.findViewById(R.id.editTextJCBAddMachineModelVariantValue)).setText("LC");
        // Lets the spinner selection callbacks run before Next reads the form.
        waitFor("the selection", () -> true);
        add.findViewById(R.id.relativeLayoutJCBAddMachineNextButton).performClick();
        return add;
    }

    /**
     * A null intent is used throughout to reopen the groups screen for whatever check
     * CollectionStore currently holds.
     */
    private static OfflineJCBGroupActivity groups(Intent intent) {
        return Robolectric.buildActivity(OfflineJCBGroupActivity.class, intent).setup().get();
    }

    private static OfflineJCBGroupActivity addAndOpenGroups(String model) {
        return groups(waitForStart(addMachine(0, model, "SER1234", "J-77")));
    }

    /** Starts a job of the pool as the check list does: its template, groups with a Standard item mandatory. */
    private static void startJob(int id) {
        MHC[] job = new MHC[1];
        PreferencesStore jobs = new PreferencesStore();
        jobs.listener = (Response.Listener<JSONArray>) answer -> {
            // The explicit pattern lets Gson parse the server's date strings, which have no time
            // zone.
            for (MHC m : new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(answer.toString(), MHCList.class))
                if (m.ID == id) job[0] = m;
        };
        ApiRequests.listJcbMhc(jobs, 101, 1001, "en-GB");
        waitFor("the job pool", () -> job[0] != null);
        OfflineMultipleMHCData data = new OfflineMultipleMHCData();
        // The job's template is looked up among the centre's stored templates; with no match
        // data.template stays null and the next loop throws.
        for (JCBTemplate t : CollectionStore.loadTemplates())
            if (t.TemplateID == job[0].TemplateID) data.template = t;
        for (JCBGroup g : data.template.GroupList)
            g.isGroupMandatory = g.SubGroupList.stream().anyMatch(s -> s.SubGroupItemList.stream().anyMatch(i -> i.ItemCheckType.equals("Standard")));
        data.objectOfMHC = job[0];
        job[0].WorkshopTechnician = "Alex Turner";
        data.offlineMediaList = new MediaList();
        // The job is both appended to the pool of checks and made the current one.
        CollectionStore.offlineMultipleMHCDataList.add(data);
        CollectionStore.offlineMHCData = data;
    }

    /**
     * Searches only direct children of the list and compares the exact text; a miss fails with the
     * texts the list does show.
     */
    private static View row(View list, int textId, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (row.findViewById(textId) != null && ((TextView) row.findViewById(textId)).getText().toString().equals(text))
                return row;
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static View groupRow(Activity groups, String group) {
        return row(groups.findViewById(R.id.linearLayoutJCBGroups), R.id.textViewGroupDescription, group);
    }

    private static Intent tap(Activity activity, View view) {
        view.performClick();
        // Returns null when the click started nothing, and removes the intent from the queue
        // otherwise.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ActivityController<OfflineJCBItemsActivity> openItems(Activity groups, String group) {
        // The controller is returned, not the activity, so that callers can pause and resume the
        // items screen the way navigating away and back would.
        return Robolectric.buildActivity(OfflineJCBItemsActivity.class, tap(groups, groupRow(groups, group))).setup();
    }

    /** Taps an item, then the named concern in its concern list; returns what the list started. */
    private static Intent pickConcern(ActivityController<OfflineJCBItemsActivity> items, String item, String concern) {
        Intent list = tap(items.get(), row(items.get().findViewById(R.id.linearLayoutJCBItems), R.id.textViewJCBItemRowName, item));
        // Paused as if left for the concern list, so that count() can resume it later.
        items.pause();
        OfflineJCBConcernListActivity concerns = Robolectric.buildActivity(OfflineJCBConcernListActivity.class, list).setup().get();
        ListView listView = concerns.findViewById(R.id.listViewJCBConcernsMain);
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if (((JCBConcern) listView.getAdapter().getItem(i)).ConcernDesc.equals(concern))
                shadowOf(listView).performItemClick(i);
        // Null when the choice started nothing.
        return shadowOf(concerns).getNextStartedActivity();
    }

    private static String count(ActivityController<OfflineJCBItemsActivity> items) {
        items.resume();
        return ((TextView) items.get().findViewById(R.id.textViewJCBItemsStandardItemCount)).getText().toString();
    }

    private static int colourOf(View view) {
        // Throws ClassCastException when the background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int backgroundRes(View view) {
        // The drawable resource id the background was inflated from, which is how error marking is
        // detected.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static List<String> dialogTexts() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void addingAMachineBuildsItsCheckAndOpensTheGroups() throws Exception {
        prepareCentre();
        OfflineJCBAddMachineActivity add;
        // Holding the lock that reading the preferences takes keeps the background template load
        // from finishing while Next is tapped, twice.
        synchronized (Class.forName("android.app.ContextImpl")) {
            add = addMachine(0, "JS220", "SER1234", "J-77");
            add.findViewById(R.id.relativeLayoutJCBAddMachineNextButton).performClick();
            // The second tap on Next must not add a second check.
            assertEquals("one entry for two taps", 1, CollectionStore.offlineMultipleMHCDataList.size());
        }
        assertEquals("make 113 preselected, its three models under the header", 4,
                ((Spinner) add.findViewById(R.id.spinnerJCBAddMachineModelValue)).getAdapter().getCount());
        OfflineJCBGroupActivity groups = groups(waitForStart(add));

        assertTrue(texts(groups.getWindow().getDecorView()).containsAll(List.of("SER1234 • LC • J-77", "Engine", "Undercarriage", "Operator Station")));
        // Reloading from storage proves that the check was saved, not only held in memory.
        CollectionStore.loadOfflineMHCData();
        OfflineMultipleMHCData saved = CollectionStore.offlineMultipleMHCDataList.get(0);
        // The model JS220 matches template 2 by name.
        assertEquals("the template named as the model", 2, saved.template.TemplateID);
        // A new check starts with two note-log entries, so the first concern's note lands at index
        // 2.
        assertEquals(2, saved.noteLogList.size());

        groups.findViewById(R.id.layoutJCBGroupsBackButton).performClick();
        assertEquals(JCBMHCListActivity.class.getName(), className(waitForStart(groups)));
    }

    @Test
    public void aConcernCompletedThroughTheFormShowsUnderItsItemAndGroup() {
        prepareCentre();
        ActivityController<OfflineJCBItemsActivity> items = openItems(addAndOpenGroups("3CX"), "Engine");

        Intent formIntent = pickConcern(items, "Engine oil level", "Oil leak");
        // A concern that is not completed at a tap goes on to the form, flagged as coming from the
        // concern list.
        assertTrue(formIntent.getBooleanExtra("isFromConcernList", false));
        assertFalse("a red concern is not completed at a tap", CollectionStore.selectedConcern.isConcernCompleted);
        OfflineJCBConcernActivity form = Robolectric.buildActivity(OfflineJCBConcernActivity.class, formIntent).setup().get();
        ViewGroup status = form.findViewById(R.id.segmentedJCBConcernButton);
        assertTrue("Red pushed", status.getChildAt(2).isSelected());
        // Children 0 to 2 of the segmented control are Green, Amber and Red; Amber is pushed here
        // and Red must drop.
        status.getChildAt(1).performClick();
        assertTrue(status.getChildAt(1).isSelected() && !status.getChildAt(2).isSelected());
        // The MOT toggle becomes OfflineMOTFail on the saved concern.
        form.findViewById(R.id.toggleButtonJCBConcernAvailableMOT).performClick();
        ((EditText) form.findViewById(R.id.editTextJCBConcernNote)).setText("Rocker cover");
        form.findViewById(R.id.relativeLayoutJCBConcernSaveButton).performClick();

        assertTrue(dialogTexts().contains("Would you like to capture media?"));
        // The positive icon answers yes to capturing media and opens the camera, told to return to
        // the items screen.
        Intent camera = tap(form, latestDialog().findViewById(R.id.message_dialog_positive_icon));
        assertEquals(JCBCameraActivity.class.getName(), className(camera));
        assertEquals(OfflineJCBItemsActivity.class.getName(), camera.getStringExtra("caller"));
        JCBConcern saved = CollectionStore.selectedConcern;
        assertTrue(saved.isConcernCompleted && saved.OfflineMOTFail);
        assertEquals("Amber", saved.OfflineStatus);
        assertEquals(0.5, saved.OfflineLabourTime, 0.001);
        assertEquals("Engine oil level - Oil leak concern has been added by Alex Turner.", CollectionStore.offlineMHCData.noteLogList.get(2).Description);

        // Of the group's two Standard items, only Engine oil level now has a completed concern.
        assertEquals("1 of 2", count(items));
        // A concern row follows its item, with the note appended after the concern name.
        assertEquals(List.of("Engine oil level", "Oil leak • Rocker cover", "Coolant level", "Air filter"),
                texts(items.get().findViewById(R.id.linearLayoutJCBItems)));
        OfflineJCBGroupActivity groups = groups(null);
        View concernRow = row(groupRow(groups, "Engine").findViewById(R.id.linearLayoutGroupConcernsContent),
                R.id.textViewGroupsConcernRowDescription, "Engine oil level • Oil leak • Rocker cover");
        assertEquals(groups.getColor(R.color.concern_activity_amber_concern_status_available), colourOf(concernRow));
        // The option to change the template disappears once the check holds a concern.
        assertEquals("no template change after a concern", View.GONE, groups.findViewById(R.id.layoutJCBGroupsChangeTemplate).getVisibility());

        // A concern that doesn't allow Amber: a tap on Amber leaves Red, and Red is saved.
        OfflineJCBConcernActivity damaged = Robolectric.buildActivity(OfflineJCBConcernActivity.class,
                pickConcern(openItems(groups, "Engine"), "Air filter", "Damaged")).setup().get();
        status = damaged.findViewById(R.id.segmentedJCBConcernButton);
        // Amber is disabled for this concern, and a tap on it leaves Red selected.
        assertFalse(status.getChildAt(1).isEnabled());
        status.getChildAt(1).performClick();
        assertTrue(status.getChildAt(2).isSelected() && !status.getChildAt(1).isSelected());
        damaged.findViewById(R.id.relativeLayoutJCBConcernSaveButton).performClick();
        assertEquals("Red", CollectionStore.selectedConcern.OfflineStatus);
    }

    @Test
    public void completingTheMandatoryGroupsAndEnteringHoursMakesTheCheckReadyToSend() {
        prepareCentre();
        OfflineJCBGroupActivity groups = addAndOpenGroups("JS220");
        String[][] greens = {{"Engine", "Engine oil level", "Level correct"}, {"Undercarriage", "Track tension", "Correct"},
                {"Operator Station", "Seat belt", "Working"}};
        // Each mandatory group gets a green concern, which completes at the tap without the form;
        // "Done" means every Standard item is covered, and tapping the count bar reopens the
        // groups.
        for (String[] green : greens) {
            ActivityController<OfflineJCBItemsActivity> items = openItems(groups, green[0]);
            pickConcern(items, green[1], green[2]);
            assertEquals("Done", count(items));
            groups = groups(tap(items.get(), items.get().findViewById(R.id.relativeLayoutJCBItemsStandardItemCount)));
        }
        // Finish shows only once all mandatory groups are complete.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.layoutJCBGroupsFinishVHC).getVisibility());

        groups.findViewById(R.id.layoutJCBGroupsFinishVHC).performClick();
        Dialog hours = latestDialog();
        ((EditText) hours.findViewById(R.id.editTextJCBHoursField)).setText("1234");
        ((EditText) hours.findViewById(R.id.editTextJCBMachineNameField)).setText("Digger 7");
        hours.findViewById(R.id.buttonJCBHoursDone).performClick();
        // The video question follows the save, so the test waits for a dialog other than the hours
        // dialog itself.
        waitFor("the video question", () -> latestDialog() != hours);
        assertTrue(dialogTexts().contains("Would you like to record a video for the customer?"));
        // The negative icon declines the video and goes back to the check list.
        Intent list = tap(groups, latestDialog().findViewById(R.id.message_dialog_negative_icon));
        assertEquals(JCBMHCListActivity.class.getName(), className(list));

        CollectionStore.loadOfflineMHCData();
        OfflineMultipleMHCData saved = CollectionStore.offlineMultipleMHCDataList.get(0);
        assertTrue(saved.objectOfMHC.isOfflineAndReadyForUpload);
        assertEquals(1234, saved.objectOfMHC.Mileage);
        assertEquals("Digger 7", saved.objectOfMHC.MachineID);
        // The hours note is second to last, so one more entry is written after it.
        assertEquals("Alex Turner updated the hours to 1234.", saved.noteLogList.get(saved.noteLogList.size() - 2).Description);
        JCBMHCListActivity checks = Robolectric.buildActivity(JCBMHCListActivity.class, list).setup().get();
        List<String> shown = texts(checks.findViewById(R.id.listViewJCBMHCListOfflineMHCs));
        assertTrue(shown.toString(), shown.contains("SER1234") && shown.contains("Ready to Send"));
    }

    @Test
    public void changingTheTemplateReplacesItAndReopensTheGroups() {
        prepareCentre();
        // Make 1's TX-40 matches no template by name, so the check gets template 1.
        Intent next = waitForStart(addMachine(1, "TX-40", "S1", "J1"));
        assertEquals("no template for the model: the default", 1, CollectionStore.offlineMHCData.template.TemplateID);
        OfflineJCBGroupActivity groups = groups(next);

        groups.findViewById(R.id.layoutJCBGroupsChangeTemplate).performClick();
        ListView templates = latestDialog().findViewById(R.id.listViewJCBTemplatesList);
        // The template list gets its adapter later, so the test waits for it.
        waitFor("the templates", () -> templates.getAdapter() != null);
        // Lays out the ListView's rows so that getChildAt and texts can see them.
        shadowOf(templates).populateItems();
        assertEquals(List.of("Backhoe Loader", "Tracked Excavator"), texts(templates));
        assertEquals("the current one marked", groups.getColor(R.color.green_50_percent), colourOf(templates.getChildAt(0)));
        assertEquals(groups.getColor(R.color.vhc_activity_background), colourOf(templates.getChildAt(1)));

        // Position 1 is Tracked Excavator, template 2, which replaces the current template and
        // logs the change as the third note.
        shadowOf(templates).performItemClick(1);
        next = waitForStart(groups);
        assertEquals(2, CollectionStore.offlineMHCData.template.TemplateID);
        assertEquals("The health check template was updated to JS220 from 3CX by Alex Turner.",
                CollectionStore.offlineMHCData.noteLogList.get(2).Description);
        assertTrue(texts(groups(next).findViewById(R.id.linearLayoutJCBGroups)).containsAll(List.of("Engine", "Undercarriage", "Operator Station")));
    }

    @Test
    public void aJobPoolCheckShowsPreviousConcernsTyreTreadsAndMedia() {
        prepareCentre();
        startJob(5001);
        // as the tyres screen leaves them: a tread entered, a tread concern answered
        JCBConcern amber = CollectionStore.offlineMHCData.template.GroupList.get(2).SubGroupList.get(0).SubGroupItemList.get(0).ItemConcernList.get(1);
        amber.isConcernCompleted = true;
        amber.OfflineStatus = "Amber";
        amber.OfflineItemDesc = "Front Left • Tread depth";
        Tyre tyre = new Tyre();
        tyre.TyreName = "Front Left";
        tyre.SubGroupPosition = 1;
        tyre.isTreadSelected = true;
        tyre.Tread = 1.5f;
        tyre.TyrePressure = -1;
        CollectionStore.offlineMHCData.tyreList = new TyreList();
        CollectionStore.offlineMHCData.tyreList.add(tyre);
        CollectionStore.offlineMHCData.offlineMediaList.add(new Media());
        OfflineJCBGroupActivity groups = groups(null);

        groups.findViewById(R.id.relativeLayoutJCBGroupsPreviousConcernsHideShowButton).performClick();
        // The job's earlier concerns stay hidden until the toggle is tapped, and they are grouped
        // by group.
        assertEquals(List.of("Engine", "Engine oil level • Oil leak • Rocker cover gasket", "Coolant level • Level low", "Lamps", "Headlamps • Dim"),
                texts(groups.findViewById(R.id.linearLayoutJCBGroupsPreviousConcernsContent)));
        View tyres = groupRow(groups, "Tyres").findViewById(R.id.linearLayoutGroupConcernsContent);
        // The tread row comes first, followed by the answered tread concern.
        assertEquals(List.of("Front Left • Tread 1.5", "Front Left • Tread depth • Tread close to limit"), texts(tyres));
        assertEquals("below the red tread", groups.getColor(R.color.concern_activity_red_concern_status_available),
                colourOf(row(tyres, R.id.textViewGroupsConcernRowDescription, "Front Left • Tread 1.5")));
        // The badge counts the one media entry added above.
        assertEquals("1", ((TextView) groups.findViewById(R.id.txtImageJCBGalleryCount)).getText().toString());
        // Hidden here because the check already holds a completed concern.
        assertEquals(View.GONE, groups.findViewById(R.id.layoutJCBGroupsChangeTemplate).getVisibility());

        assertEquals(OfflineJCBTyresActivity.class.getName(), className(tap(groups, groupRow(groups, "Tyres"))));
        assertEquals(OfflineJCBGalleryActivity.class.getName(), className(tap(groups, groups.findViewById(R.id.layoutJCBGroupsGallery))));
        // The camera is told to return to the groups screen.
        assertEquals(OfflineJCBGroupActivity.class.getName(), tap(groups, groups.findViewById(R.id.layoutJCBGroupsCamera)).getStringExtra("caller"));
    }

    @Test
    public void theSerialRuleDependsOnTheMakeAndFailingFieldsAreMarked() {
        prepareCentre();
        // Under make 0 the six-digit serial is refused with a dialog, the field is marked and Next
        // starts nothing, while "SER1234" passes elsewhere.
        OfflineJCBAddMachineActivity add = addMachine(0, "3CX", "123456", "J1");
        Dialog pleaseNote = latestDialog();
        assertTrue(dialogTexts().contains("Northwind serial number requires to be 7 digits."));
        assertEquals(R.drawable.edit_text_concern_forms_error, backgroundRes(add.findViewById(R.id.editTextJCBAddMachineSerialNumberValue)));
        assertNull(shadowOf(add).getNextStartedActivity());

        // The "none" model leaves the spinner on its header; together with the empty serial and
        // job, all three fields are marked and no new dialog appears.
        add = addMachine(1, "none", "", "");
        assertEquals("no dialog for other makes", pleaseNote, latestDialog());
        for (int id : new int[]{R.id.spinnerJCBAddMachineModelValue, R.id.editTextJCBAddMachineSerialNumberValue, R.id.editTextJCBAddMachineJobNumberValue})
            assertEquals(R.drawable.edit_text_concern_forms_error, backgroundRes(add.findViewById(id)));

        // Under make 1 even a one-character serial is accepted.
        assertEquals("any serial for other makes", OfflineJCBGroupActivity.class.getName(), className(waitForStart(addMachine(1, "TX-40", "X", "J2"))));
    }

    @Test
    public void mandatoryGroupsAreCompletedByTheirStandardItems() {
        prepareCentre();
        OfflineJCBGroupActivity groups = addAndOpenGroups("3CX");
        View bar = groupRow(groups, "Engine").findViewById(R.id.relativeLayoutGroupRowStatus);
        assertEquals(groups.getColor(R.color.groups_left_bar_mandatory), colourOf(bar));
        assertEquals("only optional items", groups.getColor(R.color.groups_left_bar_normal),
                colourOf(groupRow(groups, "Lamps").findViewById(R.id.relativeLayoutGroupRowStatus)));

        ActivityController<OfflineJCBItemsActivity> items = openItems(groups, "Engine");
        assertEquals("0 of 2", count(items));
        // Air filter is not a Standard item, so completing it leaves the count unchanged.
        pickConcern(items, "Air filter", "Clean");
        assertEquals("optional items do not count", "0 of 2", count(items));
        // A green concern completes at the tap, so the concern list goes back to the items screen
        // instead of opening the form.
        assertEquals("a green concern is completed at a tap", OfflineJCBItemsActivity.class.getName(),
                className(pickConcern(items, "Engine oil level", "Level correct")));
        assertEquals("Green", CollectionStore.selectedConcern.OfflineStatus);
        assertEquals("1 of 2", count(items));
        pickConcern(items, "Coolant level", "Level correct");
        assertEquals("Done", count(items));
        groups = groups(null);
        bar = groupRow(groups, "Engine").findViewById(R.id.relativeLayoutGroupRowStatus);
        assertEquals(groups.getColor(R.color.groups_left_bar_completed), colourOf(bar));
        // Finish stays hidden while other mandatory groups are incomplete.
        assertEquals("Dig End and Tyres still to do", View.GONE, groups.findViewById(R.id.layoutJCBGroupsFinishVHC).getVisibility());

        // deleting a concern from the items asks, then clears it and its media
        Media photo = new Media();
        photo.offlineConcernID = 11111;
        // The file does not exist, so deleting the concern must cope with media that has no file
        // behind it.
        photo.mediaUri = Uri.parse("file:///missing.jpg");
        CollectionStore.offlineMHCData.offlineMediaList.add(photo);
        // Tapping the concern row itself opens the form for editing, not from the concern list.
        Intent formIntent = tap(items.get(), row(items.get().findViewById(R.id.linearLayoutJCBItems), R.id.textViewJCBConcernRowName, "Level correct"));
        assertFalse(formIntent.getBooleanExtra("isFromConcernList", true));
        items.pause();
        OfflineJCBConcernActivity form = Robolectric.buildActivity(OfflineJCBConcernActivity.class, formIntent).setup().get();
        View preAuthorised = form.findViewById(R.id.toggleButtonJCBConcernAvailablePreAuth);
        assertFalse("not for Green", preAuthorised.isEnabled());
        ((ViewGroup) form.findViewById(R.id.segmentedJCBConcernButton)).getChildAt(2).performClick();
        // Pre-authorisation is available only once Red is selected.
        assertTrue("Red allows it", preAuthorised.isEnabled());
        form.findViewById(R.id.buttonJCBConcernDelete).performClick();
        assertTrue(dialogTexts().contains("Are you sure you want to delete this concern?"));
        latestDialog().findViewById(R.id.message_dialog_positive_icon).performClick();
        // Deleting the concern drops the count back to one of two and marks the group incomplete
        // again, and the media entry is removed with it.
        assertEquals("1 of 2", count(items));
        assertFalse(CollectionStore.selectedGroup.isGroupCompleted);
        assertTrue(CollectionStore.offlineMHCData.offlineMediaList.isEmpty());
    }

    @Test
    public void hoursMustLieInTheLiveLinkRangeUnlessTheyCannotBeRead() {
        prepareCentre();
        startJob(5001); // LiveLink hours 1580, centre 101 allows 50 more
        new HoursDialog(groups(null)).show();
        Dialog hours = latestDialog();
        EditText field = hours.findViewById(R.id.editTextJCBHoursField);
        assertEquals("the job's hours", "1520", field.getText().toString());
        // 1520 is below the LiveLink hours of 1580, and 1631 is above 1580 + 50 = 1630, so both
        // values are refused; each refusal dialog is dismissed through its single button before
        // the next try.
        for (String refused : new String[]{"1520", "1631"}) {
            field.setText(refused);
            hours.findViewById(R.id.buttonJCBHoursDone).performClick();
            assertTrue(refused, dialogTexts().contains("Incorrect machine hours, please check instrument cluster."));
            latestDialog().findViewById(R.id.message_dialog_single_button).performClick();
        }
        // An empty field is marked as an error, and nothing is saved.
        field.setText("");
        hours.findViewById(R.id.buttonJCBHoursDone).performClick();
        assertEquals(R.drawable.edit_text_concern_forms_error, backgroundRes(field));
        assertFalse(CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload);

        // Ticking cannot-read disables the field and lets the save go through with
        // OdometerAvailable false and hours 0.
        hours.findViewById(R.id.relativeLayoutJCBHoursCannotReadOdometerCheckBox).performClick();
        assertFalse(field.isEnabled());
        hours.findViewById(R.id.buttonJCBHoursDone).performClick();
        waitFor("the save", () -> CollectionStore.offlineMHCData.objectOfMHC.isOfflineAndReadyForUpload);
        assertFalse(CollectionStore.offlineMHCData.objectOfMHC.OdometerAvailable);
        assertEquals(0, CollectionStore.offlineMHCData.objectOfMHC.Mileage);

        new HoursDialog(groups(null)).show();
        Dialog again = latestDialog();
        field = again.findViewById(R.id.editTextJCBHoursField);
        // The dialog opens from the saved state, and after this tap the save below records the
        // hours as readable again.
        again.findViewById(R.id.relativeLayoutJCBHoursCannotReadOdometerCheckBox).performClick();
        field.setText("1630");
        again.findViewById(R.id.buttonJCBHoursDone).performClick();
        // 1630 is exactly 1580 + 50 and is accepted, so the upper bound is inclusive.
        waitFor("the save", () -> CollectionStore.offlineMHCData.objectOfMHC.Mileage == 1630);
        assertTrue(CollectionStore.offlineMHCData.objectOfMHC.OdometerAvailable);
    }
}
