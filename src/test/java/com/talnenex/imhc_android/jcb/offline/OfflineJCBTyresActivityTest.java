/*
 * Drives the tyres screen of an offline check through Robolectric the way a user would, then
 * asserts on the shared check data in CollectionStore and on the resources and visibilities the
 * screen shows. The setup logs in, fetches the tyre reference lists and the centre's templates,
 * and waits until all of them are in PreferencesStore. It then builds a check from the first
 * template, marks its Tyres group as selected and mandatory, and only after that starts the
 * activity, because the screen reads this state when it is set up. The helpers tap views, pick
 * names in the search dialog, move the tread pickers and toggle concern rows. Tyres are read back
 * by position in the check's tyreList: index 0 is Front Left, 1 Front Right, 2 Rear Right and 3
 * Rear Left, as the tests below show.
 */
package com.talnenex.imhc_android.jcb.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.MediaJobsTest;
import com.talnenex.imhc_android.jcb.StandInTestBase;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.Tyre;
import com.talnenex.imhc_android.jcb.models.TyreDetails;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The tyres group of a check at centre 101 (red below 2, amber below 4, up to 30 mm, tread mandatory). */
public class OfflineJCBTyresActivityTest extends StandInTestBase {

    /**
     * The controller is kept, not just the activity, so the camera test can pause and resume this
     * screen around the camera screen.
     */
    private ActivityController<OfflineJCBTyresActivity> tyres;
    private OfflineJCBTyresActivity activity;

    @Before
    public void aCheckAtTheTyresGroup() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        // Centre 101 is the centre whose limits drive the tread picker range and the colour
        // thresholds asserted below.
        PreferencesStore.putInt("centre_id", 101);
        // The tyre lists arrive asynchronously and land in PreferencesStore, which is why the wait
        // below polls those keys rather than a callback.
        SupportUtils.fetchTyreData();
        PreferencesStore templates = new PreferencesStore();
        // The templates reply is saved by the listener itself, so the wait below can see it under
        // arrayListOfJCBTemplates; any error fails the setup at once.
        templates.listener = (Response.Listener<JSONArray>) answer ->
                CollectionStore.saveTemplates(new Gson().fromJson(answer.toString(), JCBTemplateList.class));
        templates.errorListener = error -> fail("templates refused: " + error);
        ApiRequests.listAllJcbTemplates(templates, 101, "en-GB");
        // Waits for every key the screen reads; the tread maximum must be positive, so a value
        // that has not been fetched yet does not let the wait pass.
        waitFor("the tyre data and templates", () -> PreferencesStore.getString("tyre_manufacturer_list") != null
                && PreferencesStore.getString("tyre_size_list") != null && PreferencesStore.getString("tyre_tread_pattern_list") != null
                && PreferencesStore.getInt("tyre_tread_max_value") > 0 && PreferencesStore.getString("arrayListOfJCBTemplates") != null);

