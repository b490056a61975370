/*
 * Keeps the application context in a static field, set in onCreate, so static helpers without a
 * context can reach it through getContext; until onCreate has run, getContext returns null.
 */
package com.talnenex.imhc_android.jcb.support;

import android.app.Application;
import android.content.Context;

/**
 * The application class. It keeps the application context for the static helpers
 * (PreferencesStore, NetworkState, HttpClientFactory) that have no context of their own.
 */
public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
