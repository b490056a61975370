/*
 * An Android screen with three tabs: a job pool of MHCs loaded from the server (or from a cached
 * copy when offline), an in-progress list built from the locally stored offline entries in
 * CollectionStore.offlineMultipleMHCDataList, and a profile panel. It also runs the network work
 * around those lists: token renewal, uploading checked offline entries, downloading labels and
 * templates, and checking the app version. Network actions are passed as small integer codes
 * through verifyLoginThenRun, which renews the token if needed and then dispatches through
 * runAction. The job pool leaves out any MHC whose Registration matches an offline entry, so one
 * job never shows in both tabs. Many flows end by relaunching this activity, which rebuilds both
 * lists from stored data.
 */
package com.talnenex.imhc_android.jcb;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import com.google.gson.Gson;
import me.leolin.shortcutbadger.ShortcutBadger;
import androidx.core.content.ContextCompat;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.adapters.LanguageListAdapter;
import com.talnenex.imhc_android.jcb.adapters.MHCListAdapter;
import com.talnenex.imhc_android.jcb.dialogs.LoaderDialog;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.LanguageList;
import com.talnenex.imhc_android.jcb.models.Collections.MHCList;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.JCBConcern;
import com.talnenex.imhc_android.jcb.models.JCBGroup;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.JCBSubGroup;
import com.talnenex.imhc_android.jcb.models.JCBTemplate;
import com.talnenex.imhc_android.jcb.models.Language;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.ResponseObject;
import com.talnenex.imhc_android.jcb.models.User;
import com.talnenex.imhc_android.jcb.models.Version;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.models.translations.MainLabelsTranslatedObject;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBAddMachineActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.NetworkState;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.support.animation.ResizeAnimation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate wires every view and listener once. The onResume and onPause pair then register and
 * unregister the connectivity receiver. Uploads, deletes and template downloads usually relaunch
 * this class rather than patching views, so most state here is rebuilt on each launch.
 */
public class JCBMHCListActivity extends JCBBaseActivity
{
    /**
     * Set by the Enter key just before the search field loses focus, so the focus-loss animation
     * is skipped and the field stays narrow. It is cleared by the next focus gain or by Cancel,
     * and Cancel then plays the widening animation itself.
     */
    private boolean skipFocusAnimation = false;
    
    /**
     * Once a tab method or the profile click has run, exactly one of these three flags is true.
     * Each tab handler returns early when its own flag is already set, so a second tap on the
     * current tab reloads nothing. All three start false, so the first showOnlineTab or
     * showOfflineTab call in onCreate always runs in full.
     */
    private boolean onlineMode = false;
    private boolean offlineMode = false;
    private boolean profileMode = false;
    
    /**
     * Counts consecutive idle stops at the very top of the online list. Two stops in a row trigger
     * a refresh. Tab switches, refreshes and scrolling away reset it to 0.
     */
    private int scrollPullCount = 0;
    
    /**
     * True while a job pool request is in flight. fetchOnlineMHCs ignores calls until the response
     * or error handler sets it back to false.
     */
    private boolean loadingMHCs = false;
    /**
     * These three guards use the inverse sense: true means idle and a new run may start. Each flow
     * sets its guard to false on entry, and its success and error handlers set it back to true,
     * which stops double taps from starting a second download or upload.
     */
    private boolean templatesLoading = true;
    private boolean uploadInProgress = true;
    private boolean downloadInProgress = true;
    
    /**
     * Number of 401 retries made through verifyLoginThenRun. When a 401 arrives with the count
     * already at 2, the count is reset and a full credential login is forced instead.
     */
    private int retryCount = 0;
    
    private ProgressBar progressBar;
    private RelativeLayout headerWrapper;
    private RelativeLayout profileContainer;
    private RelativeLayout selectAllLayout;
    private ImageView selectAllStatus;
    private boolean selectAll;
    private TextView onlineButtonLabel;
    private TextView offlineButtonLabel;
    private TextView profileButtonLabel;
    private ImageView onlineButtonIcon;
    private ImageView offlineButtonIcon;
    private ImageView profileButtonIcon;
    private RelativeLayout offlineIndexWrapper;
    private TextView offlineIndexLabel;
    
    private Spinner languageSpinner;
    /**
     * Parsed from the JSON saved under lastSelectedLanguageList, so it can be null when nothing
     * was saved. Its order matches the spinner positions because the spinner adapter is built from
     * this same list.
     */
    private LanguageList languages;
    
    private ListView onlineList;
    private ListView offlineList;
    
    /**
     * onlineMHCs holds the full server or cached list, and the visible job pool is a filtered copy
     * made in refreshMHCLists. offlineMHCs holds the very objectOfMHC instances of the stored
     * entries, so a check flag toggled through this list is seen by the delete and upload loops,
     * which read entry.objectOfMHC.
     */
    private MHCList onlineMHCs;
    private MHCList offlineMHCs;
    
    /**
     * onlineAdapter is rebuilt on each refresh. offlineAdapter exists only when offline entries
     * were found, so code that notifies it first checks that offlineMHCs is non-empty.
     */
    private MHCListAdapter onlineAdapter;
    private MHCListAdapter offlineAdapter;
    
    private RelativeLayout addMHCButton;
    private RelativeLayout searchWrapper, searchImageAndLabel;
    private TextView searchLabel;
    private AutoCompleteTextView searchInput;
    private RelativeLayout offlineUploadButton;
    private RelativeLayout offlineDeleteButton;
    