        OfflineMultipleMHCData check = new OfflineMultipleMHCData();
        // The check uses the first saved template, so the group, subgroup and concern positions
        // used in the tests follow that template's order.
        check.template = CollectionStore.loadTemplates().get(0);
        check.objectOfMHC = new MHC();
        check.objectOfMHC.ModelID = 1131;
        check.objectOfMHC.Registration = "JCB 3CX";
        check.objectOfMHC.WorkshopTechnician = "Alex Turner";
        check.offlineMediaList = new MediaList();
        CollectionStore.offlineMHCData = check;
        // Selects the group whose GroupType is Tyres and marks it mandatory in one expression. If
        // no group matches, selectedGroup keeps whatever value it already had.
        for (JCBGroup group : check.template.GroupList)
            if ("Tyres".equals(group.GroupType))
                (CollectionStore.selectedGroup = group).isGroupMandatory = true;
        // setup() runs the activity through create, start and resume, so every view the helpers
        // look up already exists.
        tyres = Robolectric.buildActivity(OfflineJCBTyresActivity.class).setup();
        activity = tyres.get();
    }

    // --- helpers acting as the user does

    private Tyre tyre(int index) {
        return CollectionStore.offlineMHCData.tyreList.get(index);
    }

    /**
     * Every helper tap goes through here, so the wait after the click runs before any assertion.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // The condition is already true; the wait is used only for the looper pass its label
        // names, so that dialogs and redraws triggered by the click are in place before the caller
        // asserts.
        waitFor("the looper", () -> true);
    }

    /**
     * Tapping a name field opens its search dialog. A null typed value leaves the search box as
     * the screen filled it, which lets a test check the prefilled text.
     */
    private Dialog openSearch(int fieldId, String typed) {
        tap(fieldId);
        Dialog dialog = latestDialog();
        if (typed != null)
            ((EditText) dialog.findViewById(R.id.editTextTyreSearch)).setText(typed);
        waitFor("the filter", () -> true);
        return dialog;
    }

    /**
     * Returns the Description of each adapter item in adapter order, that is, what the current
     * filter leaves visible.
     */
    private List<String> listed(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.listViewOfTyreDetailsDialog);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TyreDetails) list.getAdapter().getItem(i)).Description);
        return names;
    }

    /**
     * Picks a name by its position in the filtered list and expects the pick to close the dialog.
     */
    private void choose(int fieldId, String typed, String name) {
        Dialog dialog = openSearch(fieldId, typed);
        ListView list = dialog.findViewById(R.id.listViewOfTyreDetailsDialog);
        shadowOf(list).performItemClick(listed(dialog).indexOf(name));
        assertFalse(dialog.isShowing());
    }

    /**
     * Each search uses partial input: stone finds Stonegrip, 440 80 finds 440/80-28 with a space
     * in place of the slash, and r4 finds Industrial R4.
     */
    private void chooseAllNames() {
        choose(R.id.relativeLayoutTyreManufacturer, "stone", "Stonegrip");
        choose(R.id.relativeLayoutTyreSize, "440 80", "440/80-28");
        choose(R.id.relativeLayoutTyreTreadPattern, "r4", "Industrial R4");
    }

    /**
     * The whole number and the tenths are separate pickers, so tread(1, 9) gives 1.9. The change
     * listener is called by hand after each setValue, because NumberPicker.setValue does not
     * notify it.
     */
    private void tread(int whole, int tenths) {
        NumberPicker left = activity.findViewById(R.id.numberPickerTyreTreadLeft);
        NumberPicker right = activity.findViewById(R.id.numberPickerTyreTreadRight);
        left.setValue(whole);
        shadowOf(left).getOnValueChangeListener().onValueChange(left, 0, whole);
        right.setValue(tenths);
        shadowOf(right).getOnValueChangeListener().onValueChange(right, 0, tenths);
    }

    /**
     * Finds a concern row by any text inside it. When nothing matches, the error lists every text
     * in the container, which shows what is on screen.
     */
    private View concernRow(String description) {
        ViewGroup rows = activity.findViewById(R.id.linearLayoutTyreConcernsContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(description))
                return rows.getChildAt(i);
        throw new AssertionError("no concern " + description + " in " + texts(rows));
    }

    /**
     * Clicks every item row whose texts contain the description. When none match it does nothing.
     */
    private void tapItem(String description) {
        ViewGroup rows = activity.findViewById(R.id.linearLayoutTyreItemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(description))
                rows.getChildAt(i).performClick();
    }

    private void tapConcern(String description) {
        concernRow(description).performClick();
        waitFor("the looper", () -> true);
    }

    /**
     * Compares drawables by the resource id they were created from, which is how the red, yellow
     * and green states are told apart.
     */
    private static int resourceOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * A tread of 5.0 is above the amber limit of 4, so with Tread within limits set the tyre ends
     * green and done, provided its names were already copied to it.
     */
    private void finishTyre(int tyreLayoutId) {
        tap(tyreLayoutId);
        tread(5, 0);
        tapConcern("Tread within limits");
    }

    // --- the jobs

    @Test
    public void namesChosenInTheDialogAreCopiedToAllTyres() {
        // Copy-to-all stays hidden until names have been chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonListItemTyreDetailsCopyToAll).getVisibility());
        chooseAllNames();
        assertEquals("Stonegrip", ((TextView) activity.findViewById(R.id.textViewTyreManufacturer)).getText().toString());
        tap(R.id.buttonListItemTyreDetailsCopyToAll);

        // IDs 2 and 21 are the IDs the fetched lists give Stonegrip and Industrial R4; all four
        // tyres must carry them after the copy.
        for (int i = 0; i < 4; i++) {
            assertEquals(2, tyre(i).ManufacturerID);
            assertEquals("440/80-28", tyre(i).Size);
            assertEquals(21, tyre(i).TreadPatternID);
        }
        // Selecting another tyre reloads the fields from that tyre, so the copied names show
        // there.
        tap(R.id.relativeLayoutRearLeftTyre);
        assertEquals("Rear Left", ((TextView) activity.findViewById(R.id.textViewTyreType)).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.relativeLayoutTyreTreadPattern)).contains("Industrial R4"));
        assertTrue(texts(activity.findViewById(R.id.relativeLayoutTyreSize)).contains("440/80-28"));
    }

    @Test
    public void treadPickersColourTheTyreByTheCentreLimits() {
        NumberPicker left = activity.findViewById(R.id.numberPickerTyreTreadLeft);
        // The left picker's maximum of 30 comes from the centre's tread maximum.
        assertEquals(30, left.getMaxValue());
        ImageView image = activity.findViewById(R.id.imageViewFrontLeftTyre);
        View oval = activity.findViewById(R.id.imageViewTopLeftTyreGreenOval);

        // The thresholds include their lower bound. 1.9 is below 2, so red; 2.0 and 3.9 are amber;
        // 4.0 is green. Both the tyre image and its info oval follow the colour.
        tread(1, 9);
        assertEquals(1.9f, tyre(0).Tread, 0);
        assertEquals("Tread: 1.9", ((TextView) activity.findViewById(R.id.textViewTopLeftOvalGreen)).getText().toString());
        assertEquals(R.mipmap.red_tyre, resourceOf(image));
        assertEquals(R.drawable.oval_red_tyre_info, backgroundOf(oval));
        tread(2, 0);
        assertEquals(R.mipmap.yellow_tyre, resourceOf(image));
        tread(3, 9);
        assertEquals(R.mipmap.yellow_tyre, resourceOf(image));
        assertEquals(R.drawable.oval_orange_tyre_info, backgroundOf(oval));
        tread(4, 0);
        assertEquals(R.mipmap.green_tyre, resourceOf(image));
        assertEquals(R.drawable.oval_green_tyre_info, backgroundOf(oval));
    }

    @Test
    public void aConcernTogglesOnTheSelectedTyreOnly() {
        // Front Left is selected when the screen opens, so the concern goes onto tyre 0 only.
        tapConcern("Tread close to limit");
        assertEquals(1, tyre(0).TyreConcernList.size());
        assertEquals(13112, tyre(0).TyreConcernList.get(0).ConcernID);
        assertTrue(tyre(1).TyreConcernList.isEmpty());
        assertEquals(R.mipmap.yellow_tyre, resourceOf(activity.findViewById(R.id.imageViewFrontLeftTyre)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTopLeftOrangeConcern).getVisibility());
        assertEquals(R.drawable.layout_tyre_concern_selected_orange,
                backgroundOf(concernRow("Tread close to limit").findViewById(R.id.relativeLayoutConcernItem)));
        ViewGroup items = activity.findViewById(R.id.linearLayoutTyreItemsContainer);
        assertEquals(R.drawable.layout_tyre_item_amber, backgroundOf(items.getChildAt(0).findViewById(R.id.relativeLayoutItem)));
        // The concern taken from the template is the second concern of the first item in the first
        // subgroup. Toggling it on the tyre also writes Amber, the completed flag and a
        // description made of the tyre name and the item onto that template concern.
        JCBConcern concern = CollectionStore.selectedGroup.SubGroupList.get(0).SubGroupItemList.get(0).ItemConcernList.get(1);
        assertEquals("Amber", concern.OfflineStatus);
        assertTrue(concern.isConcernCompleted);
        assertEquals("Front Left \u2022 Tread depth", concern.OfflineItemDesc);

        // On a tyre without this concern the row shows the normal orange style, not the selected
        // one.
        tap(R.id.relativeLayoutFrontRightTyre);
        assertEquals(R.drawable.layout_tyre_concern_normal_orange,
                backgroundOf(concernRow("Tread close to limit").findViewById(R.id.relativeLayoutConcernItem)));
        tap(R.id.relativeLayoutFrontLeftTyre);
        // Tapping the same concern again removes it and resets the template concern to an empty
        // status, not completed.
        tapConcern("Tread close to limit");
        assertTrue(tyre(0).TyreConcernList.isEmpty());
        assertEquals(R.mipmap.green_tyre, resourceOf(activity.findViewById(R.id.imageViewFrontLeftTyre)));
        assertEquals("", concern.OfflineStatus);
        assertFalse(concern.isConcernCompleted);
    }

    @Test
    @Config(shadows = {MediaJobsTest.HdCamera.class, MediaJobsTest.HdParameters.class})
    public void theCameraOpensWithTheSelectedTyreAndItsPhotoShowsOnThatTyre() {
        // Rear Right maps to subGroupID 3 in group 13, and both the camera and photo buttons pass
        // that subgroup to the camera screen.
        tap(R.id.relativeLayoutRearRightTyre);
        tap(R.id.relativeLayoutCameraWrapper);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(JCBCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(13, camera.getIntExtra("groupID", 0));
        assertEquals(3, camera.getIntExtra("subGroupID", 0));
        assertEquals("Rear Right", camera.getStringExtra("tyreName"));
        tap(R.id.relativeLayoutCameraPhotoWrapper);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, photo.getIntExtra("subGroupID", 0));

        // The photo taken there marks the rear right tyre when the screen comes back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        tyres.pause();
        JCBCameraActivity cameraScreen = Robolectric.buildActivity(JCBCameraActivity.class, photo).setup().get();
        SurfaceView surface = cameraScreen.findViewById(R.id.surfaceViewCaptureMedia);
        // Robolectric's surface does not call holder callbacks itself; calling surfaceCreated by
        // hand gets the camera screen ready to capture.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        cameraScreen.findViewById(R.id.buttonCapturePhotoRight).performClick();
        tyres.resume();
        // Only the tyre the photo was taken for shows the photo icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewRearRightTyrePhoto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewFrontLeftTyrePhoto).getVisibility());
    }

    @Test
    public void completeFailsOnAnUnfinishedTyreAndSucceedsWhenAllAreDone() {
        // Finishing Front Left with names, a 5.0 tread and a green concern makes it complete, and
        // the screen then asks whether to capture media for it.
        chooseAllNames();
        tread(5, 0);
        tapConcern("Tread within limits");
        // The tyre has just become complete: the screen asks whether to capture media for it.
        Dialog question = latestDialog();
        assertTrue(question.isShowing());
        // Answering yes opens the camera for subGroupID 1, which is Front Left.
        question.findViewById(R.id.message_dialog_positive_icon).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(JCBCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("subGroupID", 0));
        assertEquals("Front Left", camera.getStringExtra("tyreName"));

        // Saving with unfinished tyres moves the selection to Front Right. The other unfinished
        // tyres get red triangles and the finished one a green triangle, the missing fields get
        // error backgrounds, the group stays incomplete and nothing new starts.
        tap(R.id.relativeLayoutSaveWrapper);
        assertEquals("Front Right", ((TextView) activity.findViewById(R.id.textViewTyreType)).getText().toString());
        assertEquals(R.mipmap.red_triangle, resourceOf(activity.findViewById(R.id.imageViewTriangleTopRight)));
        assertEquals(R.mipmap.red_triangle, resourceOf(activity.findViewById(R.id.imageViewTriangleBottomLeft)));
        assertEquals(R.mipmap.green_triangle, resourceOf(activity.findViewById(R.id.imageViewTriangleTopLeft)));
        assertEquals(R.drawable.layout_round_solid_white_error, backgroundOf(activity.findViewById(R.id.relativeLayoutTyreManufacturer)));
        assertEquals(R.drawable.layout_round_solid_white_error, backgroundOf(activity.findViewById(R.id.relativeLayoutTyreTread)));
        assertFalse(CollectionStore.selectedGroup.isGroupCompleted);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Front Left holds the names, so copying from it and finishing the other three tyres
        // leaves all four complete.
        tap(R.id.relativeLayoutFrontLeftTyre);
        tap(R.id.buttonListItemTyreDetailsCopyToAll);
        finishTyre(R.id.relativeLayoutFrontRightTyre);
        finishTyre(R.id.relativeLayoutRearRightTyre);
        finishTyre(R.id.relativeLayoutRearLeftTyre);
        // A complete save marks the group done, starts the groups screen and finishes this one.
        tap(R.id.relativeLayoutSaveWrapper);
        assertTrue(CollectionStore.selectedGroup.isGroupCompleted);
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineJCBGroupActivity.class.getName(), groups.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The groups screen it returns to shows the tyres group completed.
        OfflineJCBGroupActivity groupsScreen = Robolectric.buildActivity(OfflineJCBGroupActivity.class, groups).setup().get();
        ViewGroup rows = groupsScreen.findViewById(R.id.linearLayoutJCBGroups);
        // Tyres is the third row, by the template's group order, and its status bar uses the
        // completed colour.
        View tyresRow = rows.getChildAt(2);
        assertEquals("Tyres", texts(tyresRow).get(0));
        assertEquals(groupsScreen.getColor(R.color.groups_left_bar_completed),
                ((ColorDrawable) tyresRow.findViewById(R.id.relativeLayoutGroupRowStatus).getBackground()).getColor());
    }

    // --- the rules

    @Test
    public void concernsOutrankTheTreadExceptARedTreadUnderAnAmberConcern() {
        // A 9.0 tread alone is green, so the yellow after the amber concern comes from the
        // concern.
        ImageView image = activity.findViewById(R.id.imageViewFrontLeftTyre);
        tread(9, 0);
        tapConcern("Tread close to limit");
        assertEquals(R.mipmap.yellow_tyre, resourceOf(image));
        // A red tread of 1.5 outranks the amber concern.
        tread(1, 5);
        assertEquals(R.mipmap.red_tyre, resourceOf(image));
        tread(9, 0);
        tapItem("Sidewall");
        // A red concern turns the tyre red even with a green tread. Removing it falls back to
        // yellow, because the amber concern is still set.
        tapConcern("Cut or bulge");
        assertEquals(R.mipmap.red_tyre, resourceOf(image));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutTopLeftRedConcern).getVisibility());
        tapConcern("Cut or bulge");
        assertEquals(R.mipmap.yellow_tyre, resourceOf(image));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutTopLeftRedConcern).getVisibility());
    }

    @Test
    public void theSearchIgnoresCaseSpacesAndSlashesAndAddsNewNames() {
        // Model 2701 limits the manufacturers to its own. Model 9999 has none, so all four show,
        // in list order.
        CollectionStore.offlineMHCData.objectOfMHC.ModelID = 2701;
        Dialog dialog = openSearch(R.id.relativeLayoutTyreManufacturer, "");
        assertEquals("the model's own manufacturers", List.of("Agriloop"), listed(dialog));
        dialog.dismiss();
        CollectionStore.offlineMHCData.objectOfMHC.ModelID = 9999;
        assertEquals("all, for a model with none", List.of("Ridgeline", "Stonegrip", "Terraflex", "Agriloop"), listed(openSearch(R.id.relativeLayoutTyreManufacturer, "")));
        latestDialog().dismiss();
        // Upper-case RIDGE still finds Ridgeline, so matching ignores case.
        assertEquals(List.of("Ridgeline"), listed(openSearch(R.id.relativeLayoutTyreManufacturer, "RIDGE")));
        latestDialog().dismiss();
        // Spaces, slashes and spaces around the slash are all ignored, so each input finds the one
        // size.
        for (String typed : new String[]{"440/80", "440 80", "44080", " 440 / 80-2"}) {
            assertEquals(typed, List.of("440/80-28"), listed(openSearch(R.id.relativeLayoutTyreSize, typed)));
            latestDialog().dismiss();
        }

        // A search of only spaces does not offer Add new. The added name is trimmed, stored with
        // TreadPatternID -1 and placed in the search box when the dialog is reopened.
        dialog = openSearch(R.id.relativeLayoutTyreTreadPattern, "   ");
        View addNew = dialog.findViewById(R.id.layoutTyreDetailsDialogAddNewButton);
        assertEquals(View.GONE, addNew.getVisibility());
        ((EditText) dialog.findViewById(R.id.editTextTyreSearch)).setText(" Mudking 9 ");
        assertEquals(View.VISIBLE, addNew.getVisibility());
        addNew.performClick();
        assertEquals(-1, tyre(0).TreadPatternID);
        assertEquals("Mudking 9", tyre(0).TreadPattern);
        assertEquals("Mudking 9", ((TextView) activity.findViewById(R.id.textViewTyreTreadPattern)).getText().toString());
        dialog = openSearch(R.id.relativeLayoutTyreTreadPattern, null);
        assertEquals("Mudking 9", ((EditText) dialog.findViewById(R.id.editTextTyreSearch)).getText().toString());
    }

    @Test
    public void eachTyreKeepsItsOwnConcernsWhenTheScreenIsReopened() {
        // Rear Left gets a red sidewall concern and Front Right a green tread concern before
        // leaving through the back button.
        tap(R.id.relativeLayoutRearLeftTyre);
        tapItem("Sidewall");
        tapConcern("Cut or bulge");
        tap(R.id.relativeLayoutFrontRightTyre);
        tapConcern("Tread within limits");
        activity.findViewById(R.id.relativeLayoutJCBTyresBackButton).performClick();
        assertEquals(OfflineJCBGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh activity reads the same CollectionStore data, so each tyre's concerns, image
        // colour and selected row come back. Rear Left is tyre 3 with concern 13422, and Front
        // Right is tyre 1 with 13211.
        activity = Robolectric.buildActivity(OfflineJCBTyresActivity.class).setup().get();
        assertEquals("Front Right", ((TextView) activity.findViewById(R.id.textViewTyreType)).getText().toString());
        assertEquals(13211, tyre(1).TyreConcernList.get(0).ConcernID);
        assertEquals(1, tyre(3).TyreConcernList.size());
        assertEquals(13422, tyre(3).TyreConcernList.get(0).ConcernID);
        assertTrue(tyre(0).TyreConcernList.isEmpty() && tyre(2).TyreConcernList.isEmpty());
        assertEquals(R.mipmap.red_tyre, resourceOf(activity.findViewById(R.id.imageViewRearLeftTyre)));
        assertEquals(R.mipmap.green_tyre, resourceOf(activity.findViewById(R.id.imageViewRearRightTyre)));
        assertEquals(R.drawable.layout_tyre_concern_selected_green,
                backgroundOf(concernRow("Tread within limits").findViewById(R.id.relativeLayoutConcernItem)));
    }

    @Test
    public void thePressureTakesANumberUnder1000() {
        // TyrePressure is -1 while the box is empty. 1000 is refused on an empty box, so it stays
        // empty.
        EditText pressure = activity.findViewById(R.id.editTextTyrePressure);
        pressure.setText("1000");
        assertEquals("an empty box stays empty", "", pressure.getText().toString());
        assertEquals(-1f, tyre(0).TyrePressure, 0);
        pressure.setText("32.5");
        assertEquals(32.5f, tyre(0).TyrePressure, 0);
        // After 32.5 has been entered, typing 1000 leaves 32 in the box and stores 32.
        pressure.setText("1000");
        assertEquals("32", pressure.getText().toString());
        assertEquals(32f, tyre(0).TyrePressure, 0);
        // A bare dot is shown as 0. and stored as 0. Clearing the box stores -1 again, and with no
        // data the tyre's triangle is grey.
        pressure.setText(".");
        assertEquals("0.", pressure.getText().toString());
        assertEquals(0f, tyre(0).TyrePressure, 0);
        pressure.setText("");
        assertEquals(-1f, tyre(0).TyrePressure, 0);
        assertEquals(R.mipmap.grey_triangle, resourceOf(activity.findViewById(R.id.imageViewTriangleTopLeft)));
    }
}
