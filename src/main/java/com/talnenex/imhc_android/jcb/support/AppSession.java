/*
 * Holds static state for the whole process: the shared Volley queue, the current activity, a short
 * activity history, the saved logins, and the chosen API base URL. The chosen URL is written to
 * PreferencesStore under last_selected_api_url, where ApiClient reads it. selectNextRegion steps
 * through six region names in a fixed order, one per call, and maps each through selectApiUrl.
 */
package com.talnenex.imhc_android.jcb.support;

import android.app.Activity;

import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class AppSession {

    private static RequestQueue requestQueue;
    private static ArrayList<String> activityHistory;

    /**
     * selectApiUrl reads this list by position, so the entries must keep this order.
     */
    public static ArrayList<String> apiUrls = new ArrayList<>(Arrays.asList(
            "https://api-europe.service.example",
            "https://api-oceania.service.example",
            "https://api-africa.service.example",
            "https://api-americas.service.example",
            "https://api-asia.service.example"
    ));

    /**
     * Next step for selectNextRegion. It starts at 1 and is not reset anywhere in this class.
     */
    private static int apiRegionIndex = 1;

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static ArrayList<String> getActivityHistory() {
        return activityHistory;
    }

    /**
     * Parses "key|value" pairs joined by ";", so "a|1;b|2" gives {a=1, b=2}. The -1 limit keeps an
     * empty value, so "c|" gives c="". A later duplicate key replaces an earlier one.
     */
    public static TreeMap<String, String> getLoggedAccounts() {
        TreeMap<String, String> logedAccounts = new TreeMap<>();

        if (PreferencesStore.getString("last_logged_accounts") != null
                && !PreferencesStore.getString("last_logged_accounts").isEmpty()) {
            String accounts[] = PreferencesStore.getString("last_logged_accounts").split(";");
            for (String account : accounts) {
                String keyValue[] = account.split("\\|", -1);
                logedAccounts.put(keyValue[0], keyValue[1]);
            }
        }

        return logedAccounts;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Creates the history on first use. currentActivity is updated even when addToHistory is
     * false.
     */
    public static void recordActivity(Activity activity, boolean addToHistory) {
        if (getActivityHistory() == null)
            setActivityHistory(new ArrayList<String>());

        if (addToHistory) {
            ArrayList<String> entries = AppSession.getActivityHistory();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-HH:mm:ss-SSS");
            String now = sdf.format(cal.getTime());
            // An entry looks like "MainActivity 05-14:03:22-123": day of month, then time with
            // milliseconds.
            entries.add(activity.getLocalClassName() + " " + now);

            // Caps the history at 14 entries; adding a fifteenth drops the oldest.
            if (entries.size() > 14) entries.remove(0);

            AppSession.setActivityHistory(entries);

            // Each entry is prefixed with ", ", so the saved text starts with ", ". It is saved
            // only once there are at least two entries.
            String history = "";
            for (String act : entries) {
                history += ", " + act;
            }
            if (entries.size() > 1)
                PreferencesStore.putString("activity_history", history);
        }

        currentActivity = activity;
    }

    public static void setActivityHistory(ArrayList<String> arrayList) {
        activityHistory = arrayList;
    }

    /**
     * An existing key keeps its old value. The map is rewritten in key order, so {a=1} plus (b, 2)
     * builds ";a|1;b|2", and substring(1) stores "a|1;b|2".
     */
    public static void addLoggedAccount(String key, String value) {
        TreeMap<String, String> accounts = getLoggedAccounts();
        if (!accounts.containsKey(key))
            accounts.put(key, value);

        String last_logged_accounts = "";
        for (Map.Entry<String, String> item : accounts.entrySet()) {
            last_logged_accounts += String.format(";%s|%s", item.getKey(), item.getValue());
        }

        if (accounts.size() > 0)
            PreferencesStore.putString("last_logged_accounts", last_logged_accounts.substring(1));
    }

    public static void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    /**
     * Successive calls select europe, asia, middle east, africa, americas, then pacific. The
     * seventh call returns false and leaves the stored URL unchanged.
     */
    public static boolean selectNextRegion() {
        if (apiRegionIndex > 6) return false;

        switch (apiRegionIndex){
            case 1: selectApiUrl("europe"); break;
            case 2: selectApiUrl("asia"); break;
            case 3: selectApiUrl("middle east"); break;
            case 4: selectApiUrl("africa"); break;
            case 5: selectApiUrl("americas"); break;
            case 6: selectApiUrl("pacific"); break;
            default: selectApiUrl("europe");
        }

        apiRegionIndex++;
        return true;
    }

    /**
     * Region names match regardless of case. "pacific" picks the second list entry, "asia" and
     * "middle east" both pick the fifth, and an unknown name picks the first.
     */
    public static void selectApiUrl(String region){
        String selectedRegion = region.toLowerCase();
        String selectedUrl;

        switch (selectedRegion){
            case "europe":
                selectedUrl = apiUrls.get(0);
                break;

            case "pacific":
                selectedUrl = apiUrls.get(1);
                break;

            case "africa":
                selectedUrl = apiUrls.get(2);
                break;

            case "americas":
                selectedUrl = apiUrls.get(3);
                break;

            case "asia":
                selectedUrl = apiUrls.get(4);
                break;

            case "middle east":
                selectedUrl = apiUrls.get(4);
                break;

            default:
                selectedUrl = apiUrls.get(0);
        }

        PreferencesStore.putString("last_selected_api_url", selectedUrl);
    }
}