    /**
     * Enables or disables the language spinner as connectivity changes, because a language change
     * downloads labels and needs the network.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With one language or none the spinner stays as onCreate left it: disabled or hidden.
            if (languages != null && languages.size() > 1 && languageSpinner != null)
            {
                if (NetworkState.isConnected())
                    languageSpinner.setEnabled(true);
                else
                    languageSpinner.setEnabled(false);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this instance with AppSession. Many dialogs, loaders and UI-thread hops below
        // reach the screen through AppSession.getCurrentActivity() instead of this.
        AppSession.recordActivity(this, false);
        
        // Android requires requestWindowFeature to be called before setContentView, so this order
        // must be kept.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jcb_mhc_list_activity);

        progressBar = (ProgressBar) findViewById(R.id.progressBarJCBMHCListMain);

        profileContainer = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListProfileContainer);
        TextView profileUserName = (TextView) findViewById(R.id.textViewJCBMHCListProfileUserName);
        Button profileLogOutButton = (Button) findViewById(R.id.buttonJCBMHCListProfileLogOut);
        // Log out only clears the is_logged preference and opens the login screen (see logOut).
        profileLogOutButton.setText(MainLabels.getLogOut());
        profileLogOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logOut();
            }
        });
        Button profileSyncTemplatesButton = (Button) findViewById(R.id.buttonJCBMHCListProfileSyncTemplates);
        profileSyncTemplatesButton.setText(MainLabels.getUpdateAllTemplates());
        profileSyncTemplatesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Action 2 refreshes the stored template version and then downloads all templates.
                // Without a connection an OK-only error dialog is shown and nothing is requested.
                if (NetworkState.isConnected())
                    verifyLoginThenRun(2);
                else
                {
                    final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                    dialog.setTitleText(MainLabels.getPleaseNote());
                    dialog.setMessageText(MainLabels.getThereWasAnErrorBigDialog());
                    dialog.setBackCancelable(true);
                    dialog.setMessagePadding(0);
                    dialog.setNegativeButtonText(MainLabels.getOk());
                    dialog.setNegativeButtonListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    
                    dialog.show();
                }
            }
        });
        
        // Shows the name saved at login; the same value is later written into new offline MHCs as
        // WorkshopTechnician.
        profileUserName.setText(PreferencesStore.getString("user_name"));

        //languageSpinner
        languages = new Gson().fromJson(PreferencesStore.getString("lastSelectedLanguageList"), LanguageList.class);

        // The spinner shows the saved language list. Choosing a language stores its culture and
        // downloads matching labels and templates.
        languageSpinner = (Spinner) findViewById(R.id.spinnerJCBMHCListLanguage);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Android calls onItemSelected once when the adapter and initial selection are
            // applied. Skipping the first callback keeps start-up from changing the culture or
            // starting a label download. The counter also increments while offline, so only that
            // very first callback is skipped.
            private int selectionCount = 0;
            
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
            {
                if (selectionCount >= 1 && NetworkState.isConnected())
                {
                    // pos indexes the same languages list the adapter was built from, so it maps
                    // directly to the chosen Language.
                    Language language = languages.get(pos);
                    if (language != null)
                    {
                        PreferencesStore.putString("country_culture", language.Culture);
    
                        // Action 5 is downloadLabels, which chains a culture update, a translation
                        // download and then a template download.
                        verifyLoginThenRun(5);
                    }
                }
                
                selectionCount ++;
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // The spinner is set up only when a non-empty language list was saved; otherwise it is
        // hidden.
        if (languages != null && languages.size() > 0)
        {
            LanguageListAdapter languageListAdapter = new LanguageListAdapter(AppSession.getCurrentActivity(), R.layout.spinner_bottom_centered, languages);
            languageSpinner.setAdapter(languageListAdapter);

            // With a single language there is nothing to choose, so the spinner shows it disabled.
            if (languages.size() == 1)
            {
                languageSpinner.setEnabled(false);
                languageSpinner.setSelection(0);
            }
            else
            {
                // Falls back to "" when the country_culture preference is missing or empty. In
                // that case the spinner is hidden entirely instead of guessing a language.
                String countryCulture = "";
                if (PreferencesStore.getString("country_culture") != null && !PreferencesStore.getString("country_culture").equals(""))
                    countryCulture = PreferencesStore.getString("country_culture");

                if (!countryCulture.equals(""))
                {
                    int index = 0;
                    // Linear search for the saved culture. If no entry matches, the spinner keeps
                    // its default first position.
                    for (Language lang : languages)
                    {
                        if (lang.Culture.equals(countryCulture))
                        {
                            languageSpinner.setSelection(index);
                            break;
                        }
                        index ++;
                    }
                }
                else
                    languageSpinner.setVisibility(View.GONE);
                
                // Disabled while offline; connectivityReceiver re-enables it once a connection
                // returns.
                if (!NetworkState.isConnected())
                    languageSpinner.setEnabled(false);
            }
        }
        else
            languageSpinner.setVisibility(View.GONE);
        
        // The row of column headings is shown only on tablets. The tab methods repeat this check
        // because they set the header's visibility again.
        headerWrapper = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListHeaderWrapper);
        if (!SupportUtils.isTablet())
            headerWrapper.setVisibility(View.GONE);
        
        TextView serialLabel = (TextView) findViewById(R.id.textViewJCBMHCListSerialNumberLabel);
        TextView modelLabel = (TextView) findViewById(R.id.textViewJCBMHCListModelVariantLabel);
        TextView jobNumberLabel = (TextView) findViewById(R.id.textViewJCBMHCListJobNumberLabel);
        TextView companyLabel = (TextView) findViewById(R.id.textViewJCBMHCListCompanyNameLabel);
        TextView technicianLabel = (TextView) findViewById(R.id.textViewJCBMHCListTechnicianNameLabel);
        TextView dateInLabel = (TextView) findViewById(R.id.textViewJCBMHCListDateInLabel);
        
        serialLabel.setText(MainLabels.getSerialNo());
        modelLabel.setText(MainLabels.getModelVariant());
        jobNumberLabel.setText(MainLabels.getJobNumber());
        companyLabel.setText(MainLabels.getCompany());
        technicianLabel.setText(MainLabels.getTechnician());
        dateInLabel.setText(MainLabels.getDateIn());
        
        // Select-all toggle for the in-progress list; selectAll mirrors the checkbox image.
        selectAllLayout = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListSelectAllCheckBox);
        selectAllStatus = (ImageView) findViewById(R.id.imageViewJCBMHCListSelectAllStatus);
        selectAll = false;
        
        selectAllLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Turning it off clears every offline item's check flag and hides both action
                // buttons. Turning it on checks every item and shows Delete. Upload is shown only
                // if at least one item is ready, for example 3 items with one
                // isOfflineAndReadyForUpload show both buttons, and with none ready only Delete.
                if (selectAll)
                {
                    selectAll = false;
                    selectAllStatus.setImageResource(R.mipmap.customer_consent_checkbox_empty);
                    
                    if (offlineMHCs != null && offlineMHCs.size() > 0)
                    {
                        for (MHC object : offlineMHCs)
                            object.OfflineForOnlineModeChecked = false;
                        
                        offlineDeleteButton.setVisibility(View.GONE);
                        offlineUploadButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    selectAll = true;
                    selectAllStatus.setImageResource(R.mipmap.customer_consent_checkbox_full);
                    
                    if (offlineMHCs != null && offlineMHCs.size() > 0)
                    {
                        boolean atLeastOneReadyForUpload = false;
                        
                        for (MHC item : offlineMHCs)
                        {
                            item.OfflineForOnlineModeChecked = true;
                            
                            if (item.isOfflineAndReadyForUpload)
                                atLeastOneReadyForUpload = true;
                        }
                        
                        offlineDeleteButton.setVisibility(View.VISIBLE);
                        
                        if (atLeastOneReadyForUpload)
                            offlineUploadButton.setVisibility(View.VISIBLE);
                        else
                            offlineUploadButton.setVisibility(View.GONE);
                    }
                }
                    
                // The select-all row is made visible only where offlineMHCs is non-empty, which is
                // also when offlineAdapter has been created.
                offlineAdapter.notifyDataSetChanged();
            }
        });
        
        // Tab buttons: job pool (online), in progress (offline) and profile.
        RelativeLayout onlineButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListOnlineButton);
        RelativeLayout offlineButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListOfflineButton);
        RelativeLayout profileButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListProfileButton);

        onlineButtonLabel = (TextView) findViewById(R.id.textViewJCBMHCListOnlineButton);
        onlineButtonIcon = (ImageView) findViewById(R.id.imageViewJCBMHCListOnlineButton);

        offlineButtonLabel = (TextView) findViewById(R.id.textViewJCBMHCListOfflineButton);
        offlineButtonIcon = (ImageView) findViewById(R.id.imageViewJCBMHCListOfflineButton);

        profileButtonLabel = (TextView) findViewById(R.id.textViewJCBMHCListProfileButton);
        profileButtonIcon = (ImageView) findViewById(R.id.imageViewJCBMHCListProfileButton);
        
        offlineIndexWrapper = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListOfflineButtonIndexWrapper);
        offlineIndexLabel = (TextView) findViewById(R.id.textViewJCBMHCListOfflineButtonIndex);

        onlineButtonLabel.setText(MainLabels.getJobPool());
        offlineButtonLabel.setText(MainLabels.getInProgress());
        profileButtonLabel.setText(MainLabels.getProfile());

        onlineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOnlineTab();
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOfflineTab();
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The profile tab hides both lists, the add button, search, header and select-all,
                // and shows the profile panel. clearSelection drops any offline checks so they do
                // not carry over when the user comes back.
                if (!profileMode)
                {
                    onlineMode = false;
                    offlineMode = false;
                    profileMode = true;

                    onlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
                    onlineButtonIcon.setImageResource(R.mipmap.jcb_job_pool);

                    offlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
                    offlineButtonIcon.setImageResource(R.mipmap.jcb_in_progress);

                    profileButtonLabel.setTextColor(getResources().getColor(R.color.activity_main_text_color));
                    profileButtonIcon.setImageResource(R.mipmap.jcb_profile_clicked);

                    onlineList.setVisibility(View.GONE);
                    offlineList.setVisibility(View.GONE);

                    addMHCButton.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(View.GONE);
                    headerWrapper.setVisibility(View.GONE);
                    searchWrapper.setVisibility(View.GONE);
                    profileContainer.setVisibility(View.VISIBLE);
                    
                    scrollPullCount = 0;
                    clearSelection();
                }
            }
        });

        //online and offline lists
        onlineList = (ListView) findViewById(R.id.listViewJCBMHCListOnlineMHCs);
        offlineList = (ListView) findViewById(R.id.listViewJCBMHCListOfflineMHCs);

        // Start as empty lists so the filtering and selection code can run before any server or
        // stored data arrives.
        onlineMHCs = new MHCList();
        offlineMHCs = new MHCList();

        // Emulates pull-to-refresh on the job pool using scroll-idle events, since the list has no
        // refresh widget.
        onlineList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    if (onlineList.getChildAt(0) != null)
                    {
                        // The first child's top at 0 and first visible position 0 together mean
                        // the list rests fully scrolled to the top.
                        if (onlineList.getChildAt(0).getTop() == 0 && onlineList.getFirstVisiblePosition() == 0)
                        {
                            scrollPullCount ++;

                            // Trace: the first idle stop at the top sets the count to 1. The
                            // second sets it to 2, which resets it to 1 and fetches, so each
                            // further stop at the top fetches again. Scrolling away sets it to 0,
                            // so the next arrival needs two stops again. A refresh only happens
                            // when connected.
                            if (scrollPullCount == 2)
                            {
                                scrollPullCount = 1;

                                if (NetworkState.isConnected())
                                    verifyLoginThenRun(1);
                            }
                        }
                        else
                            scrollPullCount = 0;
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        //load offlineMHCData and display it if there is any data waiting for upload
        CollectionStore.loadOfflineMHCData();
        
        // Start-up purge: an entry with both isDataUploaded and isMediaAttached is finished, so
        // its media files are deleted and the entry is removed from the stored list. Every other
        // entry joins the in-progress list with its check flag cleared.
        if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
        {
            Iterator<OfflineMultipleMHCData> iterator = CollectionStore.offlineMultipleMHCDataList.iterator();
            
            while (iterator.hasNext())
            {
                OfflineMultipleMHCData entry = iterator.next();
                
                MHC item = entry.objectOfMHC;
                // Clears the check flag so no selection survives a relaunch.
                item.OfflineForOnlineModeChecked = false;
                
                if (entry.isDataUploaded && entry.isMediaAttached)
                {
                    //remove data from collection
                    //remove media files from folder
                    if (entry.offlineMediaList.size() > 0)
                    {
                        // Each media file is deleted through a File built from the Uri parsed from
                        // mediaUriString, and the media item is then removed from the entry.
                        for (Iterator<Media> mediaIterator = entry.offlineMediaList.iterator(); mediaIterator.hasNext(); )
                        {
                            Media m = mediaIterator.next();
                            if (m != null)
                            {
                                m.mediaUri = Uri.parse(m.mediaUriString);
                                
                                //delete file if exists
                                File file = new File(m.mediaUri.getPath());
                                file.delete();
                                mediaIterator.remove();
                            }
                        }
                    }
                    
                    iterator.remove();
                }
                else
                    offlineMHCs.add(item);
            }

            // Counts entries ready for upload, for the tab badge and the launcher icon badge. For
            // example, with entries A ready and B not, both badges show 1.
            if (offlineMHCs != null && offlineMHCs.size() > 0)
            {
                int offlineDataCount = 0;

                for (MHC temp : offlineMHCs)
                {
                    if (temp.isOfflineAndReadyForUpload)
                        offlineDataCount ++;
                }

                // The badge wrapper is shown only for a count above 0; otherwise its visibility is
                // left as it was.
                if (offlineDataCount > 0)
                {
                    offlineIndexLabel.setText(String.valueOf(offlineDataCount));
                    offlineIndexWrapper.setVisibility(View.VISIBLE);
                }
                
                // ShortcutBadger sets the launcher icon badge. Any Throwable from it is swallowed
                // so badge problems cannot stop the screen from loading.
                try
                {
                    //set app icon badge
                    ShortcutBadger.applyCount(AppSession.getCurrentActivity(), offlineDataCount);
                }
                catch (Throwable e)
                {
                }
                
                // The adapter wraps offlineMHCs itself, so flag changes on its items show after
                // notifyDataSetChanged.
                offlineAdapter = new MHCListAdapter(R.layout.jcb_listview_mhc_row, offlineMHCs);
                
                offlineList.setAdapter(offlineAdapter);

                offlineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Makes the next launch of this activity open on the in-progress tab.
                        PreferencesStore.putBoolean("isLatestClickOffline", true);

                        if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
                        {
                            for (OfflineMultipleMHCData entry : CollectionStore.offlineMultipleMHCDataList)
                            {
                                // Finds the stored entry for the tapped visible row by ID and
                                // Registration; Objects.equals lets two null registrations match.
                                // Entries already uploaded are skipped.
                                if (entry.objectOfMHC.ID == offlineAdapter.getVisibleItem(position).ID &&
                                        Objects.equals(entry.objectOfMHC.Registration, offlineAdapter.getVisibleItem(position).Registration) && !entry.isDataUploaded)
                                {
                                    // The next screen gets a non-null media list. For existing
                                    // lists, mediaUri is rebuilt from any non-empty
                                    // mediaUriString, since only the string form is kept in
                                    // storage.
                                    if (entry.offlineMediaList == null)
                                        entry.offlineMediaList = new MediaList();
                                    else
                                    {
                                        //fix offline media uri paths
                                        for (Media m : entry.offlineMediaList)
                                        {
                                            if (m.mediaUriString != null && !m.mediaUriString.equals(""))
                                                m.mediaUri = Uri.parse(m.mediaUriString);
                                        }
                                    }

                                    // The chosen entry is handed to OfflineJCBGroupActivity
                                    // through the static CollectionStore.offlineMHCData.
                                    CollectionStore.offlineMHCData = entry;
                                    
                                    startActivity(new Intent(JCBMHCListActivity.this, OfflineJCBGroupActivity.class));

                                    break;
                                }
                            }
                        }
                    }
                });

                offlineList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Long press toggles the check on the item whose index in offlineMHCs
                        // equals position, then derives button visibility from all items. Example:
                        // with items 0 (checked, not ready) and 1 (unchecked, ready), a long press
                        // on 1 checks it, so Delete and Upload both show.
                        boolean listViewIterated = false;
                        boolean deleteButtonVisibility = false;
                        boolean uploadButtonVisibility = false;
                        
                        int iteration = 0;
                        
                        for (MHC object : offlineMHCs)
                        {
                            if (position == iteration)
                            {
                                if (object.OfflineForOnlineModeChecked)
                                    object.OfflineForOnlineModeChecked = false;
                                else
                                    object.OfflineForOnlineModeChecked = true;
                            }
                            
                            if (object.OfflineForOnlineModeChecked)
                            {
                                deleteButtonVisibility = true;
                                
                                if (object.isOfflineAndReadyForUpload)
                                    uploadButtonVisibility = true;
                            }
                            
                            iteration ++;
                            listViewIterated = true;
                        }

                        // listViewIterated stays false only when offlineMHCs is empty, and then
                        // nothing is updated.
                        if (listViewIterated)
                        {
                            if (deleteButtonVisibility)
                                offlineDeleteButton.setVisibility(View.VISIBLE);
                            else
                                offlineDeleteButton.setVisibility(View.GONE);
                                
                            if (uploadButtonVisibility)
                                offlineUploadButton.setVisibility(View.VISIBLE);
                            else
                                offlineUploadButton.setVisibility(View.GONE);
                            
                            offlineAdapter.notifyDataSetChanged();
                        }
                        
                        // Returning true consumes the long press, so Android does not also deliver
                        // it as an item click that would open the entry.
                        return true;
                    }
                });
                
                // Select-all is offered only when there are offline entries to select.
                selectAllLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // No pending entries, so the launcher badge is cleared.
                try
                {
                    //clean app icon badge
                    ShortcutBadger.removeCount(AppSession.getCurrentActivity());
                }
                catch (Throwable e)
                {
                }
            }
        }
        else
        {
            // Nothing stored offline at all, so the launcher badge is cleared.
            try
            {
                //clean app icon badge
                ShortcutBadger.removeCount(AppSession.getCurrentActivity());
            }
            catch (Throwable e)
            {
            }
        }

        TextView backLabel = (TextView) findViewById(R.id.textViewJCBMHCListBackButtonLabel);
        // The select-all and long-click listeners above use offlineDeleteButton and
        // offlineUploadButton. They run only on later taps, after these fields are assigned here.
        addMHCButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListAddMHC);
        TextView addMHCLabel = (TextView) findViewById(R.id.textViewJCBMHCListAddMHC);
        searchWrapper = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListSearchWrapper);
        searchInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewJCBMHCListSearch);
        TextView searchCancel = (TextView) findViewById(R.id.textViewJCBMHCListCancelSearch);
        searchImageAndLabel = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListSearchImageAndLabel);
        searchLabel = (TextView) findViewById(R.id.textViewJCBMHCListSearchLabel);
        offlineUploadButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListOfflineUpload);
        offlineDeleteButton = (RelativeLayout) findViewById(R.id.relativeLayoutJCBMHCListOfflineDelete);

        // Delete asks for confirmation in a dialog that back and outside taps cannot dismiss.
        offlineDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                dialog.setTitleText(MainLabels.getPleaseNote());
                dialog.setMessageText(MainLabels.getAreYouSureYouWantToDeleteThisData());
                dialog.setBackCancelable(false);
                dialog.setMessagePadding(0);
                dialog.setOutsideCancelable(false);
                dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));

                dialog.setPositiveButtonListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        // Removes every stored entry whose MHC is checked, deleting its media
                        // files first. The check flag is read from entry.objectOfMHC, the same
                        // objects the in-progress list toggles.
                        if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
                        {
                            for (Iterator<OfflineMultipleMHCData> iterator = CollectionStore.offlineMultipleMHCDataList.iterator(); iterator.hasNext(); )
                            {
                                OfflineMultipleMHCData data = iterator.next();
                                
                                if (data.objectOfMHC.OfflineForOnlineModeChecked)
                                {
                                    //remove media files from folder
                                    if (data.offlineMediaList != null && data.offlineMediaList.size() > 0)
                                    {
                                        for (Iterator<Media> mediaIterator = data.offlineMediaList.iterator(); mediaIterator.hasNext(); )
                                        {
                                            Media m = mediaIterator.next();
                                            if (m != null)
                                            {
                                                //make sure the media uri is properly set
                                                if (m.mediaUri == null && m.mediaUriString != null && !m.mediaUriString.equals(""))
                                                    m.mediaUri = Uri.parse(m.mediaUriString);
                                                
                                                // mediaUri is rebuilt from its string only when
                                                // missing. The file is deleted only when a Uri
                                                // exists, but the media item is removed from the
                                                // list either way.
                                                if (m.mediaUri != null)
                                                    new File(m.mediaUri.getPath()).delete();
                                                
                                                mediaIterator.remove();
                                            }
                                        }
                                    }
    
                                    // The iterator's remove keeps the loop valid while the stored
                                    // list shrinks.
                                    iterator.remove();
                                }
                            }
                        }

                        //save remaining offline data
                        CollectionStore.saveOfflineMHCData();

                        // After the remaining entries are saved, the in-progress list and both
                        // badges are rebuilt from them. When nothing remains, the activity is
                        // relaunched with FLAG_ACTIVITY_CLEAR_TOP to reset the tabs.
                        if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
                        {
                            offlineMHCs.clear();

                            int offlineDataCount = 0;

                            for (OfflineMultipleMHCData entry : CollectionStore.offlineMultipleMHCDataList)
                            {
                                offlineMHCs.add(entry.objectOfMHC);

                                if (entry.objectOfMHC.isOfflineAndReadyForUpload)
                                    offlineDataCount ++;
                            }
                            
                            try
                            {
                                // The badge calls share one try block with the label update, so a
                                // badge failure is swallowed like the others.
                                offlineIndexLabel.setText(String.valueOf(offlineDataCount));

                                if (offlineDataCount > 0)
                                {
                                    offlineIndexWrapper.setVisibility(View.VISIBLE);

                                    //set app icon badge
                                    ShortcutBadger.applyCount(AppSession.getCurrentActivity(), offlineDataCount);
                                }
                                else
                                {
                                    offlineIndexWrapper.setVisibility(View.GONE);

                                    //clean app icon badge
                                    ShortcutBadger.removeCount(AppSession.getCurrentActivity());
                                }
                            }
                            catch (Throwable e)
                            {
                            }
                            
                            if (offlineAdapter != null)
                                offlineAdapter.notifyDataSetChanged();

                            // A fresh adapter is attached over the rebuilt list; the old adapter
                            // is notified first in case it is still bound.
                            if (offlineMHCs != null && offlineMHCs.size() > 0)
                            {
                                offlineAdapter = new MHCListAdapter(R.layout.jcb_listview_mhc_row, offlineMHCs);
                                
                                offlineList.setAdapter(offlineAdapter);
                            }
                            else
                                startActivity(new Intent(AppSession.getCurrentActivity(), JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                        else
                            startActivity(new Intent(AppSession.getCurrentActivity(), JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });

                dialog.setNegativeButtonListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        offlineUploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Guard flag, true means idle: a second tap while a dialog or upload is running
                // does nothing.
                if (uploadInProgress)
                {
                    uploadInProgress = false;
                    
                    if (NetworkState.isConnected())
                    {
                        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                        dialog.setTitleText(MainLabels.getPleaseNote());
                        dialog.setMessageText(MainLabels.getStartOfflineUploadDialog());
                        dialog.setBackCancelable(false);
                        dialog.setMessagePadding(0);
                        dialog.setOutsideCancelable(false);
                        dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                        dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));

                        dialog.setPositiveButtonListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();

                                // Action 3 runs only when stored entries exist; otherwise the
                                // guard is released right away.
                                if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
                                    verifyLoginThenRun(3);
                                else
                                    uploadInProgress = true;
                            }
                        });

                        dialog.setNegativeButtonListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                                
                                // Cancelling releases the guard so Upload can be tapped again.
                                uploadInProgress = true;
                            }
                        });

                        dialog.show();
                    }
                    else
                    {
                        // Offline: the guard is released before the error dialog, so the user can
                        // retry later.
                        uploadInProgress = true;
                        
                        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                        dialog.setTitleText(MainLabels.getPleaseNote());
                        dialog.setMessageText(MainLabels.getThereWasAnErrorBigDialog());
                        dialog.setBackCancelable(true);
                        dialog.setMessagePadding(0);
                        dialog.setNegativeButtonText(MainLabels.getOk());
                        dialog.setNegativeButtonListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });

        // The back label shows the stored centre name.
        backLabel.setText(PreferencesStore.getString("centre_name"));
        searchCancel.setText(MainLabels.getCancel());
        searchLabel.setText(MainLabels.getSearch());
        addMHCLabel.setText(MainLabels.getAddMHC());

        // Opens the screen for adding a new machine offline.
        addMHCButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(JCBMHCListActivity.this, OfflineJCBAddMachineActivity.class));
            }
        });

        // The AutoCompleteTextView shows suggestions only once two characters are typed.
        searchInput.setThreshold(2);
        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // The placeholder label is hidden whenever the field holds text.
                if (searchInput.getText().length() != 0)
                    searchLabel.setVisibility(View.INVISIBLE);
                else
                    searchLabel.setVisibility(View.VISIBLE);

                // Only the job pool is filtered; the in-progress tab hides the search bar.
                if (onlineAdapter != null)
                    onlineAdapter.getFilter().filter(searchInput.getText());
                
                // Any change to the search text clears the offline selection.
                clearSelection();
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Example: at density 2.0 the placeholder is 280 px. With a 180 px label group,
                // half is 90 px, so the label slides 190 px left while the field has focus.
                float density = getResources().getDisplayMetrics().density;
                int searchPlaceholderWidth = (int) (140 * density + 0.5f);
                int halfOfLabelWidth = searchImageAndLabel.getWidth() / 2;
                int leftMargin = searchPlaceholderWidth - halfOfLabelWidth;
                
                if (hasFocus)
                {
                    // On focus gain the field shrinks to 200 dp and the label group slides left.
                    // If Enter had set the skip flag, the field is already narrow, so the flag is
                    // just cleared.
                    if (!skipFocusAnimation)
                    {
                        if (searchInput.getText().length() != 0)
                            searchLabel.setVisibility(View.INVISIBLE);
                        else
                            searchLabel.setVisibility(View.VISIBLE);

                        //scale and move edit text
                        ResizeAnimation resize = new ResizeAnimation(searchInput, dpToPx(200));
                        resize.setFillAfter(true);
                        resize.setDuration(200);
                        searchInput.startAnimation(resize);

                        TranslateAnimation move = new TranslateAnimation(0, -leftMargin, 0, 0);
                        move.setFillAfter(true);
                        move.setDuration(200);
                        searchImageAndLabel.startAnimation(move);
                    }
                    else
                        skipFocusAnimation = false;
                }
                else
                {
                    // On focus loss the field widens to 300 dp and the label slides back, unless
                    // Enter set the skip flag. The flag is not cleared here, so it stays set until
                    // Cancel or the next focus gain.
                    if (!skipFocusAnimation)
                    {
                        if (searchInput.getText().length() != 0)
                            searchLabel.setVisibility(View.INVISIBLE);
                        else
                            searchLabel.setVisibility(View.VISIBLE);

                        //scale and move edit text
                        ResizeAnimation resize = new ResizeAnimation(searchInput, dpToPx(300));
                        resize.setFillAfter(true);
                        resize.setDuration(200);
                        searchInput.startAnimation(resize);

                        TranslateAnimation move = new TranslateAnimation(-leftMargin, 0, 0, 0);
                        move.setFillAfter(true);
                        move.setDuration(200);
                        searchImageAndLabel.startAnimation(move);
                    }
                }
            }
        });
        
        searchInput.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // The flag is set before clearFocus, so the focus-loss handler that clearFocus
                // triggers skips its animation. The keyboard is then hidden.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    skipFocusAnimation = true;
                    searchInput.clearFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Returning false lets the key event continue to default handling.
                return false;
            }
        });

        searchCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When Enter left the field narrow and unfocused, Cancel plays the widening
                // animation here, because clearFocus below causes no focus change. Otherwise a
                // focused field widens through the focus-loss handler when clearFocus runs with
                // the flag already false.
                if (skipFocusAnimation)
                {
                    if (searchInput.getText().length() != 0)
                        searchLabel.setVisibility(View.INVISIBLE);
                    else
                        searchLabel.setVisibility(View.VISIBLE);

                    //scale and move edit text
                    ResizeAnimation resize = new ResizeAnimation(searchInput, dpToPx(300));
                    resize.setFillAfter(true);
                    resize.setDuration(200);
                    searchInput.startAnimation(resize);

                    float density = getResources().getDisplayMetrics().density;
                    int searchPlaceholderWidth = (int) (140 * density + 0.5f);
                    int halfOfLabelWidth = searchImageAndLabel.getWidth() / 2;
                    int leftMargin = searchPlaceholderWidth - halfOfLabelWidth;

                    TranslateAnimation move = new TranslateAnimation(-leftMargin, 0, 0, 0);
                    move.setFillAfter(true);
                    move.setDuration(200);
                    searchImageAndLabel.startAnimation(move);
                }

                skipFocusAnimation = false;
                
                // Clearing the text runs afterTextChanged, which removes the filter and any
                // offline selection.
                searchInput.setText("");
                searchInput.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Restores the tab used last. The in-progress tab also loads the job pool so the online
        // list is ready and filtered against offline entries.
        if (PreferencesStore.getBoolean("isLatestClickOffline"))
        {
            showOfflineTab();
            
            if (NetworkState.isConnected())
                verifyLoginThenRun(1);
            else
            {
                //load mhcs from cache
                loadOnlineMHCsFromCache();

                refreshMHCLists();
            }
        }
        else
            showOnlineTab();
    }
    
    /**
     * Rounds to the nearest pixel; for example 200 dp at density 1.5 gives 300.5, which truncates
     * to 300.
     */
    public int dpToPx(int dp)
    {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    
        AppSession.recordActivity(this, true);
    
        // Registered here and unregistered in onPause, so the receiver is active only while this
        // screen is in the foreground.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    @Override
    public void onPause()
    {
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(connectivityReceiver);
    
        super.onPause();
    }
    
    @Override
    public void onBackPressed()
    {
        // Back only clears a non-empty search and hides the keyboard. super.onBackPressed is not
        // called, so Back never leaves this screen from here.
        if (searchInput != null && !searchInput.getText().toString().equals(""))
        {
            searchInput.setText("");
            searchInput.clearFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) AppSession.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Continues the permission chain (camera, then audio, then storage) whatever the user
        // answered. Code 3, storage, ends the chain.
        switch (requestCode)
        {
            case 1:
                checkRecordAudioPermission();
                break;
    
            case 2:
                checkStoragePermission();
                break;
        }
    }
    
    /**
     * Action codes: 1 job pool, 2 template version and templates, 3 upload, 5 labels. A token is
     * used only when token_id, token_timestamp and current_timestamp are all non-empty and neither
     * timestamp is "0". An expired token is renewed first; a missing one sends the user to login
     * with is_logged cleared.
     */
    private void verifyLoginThenRun(int action)
    {
        if (PreferencesStore.getString("token_id") != null && !PreferencesStore.getString("token_id").equals("") &&
                PreferencesStore.getString("token_timestamp") != null && !PreferencesStore.getString("token_timestamp").equals("") &&
                !PreferencesStore.getString("token_timestamp").equals("0") && PreferencesStore.getString("current_timestamp") != null &&
                !PreferencesStore.getString("current_timestamp").equals("") && !PreferencesStore.getString("current_timestamp").equals("0"))
        {
            if (SupportUtils.isTokenExpired())
                loginWithCredentialsThenRun(action);
            else
                runAction(action);
        }
        else
        {
            PreferencesStore.putBoolean("is_logged", false);

            startActivity(new Intent(JCBMHCListActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
    
    /**
     * Renews the token with the stored email, password and country subdomain, then runs the
     * requested action if the response carries an access_token.
     */
    private void loginWithCredentialsThenRun(final int action)
    {
        // The PreferencesStore instance serves as the request holder: its listener and
        // errorListener fields are set and it is passed to ApiRequests.
        PreferencesStore renewRequest = new PreferencesStore();
    
        renewRequest.listener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                User user = gsonBuilder.create().fromJson(response.toString(), User.class);
            
                if (user.access_token != null)
                {
                    PreferencesStore.putString("token_id", user.access_token);
                    // Example: expires_in 3600 is stored as "3600000", next to the current time in
                    // milliseconds as current_timestamp.
                    PreferencesStore.putString("token_timestamp", String.valueOf(user.expires_in * 1000));
                    PreferencesStore.putString("current_timestamp", String.valueOf(System.currentTimeMillis()));
                    PreferencesStore.putString("UploaderUrl", user.UploaderUrl);
                
                    runAction(action);
                }
                else if (action == 3)
                    uploadInProgress = true;
            }
        };
    
        // A failed renewal does not run the requested action; an upload frees its button again.
        renewRequest.errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (action == 3)
                    uploadInProgress = true;
            }
        };
    
        ApiRequests.renewToken(renewRequest, PreferencesStore.getString("email"), PreferencesStore.getString("password"), PreferencesStore.getString("country_subdomain"));
    }
    
    /**
     * Codes not listed here, such as 4, do nothing.
     */
    private void runAction(int action)
    {
        if (action == 1)
            fetchOnlineMHCs();
        else if (action == 2)
        {
            //update version
            SupportUtils.fetchTemplateVersion();
            
            // Action 2 asks for the template version first, then starts the template download
            // without waiting for it.
            downloadTemplates();
        }
        else if (action == 3)
            uploadOfflineData();
        else if (action == 5)
            downloadLabels();
    }
    
    /**
     * Shows a loader, then does the whole upload on a background thread, using blocking API calls
     * per entry.
     */
    private void uploadOfflineData()
    {
        final LoaderDialog loader = new LoaderDialog(this, MainLabels.getPleaseWaitWhileMediaIsUploading());
        loader.show();
    
        SupportUtils.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                boolean startUploadIntent = false;
            
                // Only entries that are both checked and ready for upload are processed; all
                // others are left as they were.
                for (OfflineMultipleMHCData entry : CollectionStore.offlineMultipleMHCDataList)
                {
                    if (entry.objectOfMHC.OfflineForOnlineModeChecked && entry.objectOfMHC.isOfflineAndReadyForUpload)
                    {
                        //send concerns
                        JCBConcernList myConcernList = new JCBConcernList();
                    
                        // Collects every completed concern from the entry's template tree. A
                        // concern under an item whose ItemCheckType is "Standard" gets CheckType
                        // true before it is added.
                        for (JCBGroup group : entry.template.GroupList)
                        {
                            for (JCBSubGroup subGroup : group.SubGroupList)
                            {
                                for (JCBItem item : subGroup.SubGroupItemList)
                                {
                                    for (JCBConcern concern : item.ItemConcernList)
                                    {
                                        if (concern.isConcernCompleted)
                                        {
                                            if (item.ItemCheckType.equals("Standard"))
                                                concern.CheckType = true;

                                            myConcernList.add(concern);
                                        }
                                    }
                                }
                            }
                        }
                    
                        // Entries already uploaded skip the insert but still reach the media
                        // decision below, so a retry after the data went up goes straight to
                        // media.
                        if (!entry.isDataUploaded)
                        {
                            JSONObject jsonResponse = ApiRequests.insertJcbItemConcerns(entry, myConcernList);
                            
                            // A null response leaves the entry's flags unchanged.
                            if (jsonResponse != null)
                            {
                                Gson gson = new Gson();
                                ResponseObject result = gson.fromJson(jsonResponse.toString(), ResponseObject.class);
                            
                                // Outcome 0 means success. A non-empty Message is parsed as the
                                // server ID and replaces the local one; for example "4521" sets ID
                                // 4521 and shows a toast. If the ID is not above 0, both flags are
                                // reset and an error report is sent.
                                if (result.Outcome == 0)
                                {
                                    if (result.Message != null && !result.Message.equals(""))
                                    {
                                        //update MHC ID
                                        entry.objectOfMHC.ID = Integer.parseInt(result.Message);
                                    }
                                
                                    //set true to isDataUploaded
                                    entry.isDataUploaded = true;
                                
                                    if (entry.objectOfMHC.ID > 0)
                                    {
                                        // Toasts must be shown on the UI thread, and this code
                                        // runs in the background.
                                        AppSession.getCurrentActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(AppSession.getCurrentActivity(), MainLabels.getDataSuccessfullyUploadedDialog(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        entry.isDataUploaded = false;
                                        entry.isMediaAttached = false;
                                    
                                        SupportUtils.sendErrorReport(null, "JCB Insert Fail VHCID == 0 | " + String.valueOf(entry.objectOfMHC.ID));
                                    }
                                }
                                else
                                {
                                    entry.isDataUploaded = false;
                                    entry.isMediaAttached = false;
                                
                                    SupportUtils.sendErrorReport(null, "JCB Insert Fail | " + String.valueOf(entry.objectOfMHC.ID));
                                }
                            }
                        }
                    
                        //if data uploaded and media added, open Media upload activity
                        //else mark isMediaAttached as true
                        if (entry.isDataUploaded && entry.offlineMediaList.size() > 0)
                        {
                            // An uploaded entry with media gets isMediaAttached false and queues
                            // the media screen. Every other processed entry gets isMediaAttached
                            // true, including one whose insert was not confirmed; that entry keeps
                            // isDataUploaded false, so the start-up purge keeps it.
                            entry.isMediaAttached = false;
                            startUploadIntent = true;
                        }
                        else
                            entry.isMediaAttached = true;
                    }
                }

                // If any processed entry has media to send, JCBMediaUploadActivity takes over.
                // Otherwise the updated flags are saved and the activity is relaunched with
                // CLEAR_TOP, so the start-up purge drops entries that are now finished.
                if (startUploadIntent)
                {
                    uploadInProgress = true;

                    loader.dismiss();
                
                    startActivity(new Intent(JCBMHCListActivity.this, JCBMediaUploadActivity.class));
                }
                else
                {
                    CollectionStore.saveOfflineMHCData();
    
                    uploadInProgress = true;

                    loader.dismiss();

                    //refresh
                    startActivity(new Intent(JCBMHCListActivity.this, JCBMHCListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
    }
    
    /**
     * Two chained requests: record the user's culture, then download translations. On success the
     * labels are saved and a template download follows, since templates are requested per culture.
     */
    private void downloadLabels()
    {
        // Guard flag, true means idle; repeated language choices during a download are ignored.
        if (downloadInProgress)
        {
            downloadInProgress = false;

            final LoaderDialog loader = new LoaderDialog(this, MainLabels.getPleaseWaitDownloadInProgress());
            loader.show();

            // The first request stores country_culture against login_user_id. Only its success
            // starts the translation request.
            PreferencesStore cultureRequest = new PreferencesStore();
            cultureRequest.listener = new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(final JSONObject response)
                {
                    PreferencesStore translationsRequest = new PreferencesStore();
                    translationsRequest.listener = new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            // Parsing and saving run off the UI thread. The loader is dismissed
                            // and templates are fetched back on the UI thread.
                            SupportUtils.runInBackground(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    MainLabelsTranslatedObject labels = gsonBuilder.create().fromJson(response.toString(), MainLabelsTranslatedObject.class);

                                    SupportUtils.saveTranslations(labels);

                                    // The guard is released before templates start, so another
                                    // language change can begin.
                                    downloadInProgress = true;

                                    AppSession.getCurrentActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            loader.dismiss();

                                            //update version
                                            SupportUtils.fetchTemplateVersion();

                                            // Templates come from listAllJcbTemplates, which takes
                                            // the culture just saved.
                                            downloadTemplates();
                                        }
                                    });
                                }
                            });
                        }
                    };

                    translationsRequest.errorListener = new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // A failed translation fetch frees the flag and hides the loader.
                            downloadInProgress = true;

                            loader.dismiss();
                        }
                    };

