/*
 * Wraps one private SharedPreferences file, named by prefsName, with typed put and get helpers
 * keyed by string. Every call reaches the file through AppContext's context, which must be set
 * before use. Setters open an editor, write one value and persist it; getters return a fixed
 * default when a key is absent.
 */
package com.talnenex.imhc_android.jcb.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

public class PreferencesStore {
    /**
     * Keys from every caller share this one file, so they must be unique across the app; changing
     * the name would leave all earlier saved values in the old file.
     */
    private static String prefsName                             = "CentresActivity";

    public Response.Listener listener                                       = null;
    public Response.ErrorListener errorListener                                  = null;

    //region Shared preference setters
    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPref        = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPref.edit();

        editor.putBoolean(key, value);
        // apply schedules the disk write in the background, and the commit right after it writes
        // synchronously, so each setter returns only once the file is written; commit's success
        // flag is discarded.
        editor.apply();
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences sharedPref        = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPref.edit();

        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences sharedPref        = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPref.edit();

        editor.putFloat(key, value);
        editor.apply();
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPref        = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPref.edit();

        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }
    //endregion

    //region Shared preference getters
    public static Boolean getBoolean(String key) {
        SharedPreferences sharedPref        = getPrefs();

        // Absent keys read as false here, as 0 and 0.0f in the next two getters, so callers cannot
        // tell a stored false or zero from a missing key.
        return sharedPref.getBoolean(key, false);
    }

    public static Integer getInt(String key) {
        SharedPreferences sharedPref        = getPrefs();

        return sharedPref.getInt(key, 0);
    }

    public static Float getFloat(String key) {
        SharedPreferences sharedPref        = getPrefs();

        return sharedPref.getFloat(key, 0.0f);
    }

    public static String getString(String key) {
        SharedPreferences sharedPref        = getPrefs();

        // Unlike the other getters the default is null, which is what CollectionStore and
        // HttpClientFactory test for before treating a key as set.
        return sharedPref.getString(key, null);
    }

    /**
     * Opens the same file and mode the setters use; Android caches SharedPreferences per name, so
     * repeated calls share one instance.
     */
    public static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    //endregion
}
