/*
 * Maps each server operation to an endpoint path and an ApiClient call. Each method builds a JSON
 * body from its arguments or from stored preferences, creates a new ApiClient, and sends the
 * request. The listener and errorListener come from fields of the given PreferencesStore object.
 * Calls whose result is an array use sendJsonArrayRequest, single-object results use
 * sendJsonRequest, the token request is a form post, and login goes to the uploader service. The
 * concern upload blocks on sendJsonRequestSync. The is_logged flag is false, so no bearer token is
 * attached, for countries, translation and token renewal.
 */
package com.talnenex.imhc_android.jcb.support;

import com.google.gson.Gson;
import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * Paths appended to the stored API base URL. endpointLogMobileException must stay equal to the
     * literal that ApiClient's error listeners compare against; otherwise a failed exception log
     * overwrites the stored request_method.
     */
    private static final String endpointAppVersion = "/MobileGlobalization/GetAppVersion";
    private static final String endpointCountries = "/MobileGlobalization/ListCountry";
    private static final String endpointLanguages = "/MobileGlobalization/ListLanguages";
    private static final String endpointUserCentres = "/MobileUser/ListUserCentre";
    private static final String endpointTranslateiMHC = "/MobileGlobalization/TranslateiMHC";
    private static final String endpointLogMobileException = "/MobileException/LogMobileException";
    private static final String endpointLogUserLogin = "/MobileUser/LogUserLogin";
    private static final String endpointSelectCentreParameters = "/MobileiMHC/SelectCentreParameters";
    private static final String endpointSelectDealerParameters = "/MobileiMHC/SelectDealerParameters";
    private static final String endpointSetUserCulture = "/MobileiMHC/SetUserCulture";
    private static final String endpointListJCBTemplates = "/MobileiMHC/ListAllJCBTemplates";
    private static final String endpointListManufacturers = "/TyreDetails/ListManufacturers";
    private static final String endpointListTyreSizes = "/TyreDetails/ListTyreSizes";
    private static final String endpointListTreadPatterns = "/TyreDetails/ListTreadPatterns";
    private static final String endpointListMakes = "/Dealer/ListMakes";
    private static final String endpointListModels = "/Dealer/ListModels";
    private static final String endpointInsertJCBItemConcerns = "/MobileiMHC/InsertJCBItemConcerns";
    private static final String endpointListJCBMHC = "/MobileiMHC/ListJCBMHC";
    private static final String endpointMHCMediaDestination = "/MobileiMHC/GetMHCMediaDestination";
    private static final String endpointQueueMHCMedia = "/MobileiMHC/QueueMHCMedia";
    /**
     * Used by requestAccessToken as a form post, not as a JSON call.
     */
    private static final String endpointRequestToken = "/api/security/token";
    private static final String endpointRenewToken = "/MobileUser/RenewToken";

    /**
     * The empty JSONObject is sent as the body {}; the bearer token is attached.
     */
    public static void getAppVersion(PreferencesStore requestObj) {
        new ApiClient().sendJsonRequest(endpointAppVersion, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    /**
     * Sent without the bearer token, but still dropped when no API base URL is stored.
     */
    public static void listCountries(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointCountries, requestObj.listener, requestObj.errorListener, new JSONObject(), false);
    }

    public static void listLanguages(PreferencesStore requestObj, String country_subdomain) {

        JSONObject data = new JSONObject();
        try {
            // org.json treats put with a null value as a removal, so a null country_subdomain
            // leaves the key out of the body.
            data.put("country_subdomain", country_subdomain);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonArrayRequest(endpointLanguages, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void listUserCentres(PreferencesStore requestObj, int dealerId, int userId) {
        JSONObject data = new JSONObject();
        try {
            // Both ids go into the body as JSON numbers.
            data.put("user_id", userId);
            data.put("dealer_id", dealerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonArrayRequest(endpointUserCentres, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void translateImhc(PreferencesStore requestObj, String culture) {
        JSONObject data = new JSONObject();
        try {
            data.put("culture", culture);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Translation texts are requested without the bearer token.
        new ApiClient().sendJsonRequest(endpointTranslateiMHC, requestObj.listener, requestObj.errorListener, data, false);
    }

    public static void logMobileException(PreferencesStore requestObj, String error, String appVersionName, String methodName, String className, String username) {
        JSONObject data = new JSONObject();
        try {
            // The format joins the fixed app name, a space, and " (" plus the version plus ")".
            // Version 2.1 gives the name, two spaces, then "(2.1)".
            data.put("mobile_app_name", String.format("%s %s", "iMHC Android", " (" + appVersionName + ")"));
            // The method name and class name are joined by a space and trimmed, so an empty
            // className leaves just the method name.
            data.put("method", (methodName + " " + className).trim());
            data.put("exception", error);
            data.put("user_name", username);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent through sendJsonRequest, whose error listener recognises this path and leaves
        // request_method untouched if this call fails.
        new ApiClient().sendJsonRequest(endpointLogMobileException, requestObj.listener, requestObj.errorListener, data, true);
    }

    /**
     * Every argument is copied into the body under its own key; string arguments that are null are
     * left out, because put with null removes the key.
     */
    public static void logUserLogin(PreferencesStore requestObj, int userId, String appVersionName, String currentOs, String currentOsVersion, String deviceManufacturer, String deviceModel, String currentDate, String country, String city, String deviceSpecs) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("app_version", appVersionName);
            data.put("os_type", currentOs);
            data.put("os_version", currentOsVersion);
            data.put("device_manufacturer", deviceManufacturer);
            data.put("device_model", deviceModel);
            data.put("current_time", currentDate);
            data.put("country_name", country);
            data.put("region_name", city);
            data.put("device_specs", deviceSpecs);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonRequest(endpointLogUserLogin, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void selectCentreParameters(PreferencesStore requestObj, int centreId) {
        JSONObject data = new JSONObject();
        try {
            data.put("centre_id", centreId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonRequest(endpointSelectCentreParameters, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void selectDealerParameters(PreferencesStore requestObj, int dealerId) {
        JSONObject data = new JSONObject();
        try {
            data.put("dealer_id", dealerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonRequest(endpointSelectDealerParameters, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void setUserCulture(PreferencesStore requestObj, int userId, String culture) {
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", userId);
            data.put("culture", culture);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonRequest(endpointSetUserCulture, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void listJcbMhc(PreferencesStore requestObj, int centreId, int userId, String culture) {
        JSONObject data = new JSONObject();
        try {
            data.put("centre_id", centreId);
            data.put("user_id", userId);
            data.put("culture", culture);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The centre's checks come back as an array.
        new ApiClient().sendJsonArrayRequest(endpointListJCBMHC, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void listAllJcbTemplates(PreferencesStore requestObj, int centreId, String culture) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("centre_id", centreId);
            jsonObject.put("culture", culture);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().sendJsonArrayRequest(endpointListJCBTemplates, requestObj.listener, requestObj.errorListener, jsonObject, true);
    }

    /**
     * This method and the four below post an empty body with the bearer token and expect arrays.
     */
    public static void listManufacturers(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointListManufacturers, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    public static void listTyreSizes(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointListTyreSizes, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    public static void listTreadPatterns(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointListTreadPatterns, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    public static void listMakes(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointListMakes, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    public static void listModels(PreferencesStore requestObj) {
        new ApiClient().sendJsonArrayRequest(endpointListModels, requestObj.listener, requestObj.errorListener, new JSONObject(), true);
    }

    /**
     * This call is synchronous and blocks the calling thread for up to 60 seconds. It must not run
     * on the main thread, because Volley delivers the response there and the wait would only end
     * at the timeout. It returns null when no API URL is stored, and when the request fails,
     * times out or is interrupted.
     */
    public static JSONObject insertJcbItemConcerns(OfflineMultipleMHCData offlineMHC, JCBConcernList fullConcernList) {

        // Mixes the offline check's own fields with user, centre and template settings read from
        // PreferencesStore at send time.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mhc_id", offlineMHC.objectOfMHC.ID);
            jsonObject.put("user_id", PreferencesStore.getInt("login_user_id"));
            jsonObject.put("user", PreferencesStore.getString("user_name"));
            jsonObject.put("centre_id", PreferencesStore.getInt("centre_id"));
            jsonObject.put("dealer_custom_template", PreferencesStore.getBoolean("dealer_custom_template"));
            jsonObject.put("template_id", offlineMHC.template.TemplateID);
            jsonObject.put("template_version", offlineMHC.objectOfMHC.TemplateVersion);
            jsonObject.put("registration", offlineMHC.objectOfMHC.Registration);
            jsonObject.put("vehicle_vin", offlineMHC.objectOfMHC.VehicleVIN);
            jsonObject.put("vehicle_variant", offlineMHC.objectOfMHC.VehicleVariant);
            jsonObject.put("job_number", offlineMHC.objectOfMHC.JobNumber);
            jsonObject.put("company", offlineMHC.objectOfMHC.CustomerCompanyName);
            jsonObject.put("odometer_available", offlineMHC.objectOfMHC.OdometerAvailable);
            jsonObject.put("mileage", offlineMHC.objectOfMHC.Mileage);

            jsonObject.put("machine_id", offlineMHC.objectOfMHC.MachineID);
            jsonObject.put("make_id", offlineMHC.objectOfMHC.MakeID);
            jsonObject.put("model_id", offlineMHC.objectOfMHC.ModelID);

            // Gson turns the concern list into JSON text, which is stored as a string value. The
            // server therefore receives concern_list as a string containing JSON, not as a nested
            // object.
            jsonObject.put("concern_list", new Gson().toJson(fullConcernList));

            // Tyres and notes are sent only when their list exists and is non-empty, and the dates
            // only when they are set. Omitted keys are absent from the body rather than null.
            if (offlineMHC.tyreList != null && offlineMHC.tyreList.size() > 0)
                jsonObject.put("tyre_list", new Gson().toJson(offlineMHC.tyreList));
            if (offlineMHC.objectOfMHC.dateStarted != null)
                jsonObject.put("technician_start_date", offlineMHC.objectOfMHC.dateStarted);
            if (offlineMHC.objectOfMHC.dateCompleted != null)
                jsonObject.put("technician_complete_date", offlineMHC.objectOfMHC.dateCompleted);

            if (offlineMHC.noteLogList != null && offlineMHC.noteLogList.size() > 0)
                jsonObject.put("note_list", new Gson().toJson(offlineMHC.noteLogList));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Runs on the calling thread and passes the server's object or null straight back to the
        // caller.
        return new ApiClient().sendJsonRequestSync(endpointInsertJCBItemConcerns, jsonObject);
    }

    public static void getMhcMediaDestination(PreferencesStore requestObj, int mhcId, int userId, String country_subdomain) {
        JSONObject data = new JSONObject();
        try {
            data.put("mhc_id", mhcId);
            data.put("user_id", userId);
            data.put("country_subdomain", country_subdomain);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient().sendJsonRequest(endpointMHCMediaDestination, requestObj.listener, requestObj.errorListener, data, true);
    }

    public static void queueMhcMedia(PreferencesStore requestObj, int mhcId, int userId, JSONArray myMedia, String country_subdomain) {
        JSONObject data = new JSONObject();
        try {
            data.put("mhc_id", mhcId);
            data.put("user_id", userId);
            // myMedia is nested as a real JSON array, unlike the Gson-built strings in
            // insertJcbItemConcerns.
            data.put("myMedia", myMedia);
            data.put("country_subdomain", country_subdomain);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient().sendJsonArrayRequest(endpointQueueMHCMedia, requestObj.listener, requestObj.errorListener, data, true);
    }

    /**
     * The credentials travel as form fields through requestAccessToken; the call is dropped when
     * no API base URL is stored.
     */
    public static void requestToken(final PreferencesStore requestObj, final String username, final String password, final String subdomain) {
        new ApiClient().requestAccessToken(endpointRequestToken, requestObj.listener, requestObj.errorListener, username, password, subdomain);
    }

    /**
     * Sends the credentials as a JSON body without the bearer header.
     */
    public static void renewToken(PreferencesStore requestObj, String username, String password, String subdomain) {
        JSONObject data = new JSONObject();
        try {
            data.put("username", username);
            data.put("password", password);
            data.put("subdomain", subdomain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient().sendJsonRequest(endpointRenewToken, requestObj.listener, requestObj.errorListener, data, false);
    }

    /**
     * Reads the credentials from PreferencesStore and posts them to the uploader login. Unlike the
     * other calls, it sends even when no API base URL is stored.
     */
    public static void login(PreferencesStore requestObj) {
        JSONObject data = new JSONObject();

        try {
            data.put("email", PreferencesStore.getString("email"));
            data.put("password", PreferencesStore.getString("password"));
            // The body key is subdomain while the preference key is country_subdomain.
            data.put("subdomain", PreferencesStore.getString("country_subdomain"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiClient().uploaderLogin(requestObj.listener, requestObj.errorListener, data);
    }
}
