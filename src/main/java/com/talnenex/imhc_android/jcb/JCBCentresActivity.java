/*
 * Lets a signed-in user pick a centre, then downloads that centre's templates and opens the MHC
 * list. onCreate calls authenticate, which renews the token when needed and then calls
 * loadCentres. A single centre is chosen automatically; several are shown in a list whose tap
 * leads to downloadTemplates; none shows a no-access dialog that logs out. Token, centre and
 * timing values go through PreferencesStore, and itemClickEnabled blocks repeated taps while a
 * download is running.
 */
package com.talnenex.imhc_android.jcb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.adapters.CentreListAdapter;
import com.talnenex.imhc_android.jcb.dialogs.LoaderDialog;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Centre;
import com.talnenex.imhc_android.jcb.models.Collections.CentreList;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.User;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request builds a new PreferencesStore that carries its success and error listeners, and
 * then hands it to an ApiRequests call.
 */
public class JCBCentresActivity extends JCBBaseActivity {

    /**
     * Set only when more than one centre is returned; the row click listener reads centre id, name
     * and date from it by position.
     */
    private CentreListAdapter centreAdapter;
    /**
     * Cleared by a row tap and set again when the template download succeeds or fails, so only one
     * download runs at a time.
     */
    private boolean itemClickEnabled = true;
    /**
     * Set when a non-empty centre list arrives, before recordElapsedMinutes can run, because that
     * method reads it.
     */
    private Date centresLoadedAt;

    /**
     * Stores, in minutes, the difference between the centre's current date and time and the moment
     * the centres were loaded on this device.
     */
    private void recordElapsedMinutes(Date dealerDate)
    {
        long difference = dealerDate.getTime() - this.centresLoadedAt.getTime();
        // Integer division truncates toward zero, so 150000 ms becomes 150 s and then 2 minutes.
        // The result is negative when the centre's date is earlier than the load time.
        int differenceInMinutes = (int) (difference / 1000 / 60);
        PreferencesStore.putInt("differenceInMinutes", differenceInMinutes);
    }

    /* AUTHENTICATE */

    private void authenticate()
    {
        // When the token is still valid the renewal request is skipped and centres load at once.
        if (SupportUtils.isTokenExpired()) {
            PreferencesStore api = new PreferencesStore();

            api.listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                    User user = builder.create().fromJson(response.toString(), User.class);

                    // If the response has no access token, nothing is stored, no dialog is shown
                    // and centres are not loaded.
                    if (user.access_token != null) {
                        PreferencesStore.putString("token_id", user.access_token);
                        // expires_in is multiplied by 1000 and stored as text next to the current
                        // time in milliseconds, so the two can be compared later.
                        PreferencesStore.putString("token_timestamp", String.valueOf(user.expires_in * 1000));
                        PreferencesStore.putString("current_timestamp", String.valueOf(System.currentTimeMillis()));
                        PreferencesStore.putString("UploaderUrl", user.UploaderUrl);

                        JCBCentresActivity.this.loadCentres();
                    }
                }
            };

