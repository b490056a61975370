/*
 * Robolectric tests of the centre picker. A user logs in against the base class's server, the
 * activity is opened, and the tests check what it stores and which screen it starts next. The
 * server is told to fail chosen paths and later to answer again, which drives the error dialog,
 * the Retry path, token renewal and the error report. Each test reads its results back from
 * PreferencesStore, CollectionStore and the server's record of request paths.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class JCBCentresActivityTest extends StandInTestBase {

    private static final String TEMPLATES = "/MobileiMHC/ListAllJCBTemplates";

    private JCBCentresActivity open() {
        return Robolectric.buildActivity(JCBCentresActivity.class).setup().get();
    }

    /**
     * Waits until the adapter exists and holds exactly count rows, so a later tap never hits a
     * list that is still empty or only partly filled.
     */
    private ListView centres(JCBCentresActivity activity, int count) {
        ListView list = activity.findViewById(R.id.listViewJCBCentersList);
        waitFor("the centres", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The row view comes from the adapter itself, and position serves as both position and id,
        // matching what a real tap would pass.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for the error dialog, lets the server answer again and taps Retry. */
    private void retryAfterTheError() {
        waitFor("the error dialog", () -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Retry"));
        // Failures must be cleared before Retry is tapped; otherwise the retried request would
        // fail again and bring the same dialog back.
        server.clearFailures();
        latestDialog().findViewById(R.id.message_dialog_single_button).performClick();
    }

    private long count(String path) {
        // Matches paths without regard to case, so a request sent with different letter case still
        // counts.
        return server.requests().stream().filter(p -> p.equalsIgnoreCase(path)).count();
    }

    @Test
    public void aUserWithTwoCentresPicksOneAndReachesTheCheckList() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        JCBCentresActivity activity = open();
        assertEquals("Dealers", ((TextView) activity.findViewById(R.id.textViewJCBCentersLabel)).getText().toString());
        // This user has two centres. Row 0 shows the id 101 and the name Northfield Leeds.
        ListView list = centres(activity, 2);
        assertEquals(Arrays.asList("101", "Northfield Leeds"), texts(list.getAdapter().getView(0, null, list)));

        // Taps the second row, so the stored centre must be 102, Northfield Glasgow, not the first
        // one.
        tap(list, 1);
        assertEquals(JCBMHCListActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertFalse("the loader closes", latestDialog().isShowing());
        assertEquals(102, (int) PreferencesStore.getInt("centre_id"));
        assertEquals("Northfield Glasgow", PreferencesStore.getString("centre_name"));
        assertEquals(0, (int) PreferencesStore.getInt("differenceInMinutes"));
        assertTrue(PreferencesStore.getBoolean("jcbHaveDownloadedTemplates"));
        assertEquals(1, CollectionStore.loadTemplates().size());
        assertEquals("3CX", CollectionStore.loadTemplates().get(0).OriginalTemplateName);
        // These values arrive by requests that finish after the next screen has started, so they
        // are polled for instead of asserted at once.
        waitFor("makes, models and tyre data", () -> PreferencesStore.getBoolean("is_tyres_data_downloaded")
                && CollectionStore.loadMakes().size() == 2 && CollectionStore.loadModels().size() == 4
                && PreferencesStore.getInt("MHCTemplateVersion") == 2);
        assertEquals("Inch", PreferencesStore.getString("tyre_value_type"));
        assertEquals(0.16f, PreferencesStore.getFloat("tyre_tread_amber_value"), 0.0001f);
        assertTrue(PreferencesStore.getString("tyre_tread_pattern_list").contains("Traction R1"));
        assertFalse(PreferencesStore.getBoolean("dealer_custom_template"));
    }

    @Test
    public void aSingleCentreIsPickedAtOnce() {
        logInAs("claire.dubois@rhone.example", "Lyon2024", "fr");
        JCBCentresActivity activity = open();
        // With only one centre, nothing is tapped; the next screen starts straight away with
        // centre 201.
        assertEquals(JCBMHCListActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals(201, (int) PreferencesStore.getInt("centre_id"));
        assertEquals("Engins du Rhône Lyon", PreferencesStore.getString("centre_name"));
        int minutes = PreferencesStore.getInt("differenceInMinutes");
        // an hour ahead, less the time the answer took, in whole minutes toward zero
        assertTrue("minutes: " + minutes, minutes == 59 || minutes == 60);
        assertEquals(2, CollectionStore.loadTemplates().size());
        waitFor("the dealer flag", () -> PreferencesStore.getBoolean("dealer_custom_template"));
        // No adapter is ever set, because the list is skipped when the only centre is picked
        // automatically.
        assertNull(((ListView) activity.findViewById(R.id.listViewJCBCentersList)).getAdapter());
    }

    @Test
    public void noCentreShowsTheDialogWhoseOkLogsOut() {
        logInAs("sam.nocentre@northfield.example", "Nowhere1", "uk");
        JCBCentresActivity activity = open();
        waitFor("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("You do not have access, please contact support."));
        dialog.findViewById(R.id.message_dialog_single_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferencesStore.getBoolean("is_logged"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without a centre, the template download is never asked for.
        assertEquals(0, count(TEMPLATES));
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeTheCentresLoad() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        String oldToken = PreferencesStore.getString("token_id");
        // A stored timestamp of "0", together with server-side expiry, makes the activity renew
        // the token before it lists the centres. The renewal is made to fail first so that the
        // Retry path is exercised.
        PreferencesStore.putString("current_timestamp", "0");
        server.expireTokens();
        server.failPath("/MobileUser/RenewToken");
        JCBCentresActivity activity = open();
        retryAfterTheError();
        centres(activity, 2);
        List<String> paths = server.requests();
        // After Retry, the last two requests must be the renewal followed by the centre list, in
        // that order.
        assertEquals("/MobileUser/RenewToken", paths.get(paths.size() - 2));
        assertEquals("/MobileUser/ListUserCentre", paths.get(paths.size() - 1));
        assertFalse(oldToken.equals(PreferencesStore.getString("token_id")));
        assertTrue(Long.parseLong(PreferencesStore.getString("current_timestamp")) > 0);
    }

    @Test
    public void aFailedTemplateDownloadClosesTheLoaderAndTheListTakesTapsAgain() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        JCBCentresActivity activity = open();
        ListView list = centres(activity, 2);
        // Only the template download fails; the centre list has already loaded.
        server.failPath(TEMPLATES);
        tap(list, 0);
        Dialog loader = latestDialog();
        assertTrue(texts(loader.getWindow().getDecorView()).contains("Please wait. Download in progress\u2026"));
        waitFor("the failed download", () -> !loader.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesStore.getBoolean("jcbHaveDownloadedTemplates"));

        server.clearFailures();
        tap(list, 0);
        assertEquals(JCBMHCListActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        // Two template requests: the failed one and the one after failures were cleared. Centre
        // 101 (row 0) has two templates, whereas centre 102 had one.
        assertEquals(2, count(TEMPLATES));
        assertEquals(2, CollectionStore.loadTemplates().size());
    }

    @Test
    public void aFailingRequestPostsAnErrorReport() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        // The centre list is answered with status 503, so the report's method reads as the path, a
        // space and the status code.
        server.failPath("/MobileUser/ListUserCentre", 503);
        JCBCentresActivity activity = open();
        waitFor("the error report", () -> server.loggedExceptions().size() == 1);
        JsonObject report = server.loggedExceptions().get(0);
        assertEquals("/MobileUser/ListUserCentre 503", report.get("method").getAsString());
        String text = report.get("exception").getAsString();
        assertTrue(text, text.contains("Request error at: /MobileUser/ListUserCentre 503"));
        assertTrue(text, text.contains("MODEL : " + android.os.Build.MODEL));
        assertEquals("Alex Turner", report.get("user_name").getAsString());

        // The same error dialog still offers Retry, and the list loads once the server answers
        // again.
        retryAfterTheError();
        centres(activity, 2);
    }
}
