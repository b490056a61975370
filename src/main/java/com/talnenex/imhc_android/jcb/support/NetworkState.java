/*
 * Reports the device's current network link from the ConnectivityManager of the app context. It
 * gives the link either as a none, Wi-Fi or mobile code mapped to a readable status line, or as a
 * plain connected flag. Both paths treat a missing app context as no connection.
 */
package com.talnenex.imhc_android.jcb.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

    /**
     * These are private codes, not ConnectivityManager's own type constants; getConnectionType
     * translates Android's types into them.
     */
    private static int TYPE_WIFI        = 1;
    private static int TYPE_MOBILE      = 2;
    private static int TYPE_NONE        = 0;

    private static int getConnectionType() {
        // An active network that is neither Wi-Fi nor mobile, for example Ethernet, also leaves
        // the result at TYPE_NONE.
        int result      = TYPE_NONE; // Returns connection type. 0: none; 1: wifi; 2: mobile data

        if (AppContext.getContext() != null) {
            ConnectivityManager cm =(ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which leaves the result
            // at TYPE_NONE.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = TYPE_WIFI;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = TYPE_MOBILE;
                }
            }
        }

        return result;
    }

    public static String getConnectionDescription() {
        int conn = getConnectionType();
        // Each code that getConnectionType can return has a branch below, so status is not null on
        // return; a new code added without a branch would come back as null.
        String status = null;

        if (conn == NetworkState.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkState.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkState.TYPE_NONE) {
            status = "Not connected to Internet";
        }

        return status;
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {

        if (AppContext.getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // The result is true if the mobile or the Wi-Fi network is connected; other network
                // types are not checked.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
                // This is reached only when mobile is not connected; getNetworkInfo returns null
                // for a network type the device does not support, hence the null check before
                // getState.
                return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            }

            // This is reached when the connectivity service is unavailable.
            return false;
        } else {
            return false;
        }
    }
}
