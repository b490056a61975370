/*
 * Runs the login screen: a user with a stored session is sent straight on, and anyone else gets a
 * form for region, country, email and password. Countries are fetched from the server and split
 * into a region spinner and a country spinner, each with a "nothing selected" header row, and the
 * last stored region and country are preselected. A login click validates the form, then chains
 * three requests: token, language list, translations. Each success saves its data to
 * PreferencesStore and starts the next request. loginEnabled blocks new attempts until the chain
 * ends, and a connectivity receiver retries the country load once the device comes online.
 */
package com.talnenex.imhc_android.jcb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import com.google.gson.Gson;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.adapters.CountryListAdapter;
import com.talnenex.imhc_android.jcb.adapters.HeaderSpinnerAdapter;
import com.talnenex.imhc_android.jcb.adapters.StringSpinnerAdapter;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.NetworkState;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.LanguageList;
import com.talnenex.imhc_android.jcb.models.Collections.talneNexCountryList;
import com.talnenex.imhc_android.jcb.models.User;
import com.talnenex.imhc_android.jcb.models.talneNexCountry;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.models.translations.MainLabelsTranslatedObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends JCBBaseActivity {

    // Globals
    private ImageView regionFlagImage;
    /**
     * Each flag icon and field icon is tinted red on a login click when its part of the form is
     * invalid, and cleared when it is valid.
     */
    private ImageView countryFlagImage;
    private ImageView userNameImage;
    private ImageView userPasswordImage;
    private Spinner regionSpinner;
    private Spinner countrySpinner;
    private AutoCompleteTextView emailInput;
    private EditText passwordInput;
    private ProgressBar loginProgress;
    /**
     * Distinct continents in the order first seen in allCountries; region spinner position p maps
     * to index p - 1 because position 0 is the header row.
     */
    private ArrayList<String> continentNames;
    private talneNexCountryList allCountries;
    /**
     * Subset of allCountries for the chosen region, rebuilt on every region pick; country spinner
     * position p maps to index p - 1.
     */
    private talneNexCountryList regionCountries;
    /**
     * Raw stored entries of the form "email|password", taken from last_logged_accounts; stays null
     * when nothing is stored.
     */
    private String[] savedAccounts;
    private String email = "";
    private String password = "";
    /**
     * Cleared when a login chain starts and set back on every way it can end (token error,
     * language error, translation error, translation success), so a second click cannot start a
     * parallel login.
     */
    private boolean loginEnabled = true;
    private String selectedContinent = "";
    private String selectedCountryName = "";
    /**
     * Set by the country spinner listener and written to preferences only after a successful token
     * request.
     */
    private String selectedSubdomain = "";
    /**
     * Both flags gate the login button; countrySelected is reset whenever a new region is picked.
     */
    private boolean countrySelected;
    private boolean regionSelected;
    /**
     * No-op default so onResume and onPause always have a receiver to register and unregister,
     * even for a logged-in user or when the network is already up; onCreate may replace it before
     * onResume runs.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Requests the country list, builds the spinners on success, and on failure either retries
     * against another region or shows the generic error dialog.
     */
    private void loadCountries() {
        PreferencesStore countriesRequest = new PreferencesStore();
        // The request object carries its own success and error callbacks;
        // ApiRequests.listCountries is handed the configured object.
        countriesRequest.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Gson maps the JSON array onto talneNexCountryList; the spinners are built only
                // after allCountries is filled, because populateSpinners iterates it.
                allCountries = new Gson().fromJson(response.toString(), talneNexCountryList.class);
                populateSpinners();
            }
        };
        countriesRequest.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No-connection and timeout errors go straight to the dialog. Any other error
                // retries only while AppSession.selectNextRegion() returns true, so the retries
                // stop once it returns false.
                if (!(error instanceof NoConnectionError) && !(error instanceof TimeoutError) && AppSession.selectNextRegion()) {
                    loadCountries();
                } else {
                    showErrorDialog();
                }
            }
        };
        ApiRequests.listCountries(countriesRequest);
    }

    /**
     * Attaches the selection listeners first and only then sets the region adapter. The
     * programmatic selections below (auto-pick of a single region or restore of a stored one)
     * therefore reach the region listener, which in turn fills the country spinner.
     */
    private void populateSpinners() {

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so picking it changes nothing and leaves the
                // previous flags as they were.
                if (position > 0) {
                    String continent = continentNames.get(position - 1);
                    regionSelected = true;
                    // A country of the new region has to be picked again
                    countrySelected = false;
                    regionCountries = new talneNexCountryList();
                    // Filters by exact, case-sensitive continent match; for continents europe,
                    // asia, europe and a pick of "europe", the first and third countries are kept.
                    for (talneNexCountry country : allCountries) {
                        if (continent.equals(country.Continent))
                            regionCountries.add(country);
                    }
                    // Fresh header row for the country spinner; a new adapter replaces the old one
                    // on each region pick.
                    final View emptyView = LayoutInflater.from(AppSession.getCurrentActivity()).inflate(R.layout.spinner_row_nothing_selected, null);
                    ((TextView) emptyView.findViewById(R.id.textViewNothingSelected)).setText("Select country");
                    CountryListAdapter adapter = new CountryListAdapter(AppSession.getCurrentActivity(), R.layout.spinner_bottom_centered, regionCountries);
                    HeaderSpinnerAdapter spinnerAdapter = new HeaderSpinnerAdapter(adapter, emptyView, AppSession.getCurrentActivity());
                    countrySpinner.setAdapter(spinnerAdapter);
                    // With one country there is nothing to choose: the spinner is locked and row 1
                    // is selected, which the country listener turns into countrySelected = true.
                    if (regionCountries.size() == 1) {
                        countrySpinner.setEnabled(false);
                        countrySpinner.setSelection(1);
                    } else {
                        // Defaults to 0, the header, so when no stored country matches, the user
                        // has to choose and countrySelected stays false.
                        int i = 0;
                        if (PreferencesStore.getString("country_name") != null) {
                            if (!PreferencesStore.getString("country_name").equals("")) {
                                // Spinner position 0 is the "nothing selected" row
                                int index = 1;
                                for (talneNexCountry country : regionCountries) {
                                    if (country.Name.equals(PreferencesStore.getString("country_name"))) {
                                        i = index;
                                        break;
                                    }
                                    index++;
                                }
                            }
                        }
                        countrySpinner.setEnabled(true);
                        countrySpinner.setSelection(i);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Offsets the header row; position 1 is the first country of the current
                    // region.
                    talneNexCountry selectedCountry = regionCountries.get(position - 1);
                    if (selectedCountry != null) {
                        // Called on every country pick with that country's continent, so the last
                        // pick is applied before the login button can send a token request.
                        AppSession.selectApiUrl(selectedCountry.Continent);
                        selectedContinent = selectedCountry.Continent;
                        selectedCountryName = selectedCountry.Name;
                        selectedSubdomain = selectedCountry.Subdomain;
                        countrySelected = true;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // contains keeps the first occurrence only; continents europe, asia, europe give
        // ["europe", "asia"].
        continentNames = new ArrayList<>();
        for (talneNexCountry country : allCountries) {
            if (!continentNames.contains(country.Continent))
                continentNames.add(country.Continent);
        }
        final View emptyView = LayoutInflater.from(AppSession.getCurrentActivity()).inflate(R.layout.spinner_row_nothing_selected, null);
        ((TextView) emptyView.findViewById(R.id.textViewNothingSelected)).setText("Select region");
        // populateSpinners runs again on every successful loadCountries, for example after a
        // connectivity broadcast, so the old selection and adapter are cleared before the new list
        // is attached.
        regionSpinner.setSelection(0);
        regionSpinner.setAdapter(null);
        StringSpinnerAdapter adapter =
                new StringSpinnerAdapter(AppSession.getCurrentActivity(), R.layout.spinner_bottom_centered, continentNames);
        final HeaderSpinnerAdapter spinnerAdapter = new HeaderSpinnerAdapter(adapter, emptyView, AppSession.getCurrentActivity());
        regionSpinner.setAdapter(spinnerAdapter);
        // A single region is locked and auto-selected, which cascades through the region listener
        // to the country spinner.
        if (continentNames.size() == 1) {
            regionSpinner.setEnabled(false);
            regionSpinner.setSelection(1);
        } else {
            if (PreferencesStore.getString("country_region") != null) {
                if (!PreferencesStore.getString("country_region").equals("")) {
                    // Starts at 1 to skip the header; for ["europe", "asia"] and a stored
                    // country_region of "asia", row 2 is selected. When nothing matches, row 0
                    // stays selected.
                    int i = 1;
                    for (String name : continentNames) {
                        if (name.equals(PreferencesStore.getString("country_region"))) {
                            regionSpinner.setSelection(i);
                            break;
                        }
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the form-or-forward decision once per creation; a logged-in user never gets the
        // form views, so those fields stay null in that case.
        super.onCreate(savedInstanceState);

        AppSession.recordActivity(this, false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide status bar and title
        // The title feature has to be requested before setContentView adds content, so this comes
        // ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a last API URL or a stored email, the API URL is reset to the "europe" choice
        // before anything else is requested.
        if (PreferencesStore.getString("last_selected_api_url") == null
                || PreferencesStore.getString("last_selected_api_url").equals("")
                || PreferencesStore.getString("email") == null
                || PreferencesStore.getString("email").equals("")) {
            AppSession.selectApiUrl("europe");
        }

        // Counts as logged in only when is_logged is true and a non-empty token_id is stored.
        if ((PreferencesStore.getBoolean("is_logged") == true)
                && (PreferencesStore.getString("token_id") != null)
                && (!PreferencesStore.getString("token_id").equals(""))) {

            // This flag is written as false after every fresh login, so a new session goes to
            // JCBCentresActivity first and reaches the list screen only once the flag is set true.
            if (PreferencesStore.getBoolean("jcbHaveDownloadedTemplates")) {
                startActivity(new Intent(LoginActivity.this, JCBMHCListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(LoginActivity.this, JCBCentresActivity.class));
            }

        } else {
            // User is not logged, log him in by filling form

            setContentView(R.layout.activity_login);

            regionFlagImage = (ImageView) findViewById(R.id.imageViewRegion);
            countryFlagImage = (ImageView) findViewById(R.id.imageViewCountryFlag);
            userNameImage = (ImageView) findViewById(R.id.imageViewUserName);
            userPasswordImage = (ImageView) findViewById(R.id.imageViewUserPassword);
            regionSpinner = (Spinner) findViewById(R.id.spinnerLoginSelectRegion);
            countrySpinner = (Spinner) findViewById(R.id.spinnerLoginSelectCountry);
            emailInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewLoginEmail);
            passwordInput = (EditText) findViewById(R.id.editTextLoginPassword);
            loginProgress = (ProgressBar) findViewById(R.id.progressBarLoginButton);

            // Reset every time the form is shown.
            PreferencesStore.putBoolean("isLatestClickOffline", false);

            if (PreferencesStore.getString("last_logged_accounts") != null) {
                String[] logged = PreferencesStore.getString("last_logged_accounts").split(";");
                savedAccounts = logged;
                String[] emails = new String[logged.length];
                int i = 0;
                for (String account : logged) {
                    emails[i] = account.split("\\|")[0];
                    i++;
                }
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        R.layout.autofill_email_row, emails);
                // Suggestions appear after a single typed character.
                emailInput.setThreshold(1);
                emailInput.setAdapter(adapter);
            }

            emailInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The local email and password shadow the fields of the same name, so this
                    // only fills the password box and leaves the login fields untouched.
                    for (String account : savedAccounts) {
                        String[] items = account.split("\\|", -1);
                        String email = items[0];
                        String password = items[1];
                        // Matches against the text of the clicked suggestion row; when duplicate
                        // emails are stored, the last matching entry's password wins.
                        if (email.equals(((TextView) view.findViewById(R.id.textViewAutoFillOnEmail)).getText().toString()))
                            passwordInput.setText(password);
                    }
                }
            });

            findViewById(R.id.scrollViewLogin).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap outside the inputs drops focus and hides the keyboard for whichever
                    // field had it.
                    if (emailInput.isFocused()) {
                        emailInput.clearFocus();
                        InputMethodManager keyboard = (InputMethodManager) AppSession.getCurrentActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (keyboard != null)
                            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (passwordInput.isFocused()) {
                        passwordInput.clearFocus();
                        InputMethodManager keyboard = (InputMethodManager) AppSession.getCurrentActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (keyboard != null)
                            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so the scroll view still
                    // scrolls.
                    return false;
                }
            });

            // Setup clicker on login button
            findViewById (R.id.buttonLoginUser)
                .setOnClickListener (new View.OnClickListener() {
                    public void onClick(View view) {

                        // Get email and password
                        email = emailInput.getText().toString().trim();
                        // The email is trimmed but the password is taken as typed, so surrounding
                        // spaces count toward its validity.
                        password = passwordInput.getText().toString();

                        // Test for validation
                        boolean emailValid = SupportUtils.isValidEmail(email);
                        // All four checks run on every click, so each icon shows the current state
                        // even when login is blocked.
                        boolean passwordValid = SupportUtils.isValidPassword(password);

                        if (regionSelected)
                            regionFlagImage.clearColorFilter();
                        else
                            regionFlagImage.setColorFilter(Color.RED);

                        if (countrySelected)
                            countryFlagImage.clearColorFilter();
                        else
                            countryFlagImage.setColorFilter(Color.RED);

                        if (emailValid)
                            userNameImage.clearColorFilter();
                        else
                            userNameImage.setColorFilter(Color.RED);

                        if (passwordValid)
                            userPasswordImage.clearColorFilter();
                        else
                            userPasswordImage.setColorFilter(Color.RED);

                        // Every form check must pass and no other attempt may be in flight; an
                        // invalid click only updates the icon tints.
                        if (loginEnabled && regionSelected && countrySelected && emailValid && passwordValid) {
                            // Offline clicks show the error dialog and leave loginEnabled true, so
                            // the user can retry once connected.
                            if (NetworkState.isConnected()) {
                                // Cleared before any request is queued, so a fast second click
                                // fails the loginEnabled check above.
                                loginEnabled = false;
                                // Update UI: show progress bar
                                loginProgress.setVisibility(View.VISIBLE);
                                // Attempt to log into the server
                                PreferencesStore tokenRequest = new PreferencesStore();
                                tokenRequest.listener = new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The date format lets Gson read timestamp strings without
                                        // a zone in the User response.
                                        Gson gson = new GsonBuilder()
                                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                                .create();
                                        User loggedUser = gson.fromJson(response, User.class);
                                        // The token and account details are written before the
                                        // language and translation steps, so a later failure in
                                        // that chain still leaves them stored.
                                        PreferencesStore.putString("token_id", loggedUser.access_token);
                                        // expires_in times 1000 is stored as text next to the
                                        // current time in milliseconds; an expires_in of 3600 is
                                        // stored as "3600000".
                                        PreferencesStore.putString("token_timestamp", String.valueOf(loggedUser.expires_in * 1000));
                                        PreferencesStore.putString("current_timestamp", String.valueOf(System.currentTimeMillis()));
                                        PreferencesStore.putString("user_name", loggedUser.FullName);
                                        PreferencesStore.putString("email", email);
                                        PreferencesStore.putString("password", password);
                                        PreferencesStore.putInt("dealer_id", loggedUser.DealerID);
                                        PreferencesStore.putInt("login_user_id", loggedUser.UserID);
                                        PreferencesStore.putString("UploaderUrl", loggedUser.UploaderUrl);
                                        PreferencesStore.putString("country_region", selectedContinent);
                                        PreferencesStore.putString("country_name", selectedCountryName);
                                        PreferencesStore.putString("country_subdomain", selectedSubdomain);
                                        // The user's culture wins when present and non-empty;
                                        // otherwise the dealer's culture is stored, and that value
                                        // drives the translation request below.
                                        if (loggedUser.UserCulture != null && !loggedUser.UserCulture.equals(""))
                                            PreferencesStore.putString("country_culture", loggedUser.UserCulture);
                                        else
                                            PreferencesStore.putString("country_culture", loggedUser.DealerCulture);
                                        // Runs after the stored email and password are written,
                                        // before the language request.
                                        AppSession.addLoggedAccount(email, password);

                                        // Second step of the chain: languages for the chosen
                                        // country's subdomain.
                                        PreferencesStore languagesRequest = new PreferencesStore();
                                        languagesRequest.listener = new Response.Listener<JSONArray>() {
                                            @Override
                                            public void onResponse(JSONArray response) {
                                                LanguageList languages =  new Gson().fromJson(response.toString(), LanguageList.class);
                                                // The parsed list is written back to JSON under
                                                // lastSelectedLanguageList.
                                                PreferencesStore.putString("lastSelectedLanguageList", new Gson().toJson(languages));

                                                // Third step: translations for the culture stored a
                                                // few lines above.
                                                PreferencesStore translationsRequest = new PreferencesStore();
                                                translationsRequest.listener = new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(final JSONObject response) {
                                                        // Parsing and saving the translations run off the
                                                        // main thread; view changes and the next screen are
                                                        // posted back to the UI thread below.
                                                        SupportUtils.runInBackground(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final MainLabelsTranslatedObject translatedLabels =
                                                                        new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                                                                                .fromJson(response.toString(), MainLabelsTranslatedObject.class);
                                                                SupportUtils.saveTranslations(translatedLabels);
                                                                loginEnabled = true;
                                                                // is_logged turns true only here, after translations
                                                                // are saved, so a failure in the token, language or
                                                                // translation step keeps the form on the next
                                                                // launch. The false flag sends the next auto-login
                                                                // to JCBCentresActivity.
                                                                PreferencesStore.putBoolean("jcbHaveDownloadedTemplates", false);
                                                                PreferencesStore.putBoolean("is_logged", true);
                                                                // Views may only be touched and activities started
                                                                // from the UI thread, hence the post from the
                                                                // background task.
                                                                AppSession.getCurrentActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loginProgress.setVisibility(View.GONE);
                                                                        SupportUtils.sendDeviceInfo();
                                                                        startActivity(new Intent(LoginActivity.this, JCBCentresActivity.class));
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                };
                                                translationsRequest.errorListener = new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A failed translation request re-enables login and
                                                        // hides progress; the token and culture already
                                                        // stored remain.
                                                        loginEnabled = true;
                                                        loginProgress.setVisibility(View.GONE);
                                                        showErrorDialog();
                                                    }
                                                };
                                                // Reads the culture back from preferences, where it
                                                // was written by the token success callback.
                                                ApiRequests.translateImhc(translationsRequest, PreferencesStore.getString("country_culture"));
                                            }
                                        };
                                        languagesRequest.errorListener = new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed language request ends the chain the same
                                                // way as a translation failure.
                                                loginEnabled = true;
                                                loginProgress.setVisibility(View.GONE);
                                                showErrorDialog();
                                            }
                                        };
                                        ApiRequests.listLanguages(languagesRequest, selectedSubdomain);
                                    }
                                };

                                // Every token failure, whatever its cause, shows the
                                // wrong-email-password-or-locked message rather than the generic
                                // error dialog.
                                tokenRequest.errorListener = new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        loginEnabled = true;
                                        // Update UI: hide progress bar
                                        loginProgress.setVisibility(View.GONE);
                                        final MessageDialog messages =
                                                MessageDialog.create(AppSession.getCurrentActivity());
                                        messages.setTitleText(MainLabels.getPleaseNote());
                                        messages.setMessageText(MainLabels.getWrongEmailPasswordOrLocked());
                                        messages.setShowHeader(true);
                                        // Uses padding 100, where the generic showErrorDialog uses
                                        // 0.
                                        messages.setMessagePadding(100);
                                        messages.setShowButton(true);
                                        messages.setSingleButtonText(MainLabels.getOk());
                                        messages.setSingleButtonListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                messages.dismiss();
                                            }
                                        });
                                        messages.show();
                                    }
                                };
                                // Starts the chain with the trimmed email, the typed password and
                                // the chosen country's subdomain.
                                ApiRequests.requestToken(tokenRequest, email, password, selectedSubdomain);

                            } else {
                                // Reached only when NetworkState reports no connection at click
                                // time; no request is made.
                                final MessageDialog messages = MessageDialog.create(AppSession.getCurrentActivity());
                                messages.setTitleText(MainLabels.getPleaseNote());
                                messages.setMessageText(MainLabels.getThereWasAnErrorBigDialog());
                                messages.setShowHeader(true);
                                messages.setMessagePadding(100);
                                messages.setShowButton(true);
                                messages.setSingleButtonText(MainLabels.getOk());
                                messages.setSingleButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messages.dismiss();
                                    }
                                });
                                messages.show();
                            }
                        }
                    }
                });

            // When offline, the no-op receiver is swapped for one that loads countries on a
            // connectivity broadcast. onCreate finishes before onResume, so the replacement is the
            // receiver that gets registered.
            if (NetworkState.isConnected()) {
                loadCountries();
            } else {
                // Load the countries once the device goes online
                connectivityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Each broadcast received while connected reloads the countries and
                        // rebuilds both spinners, resetting the region selection.
                        if (NetworkState.isConnected())
                            loadCountries();
                    }
                };
            }
        }
    }

    /**
     * Generic failure dialog shared by the country load and by the language and translation steps
     * of login; the OK button only dismisses it.
     */
    private void showErrorDialog() {
        final MessageDialog messages = MessageDialog.create(AppSession.getCurrentActivity());
        messages.setTitleText(MainLabels.getPleaseNote());
        messages.setMessageText(MainLabels.getThereWasAnErrorDialog());
        messages.setShowHeader(true);
        messages.setMessagePadding(0);
        messages.setShowButton(true);
        messages.setSingleButtonText(MainLabels.getOk());
        messages.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messages.dismiss();
            }
        });
        messages.show();
    }

    /**
     * Appropriate Java housekeeping. Listeners need to be "paused" when an activity is no longer
     * going to be displayed.
     */
    @Override
    public void onPause () {
        // Balances the registration made in onResume; Android always calls onResume before
        // onPause, so the receiver being removed is registered.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes true here, where onCreate passed false.
        AppSession.recordActivity(this, true);
        // Listens for the platform connectivity-change broadcast, using whichever receiver the
        // field holds at this point.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