                    ApiRequests.translateImhc(translationsRequest, PreferencesStore.getString("country_culture"));
                }
            };

            cultureRequest.errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    downloadInProgress = true;
                    
                    // The error path dismisses the loader on the UI thread.
                    AppSession.getCurrentActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loader.dismiss();
                        }
                    });
                }
            };

            ApiRequests.setUserCulture(cultureRequest, PreferencesStore.getInt("login_user_id"), PreferencesStore.getString("country_culture"));
        }
    }
    
    /**
     * Downloads the full template list for the stored centre and culture, replaces the saved
     * templates, then opens a new instance of this screen. The guard is true when idle.
     */
    private void downloadTemplates()
    {
        if (templatesLoading)
        {
            templatesLoading = false;

            final LoaderDialog loader = new LoaderDialog(this, MainLabels.getPleaseWaitDownloadInProgress());
            loader.show();
            
            // These four reference fetches start alongside the template request; nothing here
            // waits for them.
            SupportUtils.fetchMakes();
            SupportUtils.fetchModels();
            SupportUtils.fetchTyreData();
            SupportUtils.fetchDealerCustomTemplate();
            
            PreferencesStore templatesRequest = new PreferencesStore();
            templatesRequest.listener = new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(final JSONArray response)
                {
                    SupportUtils.runInBackground(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            JCBTemplateList templateList = gsonBuilder.create().fromJson(response.toString(), JCBTemplateList.class);
                            
                            // Saved off the UI thread; templates are later read back with
                            // CollectionStore.loadTemplates when a job is started.
                            CollectionStore.saveTemplates(templateList);
                            
                            templatesLoading = true;

                            AppSession.getCurrentActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A new instance of this activity is started, without
                                    // CLEAR_TOP, so the lists are rebuilt with the new templates.
                                    loader.dismiss();

                                    //refresh activity to load new templates
                                    startActivity(new Intent(JCBMHCListActivity.this, JCBMHCListActivity.class));
                                }
                            });
                        }
                    });
                }
            };
            
            templatesRequest.errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    templatesLoading = true;
                    
                    loader.dismiss();
                }
            };
            
            // Requests templates for the stored centre_id in the current country_culture.
            ApiRequests.listAllJcbTemplates(templatesRequest, PreferencesStore.getInt("centre_id"), PreferencesStore.getString("country_culture"));
        }
    }
    
    /**
     * Start of the permission chain: camera (1), then audio (2), then storage (3). Each step moves
     * on directly when already granted, or through onRequestPermissionsResult after a request.
     * Both rationale branches make the same request.
     */
    private void checkCameraPermission()
    {
        if (ContextCompat.checkSelfPermission(JCBMHCListActivity.this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(JCBMHCListActivity.this, Manifest.permission.CAMERA))
                requestPermissionAgain(Manifest.permission.CAMERA, 1);
            else
            {
                //request the permission
                requestPermission(Manifest.permission.CAMERA, 1);
            }
        }
        else
            checkRecordAudioPermission();
    }
    
    /**
     * Passes straight through to requestPermission; no rationale UI is shown.
     */
    private void requestPermissionAgain(String permission, int permissionRequestCode)
    {
        requestPermission(permission, permissionRequestCode);
    }
    
    private void openAppStore(Context context)
    {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;
        
        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps)
        {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                
                // The explicit component lets only the Play Store app handle the intent, not
                // another market app.
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                
                context.startActivity(rateIntent);
                marketFound = true;
                break;
                
            }
        }
        
        // if GP not present on device, open web browser
        if (!marketFound)
        {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }
    
    /**
     * Sends two requests side by side: the job pool for this centre, user and culture, and the app
     * version. The loadingMHCs guard stops overlapping calls.
     */
    public void fetchOnlineMHCs()
    {
        if (!loadingMHCs)
        {
            loadingMHCs = true;
    
            progressBar.setVisibility(View.VISIBLE);
    
            // Tyre data is fetched if the downloaded flag is not set yet.
            if (!PreferencesStore.getBoolean("is_tyres_data_downloaded"))
                SupportUtils.fetchTyreData();
            
            PreferencesStore mhcListRequest = new PreferencesStore();
            mhcListRequest.listener = new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(final JSONArray response)
                {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    // Replaces the whole online list; refreshMHCLists then removes jobs already in
                    // progress offline.
                    onlineMHCs = gson.fromJson(response.toString(), MHCList.class);
    
                    refreshMHCLists();
    
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingMHCs = false;
    
                    //cache loaded mhcs
                    SupportUtils.runInBackground(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The fetched list is cached as JSON off the UI thread, so an offline
                            // start can still show the job pool.
                            PreferencesStore.putString("arrayListOfOnlineMHCs", new Gson().toJson(onlineMHCs));
                        }
                    });
                }
            };
    
            mhcListRequest.errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingMHCs = false;
    
                    // On a 401 the first two failures retry through verifyLoginThenRun. Trace:
                    // count 0 becomes 1 and retries, 1 becomes 2 and retries, and at 2 the count
                    // resets to 0 and a full credential login runs. Other errors only hide the
                    // progress bar.
                    if (error.networkResponse != null)
                        if (error.networkResponse.statusCode == 401)
                        {
                            if (retryCount < 2)
                            {
                                retryCount++;
                                verifyLoginThenRun(1);
                            }
                            else
                            {
                                retryCount = 0;
                                loginWithCredentialsThenRun(1);
                            }
                        }
                }
            };
    
            // Scoped by centre_id, login_user_id and country_culture from preferences.
            ApiRequests.listJcbMhc(mhcListRequest, PreferencesStore.getInt("centre_id"), PreferencesStore.getInt("login_user_id"), PreferencesStore.getString("country_culture"));
    
            //check app version number
            PreferencesStore versionRequest = new PreferencesStore();
            versionRequest.listener = new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Version version = gsonBuilder.create().fromJson(response.toString(), Version.class);
            
                    // Version checks compare dot-separated parts of AndroidVersion with the
                    // build's version_full string. A differing second part is treated as major and
                    // the third as minor. Example: 1.4.0 against 1.3.9 takes the major path, and
                    // 1.3.10 against 1.3.9 offers an update because 10 > 9.
                    if (version != null)
                    {
                        //major and minor version number verification and then mhctemplateversion update
                
                        //device version differs
                        if (!version.AndroidVersion.equals(getResources().getString(R.string.version_full)))
                        {
                            //find major version
                            if (Integer.parseInt(version.AndroidVersion.split("\\.")[1]) != Integer.parseInt(getResources().getString(R.string.version_full).split("\\.")[1]))
                            {
                                // Major mismatch: with offline data on the device a cancellable
                                // update prompt is shown, so pending work is kept. Without it a
                                // forced dialog logs out and then opens the store.
                                if (CollectionStore.offlineMultipleMHCDataList != null && CollectionStore.offlineMultipleMHCDataList.size() > 0)
                                {
                                    //device contains data for MHC
                                    showUpdateDialog();
                                }
                                else
                                {
                                    //device does not contain data for MHC
                                    final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                                    dialog.setTitleText(MainLabels.getPleaseNote());
                                    dialog.setMessageText(MainLabels.getMajorVersionDialog());
                                    dialog.setBackCancelable(false);
                                    dialog.setMessagePadding(100);
                                    dialog.setOutsideCancelable(false);
                                    dialog.setSingleButtonText(MainLabels.getUpdate());
                                    dialog.setSingleButtonListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            dialog.dismiss();
                                            
                                            logOut();
                                            
                                            // The store opens 1000 ms later, after logOut has
                                            // started the login screen.
                                            new Handler().postDelayed(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    openAppStore(AppSession.getCurrentActivity());
                                                }
                                            }, 1000);
                                        }
                                    });
                            
                                    dialog.show();
                                }
                            }
                            else
                            {
                                //find minor version
                                if (Integer.parseInt(version.AndroidVersion.split("\\.")[2]) > Integer.parseInt(getResources().getString(R.string.version_full).split("\\.")[2]))
                                    showUpdateDialog();
                            }
                        }
                
                        //check mhc template version and load templates if necessary
                        if (PreferencesStore.getInt("MHCTemplateVersion") == 0)
                            PreferencesStore.putInt("MHCTemplateVersion", 1);
                
                        // A stored template version of 0 is first treated as 1. A higher server
                        // version is saved and triggers a template download; for example server 3
                        // over stored 2 stores 3 and downloads.
                        if (version.MHCTemplateVersion > PreferencesStore.getInt("MHCTemplateVersion"))
                        {
                            PreferencesStore.putInt("MHCTemplateVersion", version.MHCTemplateVersion);
                    
                            downloadTemplates();
                        }
                    }
                }
            };
    
            versionRequest.errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {}
            };
            
            ApiRequests.getAppVersion(versionRequest);
        }
    }
    
    /**
     * Optional update prompt: Cancel, back or an outside tap closes it, and Update opens the store
     * 1000 ms after dismissing.
     */
    private void showUpdateDialog()
    {
        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
        dialog.setTitleText(MainLabels.getPleaseNote());
        dialog.setMessageText(MainLabels.getNewVersionDialog());
        dialog.setBackCancelable(true);
        dialog.setMessagePadding(100);
        dialog.setOutsideCancelable(true);
        dialog.setNegativeButtonText(MainLabels.getCancel());
        dialog.setPositiveButtonText(MainLabels.getUpdate());
        dialog.setNegativeButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
        
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openAppStore(AppSession.getCurrentActivity());
                    }
                }, 1000);
            }
        });
    
        dialog.show();
    }
    
    /**
     * Second link of the permission chain; when already granted it goes on to storage.
     */
    private void checkRecordAudioPermission()
    {
        if (ContextCompat.checkSelfPermission(JCBMHCListActivity.this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(JCBMHCListActivity.this, Manifest.permission.RECORD_AUDIO))
                requestPermissionAgain(Manifest.permission.RECORD_AUDIO, 2);
            else
            {
                //request the permission
                requestPermission(Manifest.permission.RECORD_AUDIO, 2);
            }
        }
        else
            checkStoragePermission();
    }
    
    /**
     * Last link of the chain; nothing follows once storage is granted or requested.
     */
    private void checkStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(JCBMHCListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(JCBMHCListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermissionAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
            else
            {
                //request the permission
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
            }
        }
    }
    
    /**
     * Requests one permission; the answer comes back in onRequestPermissionsResult with this code.
     */
    private void requestPermission(String permission, int permissionCode)
    {
        ActivityCompat.requestPermissions(JCBMHCListActivity.this, new String[]{permission}, permissionCode);
    }
    
    /**
     * Rebuilds the job pool from onlineMHCs. The adapter is detached first, and the selection and
     * pull count are reset. Does nothing more when onlineMHCs is null, for example when there was
     * no cache.
     */
    public void refreshMHCLists()
    {
        onlineList.setAdapter(null);
    
        clearSelection();
    
        scrollPullCount = 0;
    
        if (onlineMHCs != null)
        {
            MHCList filteredOnlines = new MHCList();
        
            //match with offlines
            if (onlineMHCs != null && onlineMHCs.size() > 0)
            {
                // Keeps only online MHCs with no offline entry of the same Registration. Example:
                // online AB1, CD2 and one with no registration, offline CD2, shows AB1 and the one
                // with no registration, since null never matches.
                for (MHC onlineTemp : onlineMHCs)
                {
                    boolean isFiltered = false;
                
                    if (offlineMHCs != null && offlineMHCs.size() > 0)
                    {
                        for (MHC offlineTemp : offlineMHCs)
                        {
                            if (offlineTemp.Registration != null && onlineTemp.Registration != null &&
                                    offlineTemp.Registration.equals(onlineTemp.Registration))
                            {
                                isFiltered = true;
                                break;
                            }
                        }
                    }
                
                    if (!isFiltered)
                        filteredOnlines.add(onlineTemp);
                }
            }
        
            //set adapter and open MHC
            onlineAdapter = new MHCListAdapter(R.layout.jcb_listview_mhc_row, filteredOnlines);
        
            // The new adapter holds the filtered copy, so search filtering works on that copy.
            onlineList.setAdapter(onlineAdapter);
        
            // Tapping a job asks for confirmation, loads templates in the background, and then
            // builds a new offline entry for it on the UI thread.
            onlineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                    dialog.setTitleText(MainLabels.getPleaseNote());
                    dialog.setMessageText(MainLabels.getStartMHCDialog());
                    dialog.setBackCancelable(false);
                    dialog.setMessagePadding(0);
                    dialog.setOutsideCancelable(false);
                    dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                    dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));
                
                    dialog.setPositiveButtonListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
            
                            final LoaderDialog loader = new LoaderDialog(AppSession.getCurrentActivity(), MainLabels.getWaitingForUpload());
                            loader.show();
            
                            SupportUtils.runInBackground(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Loaded off the UI thread; the result is used only inside the
                                    // UI-thread runnable below.
                                    final JCBTemplateList templateList = CollectionStore.loadTemplates();
                
                                    AppSession.getCurrentActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            JCBTemplate selectedTemplate = null;
                                            JCBTemplate defaultTemplate = null;
                            
                                            // getVisibleItem reads the adapter's filtered view, so
                                            // the row tapped under an active search maps to the
                                            // right MHC.
                                            MHC object = onlineAdapter.getVisibleItem(position);
                                
                                            // Looks for the template whose TemplateID matches the
                                            // job and remembers the last default template seen on
                                            // the way. The default is used only when no match is
                                            // found. Example: templates [default 1, 7] and a job
                                            // using 7 select 7; a job using 9 falls back to 1.
                                            for (JCBTemplate templateListObject : templateList)
                                            {
                                                if (templateListObject.TemplateDefault)
                                                    defaultTemplate = templateListObject;
                                    
                                                if (templateListObject.TemplateID == object.TemplateID)
                                                {
                                                    selectedTemplate = templateListObject;
                                                    break;
                                                }
                                            }
                                
                                            JCBTemplate template = null;
                                
                                            try
                                            {
                                                // If neither a matching nor a default template
                                                // exists, this dereference throws. The catch below
                                                // shows an error dialog, and the loader is still
                                                // hidden.
                                                template = (JCBTemplate) ((selectedTemplate == null) ? defaultTemplate : selectedTemplate).clone();
                                
                                                // A group is marked mandatory when any item in any
                                                // of its subgroups has ItemCheckType "Standard". The
                                                // inner breaks stop at the first such item.
                                                for (final JCBGroup group : template.GroupList)
                                                {
                                                    //check whether this JCBGroup contains "Standard" check JCBItems
                                                    boolean result = false;
                                    
                                                    for (JCBSubGroup subGroup : group.SubGroupList)
                                                    {
                                                        for (JCBItem item : subGroup.SubGroupItemList)
                                                        {
                                                            if (item.ItemCheckType.equals("Standard"))
                                                            {
                                                                result = true;
                                                                break;
                                                            }
                                                        }
                                        
                                                        if (result)
                                                            break;
                                                    }
                                    
                                                    group.isGroupMandatory = result;
                                                }
                                
                                                // The MHC object here is the one from the adapter's
                                                // list, so the fields set below also change that
                                                // instance.
                                                OfflineMultipleMHCData offlineMultipleMHCData = new OfflineMultipleMHCData();
                                                offlineMultipleMHCData.template = template;
                                                offlineMultipleMHCData.objectOfMHC = object;
                                                // Records the technician and the current template
                                                // version, and marks the MHC as offline.
                                                object.WorkshopTechnician = PreferencesStore.getString("user_name");
                                                object.TemplateVersion = PreferencesStore.getInt("MHCTemplateVersion");
                                                object.isOfflineMHC = true;
                                                offlineMultipleMHCData.offlineMediaList = new MediaList();
                                                offlineMultipleMHCData.noteLogList = new NoteLogList();
                                
                                                NoteLog noteLog = new NoteLog();
                                                noteLog.CreatedBy = offlineMultipleMHCData.objectOfMHC.WorkshopTechnician;
                                                noteLog.Description = MainLabels.getNoteJobPoolCreated();
                                                // The "{0}" placeholder in the translated note text
                                                // is filled with the platform name.
                                                noteLog.Description = noteLog.Description.replace("{0}", "Android");
                                                Calendar calendar = Calendar.getInstance();
                                                // Note times are shifted by the stored
                                                // differenceInMinutes. The second note is one second
                                                // later, so sorting by time keeps "created" before
                                                // "started"; for example an offset of 60 at 10:00:00
                                                // gives 11:00:00 and 11:00:01.
                                                calendar.add(Calendar.MINUTE, PreferencesStore.getInt("differenceInMinutes"));
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                noteLog.CreatedDate = simpleDateFormat.format(calendar.getTime());
                                
                                                NoteLog startedByNote = new NoteLog();
                                                startedByNote.CreatedBy = offlineMultipleMHCData.objectOfMHC.WorkshopTechnician;
                                                startedByNote.Description = MainLabels.getNoteStartedBy();
                                                // Here "{0}" is filled with the technician's name.
                                                startedByNote.Description = startedByNote.Description.replace("{0}", startedByNote.CreatedBy);
                                                calendar.add(Calendar.SECOND, 1);
                                                startedByNote.CreatedDate = simpleDateFormat.format(calendar.getTime());
                                
                                                offlineMultipleMHCData.noteLogList.add(noteLog);
                                                offlineMultipleMHCData.noteLogList.add(startedByNote);
                                
                                                // The MHC's start date is the first note's
                                                // timestamp.
                                                object.dateStarted = offlineMultipleMHCData.noteLogList.get(0).CreatedDate;
                                
                                                // Appends the entry to the in-memory store and hands
                                                // it to the next screen through
                                                // CollectionStore.offlineMHCData. The preference
                                                // makes the next return open on the in-progress tab.
                                                CollectionStore.offlineMultipleMHCDataList.add(offlineMultipleMHCData);
                                
                                                CollectionStore.offlineMHCData = offlineMultipleMHCData;
                                
                                                PreferencesStore.putBoolean("isLatestClickOffline", true);
                                
                                                startActivity(new Intent(JCBMHCListActivity.this, OfflineJCBGroupActivity.class));
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();

                                                final MessageDialog errorDialog = MessageDialog.create(AppSession.getCurrentActivity());
                                                errorDialog.setTitleText(MainLabels.getPleaseNote());
                                                errorDialog.setMessageText(MainLabels.getThereWasAnErrorDialog());
                                                errorDialog.setBackCancelable(true);
                                                errorDialog.setMessagePadding(0);
                                                errorDialog.setNegativeButtonText(MainLabels.getOk());
                                                errorDialog.setNegativeButtonListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        errorDialog.dismiss();
                                                    }
                                                });

                                                errorDialog.show();
                                            }
                            
                                            // Runs after both the success and the error path, so
                                            // the loader never stays on screen.
                                            loader.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    });
                
                    dialog.setNegativeButtonListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                
                    dialog.show();
                }
            });
    
            //runtime permissions on Android 6.0 and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkCameraPermission();
        }
    }
    
    /**
     * Selects the job pool tab: header on tablets, add and search shown, select-all hidden.
     * Fetches fresh data when connected, otherwise shows the cached list.
     */
    public void showOnlineTab()
    {
        if (!onlineMode)
        {
            onlineMode = true;
            offlineMode = false;
            profileMode = false;

            onlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_main_text_color));
            onlineButtonIcon.setImageResource(R.mipmap.jcb_job_pool_clicked);

            offlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
            offlineButtonIcon.setImageResource(R.mipmap.jcb_in_progress);

            profileButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
            profileButtonIcon.setImageResource(R.mipmap.jcb_profile);

            profileContainer.setVisibility(View.GONE);
            offlineList.setVisibility(View.GONE);
            onlineList.setVisibility(View.VISIBLE);

            addMHCButton.setVisibility(View.VISIBLE);
            if (!SupportUtils.isTablet())
                headerWrapper.setVisibility(View.GONE);
            else
                headerWrapper.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.GONE);
            searchWrapper.setVisibility(View.VISIBLE);
            
            scrollPullCount = 0;
            
            clearSelection();

            // Fetching goes through token checks; refreshMHCLists then runs from the response
            // handler.
            if (NetworkState.isConnected())
                verifyLoginThenRun(1);
            else
            {
                loadOnlineMHCsFromCache();

                refreshMHCLists();
            }
        }
    }

    /**
     * Selects the in-progress tab without any network request. Select-all is offered only when
     * offline entries exist, and search is hidden because it filters only the job pool.
     */
    public void showOfflineTab()
    {
        if (!offlineMode)
        {
            onlineMode = false;
            offlineMode = true;
            profileMode = false;

            onlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
            onlineButtonIcon.setImageResource(R.mipmap.jcb_job_pool);

            offlineButtonLabel.setTextColor(getResources().getColor(R.color.activity_main_text_color));
            offlineButtonIcon.setImageResource(R.mipmap.jcb_in_progress_clicked);

            profileButtonLabel.setTextColor(getResources().getColor(R.color.activity_placeholder_text_color));
            profileButtonIcon.setImageResource(R.mipmap.jcb_profile);

            profileContainer.setVisibility(View.GONE);
            onlineList.setVisibility(View.GONE);
            offlineList.setVisibility(View.VISIBLE);

            addMHCButton.setVisibility(View.VISIBLE);
            if (!SupportUtils.isTablet())
                headerWrapper.setVisibility(View.GONE);
            else
                headerWrapper.setVisibility(View.VISIBLE);
            if (offlineMHCs != null && offlineMHCs.size() > 0)
                selectAllLayout.setVisibility(View.VISIBLE);
            searchWrapper.setVisibility(View.GONE);
            
            scrollPullCount = 0;
            
            clearSelection();
        }
    }
    
    /**
     * Only clears the logged-in flag and opens the login screen with CLEAR_TOP; stored credentials
     * and tokens are left as they are.
     */
    private void logOut()
    {
        PreferencesStore.putBoolean("is_logged", false);
        
        startActivity(new Intent(JCBMHCListActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    /**
     * Resets the select-all checkbox, hides Upload and Delete, and unchecks every offline item.
     * The adapter is notified only when offline items exist, which is also when it has been
     * created.
     */
    private void clearSelection()
    {
        selectAllStatus.setImageResource(R.mipmap.customer_consent_checkbox_empty);
        selectAll = false;

        offlineUploadButton.setVisibility(View.GONE);
        offlineDeleteButton.setVisibility(View.GONE);

        if (offlineMHCs != null && offlineMHCs.size() > 0)
        {
            for (MHC object : offlineMHCs)
                object.OfflineForOnlineModeChecked = false;

            offlineAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Leaves onlineMHCs as it was when no cached JSON was stored, so a failed read never blanks a
     * list already shown.
     */
    private void loadOnlineMHCsFromCache()
    {
        //load cached mhc data
        if (PreferencesStore.getString("arrayListOfOnlineMHCs") != null && !PreferencesStore.getString("arrayListOfOnlineMHCs").equals(""))
            onlineMHCs = new Gson().fromJson(PreferencesStore.getString("arrayListOfOnlineMHCs"), MHCList.class);
    }
}
