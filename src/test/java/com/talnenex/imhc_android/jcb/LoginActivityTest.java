/*
 * Drives the login screen against the base class's test server. openLogin waits until the region
 * spinner holds more than its first entry. choose selects a region, then a country once that
 * region's countries have loaded, and login types the credentials and clicks the login button.
 * Tests then check which activity starts next, what PreferencesStore holds and whether requests
 * reached the server. Failures are switched on per path with failPath, and one test sets a private
 * static field of AppSession by reflection.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.talneNexCountry;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class LoginActivityTest extends StandInTestBase {

    private LoginActivity openLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner regions = activity.findViewById(R.id.spinnerLoginSelectRegion);
        // More than one entry is required because position 0 is never chosen; the loops in choose
        // start at 1.
        waitFor("the regions", () -> regions.getAdapter() != null && regions.getAdapter().getCount() > 1);
        return activity;
    }

    private void choose(LoginActivity activity, String region, String country) {
        Spinner regions = activity.findViewById(R.id.spinnerLoginSelectRegion);
        for (int i = 1; i < regions.getAdapter().getCount(); i++)
            if (region.equals(regions.getAdapter().getItem(i)))
                regions.setSelection(i);
        // The country adapter appears only after the region selection has triggered its load.
        waitFor("the countries", () -> ((Spinner) activity.findViewById(R.id.spinnerLoginSelectCountry)).getAdapter() != null);
        Spinner countries = activity.findViewById(R.id.spinnerLoginSelectCountry);
        for (int i = 1; i < countries.getAdapter().getCount(); i++)
            if (((talneNexCountry) countries.getAdapter().getItem(i)).Name.equals(country))
                countries.setSelection(i);
        // The wait passes only once a country other than position 0 is selected, so a name that
        // matches nothing makes it fail.
        waitFor("the country", () -> countries.getSelectedItemPosition() > 0);
    }

    private void login(LoginActivity activity, String email, String password) {
        ((AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextViewLoginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextLoginPassword)).setText(password);
        // Both fields are filled before the click, with no checks here; validation is left to the
        // activity.
        activity.findViewById(R.id.buttonLoginUser).performClick();
    }

    @Test
    public void goodCredentialsReachTheCentres() {
        LoginActivity activity = openLogin();
        choose(activity, "Europe", "United Kingdom");
        login(activity, "alex.turner@northfield.example", "Leeds2024");

        Intent next = waitForStart(activity);
        assertEquals(JCBCentresActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferencesStore.getBoolean("is_logged"));
        assertEquals("Alex Turner", PreferencesStore.getString("user_name"));
        assertEquals(10, (int) PreferencesStore.getInt("dealer_id"));
        assertEquals(1001, (int) PreferencesStore.getInt("login_user_id"));
        assertEquals("uk", PreferencesStore.getString("country_subdomain"));
        assertEquals("en-GB", PreferencesStore.getString("country_culture"));
        // The stored uploader address must be exactly the one the test server reports.
        assertEquals(server.getUploaderUrl(), PreferencesStore.getString("UploaderUrl"));
        assertNotNull(PreferencesStore.getString("lastSelectedLanguageList"));
        // The device-info request arrives after the next activity starts, so the test waits for
        // exactly one logged login.
        waitFor("the device info", () -> server.loginsLogged().size() == 1);
        assertEquals(1001, server.loginsLogged().get(0).get("user_id").getAsInt());
    }

    @Test
    public void wrongCredentialsShowTheDialogAndStayOnLogin() {
        LoginActivity activity = openLogin();
        choose(activity, "Europe", "United Kingdom");
        login(activity, "alex.turner@northfield.example", "wrong-password");

        waitFor("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
        // The dialog's texts are collected from its decor view, and the full list is the failure
        // message, so a mismatch shows what was on screen.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).toString(), texts(latestDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.toLowerCase().contains("password")));
        // No activity was started, so the screen stays on login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesStore.getBoolean("is_logged"));
    }

    @Test
    public void invalidFieldsAreTintedAndNothingIsSent() {
        LoginActivity activity = openLogin();
        choose(activity, "Europe", "United Kingdom");
        int before = server.requests().size();
        login(activity, "not-an-email", "x");
        // The always-true wait only gives queued looper work a chance to run before the icons are
        // checked.
        waitFor("the looper", () -> true);

        // A color filter on the email and password icons marks them as invalid. The flag icon
        // stays untinted because a country is chosen, and the unchanged request count shows
        // nothing was sent.
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewUserName)).getColorFilter());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewUserPassword)).getColorFilter());
        assertNull(((ImageView) activity.findViewById(R.id.imageViewCountryFlag)).getColorFilter());
        assertEquals(before, server.requests().size());

        // another region wants a country of its own
        ((Spinner) activity.findViewById(R.id.spinnerLoginSelectRegion)).setSelection(2);
        waitFor("the countries of Africa", () -> true);
        login(activity, "alex.turner@northfield.example", "Leeds2024");
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewCountryFlag)).getColorFilter());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void aFailingLanguageListOrTranslationShowsAnError() {
        LoginActivity activity = openLogin();
        choose(activity, "Europe", "United Kingdom");
        for (String path : new String[]{"/MobileGlobalization/ListLanguages", "/MobileGlobalization/TranslateiMHC"}) {
            // Clearing first means only the current path fails, so each pass tests one failure on
            // its own.
            server.clearFailures();
            server.failPath(path);
            login(activity, "alex.turner@northfield.example", "Leeds2024");
            waitFor("the error dialog", () -> latestDialog() != null && latestDialog().isShowing());
            assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(MainLabels.getThereWasAnErrorDialog()));
            // Dismissing the dialog lets the next pass wait for a new one. The login button's
            // progress bar must be hidden again after each failure.
            latestDialog().dismiss();
            assertEquals(View.GONE, activity.findViewById(R.id.progressBarLoginButton).getVisibility());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferencesStore.getBoolean("is_logged"));
    }

    @Test
    public void aFailingCountryListTriesTheNextRegionThenShowsAnError() throws Exception {
        // The field is private and static, so it is made accessible and set with a null target.
        Field index = AppSession.class.getDeclaredField("apiRegionIndex");
        index.setAccessible(true);
        index.setInt(null, 1);
        server.failPath("/MobileGlobalization/ListCountry");
        Robolectric.buildActivity(LoginActivity.class).setup();

        waitFor("the error dialog", () -> latestDialog() != null && latestDialog().isShowing());
        long tries = server.requests().stream().filter(p -> p.equalsIgnoreCase("/MobileGlobalization/ListCountry")).count();
        // Starting from region index 1, the failing country list is requested 7 times before the
        // error dialog appears.
        assertEquals("the first try and one for each of six regions", 7, tries);
    }

    @Test
    public void aSavedAccountFillsThePassword() {
        // Only the second saved address starts with the typed text "alex", so exactly one
        // suggestion is expected.
        AppSession.addLoggedAccount("eve@example.com", "");
        AppSession.addLoggedAccount("alex.turner@northfield.example", "Leeds2024");
        LoginActivity activity = openLogin();
        AutoCompleteTextView email = activity.findViewById(R.id.autoCompleteTextViewLoginEmail);
        email.setText("alex");
        waitFor("the suggestions", () -> email.getAdapter().getCount() == 1);
        email.showDropDown();
        // The item listener is called directly with the first row's view, just as a tap on that
        // drop-down row would call it.
        email.getOnItemClickListener().onItemClick(null,
                email.getAdapter().getView(0, null, null), 0, 0);
        assertEquals("Leeds2024", ((EditText) activity.findViewById(R.id.editTextLoginPassword)).getText().toString());
    }

    @Test
    public void reopeningWhenLoggedInGoesStraightOn() {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A saved login skips the form and goes straight to the centres screen.
        assertEquals(JCBCentresActivity.class.getName(), waitForStart(activity).getComponent().getClassName());

        // Once templates are marked as downloaded, reopening goes to the check list instead of the
        // centres.
        PreferencesStore.putBoolean("jcbHaveDownloadedTemplates", true);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(JCBMHCListActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }
}
