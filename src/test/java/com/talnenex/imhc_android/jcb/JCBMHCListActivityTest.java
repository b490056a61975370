/*
 * Robolectric tests of the check list screen, built from the job pool fetched from the base
 * class's server and the in-progress checks kept in CollectionStore. atCentre first sets up what
 * the centre picker would leave behind: a login, a centre, the template version and the templates.
 * open then builds the activity and waits for a fresh pool request. Checks are started from the
 * pool, marked finished, and uploaded or deleted. Each test asserts the screen that restarts, the
 * requests and payloads the server received, and what stays stored. Server data is edited while
 * holding the server's lock.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.TyreList;
import com.talnenex.imhc_android.jcb.models.JCBTemplate;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.Tyre;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBAddMachineActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JCBMHCListActivityTest extends StandInTestBase {

    private static final String LIST = JCBMHCListActivity.class.getName();

    /** Logs in and stores what the centres screen leaves: centre, template version and the centre's templates. */
    private void atCentre(String email, String password, String subdomain, int centreId) {
        // Permissions are granted before login so that screens started later are not stopped by
        // permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logInAs(email, password, subdomain);
        PreferencesStore.putInt("centre_id", centreId);
        PreferencesStore.putString("centre_name", "Centre " + centreId);
        SupportUtils.fetchTemplateVersion();
        // A PreferencesStore instance carries the listener that saves the downloaded templates.
        // The wait below needs both the templates and template version 2 before any test proceeds.
        PreferencesStore request = new PreferencesStore();
        request.listener = (Response.Listener<JSONArray>) a ->
                CollectionStore.saveTemplates(new Gson().fromJson(a.toString(), JCBTemplateList.class));
        ApiRequests.listAllJcbTemplates(request, centreId, PreferencesStore.getString("country_culture"));
        waitFor("the templates", () -> CollectionStore.loadTemplates().size() > 0 && PreferencesStore.getInt("MHCTemplateVersion") == 2);
    }

    private void atLeeds() {
        atCentre("alex.turner@northfield.example", "Leeds2024", "uk", 101);
    }

    private long asked(String path) {
        return server.requests().stream().filter(p -> p.equals(path)).count();
    }

    /** Opens the check list and waits for the job pool to be answered. */
    private JCBMHCListActivity open() {
        // The count is taken before the activity opens, so the wait needs a new pool request and
        // is not satisfied by one from an earlier open.
        long before = asked("/MobileiMHC/ListJCBMHC");
        JCBMHCListActivity activity = Robolectric.buildActivity(JCBMHCListActivity.class).setup().get();
        waitFor("the job pool", () -> asked("/MobileiMHC/ListJCBMHC") > before && pool(activity).getAdapter() != null);
        return activity;
    }

    private static ListView pool(Activity a) {
        return a.findViewById(R.id.listViewJCBMHCListOnlineMHCs);
    }

    private static ListView inProgress(Activity a) {
        return a.findViewById(R.id.listViewJCBMHCListOfflineMHCs);
    }

    private static List<String> registrations(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((MHC) list.getAdapter().getItem(i)).Registration);
        return out;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void confirm() {
        waitFor("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.message_dialog_positive_icon).performClick();
    }

    private static String started(Activity a) {
        return waitForStart(a).getComponent().getClassName();
    }

    /** Taps the pool's job with that registration, says yes, and returns the check it builds. */
    private OfflineMultipleMHCData startCheck(JCBMHCListActivity activity, String registration) {
        ListView list = pool(activity);
        // The registration must be in the pool; otherwise indexOf gives -1 and the tap goes to a
        // missing row.
        int position = registrations(list).indexOf(registration);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        confirm();
        assertEquals(OfflineJCBGroupActivity.class.getName(), started(activity));
        // Saved right after the start, so the new check is stored as it was when the check screens
        // were entered, and later opens of the list see it.
        CollectionStore.saveOfflineMHCData();
        return CollectionStore.offlineMHCData;
    }

    /** What the check's screens leave when it is done: a completed concern, ready to send, saved. */
    private static void finish(OfflineMultipleMHCData check) {
        // Requires a template with at least one group, subgroup, item and concern. Only the first
        // concern is completed, and that is enough for a check to count as ready.
        check.template.GroupList.get(0).SubGroupList.get(0).SubGroupItemList.get(0).ItemConcernList.get(0).isConcernCompleted = true;
        check.objectOfMHC.isOfflineAndReadyForUpload = true;
        CollectionStore.saveOfflineMHCData();
    }

    private static void uploadAll(JCBMHCListActivity list) {
        // Selecting all ticks every in-progress check, and the upload asks for confirmation before
        // anything is sent.
        click(list, R.id.relativeLayoutJCBMHCListSelectAllCheckBox);
        click(list, R.id.relativeLayoutJCBMHCListOfflineUpload);
        confirm();
    }

    @Test
    public void theJobPoolIsShownAndACheckStarted() {
        atLeeds();
        JCBMHCListActivity activity = open();
        assertEquals(Arrays.asList("NW3CX01", "NW3CX02", "NWJS220"), registrations(pool(activity)));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Centre 101"));

        OfflineMultipleMHCData check = startCheck(activity, "NWJS220");
        // NWJS220 uses template 2. The second note (index 1) is the one recording who started the
        // check.
        assertEquals(2, check.template.TemplateID);
        assertEquals("Alex Turner", check.objectOfMHC.WorkshopTechnician);
        assertEquals("The health check has been started by Alex Turner.", check.noteLogList.get(1).Description);
        assertTrue(CollectionStore.offlineMultipleMHCDataList.contains(check));
        ListView list = pool(activity);
        // Row 2 belongs to the started job and is passed back as the view to reuse for row 0. The
        // row must then lose the In Progress label and hide its checkbox, which shows the adapter
        // resets both.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        assertFalse("a row reused from the started job", texts(reused).contains("In Progress"));
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.relativeLayoutMHCListRowSelectionCheckBox).getVisibility());

        click(activity, R.id.relativeLayoutJCBMHCListAddMHC);
        assertEquals(OfflineJCBAddMachineActivity.class.getName(), started(activity));
    }

    @Test
    public void aReadyCheckIsUploadedAndLeavesTheJobPool() {
        atLeeds();
        OfflineMultipleMHCData check = startCheck(open(), "NW3CX01");
        // One tyre is attached so the sent payload can be checked for exactly one tyre entry.
        check.tyreList = new TyreList();
        check.tyreList.add(new Tyre());
        finish(check);

        JCBMHCListActivity list = open();
        ListView rows = inProgress(list);
        // After the next open, the started job is listed under the in-progress checks and left out
        // of the pool.
        assertEquals(Arrays.asList("NW3CX01"), registrations(rows));
        assertEquals(Arrays.asList("NW3CX02", "NWJS220"), registrations(pool(list)));
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Ready to Send"));
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Timestamp "1" makes the upload renew the token first, and the renewal is made to fail.
        // The upload button is then pressed again until its dialog shows, which proves the screen
        // accepts the tap again after the refusal.
        PreferencesStore.putString("current_timestamp", "1");
        server.failPath("/MobileUser/RenewToken");
        long renewals = asked("/MobileUser/RenewToken");
        click(list, R.id.relativeLayoutJCBMHCListOfflineUpload);
        confirm();
        waitFor("the refused renewal", () -> asked("/MobileUser/RenewToken") > renewals);
        server.clearFailures();
        waitFor("the upload button to answer again", () -> {
            click(list, R.id.relativeLayoutJCBMHCListOfflineUpload);
            return latestDialog().isShowing();
        });
        confirm();

        assertEquals(LIST, started(list));
        assertEquals("Data successfully uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.checks().size());
        assertEquals("NW3CX01", server.checks().get(0).get("registration").getAsString());
        // The concern id comes from the template that the check was built from.
        assertEquals(11111, server.checks().get(0).getAsJsonArray("Concerns").get(0).getAsJsonObject().get("ConcernID").getAsInt());
        assertEquals(1, server.checks().get(0).getAsJsonArray("Tyres").size());
        // Two notes: the note added when the check started, and the one before it.
        assertEquals(2, server.checks().get(0).getAsJsonArray("Notes").size());

        JCBMHCListActivity after = open();
        assertNull(inProgress(after).getAdapter());
        // A sent check is not listed as in progress, and its job does not come back to the pool.
        assertEquals(Arrays.asList("NW3CX02", "NWJS220"), registrations(pool(after)));
    }

    @Test
    public void deleteRemovesTheTickedChecksAndTheirMedia() throws Exception {
        atLeeds();
        File photo = File.createTempFile("photo", ".jpg");
        Media media = new Media();
        media.mediaUriString = "file://" + photo.getAbsolutePath();
        // The media points at a real temporary file, so the test can check that deleting the check
        // also deletes the file.
        startCheck(open(), "NW3CX01").offlineMediaList.add(media);
        CollectionStore.saveOfflineMHCData();
        startCheck(open(), "NW3CX02");

        JCBMHCListActivity list = open();
        assertEquals(Arrays.asList("NWJS220"), registrations(pool(list)));
        click(list, R.id.relativeLayoutJCBMHCListSelectAllCheckBox);
        // Both ticked checks are still unfinished, so only delete is offered and upload stays
        // hidden.
        assertEquals("none is ready", View.GONE, list.findViewById(R.id.relativeLayoutJCBMHCListOfflineUpload).getVisibility());
        click(list, R.id.relativeLayoutJCBMHCListOfflineDelete);
        confirm();

        assertEquals(LIST, started(list));
        assertFalse(photo.exists());
        JCBMHCListActivity after = open();
        assertNull(inProgress(after).getAdapter());
        // Deleted checks hand their jobs back to the pool, and nothing has been sent to the
        // server.
        assertEquals(Arrays.asList("NW3CX01", "NW3CX02", "NWJS220"), registrations(pool(after)));
        assertTrue(server.checks().isEmpty());
    }

    @Test
    public void logOutGoesBackToTheLoginScreen() {
        atLeeds();
        JCBMHCListActivity activity = open();
        click(activity, R.id.relativeLayoutJCBMHCListProfileButton);
        assertTrue(texts(activity.findViewById(R.id.relativeLayoutJCBMHCListProfileContainer)).contains("Alex Turner"));
        click(activity, R.id.buttonJCBMHCListProfileLogOut);

        assertEquals(LoginActivity.class.getName(), started(activity));
        assertFalse(PreferencesStore.getBoolean("is_logged"));
    }

    @Test
    public void choosingAnotherLanguageShowsItsLabels() {
        atCentre("claire.dubois@rhone.example", "Lyon2024", "fr", 201);
        PreferencesStore request = new PreferencesStore();
        // Stores the language list that the spinner is built from. The culture is then set to
        // en-GB so the spinner opens on position 1.
        request.listener = (Response.Listener<JSONArray>) a -> PreferencesStore.putString("lastSelectedLanguageList", a.toString());
        ApiRequests.listLanguages(request, "fr");
        waitFor("the languages", () -> PreferencesStore.getString("lastSelectedLanguageList") != null);
        PreferencesStore.putString("country_culture", "en-GB");

        JCBMHCListActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.spinnerJCBMHCListLanguage);
        assertEquals(1, spinner.getSelectedItemPosition());
        // Choosing position 0 switches to fr-FR. The screen restarts with the culture saved
        // locally, in the server's user record and in French template names.
        spinner.setSelection(0);

        assertEquals(LIST, started(activity));
        assertEquals("fr-FR", PreferencesStore.getString("country_culture"));
        assertEquals("fr-FR", server.data().getAsJsonArray("Users").get(1).getAsJsonObject().get("UserCulture").getAsString());
        assertEquals("Chargeuse-pelleteuse", CollectionStore.loadTemplates().get(0).TemplateName);
        JCBMHCListActivity french = open();
        List<String> shown = texts(french.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Liste des travaux"));

        // The translation request is refused. The test only needs a new loader dialog to appear
        // and then close, not the screen to hang.
        server.failPath("/MobileGlobalization/TranslateiMHC");
        long translations = asked("/MobileGlobalization/TranslateiMHC");
        Dialog before = latestDialog();
        ((Spinner) french.findViewById(R.id.spinnerJCBMHCListLanguage)).setSelection(1);
        waitFor("the refused translation", () -> asked("/MobileGlobalization/TranslateiMHC") > translations);
        Dialog loader = latestDialog();
        assertTrue("the loader shows", loader != before);
        waitFor("the loader to close", () -> !loader.isShowing());
    }

    @Test
    public void updateAllTemplatesDownloadsThemAgain() {
        atLeeds();
        JCBMHCListActivity activity = open();
        synchronized (server) {
            // Renames the first template on the server, so a fresh download can be told apart from
            // the stored copy.
            server.data().getAsJsonArray("Templates").get(0).getAsJsonObject().getAsJsonObject("TemplateName").addProperty("en-GB", "Backhoe Loader 2");
        }
        int before = server.requests().size();
        click(activity, R.id.relativeLayoutJCBMHCListProfileButton);
        click(activity, R.id.buttonJCBMHCListProfileSyncTemplates);

        assertEquals(LIST, started(activity));
        assertEquals("Backhoe Loader 2", CollectionStore.loadTemplates().get(0).TemplateName);
        List<String> paths = server.requests().subList(before, server.requests().size());
        // The template sync also downloads makes, models, tyre data and dealer parameters. Each
        // path must appear among the requests made after the tap.
        for (String path : new String[]{"/Dealer/ListMakes", "/Dealer/ListModels", "/TyreDetails/ListManufacturers",
                "/TyreDetails/ListTyreSizes", "/TyreDetails/ListTreadPatterns", "/MobileiMHC/SelectDealerParameters"})
            assertTrue(path + " in " + paths, paths.contains(path));
        waitFor("the makes and models", () -> CollectionStore.loadMakes().size() == 2 && CollectionStore.loadModels().size() == 4);
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void theJobPoolRenewsAnExpiredTokenRetriesA401AndIsKeptForOffline() {
        atLeeds();
        String oldToken = PreferencesStore.getString("token_id");
        // Timestamp "1" forces a renewal, which must happen before the pool is requested.
        PreferencesStore.putString("current_timestamp", "1");
        int before = server.requests().size();
        open();
        List<String> paths = server.requests().subList(before, server.requests().size());
        assertTrue(paths.toString(), paths.contains("/MobileUser/RenewToken")
                && paths.indexOf("/MobileUser/RenewToken") < paths.indexOf("/MobileiMHC/ListJCBMHC"));
        assertFalse(oldToken.equals(PreferencesStore.getString("token_id")));

        server.expireTokens();
        long pools = asked("/MobileiMHC/ListJCBMHC");
        long renewals = asked("/MobileUser/RenewToken");
        assertEquals(3, registrations(pool(open())).size());
        // For example, with pools at 4 before the call, the count must reach 11: six refused
        // requests and one after the renewal. Only one renewal is made.
        assertEquals("three refused (Volley sends each twice), then one after the renewal", pools + 7, asked("/MobileiMHC/ListJCBMHC"));
        assertEquals(renewals + 1, asked("/MobileUser/RenewToken"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected, so the screen must show the pool
        // stored from the last online fetch and send no new pool request.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        long asks = asked("/MobileiMHC/ListJCBMHC");
        JCBMHCListActivity offline = Robolectric.buildActivity(JCBMHCListActivity.class).setup().get();
        waitFor("the stored pool", () -> pool(offline).getAdapter() != null);
        assertEquals(Arrays.asList("NW3CX01", "NW3CX02", "NWJS220"), registrations(pool(offline)));
        assertEquals(asks, asked("/MobileiMHC/ListJCBMHC"));
    }

    @Test
    public void searchMatchesEachFieldOfAJob() {
        atLeeds();
        synchronized (server) {
            // Gives job 2 a technician name, so the search can be shown to match on that field as
            // well.
            server.data().getAsJsonArray("Jobs").get(2).getAsJsonObject().addProperty("WorkshopTechnician", "Pat Quinn");
        }
        JCBMHCListActivity activity = open();
        AutoCompleteTextView search = activity.findViewById(R.id.autoCompleteTextViewJCBMHCListSearch);
        // Each pair is a query and the registrations expected in order. For example, "COMPACT"
        // matches regardless of case, "marsh civ" and "tom hardy" match several words, "nw 3cx01"
        // still finds NW3CX01, and the empty query brings back all three.
        String[][] cases = {{"nw3cx0", "NW3CX01,NW3CX02"}, {"COMPACT", "NW3CX02"}, {"j-1003", "NWJS220"},
                {"marsh civ", "NW3CX02"}, {"tom hardy", "NW3CX01"}, {"quinn", "NWJS220"}, {"nw 3cx01", "NW3CX01"},
                {"nothing like it", ""}, {"", "NW3CX01,NW3CX02,NWJS220"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            waitFor("the filter for " + c[0], () -> String.join(",", registrations(pool(activity))).equals(c[1]));
        }
    }

    @Test
    public void poolJobsInProgressAreHiddenByRegistrationAndAMissingTemplateTakesTheDefaultOrWarns() {
        atLeeds();
        synchronized (server) {
            // Template 99 is not among the downloaded templates. Starting NWJS220 therefore falls
            // back to the default template, id 1.
            server.data().getAsJsonArray("Jobs").get(0).getAsJsonObject().addProperty("TemplateID", 99);
            server.data().getAsJsonArray("Jobs").get(2).getAsJsonObject().addProperty("TemplateID", 99);
        }
        assertEquals("template 99 is not served", 1, startCheck(open(), "NWJS220").template.TemplateID);
        MHC added = new MHC();
        added.Registration = "NW3CX02";
        // Adds one check whose registration matches a pool job and one whose machine has no
        // registration.
        for (MHC machine : new MHC[]{added, new MHC()}) {
            OfflineMultipleMHCData data = new OfflineMultipleMHCData();
            data.objectOfMHC = machine;
            CollectionStore.offlineMultipleMHCDataList.add(data);
        }
        CollectionStore.saveOfflineMHCData();

        JCBMHCListActivity list = open();
        // NWJS220 and NW3CX02 are hidden because checks with those registrations exist. The check
        // without a registration hides no job, but it is still listed, giving three rows.
        assertEquals("a check without registration hides nothing", Arrays.asList("NW3CX01"), registrations(pool(list)));
        ListView rows = inProgress(list);
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals("a check without registration opens", OfflineJCBGroupActivity.class.getName(), started(list));
        assertEquals(CollectionStore.offlineMultipleMHCDataList.get(2), CollectionStore.offlineMHCData);

        JCBTemplateList templates = CollectionStore.loadTemplates();
        for (JCBTemplate template : templates)
            template.TemplateDefault = false;
        CollectionStore.saveTemplates(templates);
        ListView jobs = pool(list);
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        confirm();
        waitFor("the error", () -> latestDialog().isShowing() && texts(latestDialog().getWindow().getDecorView()).contains("There was an error. Please reload."));
        assertNull("no template and no default opens nothing", shadowOf(list).getNextStartedActivity());
    }

    /** The last count sent to a home screen that takes badges (one is set up so that ShortcutBadger finds it). */
    private static int badge() {
        // Searches from the newest broadcast backwards, so the latest badge count wins. It returns
        // -1 when no badge broadcast was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction()))
                return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void theTabAndTheIconCountTheChecksReadyToSend() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "fr.neamar.kiss";
        home.activityInfo.name = "fr.neamar.kiss.MainActivity";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A home screen that answers both the home intent and the badge intent is registered, so a
        // badge broadcast is sent at all.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
        atLeeds();
        for (String registration : new String[]{"NW3CX01", "NW3CX02", "NWJS220"}) {
            OfflineMultipleMHCData check = startCheck(open(), registration);
            // Two of the three checks are finished, so both the tab index and the badge must read
            // 2.
            if (!registration.equals("NW3CX02"))
                finish(check);
        }
        JCBMHCListActivity list = open();
        ListView rows = inProgress(list);
        assertEquals(Arrays.asList("2"), texts(list.findViewById(R.id.relativeLayoutJCBMHCListOfflineButtonIndexWrapper)));
        assertEquals(2, badge());
        assertTrue(texts(rows.getAdapter().getView(1, null, rows)).contains("In Progress"));

        View upload = list.findViewById(R.id.relativeLayoutJCBMHCListOfflineUpload);
        // Ticking only the unfinished check (row 1) offers delete but not upload. Ticking a ready
        // check as well brings upload back.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.relativeLayoutMHCListRowSelectionCheckBox).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.relativeLayoutJCBMHCListOfflineDelete).getVisibility());
        assertEquals(View.GONE, upload.getVisibility());
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.relativeLayoutMHCListRowSelectionCheckBox).performClick();
        assertEquals(View.VISIBLE, upload.getVisibility());

        // Tapping a row, outside its checkbox, opens that check; row 2 is NWJS220.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertEquals(OfflineJCBGroupActivity.class.getName(), started(list));
        assertEquals("NWJS220", CollectionStore.offlineMHCData.objectOfMHC.Registration);
    }

    /** Opens the list with the server at that version and checks the dialog it shows ("" for none). */
    private void assertVersionDialog(String androidVersion, String expected) {
        synchronized (server) {
            server.data().getAsJsonObject("Version").addProperty("AndroidVersion", androidVersion);
        }
        long versions = asked("/MobileGlobalization/GetAppVersion");
        Dialog before = latestDialog();
        open();
        waitFor("the version", () -> asked("/MobileGlobalization/GetAppVersion") > versions);
        // If no new dialog appeared, the result is "". Otherwise it is the dialog's texts joined
        // by "|". The dialog is dismissed afterwards so it cannot be read again by the next call.
        waitFor(androidVersion + " answering " + expected, () -> (latestDialog() == before ? ""
                : String.join("|", texts(latestDialog().getWindow().getDecorView()))).equals(expected));
        if (latestDialog() != null)
            latestDialog().dismiss();
    }

    @Test
    public void aNewerVersionAsksForAnUpdate() {
        atLeeds();
        String update = "Please note|There is a new version available, please update the app.|Cancel|Update";
        assertVersionDialog("1.0.0", "");
        assertVersionDialog("1.0.1", update);
        // The minor update offers Cancel, while the major release offers only Update.
        assertVersionDialog("1.1.0", "Please note|There is a new major release available, please update the app.|Update");
        startCheck(open(), "NW3CX01");
        // With a check in progress, the same major version shows the dialog that can be cancelled.
        assertVersionDialog("1.1.0", update);

        synchronized (server) {
            server.data().getAsJsonObject("Version").addProperty("MHCTemplateVersion", 3);
        }
        long templates = asked("/MobileiMHC/ListAllJCBTemplates");
        // A higher template version on the server downloads the templates once and restarts the
        // list.
        assertEquals("a newer template version downloads them", LIST, started(open()));
        assertEquals(templates + 1, asked("/MobileiMHC/ListAllJCBTemplates"));
        assertEquals(3, (int) PreferencesStore.getInt("MHCTemplateVersion"));
    }

    @Test
    public void aCheckTheServerRefusesStaysUnsent() {
        atLeeds();
        finish(startCheck(open(), "NW3CX01"));
        synchronized (server) {
            // Removing the centre from the server makes the check insert fail. A report whose
            // method begins with "JCB Insert Fail" is logged, no success toast is shown, and the
            // check stays unsent.
            server.data().getAsJsonArray("Centres").remove(0);
        }
        JCBMHCListActivity list = open();
        uploadAll(list);

        assertEquals(LIST, started(list));
        assertTrue(server.checks().isEmpty());
        waitFor("the report", () -> server.loggedExceptions().stream()
                .anyMatch(e -> e.get("method").getAsString().startsWith("JCB Insert Fail")));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("NW3CX01"), registrations(inProgress(open())));
        assertFalse(CollectionStore.offlineMultipleMHCDataList.get(0).isDataUploaded);
    }

    @Test
    public void aCheckWhoseSendFailsStaysReadyAndGoesUpOnceWhenTheServerAnswers() {
        atLeeds();
        finish(startCheck(open(), "NW3CX01"));
        // A failed insert leaves the check ready. After failures are cleared, a second upload
        // sends it exactly once and it leaves the in-progress list.
        server.failPath("/MobileiMHC/InsertJCBItemConcerns");
        JCBMHCListActivity list = open();
        uploadAll(list);

        assertEquals(LIST, started(list));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(server.checks().isEmpty());
        JCBMHCListActivity again = open();
        ListView rows = inProgress(again);
        assertEquals(Arrays.asList("NW3CX01"), registrations(rows));
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Ready to Send"));
        assertFalse(CollectionStore.offlineMultipleMHCDataList.get(0).isDataUploaded);

        server.clearFailures();
        uploadAll(again);
        assertEquals(LIST, started(again));
        assertEquals("Data successfully uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.checks().size());
        assertNull(inProgress(open()).getAdapter());
    }

    @Test
    public void afterARefusedUploaderLoginSendingAgainStoresTheCheckOnceWithItsMedia() throws Exception {
        atLeeds();
        OfflineMultipleMHCData check = startCheck(open(), "NW3CX01");
        File photo = File.createTempFile("photo", ".jpg");
        // A 4000-byte photo with media type 1 is attached. The uploader login fails, so the check
        // data goes up but the media upload stops at its error dialog.
        Files.write(photo.toPath(), new byte[4000]);
        Media media = new Media();
        media.mediaUriString = "file://" + photo.getAbsolutePath();
        media.mediaType = 1;
        check.offlineMediaList.add(media);
        finish(check);
        server.failPath("/uploader/login/login");

        // Attempt 0 meets the error dialog, closes it and clears the failures. Attempt 1 repeats
        // the upload. Both attempts end by restarting the list.
        for (int attempt = 0; attempt < 2; attempt++) {
            JCBMHCListActivity list = open();
            uploadAll(list);
            assertEquals(JCBMediaUploadActivity.class.getName(), started(list));
            JCBMediaUploadActivity upload = Robolectric.buildActivity(JCBMediaUploadActivity.class).setup().get();
            if (attempt == 0) {
                waitFor("the error dialog", () -> latestDialog() != null && latestDialog().isShowing());
                latestDialog().findViewById(R.id.message_dialog_single_button).performClick();
                server.clearFailures();
            }
            assertEquals(LIST, started(upload));
        }
        // The check is stored once, not once per attempt. The media queue points at that stored
        // check, and the file arrives exactly once.
        assertEquals(1, server.checks().size());
        assertEquals(server.checks().get(0).get("CheckID").getAsInt(), server.mediaQueues().get(0).get("mhc_id").getAsInt());
        assertEquals(Arrays.asList(photo.getName()), server.receivedFileNames());
    }

    @Test
    public void aSentCheckWithMediaGoesOnToTheMediaUpload() {
        atLeeds();
        OfflineMultipleMHCData check = startCheck(open(), "NW3CX01");
        check.offlineMediaList.add(new Media());
        finish(check);
        JCBMHCListActivity list = open();
        uploadAll(list);

        assertEquals(JCBMediaUploadActivity.class.getName(), started(list));
        OfflineMultipleMHCData sent = CollectionStore.offlineMultipleMHCDataList.get(0);
        // Once the data has been sent, the check is marked uploaded, but its media is not yet
        // marked attached. It keeps the server's CheckID as its own ID for the media upload that
        // follows.
        assertTrue(sent.isDataUploaded);
        assertFalse(sent.isMediaAttached);
        assertEquals(server.checks().get(0).get("CheckID").getAsInt(), sent.objectOfMHC.ID);
    }
}