            api.errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showRetryDialog();
                }
            };

            // Renewal uses the email, password and country subdomain kept in preferences.
            ApiRequests.renewToken(api, PreferencesStore.getString("email"), PreferencesStore.getString("password"), PreferencesStore.getString("country_subdomain"));

        } else {
            this.loadCentres();
        }

    }

    /* DOWNLOAD TEMPLATES */

    private void downloadTemplates()
    {
        final LoaderDialog loader = new LoaderDialog(this, MainLabels.getPleaseWaitDownloadInProgress());
        loader.show();

        // These fetches are started before the template request, and their results are not used by
        // this method.
        SupportUtils.fetchMakes();
        SupportUtils.fetchModels();
        SupportUtils.fetchTyreData();
        SupportUtils.fetchTemplateVersion();
        SupportUtils.fetchDealerCustomTemplate();

        final PreferencesStore api = new PreferencesStore();

        api.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {


                // Parsing and saving run off the UI thread; dismissing the loader and starting the
                // next screen are posted back through runOnUiThread.
                SupportUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();

                        JCBTemplateList templateList = gson.fromJson(response.toString(), JCBTemplateList.class);

                        //saving templates.
                        CollectionStore.saveTemplates(templateList);
                        // Sets a flag saying templates have been saved, which other code can read.
                        PreferencesStore.putBoolean("jcbHaveDownloadedTemplates", true);

                        itemClickEnabled = true;

                        AppSession.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                                // JCBMHCListActivity instance instead of stacking a new one on
                                // top.
                                startActivity(new Intent(JCBCentresActivity.this, JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                    }
                });
            }
        };

        api.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no message is shown; taps are enabled again, so choosing a centre
                // once more retries the download.
                itemClickEnabled = true;
                loader.dismiss();
            }
        };

        // Reads the centre_id that both callers store just before calling this method, so that
        // value must be written first.
        ApiRequests.listAllJcbTemplates(api, PreferencesStore.getInt("centre_id"), PreferencesStore.getString("country_culture"));
    }

    // LOAD CENTRES

    private void loadCentres()
    {
        PreferencesStore api = new PreferencesStore();

        api.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                Gson gson = gsonBuilder.create();

                CentreList centreList = gson.fromJson(response.toString(), CentreList.class);

                // Three cases follow: zero centres shows the no-access dialog, one centre is
                // selected automatically, and more than one fills the list.
                if (centreList.size() > 0) {

                    // One timestamp serves every centre, so a later tap still measures against the
                    // moment the list arrived, not the moment of the tap.
                    centresLoadedAt = Calendar.getInstance().getTime();

                    if (centreList.size() > 1) {
                        //show list and load template after selecting centre.
                        centreAdapter = new CentreListAdapter(R.layout.listview_centers_row, centreList);

                        ListView centersListView = (ListView) findViewById(R.id.listViewJCBCentersList);
                        centersListView.setAdapter(centreAdapter);

                        centersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Click event for single list row
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if (itemClickEnabled) {
                                    itemClickEnabled = false;

                                    // Centre id and name are saved before downloadTemplates, which
                                    // reads centre_id for its request.
                                    PreferencesStore.putInt("centre_id", centreAdapter.getCentreId(position));
                                    PreferencesStore.putString("centre_name", centreAdapter.getName(position));

                                    recordElapsedMinutes(centreAdapter.getDate(position));

                                    downloadTemplates();
                                }

                            }
                        });

                    } else {
                        //auto select first centre and load templates.
                        Centre selectedCentre = centreList.get(0);

                        PreferencesStore.putInt("centre_id", selectedCentre.CentreID);
                        PreferencesStore.putString("centre_name", selectedCentre.Name);

                        // The centre's CurrentDate is compared with centresLoadedAt, which was set
                        // just above.
                        recordElapsedMinutes(selectedCentre.CurrentDate);

                        downloadTemplates();
                    }

                } else {
                    //user does not have any access

                    final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());

                    dialog.setTitleText(MainLabels.getPleaseNote());
                    dialog.setMessageText("You do not have access, please contact support.");
                    // Back and outside taps are both disabled, so OK is the only way out, and it
                    // logs the user out.
                    dialog.setBackCancelable(false);
                    dialog.setOutsideCancelable(false);
                    dialog.setIconVisibility(View.VISIBLE);
                    dialog.setSingleButtonText(MainLabels.getOk());

                    dialog.setSingleButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing is_logged before opening LoginActivity records that the
                            // user is signed out.
                            PreferencesStore.putBoolean("is_logged", false);

                            startActivity(new Intent(JCBCentresActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }

                    });

                    dialog.show();
                }
            }
        };

        api.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryDialog();
            }
        };

        // The centres are requested for the dealer and user ids saved in preferences.
        ApiRequests.listUserCentres(api, PreferencesStore.getInt("dealer_id"), PreferencesStore.getInt("login_user_id"));
    }

    /**
     * Shown when the token renewal or the centre list fails. Retry starts authenticate again.
     */
    private void showRetryDialog()
    {
        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());

        dialog.setTitleText(MainLabels.getPleaseNote());
        dialog.setMessageText(MainLabels.getThereWasAnErrorDialog());
        dialog.setIconVisibility(View.VISIBLE);
        dialog.setSingleButtonText(MainLabels.getRetry());

        dialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retry goes back through authenticate, so the token is checked again before
                // centres are reloaded.
                authenticate();
            }
        });

        dialog.show();
    }

    /* LIFE CYCLE METHODS */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with AppSession, passing false here and true from onResume.
        AppSession.recordActivity(this, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.jcb_activity_centers);

        TextView textViewJCBCentersLabel = (TextView) findViewById(R.id.textViewJCBCentersLabel);
        textViewJCBCentersLabel.setText(MainLabels.getDealers());

        // This and the error dialog's Retry are the only entry points that load centres. onResume
        // does not reload them.
        this.authenticate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume keeps AppSession pointing at this activity after
        // another screen has been in front; the dialogs and the background callback get their
        // activity from it.
        AppSession.recordActivity(this, true);
    }
}
