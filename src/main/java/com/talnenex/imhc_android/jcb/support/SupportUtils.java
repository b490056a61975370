/*
 * Static helpers for an Android client. Several methods send server requests through ApiRequests
 * and write the replies into PreferencesStore or CollectionStore, while others read device, screen
 * and network details or check user input. Each request is set up the same way: a fresh
 * PreferencesStore instance carries a Volley success listener and an error listener, and
 * ApiRequests is then called with it. The four tyre downloads share four static flags, so
 * whichever reply arrives last marks the tyre data as complete. The two reporting methods build
 * one "<br/>"-separated text from stored preferences, Build fields, display metrics and Wi-Fi
 * details, then send it.
 */
package com.talnenex.imhc_android.jcb.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.MakeList;
import com.talnenex.imhc_android.jcb.models.Collections.ModelList;
import com.talnenex.imhc_android.jcb.models.Collections.TyreDetailsList;
import com.talnenex.imhc_android.jcb.models.Version;
import com.talnenex.imhc_android.jcb.models.translations.MainLabelsTranslatedObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportUtils {

    /**
     * One flag per tyre request in fetchTyreData. Each flag is set only in its own success
     * listener, and nothing in this class resets them, so within one process a flag stays true
     * after its first successful reply.
     */
    private static boolean manufacturerLoaded, sizeLoaded, treadPatternLoaded, treadSettingsLoaded;

    /**
     * Called after each tyre reply. The replies can arrive in any order, so only the call that
     * finds all four flags true writes the completion marker. If any of the four requests fails,
     * its flag stays false and this method never sets "is_tyres_data_downloaded".
     */
    public static void saveTyresDownloadedIfComplete() {
        if (manufacturerLoaded && sizeLoaded && treadPatternLoaded && treadSettingsLoaded)
            PreferencesStore.putBoolean("is_tyres_data_downloaded", true);
    }

    /**
     * Returns one frame of the video at uri, or null when the source cannot be opened or decoded;
     * a RuntimeException from either call leaves photo at null.
     */
    public static Bitmap getVideoFrame(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap photo = null;
        try {
            retriever.setDataSource(uri);
            // getFrameAtTime takes microseconds and returns null when it cannot produce a frame,
            // and that null is passed straight back to the caller.
            photo = retriever.getFrameAtTime(3000000L);
            // extract video frame from 3rd seconds
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file
        } finally {
            // release runs in finally, so the retriever is freed on both the success and the
            // failure path. Its own exceptions are swallowed so they cannot replace a frame that
            // was already obtained.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up
            }
        }

        return photo;
    }

    /**
     * Reads the dealer's DealerCustomTemplate flag from the server for the stored "dealer_id" and
     * saves it as "dealer_custom_template". The preference changes only when the success listener
     * runs, not during this call.
     */
    public static void fetchDealerCustomTemplate() {
        PreferencesStore requestObj = new PreferencesStore();
        requestObj.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws JSONException when the key is missing or is not a boolean.
                    // The exception is only printed, so the previously stored value stays in
                    // place.
                    PreferencesStore.putBoolean("dealer_custom_template", response.getBoolean("DealerCustomTemplate"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A failed request is dropped without a retry, leaving "dealer_custom_template" as it was.
        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiRequests.selectDealerParameters(requestObj, PreferencesStore.getInt("dealer_id"));
    }

    /**
     * Downloads the make list and hands the parsed result to CollectionStore.saveMakes.
     */
    public static void fetchMakes() {
        PreferencesStore requestObj = new PreferencesStore();
        requestObj.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The pattern lets Gson read date fields written as year-month-day, a literal T,
                // then hour:minute:second, with no zone or fraction. The JSONArray is turned back
                // into text because Gson parses from a string here.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                CollectionStore.saveMakes(gson.fromJson(response.toString(), MakeList.class));
            }
        };

        // On failure saveMakes is never called, and nothing is retried.
        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequests.listMakes(requestObj);
    }

    /**
     * Follows the same flow as fetchMakes, but for the model list, ending in
     * CollectionStore.saveModels; a failure skips the save.
     */
    public static void fetchModels() {
        PreferencesStore requestObj = new PreferencesStore();
        requestObj.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                CollectionStore.saveModels(gson.fromJson(response.toString(), ModelList.class));
            }
        };

        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiRequests.listModels(requestObj);
    }

    /**
     * Starts four independent requests one after another without waiting: manufacturers, sizes,
     * tread patterns and the centre's tread settings. Each success listener stores its part,
     * raises its own flag, then calls saveTyresDownloadedIfComplete, so the reply that arrives
     * last sets the completion marker.
     */
    public static void fetchTyreData() {
        PreferencesStore manufacturersRequest = new PreferencesStore();
        manufacturersRequest.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                // The reply is parsed into TyreDetailsList using the date pattern, then serialised
                // again with a plain Gson. What ends up under "tyre_manufacturer_list" is
                // therefore Gson's JSON of the parsed object, not the raw server text.
                TyreDetailsList tyreDetails = gson.fromJson(response.toString(), TyreDetailsList.class);
                PreferencesStore.putString("tyre_manufacturer_list", new Gson()
                        .toJson(tyreDetails));
                // The flag is raised only after the list is stored, so the completion check never
                // runs ahead of the data it covers.
                manufacturerLoaded = true;
                saveTyresDownloadedIfComplete();
            }
        };
        manufacturersRequest.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequests.listManufacturers(manufacturersRequest);

        PreferencesStore sizesRequest = new PreferencesStore();
        sizesRequest.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                TyreDetailsList tyreDetails = gson.fromJson(response.toString(), TyreDetailsList.class);
                // This uses the same parse-and-reserialise step as for manufacturers; only the
                // preference key differs.
                PreferencesStore.putString("tyre_size_list", new Gson()
                        .toJson(tyreDetails));
                sizeLoaded = true;
                saveTyresDownloadedIfComplete();
            }
        };
        sizesRequest.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequests.listTyreSizes(sizesRequest);

        PreferencesStore treadPatternsRequest = new PreferencesStore();
        treadPatternsRequest.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                TyreDetailsList tyreDetails = gson.fromJson(response.toString(), TyreDetailsList.class);
                // The tread pattern list is stored the same way, under its own key.
                PreferencesStore.putString("tyre_tread_pattern_list", new Gson()
                        .toJson(tyreDetails));
                treadPatternLoaded = true;
                saveTyresDownloadedIfComplete();
            }
        };
        treadPatternsRequest.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ApiRequests.listTreadPatterns(treadPatternsRequest);

        PreferencesStore treadSettingsRequest = new PreferencesStore();
        // The tread settings arrive as a single object rather than an array, so each field is read
        // by name from the JSONObject.
        treadSettingsRequest.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The puts run in order, so a missing or wrongly typed key stops the rest.
                    // Settings stored before that key are updated, and those after it keep their
                    // old values.
                    PreferencesStore.putFloat("tyre_tread_amber_value", (float)response.getDouble("TyreTreadAmberValue"));
                    PreferencesStore.putFloat("tyre_tread_red_value", (float) response.getDouble("TyreTreadRedValue"));
                    PreferencesStore.putInt("tyre_tread_max_value", response.getInt("TyreTreadMaxValue"));
                    PreferencesStore.putString("tyre_value_type", response.getString("TyreValueType"));
                    PreferencesStore.putBoolean("tyre_tread_measurement_mandatory", response.getBoolean("TyreTreadMeasurementMandatory"));
                    PreferencesStore.putString("external_monitoring_system_supplier", response.getString("ExternalMonitoringSystemSupplier"));
                    PreferencesStore.putInt("external_system_minimal_mileage_difference", response.getInt("ExternalSystemMinimalMileageDifference"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so a JSONException above still counts this request as
                // loaded.
                treadSettingsLoaded = true;
                saveTyresDownloadedIfComplete();
            }
        };
        treadSettingsRequest.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // The settings are requested for the stored "centre_id".
        ApiRequests.selectCentreParameters(treadSettingsRequest, PreferencesStore.getInt("centre_id"));
    }

    /**
     * Formats date in the SHORT style of the locale taken from "country_culture". A format of 1
     * gives the date only, 2 gives the time only, and any other value gives both.
     */
    public static String formatLocalDate(Date date, int format) {
        String cultureString = PreferencesStore.getString("country_culture");
        // The culture string must contain a hyphen. For example, "en-GB" becomes Locale("en",
        // "GB"). With no hyphen, the [1] index throws ArrayIndexOutOfBoundsException. With more
        // parts, such as "zh-Hant-TW", only the first two ("zh" and "Hant") are used.
        String languageString = cultureString.split("-")[0];
        String countryString = cultureString.split("-")[1];

        Locale locale = new Locale(languageString, countryString);
        DateFormat formatter;

        if (format == 1) formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else if (format == 2) formatter = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        else formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);

        return formatter.format(date);
    }

    /**
     * Builds a name of the form "AM-" + version_file_code resource + "-" + the loaded MHC's ID +
     * "-" + timestamp. It needs a current activity and a non-null
     * CollectionStore.offlineMHCData.objectOfMHC.
     */
    public static String buildVersionFileName() {
        Calendar now = Calendar.getInstance();
        // The timestamp is month, day, hour, minute, second and millisecond with no year, in the
        // default time zone. The millisecond part makes names created within the same second
        // differ.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm-ss-SSS");
        String timestamp = formatter.format(now.getTime());
        return
                "AM-" +
                        AppSession.getCurrentActivity().getResources().getString(R.string.version_file_code) + "-" +
                        CollectionStore.offlineMHCData.objectOfMHC.ID + "-" +
                        timestamp;
    }

    /**
     * Describes the Wi-Fi link as text. When connected to a network with an SSID, it gives the
     * WifiInfo string plus the signal level and IPv4 address; otherwise it returns one of two
     * fixed messages. It reads system services through the current activity, so one must exist.
     */
    private static String getWifiDetails() {
        String ssidDetails;
        ConnectivityManager connManager = (ConnectivityManager) AppSession.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            // WifiManager is obtained from the application context, not from the activity.
            WifiManager wifiManager = (WifiManager) AppSession.getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            ssidDetails = "";
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssidDetails += connectionInfo.toString();
                int numberOfLevels = 100;
                // calculateSignalLevel maps the RSSI in dBm onto numberOfLevels buckets, so a
                // stronger signal gives a higher number.
                int level = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), numberOfLevels);
                ssidDetails += ", SIGNAL LEVEL(1-100): " + level;
                int ipAddress = connectionInfo.getIpAddress();
                // getIpAddress packs the address with its lowest byte first, so the int is printed
                // starting from the low byte. For example, if the low byte is 10 and the high byte
                // is 5, the text starts with "10." and ends with ".5".
                String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                ssidDetails += ", IP:" + ip;
            } else {
                ssidDetails = "No name for the Network";
            }
        } else {
            ssidDetails = "Not Connected to any WIFI Network";
        }
        return ssidDetails;
    }

    /**
     * Reads the server's MHCTemplateVersion and keeps the stored "MHCTemplateVersion" at the
     * highest value seen; it is never lowered. A stored 0 counts as unset and is replaced by 1
     * first.
     */
    public static void fetchTemplateVersion() {
        PreferencesStore requestObj = new PreferencesStore();
        requestObj.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Version version = gson.fromJson(response.toString(), Version.class);
                if (version != null) {
                    // Worked case: stored 0 and server 3 gives 1, then 3. Stored 5 and server 3
                    // stays at 5.
                    if (PreferencesStore.getInt("MHCTemplateVersion") == 0) {
                        PreferencesStore.putInt("MHCTemplateVersion", 1); //when we start set template version as 1
                    }

                    if (version.MHCTemplateVersion > PreferencesStore.getInt("MHCTemplateVersion")) {
                        PreferencesStore.putInt("MHCTemplateVersion", version.MHCTemplateVersion);
                    }
                }
            }
        };

        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still guarantees a starting version of 1, so after either
                // callback runs the stored version is never 0.
                if (PreferencesStore.getInt("MHCTemplateVersion") == 0) {
                    PreferencesStore.putInt("MHCTemplateVersion", 1); //when we start set template version as 1
                }
            }
        };

        ApiRequests.getAppVersion(requestObj);
    }

    /**
     * Returns true only when Build.MODEL exactly equals one of the listed names. The match is
     * case-sensitive, and the list is rebuilt on every call.
     */
    public static boolean isWhitelistedDevice() {
        ArrayList<String> whitelist = new ArrayList<>();
        whitelist.add("P01Z");
        whitelist.add("Archos 70 Platinum v3");
        whitelist.add("K013");
        whitelist.add("K010");
        whitelist.add("Hudl 2");
        whitelist.add("SM-G930F");

        whitelist.add("GT-P3110");

        whitelist.add("D5803");

        for (String device : whitelist) {
            if (device.equals(Build.MODEL)) return true;
        }

        return false;
    }

    /**
     * Measures the current activity's default display in density-independent pixels (dp). For
     * example, 1200x1920 pixels at density 2.0 gives 600x960dp, so the result is true. Taking the
     * minimum of both sides makes the result the same in either orientation.
     */
    public static boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        AppSession.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        float yDp = metrics.heightPixels / density;
        float xDp = metrics.widthPixels / density;
        // smallest screen side of at least 600dp
        return Math.min(xDp, yDp) >= 600.0F;
    }

    //to check if token has expired
    public static boolean isTokenExpired() {
        // Both stored strings must hold decimal numbers. parseLong throws NumberFormatException
        // for null, empty or non-numeric text, and this method does not catch it.
        Long currentTimestamp = Long.parseLong(PreferencesStore.getString("current_timestamp"));
        Long tokenTimestamp = Long.parseLong(PreferencesStore.getString("token_timestamp"));
        //We minus 5 minutes of the expiration time

        if ((currentTimestamp + tokenTimestamp - 300000) < System.currentTimeMillis()) { // 60000 milliseconds = 1 minute
            return true;
        }
        return false;
    }

    // Email pattern validation
    public static boolean isValidEmail(CharSequence target) {
        // A null target returns false before reaching the matcher. Otherwise, the whole sequence
        // must match Android's Patterns.EMAIL_ADDRESS; containing an address somewhere is not
        // enough.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //password have a min length of 6;
    public static boolean isValidPassword(String target) {
        // Only the length in UTF-16 chars counts: "abcdef" passes and "abcde" fails. Null is not
        // checked, so a null target throws NullPointerException.
        if (target.length() >= 6) return true;
        return false;
    }

    // Sends device, network and display details to the server
    public static void sendDeviceInfo() {
        // Nothing is queued for later, so a call made while offline simply drops the report.
        if (!NetworkState.isConnected()) {
            //only when there is an internet connection
            return;
        }

        int loginUserID = PreferencesStore.getInt("login_user_id");
        String appVersion = AppSession.getCurrentActivity().getResources().getString(R.string.version_full);
        String platformName = "Android";
        // Joins the release name and the numeric API level with " | ".
        String versionString = Build.VERSION.RELEASE + " | " + Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String mobileModelType = Build.MODEL;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Local time in the default zone, written without any zone marker.
        String currentTimestamp = formatter.format(Calendar.getInstance().getTime());

        String country_name = PreferencesStore.getString("country_name");
        String country_region = PreferencesStore.getString("country_region");

        // The description is built in this order: culture, connection description, Wi-Fi details,
        // screen size and density, hardware name, build time, then three stored HD flags. Parts
        // are separated by "<br/>".
        String logDescription = "";

        logDescription += "<br/>" + "country_culture" + " : " + PreferencesStore.getString("country_culture");
        logDescription += NetworkState.getConnectionDescription();
        logDescription += "<br/>";

        //WIFI details
        logDescription += getWifiDetails();
        logDescription += "<br/>";

        //device details
        DisplayMetrics disp = AppSession.getCurrentActivity().getResources().getDisplayMetrics();
        logDescription += "<br/>";
        // The height follows the "H x W" label with no space, then " x " and the width.
        logDescription += "H x W" + String.valueOf(disp.heightPixels) + " x " + String.valueOf(disp.widthPixels);
        logDescription += "<br/>";
        logDescription += "density: " + String.valueOf(disp.density);
        logDescription += "<br/>";
        logDescription += "densityDpi: " + String.valueOf(disp.densityDpi);
        logDescription += "<br/>";
        logDescription += Build.HARDWARE;
        logDescription += "<br/>";
        // Build.TIME is the build time in milliseconds since the epoch, written as a plain number.
        logDescription += String.valueOf(Build.TIME);

        logDescription += "<br/>";
        // The three booleans are appended as "true" or "false".
        logDescription += "vHD:" + PreferencesStore.getBoolean("is_video_size_hd_available") + "; pHD:" + PreferencesStore.getBoolean("is_photo_size_hd_available") + "; prHD:" + PreferencesStore.getBoolean("is_preview_size_hd_available");


        // Both listeners are empty, so the report is sent once and its outcome is ignored.
        PreferencesStore requestObj = new PreferencesStore();

        requestObj.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };

        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        ApiRequests.logUserLogin(requestObj, loginUserID, appVersion, platformName, versionString,
                manufacturer, mobileModelType, currentTimestamp, country_name, country_region, logDescription);
    }

    // Sends an error report with the stack trace, stored preferences and device details
    public static void sendErrorReport(Throwable error, String serviceName) {
        // Skips the report entirely when offline, including the clearing of the stored request
        // keys further down.
        if (!NetworkState.isConnected()) {
            //only when there is an internet connection
            return;
        }

        String logDescription = "";

        String stackTrace = "";
        // With a Throwable, its full stack trace goes into the report. With null, the report
        // instead uses the stored "request_method" and "error_networkResponse_statusCode" from the
        // last failed request.
        if (error != null) {
            logDescription += "-----Trace Error START-------";
            logDescription += "<br/>";
            // Printing into a StringWriter captures the trace as text instead of writing it to
            // stderr.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            error.printStackTrace(printWriter);
            stackTrace = result.toString();
            logDescription += stackTrace;
            logDescription += "<br/>";
            logDescription += "-----Trace Error END-------";
            logDescription += "<br/>";
        } else {
            logDescription += "-----Trace Error START-------";
            logDescription += "<br/>";
            logDescription += "Request error at: " + PreferencesStore.getString("request_method") + " " + PreferencesStore.getString("error_networkResponse_statusCode");
            logDescription += "<br/>";
            logDescription += "-----Trace Error END-------";
            logDescription += "<br/>";
        }

        logDescription += "--------SharedPreferences START-------";
        logDescription += "<br/>";

        // These preferences are read before the two request keys are cleared below, so the report
        // still contains them.
        logDescription += "<br/>" + "centre_name" + " : " + PreferencesStore.getString("centre_name");
        logDescription += "<br/>" + "centre_id" + " : " + PreferencesStore.getInt("centre_id");
        logDescription += "<br/>" + "dealer_id" + " : " + PreferencesStore.getInt("dealer_id");
        logDescription += "<br/>" + "login_user_id" + " : " + PreferencesStore.getInt("login_user_id");
        logDescription += "<br/>" + "user_name" + " : " + PreferencesStore.getString("user_name");
        logDescription += "<br/>" + "email" + " : " + PreferencesStore.getString("email");
        logDescription += "<br/>" + "country_culture" + " : " + PreferencesStore.getString("country_culture");
        logDescription += "<br/>" + "country_subdomain" + " : " + PreferencesStore.getString("country_subdomain");
        // the token itself is not sent with the report
        logDescription += "<br/>" + "token_id" + " : " + "[hidden]";
        logDescription += "<br/>" + "token_timestamp" + " : " + PreferencesStore.getString("token_timestamp");
        logDescription += "<br/>" + "current_timestamp" + " : " + PreferencesStore.getString("current_timestamp");
        logDescription += "<br/>" + "currentTimeMillis" + " : " + String.valueOf(System.currentTimeMillis());
        logDescription += "<br/>" + "media_name" + " : " + PreferencesStore.getString("media_name");
        logDescription += "<br/>" + "upload_speed" + " : " + PreferencesStore.getString("upload_speed");
        logDescription += "<br/>" + "files_photo_destination" + " : " + PreferencesStore.getString("files_photo_destination");
        logDescription += "<br/>" + "last_logged_accounts" + " : " + PreferencesStore.getString("last_logged_accounts");
        logDescription += "<br/>" + "error_networkResponse_statusCode" + " : " + PreferencesStore.getString("error_networkResponse_statusCode");
        logDescription += "<br/>" + "request_method" + " : " + PreferencesStore.getString("request_method");
        logDescription += "<br/>" + "activity_history" + " : " + PreferencesStore.getString("activity_history");
        logDescription += "<br/>";
        logDescription += "<br/>" + "error_message" + " : " + PreferencesStore.getString("error_message");
        logDescription += "<br/>";

        logDescription += "--------SharedPreferences END-------";
        logDescription += "<br/>";

        logDescription += "--------Device Info START-------";
        logDescription += "<br/>";
        logDescription += "VERSION.RELEASE : " + Build.VERSION.RELEASE
                + "<br/>VERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT
                + "<br/>BRAND : " + Build.BRAND
                + "<br/>MANUFACTURER : " + Build.MANUFACTURER
                + "<br/>MODEL : " + Build.MODEL;
        logDescription += "<br/>";
        logDescription += "--------Device Info END-------";
        logDescription += "<br/>";

        logDescription += "--------Application Info START-------";
        logDescription += "<br/>";
        // The app version is read from the version_full string resource, which needs a current
        // activity.
        logDescription += "versionName: " + AppSession.getCurrentActivity().getResources().getString(R.string.version_full);
        logDescription += "<br/>";
        logDescription += "--------Application Info END-------";
        logDescription += "<br/>";

        logDescription += "--------Network Info START-------";
        logDescription += "<br/>";
        logDescription += NetworkState.getConnectionDescription();
        logDescription += "<br/>";
        //WIFI details
        logDescription += getWifiDetails();
        logDescription += "<br/>";
        logDescription += "--------Network Info END-------";
        logDescription += "<br/>";

        logDescription += "--------Display details START-------";
        //device details
        DisplayMetrics disp = AppSession.getCurrentActivity().getResources().getDisplayMetrics();
        logDescription += "<br/>";
        logDescription += "heightPixels: " + String.valueOf(disp.heightPixels);
        logDescription += "<br/>";
        logDescription += "widthPixels: " + String.valueOf(disp.widthPixels);
        logDescription += "<br/>";
        logDescription += "density: " + String.valueOf(disp.density);
        logDescription += "<br/>";
        logDescription += "densityDpi: " + String.valueOf(disp.densityDpi);
        logDescription += "<br/>";
        logDescription += "--------Display details END-------";

        // Both listeners are empty, so a failed upload of the report is not retried.
        PreferencesStore requestObj = new PreferencesStore();

        requestObj.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // successful api execution
            }
        };

        requestObj.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The stored "request_method" is used if it is non-empty, and is then cleared so a later
        // report does not reuse it; otherwise "General" is used. Example: stored "/Jobs" with
        // serviceName "" gives "/Jobs". With serviceName "Upload" the result is "Upload", and the
        // stored key is still cleared.
        String requestMethod;
        if ((PreferencesStore.getString("request_method") != null) &&
                !PreferencesStore.getString("request_method").equals("") ) {
            requestMethod = PreferencesStore.getString("request_method");
            PreferencesStore.putString("request_method", "");
        }
        else {
            requestMethod = "General";
        }
        // an explicitly given service name takes precedence
        if (!serviceName.equals("")) {
            requestMethod = serviceName;
        }

        // The stored status code is consumed the same way: it is read once, then cleared. When
        // nothing is stored it stays "".
        String error_networkResponse_statusCode = "";
        if (( PreferencesStore.getString("error_networkResponse_statusCode") != null) &&
                !PreferencesStore.getString("error_networkResponse_statusCode").equals("") ) {
            error_networkResponse_statusCode = PreferencesStore.getString("error_networkResponse_statusCode");
            PreferencesStore.putString("error_networkResponse_statusCode", "");
        }

        String technicianName = "";
        // Reports for the token authorisation path are never sent, although both stored request
        // keys have already been cleared above. The technician name is read from "user_name" only
        // when a report is actually sent.
        if (!requestMethod.equals("/Token/AuthoriseiVHCToken")) {
            technicianName = PreferencesStore.getString("user_name");
            ApiRequests.logMobileException(requestObj,
                    logDescription,
                    AppSession.getCurrentActivity().getResources().getString(R.string.version_full),
                    requestMethod, error_networkResponse_statusCode, technicianName);
        }
    }

    /**
     * Runs runnable on a new plain thread for each call, with no pool and no join, so this method
     * returns immediately. An exception thrown by runnable ends only that thread and goes to its
     * uncaught-exception handler.
     */
    public static void runInBackground(final Runnable runnable) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        thread.start();
    }

    /**
     * Copies the translated labels into preferences, one put per label, under fixed keys.
     * translatedData and its MobileMHCCaption, MobileMHCWarning and MobileMHCError parts must be
     * non-null. Otherwise a NullPointerException stops the copy partway, leaving the keys written
     * before it in place.
     */
    public static void saveTranslations(MainLabelsTranslatedObject translatedData) {
        //MobileMHCCaption
        PreferencesStore.putString("profile", translatedData.MobileMHCCaption.Profile);
        PreferencesStore.putString("search", translatedData.MobileMHCCaption.Search);
        PreferencesStore.putString("cancel", translatedData.MobileMHCCaption.Cancel);
        PreferencesStore.putString("next", translatedData.MobileMHCCaption.Next);
        PreferencesStore.putString("back", translatedData.MobileMHCCaption.Back);
        PreferencesStore.putString("save", translatedData.MobileMHCCaption.Save);
        PreferencesStore.putString("done", translatedData.MobileMHCCaption.Done);
        PreferencesStore.putString("ok", translatedData.MobileMHCCaption.OK);
        PreferencesStore.putString("update", translatedData.MobileMHCCaption.Update);
        PreferencesStore.putString("technician", translatedData.MobileMHCCaption.Technician);
        PreferencesStore.putString("logOut", translatedData.MobileMHCCaption.LogOut);
        PreferencesStore.putString("selectTemplate", translatedData.MobileMHCCaption.SelectTemplate);
        PreferencesStore.putString("dealers", translatedData.MobileMHCCaption.Dealers);
        PreferencesStore.putString("complete", translatedData.MobileMHCCaption.Complete);
        PreferencesStore.putString("modelVariant", translatedData.MobileMHCCaption.ModelVariant);
        PreferencesStore.putString("dateIn", translatedData.MobileMHCCaption.DateIn);
        PreferencesStore.putString("jobNumber", translatedData.MobileMHCCaption.JobNumber);
        PreferencesStore.putString("status", translatedData.MobileMHCCaption.Status);
        PreferencesStore.putString("of", translatedData.MobileMHCCaption.Of);
        PreferencesStore.putString("na", translatedData.MobileMHCCaption.NA);
        PreferencesStore.putString("warranty", translatedData.MobileMHCCaption.Warranty);
        PreferencesStore.putString("preAuthorised", translatedData.MobileMHCCaption.PreAuthorised);
        PreferencesStore.putString("partsRequired", translatedData.MobileMHCCaption.PartsRequired);
        PreferencesStore.putString("labourTime", translatedData.MobileMHCCaption.LabourTime);
        PreferencesStore.putString("green", translatedData.MobileMHCCaption.Green);
        PreferencesStore.putString("amber", translatedData.MobileMHCCaption.Amber);
        PreferencesStore.putString("red", translatedData.MobileMHCCaption.Red);
        PreferencesStore.putString("deleteConcern", translatedData.MobileMHCCaption.DeleteConcern);
        PreferencesStore.putString("audio", translatedData.MobileMHCCaption.Audio);
        PreferencesStore.putString("gallery", translatedData.MobileMHCCaption.Gallery);
        PreferencesStore.putString("preInspection", translatedData.MobileMHCCaption.PreInspection);
        PreferencesStore.putString("delete", translatedData.MobileMHCCaption.Delete);
        PreferencesStore.putString("playVideo", translatedData.MobileMHCCaption.PlayVideo);
        PreferencesStore.putString("previewImage", translatedData.MobileMHCCaption.PreviewImage);
        PreferencesStore.putString("customerVideo", translatedData.MobileMHCCaption.CustomerVideo);
        PreferencesStore.putString("vhcServiceAdvisor", translatedData.MobileMHCCaption.VHCServiceAdvisor);
        PreferencesStore.putString("pleaseNote", translatedData.MobileMHCCaption.PleaseNote);
        PreferencesStore.putString("uploadSpeed", translatedData.MobileMHCCaption.UploadSpeed);
        PreferencesStore.putString("retry", translatedData.MobileMHCCaption.Retry);
        PreferencesStore.putString("averageUploadSpeed", translatedData.MobileMHCCaption.AverageUploadSpeed);
        PreferencesStore.putString("inProgress", translatedData.MobileMHCCaption.InProgress);
        PreferencesStore.putString("updateAllTemplates", translatedData.MobileMHCCaption.UpdateAllTemplates);
        PreferencesStore.putString("serialNo", translatedData.MobileMHCCaption.SerialNo);
        PreferencesStore.putString("serialNumber", translatedData.MobileMHCCaption.SerialNumber);
        PreferencesStore.putString("company", translatedData.MobileMHCCaption.Company);
        PreferencesStore.putString("jobPool", translatedData.MobileMHCCaption.JobPool);
        PreferencesStore.putString("addMHC", translatedData.MobileMHCCaption.AddMHC);
        PreferencesStore.putString("addMachine", translatedData.MobileMHCCaption.AddMachine);
        PreferencesStore.putString("hours", translatedData.MobileMHCCaption.Hours);
        PreferencesStore.putString("LOLER", translatedData.MobileMHCCaption.LOLER);
        PreferencesStore.putString("readyToSend", translatedData.MobileMHCCaption.ReadyToSend);
        PreferencesStore.putString("additionalNotes", translatedData.MobileMHCCaption.AdditionalNotes);
        PreferencesStore.putString("secondsRemaining", translatedData.MobileMHCCaption.SecondsRemaining);
        PreferencesStore.putString("completedOnSite", translatedData.MobileMHCCaption.CompletedOnSite);
        PreferencesStore.putString("tyreDetailsTreadMeasurement", translatedData.MobileMHCCaption.TyreDetailsTreadMeasurement);
        PreferencesStore.putString("front", translatedData.MobileMHCCaption.Front);
        PreferencesStore.putString("roof", translatedData.MobileMHCCaption.Roof);
        PreferencesStore.putString("concern", translatedData.MobileMHCCaption.Concern);
        PreferencesStore.putString("left", translatedData.MobileMHCCaption.Left);
        PreferencesStore.putString("right", translatedData.MobileMHCCaption.Right);
        PreferencesStore.putString("copyToAll", translatedData.MobileMHCCaption.CopyToAll);
        PreferencesStore.putString("tread", translatedData.MobileMHCCaption.Tread);
        PreferencesStore.putString("manufacturer", translatedData.MobileMHCCaption.Manufacturer);
        PreferencesStore.putString("size", translatedData.MobileMHCCaption.Size);
        PreferencesStore.putString("tyrePressure", translatedData.MobileMHCCaption.TyrePressure);
        PreferencesStore.putString("treadPattern", translatedData.MobileMHCCaption.TreadPattern);
        PreferencesStore.putString("items", translatedData.MobileMHCCaption.Items);
        PreferencesStore.putString("concerns", translatedData.MobileMHCCaption.Concerns);
        PreferencesStore.putString("addNew", translatedData.MobileMHCCaption.AddNew);
        PreferencesStore.putString("make", translatedData.MobileMHCCaption.Make);
        PreferencesStore.putString("model", translatedData.MobileMHCCaption.Model);
        PreferencesStore.putString("select", translatedData.MobileMHCCaption.Select);
        PreferencesStore.putString("machineName", translatedData.MobileMHCCaption.MachineName);
        PreferencesStore.putString("off", translatedData.MobileMHCCaption.Off);
        PreferencesStore.putString("on", translatedData.MobileMHCCaption.On);

        //MobileMHCWarnings
        PreferencesStore.putString("takeAPictureDialog", translatedData.MobileMHCWarning.I1);
        PreferencesStore.putString("deletePhotoDialog", translatedData.MobileMHCWarning.I2);
        PreferencesStore.putString("deleteVideoDialog", translatedData.MobileMHCWarning.I3);
        PreferencesStore.putString("turnDeviceToLandscapeModeDialog", translatedData.MobileMHCWarning.I5);
        PreferencesStore.putString("newVersionDialog", translatedData.MobileMHCWarning.I11);
        PreferencesStore.putString("majorVersionDialog", translatedData.MobileMHCWarning.I12);
        PreferencesStore.putString("thereWasAnErrorDialog", translatedData.MobileMHCWarning.I13);
        PreferencesStore.putString("thereWasAnErrorBigDialog", translatedData.MobileMHCWarning.I14);
        PreferencesStore.putString("openedCameraOnDeviceDialog", translatedData.MobileMHCWarning.I15);
        PreferencesStore.putString("recordVideoForCustomerDialog", translatedData.MobileMHCWarning.I19);
        PreferencesStore.putString("areYouSureYouWantToDeleteThisConcern", translatedData.MobileMHCWarning.I20);
        PreferencesStore.putString("doNotHaveCamera", translatedData.MobileMHCWarning.I24);
        PreferencesStore.putString("fileUploadedSuccessfully", translatedData.MobileMHCWarning.I25);
        PreferencesStore.putString("areYouSureYouWouldLikeToCancelTheUpload", translatedData.MobileMHCWarning.I27);
        PreferencesStore.putString("pleaseWaitWhileMediaIsUploading", translatedData.MobileMHCWarning.I28);
        PreferencesStore.putString("fileAttachedSuccessfully", translatedData.MobileMHCWarning.I30);
        PreferencesStore.putString("waitingForUpload", translatedData.MobileMHCWarning.I31);
        PreferencesStore.putString("attachingPleaseWait", translatedData.MobileMHCWarning.I37);
        PreferencesStore.putString("pleaseWaitDownloadInProgress", translatedData.MobileMHCWarning.I44);
        PreferencesStore.putString("startOfflineUploadDialog", translatedData.MobileMHCWarning.I45);
        PreferencesStore.putString("areYouSureYouWantToDeleteThisData", translatedData.MobileMHCWarning.I51);
        PreferencesStore.putString("startMHCDialog", translatedData.MobileMHCWarning.I61);
        PreferencesStore.putString("dataSuccessfullyUploadedDialog", translatedData.MobileMHCWarning.I62);
        PreferencesStore.putString("showConcernsFor", translatedData.MobileMHCWarning.I63);
        PreferencesStore.putString("enterMachineDetails", translatedData.MobileMHCWarning.I64);
        PreferencesStore.putString("wrongEmailPasswordOrLocked", translatedData.MobileMHCWarning.I66);
        PreferencesStore.putString("showPreviousConcerns", translatedData.MobileMHCWarning.I68);
        PreferencesStore.putString("successfullyCopiedToAllTyres", translatedData.MobileMHCWarning.I69);
        PreferencesStore.putString("pleaseMakeSureAllBoxesAreFilled", translatedData.MobileMHCWarning.I70);
        PreferencesStore.putString("wouldYouLikeToCaptureMediaForTyre", translatedData.MobileMHCWarning.I71);
        PreferencesStore.putString("serialNumberRequiresDigits", translatedData.MobileMHCWarning.I72);
        PreferencesStore.putString("incorrectMachineHours", translatedData.MobileMHCWarning.I73);
        PreferencesStore.putString("unableToReadOdometer", translatedData.MobileMHCWarning.I74);
        PreferencesStore.putString("noteDeletedConcern", translatedData.MobileMHCWarning.I75);
        PreferencesStore.putString("noteAddedConcern", translatedData.MobileMHCWarning.I76);
        PreferencesStore.putString("noteCompletedOnSite", translatedData.MobileMHCWarning.I77);
        PreferencesStore.putString("notePreAuthorised", translatedData.MobileMHCWarning.I78);
        PreferencesStore.putString("noteAddedHours", translatedData.MobileMHCWarning.I79);
        PreferencesStore.putString("noteCompletedHealthCheck", translatedData.MobileMHCWarning.I80);
        PreferencesStore.putString("noteTemplateUpdated", translatedData.MobileMHCWarning.I81);
        PreferencesStore.putString("noteManualCreate", translatedData.MobileMHCWarning.I82);
        PreferencesStore.putString("noteStartedBy", translatedData.MobileMHCWarning.I83);
        PreferencesStore.putString("notePhotoDeletedBy", translatedData.MobileMHCWarning.I84);
        PreferencesStore.putString("noteVideoDeletedBy", translatedData.MobileMHCWarning.I85);
        PreferencesStore.putString("noteCapturedPhoto", translatedData.MobileMHCWarning.I86);
        PreferencesStore.putString("noteCapturedPreInspectionPhoto", translatedData.MobileMHCWarning.I87);
        PreferencesStore.putString("noteRecordedVideo", translatedData.MobileMHCWarning.I88);
        PreferencesStore.putString("noteCustomerRecordedVideo", translatedData.MobileMHCWarning.I89);
        PreferencesStore.putString("notePreInspectionRecordedVideo", translatedData.MobileMHCWarning.I90);
        PreferencesStore.putString("noteJobPoolCreated", translatedData.MobileMHCWarning.I91);
        PreferencesStore.putString("notePartsRequired", translatedData.MobileMHCWarning.I92);

        //MobileMHCErrors
        PreferencesStore.putString("uploadHasFailedPleaseRetry", translatedData.MobileMHCError.E2);
        PreferencesStore.putString("notSupportedResolution", translatedData.MobileMHCError.E4);
    }
}
