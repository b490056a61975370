/*
 * Base class for screen tests run against StandInServer. Before each test it starts the server on
 * a free port, rewrites every AppSession API URL to point at it, drops the request queue and
 * records a fresh activity; after each test it stops the queue and the server. waitFor pumps the
 * main looper while real time passes, so answers from network threads can arrive; logInAs builds
 * on it to fetch a token and store the login preferences. texts gathers the visible strings of a
 * view tree for assertions.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.talnenex.imhc_android.jcb.models.User;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Runs the app's screens against the stand-in server: every API URL points at it, and each test
 * gets a fresh request queue.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected StandInServer server;

    // Retrofit picks its platform once, from java.vm.name: on a device ("Dalvik") it answers
    // callbacks on the main thread, as the screens expect; on the host JVM it would use OkHttp's threads.
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialize set to true runs Retrofit's static initializer now,
            // while the property reads Dalvik; a class is initialized only once per class loader,
            // so the later restore leaves Retrofit's choice in place.
            Class.forName("retrofit2.Platform", true, StandInTestBase.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            // The real name is restored in finally so that the rest of the JVM sees it even when
            // loading fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the server pick any free port; getUrl reports the one it took.
        server = StandInServer.start(0);
        // The list is changed in place rather than replaced, so code that already holds
        // AppSession.apiUrls sees the new URLs too.
        for (int i = 0; i < AppSession.apiUrls.size(); i++)
            AppSession.apiUrls.set(i, server.getUrl());
        // A queue left by an earlier test has been stopped in @After; clearing the reference keeps
        // this test from sending requests into it.
        AppSession.setRequestQueue(null);
        // Gives AppSession a live activity before any screen under test is built.
        AppSession.recordActivity(Robolectric.buildActivity(Activity.class).setup().get(), false);
    }

    @After
    public void stopStandIn() {
        // A test that made no request may leave no queue, so null is checked before stopping.
        if (AppSession.getRequestQueue() != null)
            AppSession.getRequestQueue().stop();
        AppSession.setRequestQueue(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the device would while requests answer. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time, since the answers come from threads outside the simulated
        // clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // idleFor runs main-looper work falling due within 20 ms of simulated time, including
            // delayed posts; the real sleep gives the HTTP threads time to answer and post back,
            // and both steps are needed for a reply to be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted along with the state that satisfied the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    public static Intent waitForStart(Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it the moment
        // it appears instead of asking again after the loop.
        waitFor("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in through the app's own token request and stores the user as the login job does. */
    public void logInAs(String email, String password, String subdomain) {
        // All API URLs point at the server after @Before, so this only fixes which entry
        // AppSession uses.
        AppSession.selectApiUrl("europe");
        final String[] answer = new String[1];
        PreferencesStore tokenRequest = new PreferencesStore();
        tokenRequest.listener = (Response.Listener<String>) response -> answer[0] = response;
        // A refused token fails at once instead of waiting out the 20-second timeout.
        tokenRequest.errorListener = error -> fail("token refused: " + error);
        ApiRequests.requestToken(tokenRequest, email, password, subdomain);
        waitFor("the token", () -> answer[0] != null);
        User user = new Gson().fromJson(answer[0], User.class);
        PreferencesStore.putString("token_id", user.access_token);
        // expires_in is multiplied by 1000 before storing; for example, 3600 is stored as
        // "3600000".
        PreferencesStore.putString("token_timestamp", String.valueOf(user.expires_in * 1000));
        // The login moment in milliseconds, stored next to the token lifetime above.
        PreferencesStore.putString("current_timestamp", String.valueOf(System.currentTimeMillis()));
        PreferencesStore.putString("user_name", user.FullName);
        PreferencesStore.putString("email", email);
        PreferencesStore.putString("password", password);
        PreferencesStore.putInt("dealer_id", user.DealerID);
        PreferencesStore.putInt("login_user_id", user.UserID);
        PreferencesStore.putString("UploaderUrl", user.UploaderUrl);
        PreferencesStore.putString("country_subdomain", subdomain);
        // Takes the user's culture unless it is empty, and then the dealer's.
        PreferencesStore.putString("country_culture", user.UserCulture.isEmpty() ? user.DealerCulture : user.UserCulture);
        // The logged-in flag is written last, after every value it depends on.
        PreferencesStore.putBoolean("is_logged", true);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    /**
     * Depth-first and in child order, so a parent's text comes before its children's; an INVISIBLE
     * or GONE view hides its whole subtree, empty texts are skipped, and buttons and edit fields
     * count because they extend TextView.
     */
    private static void collectTexts(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), result);
    }
}
