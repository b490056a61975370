/*
 * Sends the app's HTTP calls through one Volley queue kept in AppSession, building that queue on
 * first use. On Android 4.1 to 4.4 it first updates the security provider and sends connections
 * through TlsSocketFactory. Four of the five send methods first check for a stored API base URL,
 * then append the endpoint path to it and post a JSON or form body with a long timeout. The JSON
 * error listeners save failure details to PreferencesStore, pass the error to the caller's
 * listener, and send an error report unless the failure was a timeout or a missing connection. One
 * blocking variant waits on a RequestFuture and returns the parsed object.
 */
package com.talnenex.imhc_android.jcb.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.talnenex.imhc_android.jcb.LoginActivity;
import com.talnenex.imhc_android.jcb.support.response.ArrayResponseRequest;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient
{
    /**
     * Caller's error listener for the latest request sent by this instance. Each send method
     * overwrites it, and the internal listeners read it only when an error arrives. So an instance
     * that sends twice before the first request fails reports both failures to the newer listener.
     * ApiRequests avoids this by creating a new ApiClient for every call.
     */
    private Response.ErrorListener errorListener;

    /**
     * Builds the shared queue only when none exists yet. Its context is the activity last passed
     * to AppSession.recordActivity, so that method must have run before the first ApiClient is
     * created.
     */
    public ApiClient() {
        if (AppSession.getRequestQueue() == null)
            initRequestQueue(AppSession.getCurrentActivity());
    }

    /**
     * Treats a missing stored API base URL as logged out: it clears is_logged and starts
     * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. That flag brings a running login screen to the
     * top and finishes the activities above it. Callers return without sending anything when this
     * yields false.
     */
    private boolean ensureLoggedIn() {
        if (PreferencesStore.getString("last_selected_api_url") == null) {
            PreferencesStore.putBoolean("is_logged", false);
            AppSession.getCurrentActivity().startActivity(new Intent(AppSession.getCurrentActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return false;
        } else return true;
    }

    /**
     * Only API levels 16 through 19 take this branch; newer levels get Volley's default network
     * stack.
     */
    private void initRequestQueue(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
            // Ask Google Play services to update the security provider
            try {
                // installIfNeeded runs synchronously. On either failure the method reports the
                // cause and returns without storing a queue, so the shared queue stays null and
                // the next ApiClient constructor tries again.
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException e) {
                int errorCode = e.getConnectionStatusCode();
                // The repairable case also posts a system notification built from the connection
                // status code, so the user can update or enable Google Play services.
                GooglePlayServicesUtil.showErrorNotification(errorCode, context);
                SupportUtils.sendErrorReport(e.getCause(), "");
                return;
            } catch (GooglePlayServicesNotAvailableException e) {
                SupportUtils.sendErrorReport(e.getCause(), "");
                return;
            }

            HurlStack stack;

            // Connections go through TlsSocketFactory
            try {
                // HurlStack's first argument is a URL rewriter, left null here. If the socket
                // factory cannot be created, the plain HurlStack is used, so requests still go out
                // without it.
                stack = new HurlStack(null, new TlsSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                stack = new HurlStack();
            }

            // The queue stored here is shared by every ApiClient instance until something replaces
            // it through setRequestQueue.
            AppSession.setRequestQueue(Volley.newRequestQueue(context, stack));
        } else {
            // Normal Volley usage...
            AppSession.setRequestQueue(Volley.newRequestQueue(context));
        }
    }

    /**
     * Posts data to the stored base URL plus request_method and expects a JSON array, which
     * reaches listener as a JSONArray. A true is_logged adds the bearer token header.
     */
    public void sendJsonArrayRequest(String request_method, Response.Listener listener, Response.ErrorListener errorListener, JSONObject data, boolean is_logged) {
        if (!ensureLoggedIn())
            return;

        this.errorListener = errorListener;

        // Failure path of the asynchronous JSON calls: record the details, forward the error, then
        // report it.
        final Response.ErrorListener internalErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    // Only failures where the server answered carry a networkResponse, so the
                    // message and status code are saved only then. For example, an HTTP 500 stores
                    // "500" under error_networkResponse_statusCode.
                    if (error.networkResponse != null) {
                        PreferencesStore.putString("error_message", String.valueOf(error.getMessage()));
                        PreferencesStore.putString("error_networkResponse_statusCode", String.valueOf(error.networkResponse.statusCode));
                    }

                    // The caller's listener runs before any report is sent, and it also runs for
                    // timeouts and missing connections.
                    if (ApiClient.this.errorListener != null)
                        ApiClient.this.errorListener.onErrorResponse(error);

                    // Request timeouts and missing connections are not reported
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        // no report
                    } else {
                        // When the exception-logging endpoint itself fails, the previously stored
                        // request_method is left unchanged, so the stored value still names the
                        // earlier endpoint.
                        if (!request_method.equals("/MobileException/LogMobileException"))
                            PreferencesStore.putString("request_method", request_method);
                        // Only the cause of the Volley error is passed to the report, not the
                        // VolleyError itself.
                        SupportUtils.sendErrorReport(error.getCause(), "");
                    }
                }
            }
        };

        Request<JSONArray> request = new ArrayResponseRequest(
                Request.Method.POST,
                PreferencesStore.getString("last_selected_api_url") + request_method,
                data,
                listener,
                internalErrorListener) {

            // Decodes the body with the charset from the response headers, defaulting to UTF-8. An
            // exact "null" body becomes an empty array. Any other text goes to
            // ArrayResponseRequest's own parsing. If the charset is unsupported, the listener also
            // gets an empty array, as a success rather than an error.
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // A literal "null" body is treated as an empty array
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    if (jsonString.equals("null"))
                        return Response.success(new JSONArray(new ArrayList()), HttpHeaderParser.parseCacheHeaders(response));
                    else
                        return super.parseNetworkResponse(response);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return Response.success(new JSONArray(new ArrayList()), HttpHeaderParser.parseCacheHeaders(response));
            }

            // Volley calls this when it sends the request, so the token is read from
            // PreferencesStore at send time, not when the request is built. For example, token_id
            // "abc" gives the header value "bearer abc".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                if (is_logged)
                    params.put("Authorization", "bearer " + PreferencesStore.getString("token_id"));
                return params;
            }
        };

        // The shared tag lets callers cancel all tagged requests at once through the queue's
        // cancelAll.
        request.setTag("iMHC");
        // Each attempt starts with a 60000 ms timeout. Volley's default retry count and backoff
        // multiplier decide how many extra attempts are made and how the timeout grows between
        // them.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add returns at once. Volley later delivers the result or error to the listeners on the
        // main thread.
        AppSession.getRequestQueue().add(request);
    }

    /**
     * Returns null when no API URL is stored, and when the request fails, times out or is
     * interrupted.
     */
    public JSONObject sendJsonRequestSync(String requestMethod, JSONObject jsonData) {
        if (!ensureLoggedIn())
            return null;

        // The future serves as both the success and the error listener. get() therefore returns
        // the parsed object, or throws ExecutionException wrapping the VolleyError.
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // This JsonObjectRequest constructor chooses POST when jsonData is non-null and GET when
        // it is null.
        Request<JSONObject> request = new JsonObjectRequest(PreferencesStore.getString("last_selected_api_url") + requestMethod, jsonData, future, future) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                // The token header is always added here; there is no is_logged switch.
                params.put("Authorization", "bearer " + PreferencesStore.getString("token_id"));
                return params;
            }
        };

        // Each attempt times out after 50 seconds while get waits up to 60. No tag is set, so
        // cancelling by the shared tag does not reach this request.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSession.getRequestQueue().add(request);

        JSONObject response = null;
        try {
            // Any exception leaves response null.
            response = future.get(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }

        return response;
    }

    /**
     * Same flow as sendJsonArrayRequest but parses the body as a JSON object. It has no special
     * case for a literal "null" body.
     */
    public void sendJsonRequest(final String request_method, Response.Listener listener, Response.ErrorListener errorListener, JSONObject data, final boolean is_logged) {
        if (!ensureLoggedIn())
            return;

        this.errorListener = errorListener;

        final Response.ErrorListener internalErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        PreferencesStore.putString("error_message", String.valueOf(error.getMessage()));
                        PreferencesStore.putString("error_networkResponse_statusCode", String.valueOf(error.networkResponse.statusCode));
                    }

                    if (ApiClient.this.errorListener != null)
                        ApiClient.this.errorListener.onErrorResponse(error);

                    // Request timeouts and missing connections are not reported
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        // no report
                    } else {
                        if (!request_method.equals("/MobileException/LogMobileException"))
                            PreferencesStore.putString("request_method", request_method);
                        SupportUtils.sendErrorReport(error.getCause(), "");
                    }
                }
            }
        };

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                PreferencesStore.getString("last_selected_api_url") + request_method,
                data,
                listener,
                internalErrorListener) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                if (is_logged)
                    params.put("Authorization", "bearer " + PreferencesStore.getString("token_id"));

                return params;
            }
        };

        request.setTag("iMHC");
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSession.getRequestQueue().add(request);
    }

    /**
     * Posts a form-encoded password grant and hands the raw response text to listener; parsing the
     * token is left to the caller.
     */
    public void requestAccessToken(String requestMethod, Response.Listener listener, Response.ErrorListener errorListener, final String username, final String password, final String subdomain) {
        if (!ensureLoggedIn())
            return;

        this.errorListener = errorListener;

        // Only forwards the error. Nothing is saved to PreferencesStore and no error report is
        // sent.
        final Response.ErrorListener internalErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    if (ApiClient.this.errorListener != null)
                        ApiClient.this.errorListener.onErrorResponse(error);
            }
        };

        Request<String> request = new StringRequest(
                Request.Method.POST,
                PreferencesStore.getString("last_selected_api_url") + requestMethod,
                listener,
                internalErrorListener) {

            // Volley encodes these pairs into the request body instead of using a JSON body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "password");
                params.put("username", username);
                params.put("password", password);
                params.put("subdomain", subdomain);

                return params;
            }

            @Override
            public String getBodyContentType() {
                // Must match the URL-encoded body that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        request.setTag("iMHC");
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSession.getRequestQueue().add(request);
    }

    /**
     * Unlike the other send methods, this one skips ensureLoggedIn, posts to the uploader service
     * instead of the stored API URL, and sends no Authorization header.
     */
    public void uploaderLogin(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, JSONObject data) {

        this.errorListener = errorListener;

        final Response.ErrorListener internalErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        PreferencesStore.putString("error_message", String.valueOf(error.getMessage()));
                        PreferencesStore.putString("error_networkResponse_statusCode", String.valueOf(error.networkResponse.statusCode));
                    }

                    if (ApiClient.this.errorListener != null)
                        ApiClient.this.errorListener.onErrorResponse(error);

                    // Request timeouts and missing connections are not reported
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        // no report
                    } else {
                        // Stores a fixed text in place of an endpoint path, because this URL is
                        // not built from a request method.
                        PreferencesStore.putString("request_method", "!! Contact Alex Morgan if you see this");
                        SupportUtils.sendErrorReport(error.getCause(), "");
                    }
                }
            }
        };

        // Stored uploader URL unless it is missing or blank
        String UploaderUrl = PreferencesStore.getString("UploaderUrl") != null && !PreferencesStore.getString("UploaderUrl").equals("")
                ? PreferencesStore.getString("UploaderUrl")
                : "https://uploader-europe.service.example/";

        // "login/login" is appended directly, so a stored UploaderUrl must end with a slash to
        // form a valid path.
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                UploaderUrl + "login/login",
                data,
                listener,
                internalErrorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                return params;
            }
        };

        request.setTag("iMHC");
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSession.getRequestQueue().add(request);
    }
}
