/*
 * Uploads the photos and videos of stored offline records whose data is already uploaded, then
 * attaches them to their record on the server, one record at a time, with a progress row per file.
 * Startup runs a chain of asynchronous steps: uploader login, a destination lookup for each
 * uploaded record that lacks one, building the rows, and then proceedToNextMhc picks the first
 * record with unattached media. uploadNext sends that record's files one by one through Retrofit.
 * Once all are uploaded, attachMediaFiles posts their metadata and retries files the server lists
 * back, up to three requests per round. Before each step, a new login token is fetched if the
 * stored one has expired. State is shared through fields such as offlineMhcData and currentMedia
 * and through CollectionStore and PreferencesStore; a failed upload stops the queue until Retry,
 * and Cancel sets a flag that makes later steps return early.
 */
package com.talnenex.imhc_android.jcb;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.HttpClientFactory;
import com.talnenex.imhc_android.jcb.support.NetworkState;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.support.upload.UploadService;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.helpers.widgets.upload.ProgressRequestBody;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.MediaDestination;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.UploaderToken;
import com.talnenex.imhc_android.jcb.models.User;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCBMediaUploadActivity extends JCBBaseActivity{
    /**
     * The file being uploaded now. uploadNext sets it, and the Retrofit callbacks, the progress
     * listener, onUploadFailed and every row's Retry button read it.
     */
    private Media currentMedia;
    /**
     * Container for the upload rows. onCreate sets it before the step chain starts, because
     * buildUploadRows adds to it.
     */
    private LinearLayout mediaListLayout;
    /**
     * The record whose media are being uploaded and attached. proceedToNextMhc sets it, and
     * uploadNext and attachMediaFiles must not run before that.
     */
    private OfflineMultipleMHCData offlineMhcData;
    /**
     * Token from the uploader login reply. Every UploadService that uploadCurrentMedia creates is
     * built with it.
     */
    private String uploaderToken;

    /**
     * Record targeted by the pending destination request. Its success and error listeners read it.
     */
    private OfflineMultipleMHCData mhcWithoutDestination;
    /**
     * Kept so the Cancel dialog can cancel the upload in flight.
     */
    private Call<ResponseBody> uploadCall;
    /**
     * Number of attach replies in the current round that still listed failed files. It is reset to
     * 0 when a round starts in uploadNext and when an attach succeeds.
     */
    private int attachAttempts = 0;

    /**
     * Set only by the Cancel dialog. uploadCurrentMedia, attachMediaDestination, attachMediaFiles
     * and showErrorAndReturnToList return early once it is true, so callbacks still in flight
     * start no new work.
     */
    private boolean cancelled = false;




    private void uploadCurrentMedia() {
        if (cancelled) {
            return;
        }

        // Resolves the media Uri to a file path, so the File gives the real length and the name
        // used as the upload part name.
        File file = new File(getRealPathFromUri(currentMedia.mediaUri));
        String filename = file.getName();
        int chunkSize = 0;
        // A photo goes in one chunk the size of the whole file. A video gets a chunk size worked
        // out below. Any other mediaType leaves the chunk size at 0.
        switch (currentMedia.mediaType) {
            case 1: {
                chunkSize = (int) file.length();
                break;
            }
            case 2: {
                // The file length and start time are read back in onResponse to compute the
                // average speed.
                currentMedia.fileLength = file.length();
                currentMedia.startOfUploadCurrentTime = System.currentTimeMillis();
                // Devices that SupportUtils whitelists use a fixed 64 KB chunk.
                boolean isFaster = SupportUtils.isWhitelistedDevice();
                if (!isFaster) {
                    // 1% of the file, kept between 32 KB and 256 KB
                    int size = (int) file.length() / 100;
                    // Example: a 10,485,760-byte video gives 104,857, which passes both bounds. A
                    // 1,048,576-byte video gives 10,485, which is raised to 32,768. A
                    // 52,428,800-byte video gives 524,288, which is lowered to 262,144.
                    size = (size > 262144) ? 262144 : size;
                    size = (size < 32768) ? 32768 : size;
                    chunkSize = size;
                } else {
                    chunkSize = 65536;
                }
                break;
            }
        }

        // Cleared before each upload, so it holds a name only while a video is going up.
        PreferencesStore.putString("media_name", "");
        String destination = "";
        // Photo or Video destination path of the record. buildUploadRows copied it onto the media.
        switch (currentMedia.mediaType) {
            case 1: {
                destination  = currentMedia.mediaDestination.Photo;
                break;
            }
            case 2: {
                destination  = currentMedia.mediaDestination.Video;
                PreferencesStore.putString("media_name", filename);
                break;
            }
        }

        // A new service is built for each file, with the media type, the destination path and the
        // uploader token.
        UploadService service = HttpClientFactory.createService(UploadService.class, currentMedia.mediaType, destination, uploaderToken);

        // The file name is both the form field name and the file name. The body reports progress
        // through upload(). The call is stored so Cancel can reach it.
        uploadCall = service.upload(MultipartBody.Part.createFormData(filename, filename, upload(file, chunkSize)));

        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled by the Cancel dialog skips all failure handling, so cancelling
                // shows no Retry and sends no error report.
                if (!call.isCanceled()) {
                    if (!"Canceled".equals(t.getMessage())) {
                       // The last speed text is saved so the failure is recorded with the speed
                       // reached.
                       PreferencesStore.putString("upload_speed", String.valueOf(currentMedia.uploadLastData));
                        onUploadFailed("onFailure " + t.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response != null) {
                    // Only 200 counts as success. Any other code takes the else branch below.
                    if (response.code() == 200) {
                        if (currentMedia.mediaType == 2) {
                            currentMedia.endOfUploadCurrentTime = System.currentTimeMillis();
                            // Example: 10,485,760 bytes in 20,000 ms gives 524 bytes per
                            // millisecond, which is stored as "524" and later sent as UploadSpeed.
                            long diffInMs = currentMedia.endOfUploadCurrentTime - currentMedia.startOfUploadCurrentTime;
                            int averageUploadSpeed = (int) (currentMedia.fileLength / diffInMs);
                            currentMedia.averageUploadSpeed = String.valueOf(averageUploadSpeed);
                            // Continuing the example, 524 × 8 / 1024 = 4.09, shown as "4.09 Mbps".
                            float averageMpbs = averageUploadSpeed * 8.0f / 1024f;
                            String averageRateMpbs = String.format("%.02f", averageMpbs) + " Mbps";
                            currentMedia.textViewUploadMediaProgress.setText(MainLabels.getFileUploadedSuccessfully() + " | " + MainLabels.getAverageUploadSpeed() + ": " + averageRateMpbs);
                        } else {
                            currentMedia.textViewUploadMediaProgress.setText(MainLabels.getFileUploadedSuccessfully());
                        }

                        currentMedia.progressBarUploadForFile.setMax(100);
                        currentMedia.progressBarUploadForFile.setProgress(100);
                        currentMedia.imageViewUploadIsUploaded.setVisibility(View.VISIBLE);
                        // Marked uploaded before uploadNext runs. Otherwise uploadNext would pick
                        // the same media again.
                        currentMedia.isMediaUploaded = true;
                        uploadNext();
                    } else {
                        // A response with code() other than 200 is treated like a failure.
                        // The row shows Retry and the queue stops.
                        PreferencesStore.putString("upload_speed", String.valueOf(currentMedia.uploadLastData));
                        onUploadFailed("onResponse Fail " + String.valueOf(response.code()) + " " + response.message());
                    }
                }
            }
        });
    }

    /**
     * Runs step 1 (destinations) or step 2 (attach) after making sure a valid login token exists.
     * When the token has expired, it logs in again with the stored credentials first. If that
     * request fails, no step runs and the error dialog returns to the list screen.
     */
    private void ensureLoggedInThen(final int stepToDispatch) {
        // With a valid token the step is dispatched at once, with no request.
        if (SupportUtils.isTokenExpired()) {
            PreferencesStore renewTokenRequest =  new PreferencesStore();
            renewTokenRequest.listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    User user = gson.fromJson(response.toString(), User.class);
                    // If the reply has no access_token, neither the step nor the error dialog
                    // runs, and the chain stops here.
                    if (user.access_token != null) {
                        PreferencesStore.putString("token_id", user.access_token);
                        // The new token is stored with expires_in multiplied by 1000, the current
                        // time and the uploader URL. The step is dispatched only after these are
                        // written.
                        PreferencesStore.putString("token_timestamp", String.valueOf(user.expires_in * 1000));
                        PreferencesStore.putString("current_timestamp", String.valueOf(System.currentTimeMillis()));
                        PreferencesStore.putString("UploaderUrl", user.UploaderUrl);

                        dispatchAttachStep(stepToDispatch);
                    }
                }
            };
            renewTokenRequest.errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showErrorAndReturnToList();
                }
            };
            // The login is renewed with the email, password and subdomain kept in preferences.
            String email = PreferencesStore.getString("email");
            String password = PreferencesStore.getString("password");
            String subdomain = PreferencesStore.getString("country_subdomain");
            ApiRequests.renewToken(renewTokenRequest, email, password, subdomain);
        } else {
            dispatchAttachStep(stepToDispatch);
        }
    }


    /**
     * Picks the next record to process, or ends the screen when none is left. It is called after
     * the rows are built and after each successful attach.
     */
    private void proceedToNextMhc() {
        boolean jobsFinished = true;
        // Takes the first record in list order whose data is uploaded, whose media are not yet
        // attached and whose media list is not empty. This is the same filter buildUploadRows
        // uses, so the chosen record already has rows.
        for(OfflineMultipleMHCData offlineData : CollectionStore.offlineMultipleMHCDataList) {
            if (offlineData.isDataUploaded && !offlineData.isMediaAttached) {
                if ((offlineData.offlineMediaList != null) && (offlineData.offlineMediaList.size() > 0)) {
                    jobsFinished = false;
                    offlineMhcData = offlineData;
                    break;
                }
            }
        }

        // No record is left, so the list is saved with its updated flags and the screen returns to
        // the list activity.
        if (jobsFinished) {
            CollectionStore.saveOfflineMHCData();
            Intent intent = new Intent(JCBMediaUploadActivity.this, JCBMHCListActivity.class);
            // CLEAR_TOP removes the activities above an existing list activity instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            uploadNext();
        }
    }


    /**
     * First network step of the screen. On success it stores the uploader token and starts step 1.
     * On error it shows a dialog whose only button saves the offline data and returns to the list
     * screen.
     */
    private void fetchUploaderToken() {
        // A PreferencesStore instance carries the success and error listeners for the request that
        // ApiRequests sends.
        PreferencesStore request = new PreferencesStore();
        request.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonBuilder.create();
                UploaderToken uploaderTokenApi = gson.fromJson(response.toString(), UploaderToken.class);
                // The token stays in a field for every later file upload.
                uploaderToken = uploaderTokenApi.Token;
                // Step 1 is the destination lookup.
                ensureLoggedInThen(1);
            }
        };
        request.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                dialog.setTitleText(MainLabels.getPleaseNote());
                dialog.setMessageText(MainLabels.getThereWasAnErrorBigDialog());
                // Back and outside touches are disabled, so the OK button is the only way out, and
                // it saves the data and leaves.
                dialog.setBackCancelable(false);
                dialog.setOutsideCancelable(false);
                dialog.setIconVisibility(View.VISIBLE);
                dialog.setSingleButtonText(MainLabels.getOk());
                dialog.setSingleButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        CollectionStore.saveOfflineMHCData();
                        Intent intent = new Intent(JCBMediaUploadActivity.this, JCBMHCListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        };
        ApiRequests.login(request);
    }

    /**
     * Looks up destinations one request at a time. Each success calls this method again until no
     * uploaded record lacks a destination, and only then are the rows built. Records with empty
     * media lists are also looked up.
     */
    private void attachMediaDestination() {
        if (cancelled) {
            return;
        }
        boolean everythingDone = true;
        // The loop does not break, so mhcWithoutDestination ends up as the last matching record in
        // the list.
        for (OfflineMultipleMHCData offlineData : CollectionStore.offlineMultipleMHCDataList) {
            if ((offlineData.mediaDestination == null) && (offlineData.isDataUploaded)) {
                everythingDone = false;
                mhcWithoutDestination = offlineData;
            }
        }
        if (everythingDone) {
            buildUploadRows();
        } else {
            PreferencesStore request = new PreferencesStore();
            request.listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Gson gson = gsonBuilder.create();
                    // The destination is kept on the record. buildUploadRows later copies it onto
                    // each of that record's media.
                    mhcWithoutDestination.mediaDestination = gson.fromJson(response.toString(), MediaDestination.class);
                    PreferencesStore.putString("files_photo_destination", mhcWithoutDestination.mediaDestination.Photo);
                    // Re-runs the scan, which now skips this record because its destination is
                    // set.
                    attachMediaDestination();
                }
            };
            request.errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error report names the record ID whose lookup failed.
                    String msg = "GetVHCMediaDestination | " + String.valueOf(mhcWithoutDestination.objectOfMHC.ID);
                    SupportUtils.sendErrorReport(null, msg);
                    showErrorAndReturnToList();
                }
            };
            int mhcId = mhcWithoutDestination.objectOfMHC.ID;
            int userId = PreferencesStore.getInt("login_user_id");
            String subdomain = PreferencesStore.getString("country_subdomain");
            ApiRequests.getMhcMediaDestination(request, mhcId, userId, subdomain);
        }
    }

    /**
     * Sends the metadata of every media of offlineMhcData. An empty array in reply means all were
     * attached. Otherwise the reply lists the file names that failed.
     */
    private void attachMediaFiles() {
        if (cancelled) {
            return;
        }

        PreferencesStore request = new PreferencesStore();
        request.listener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Compares the reply text with "[]", so only an empty array counts as full
                // success.
                if (response.toString().equals("[]") ) {
                    attachAttempts = 0;
                    offlineMhcData.isMediaAttached = true;
                    Toast.makeText(AppSession.getCurrentActivity(), MainLabels.getFileAttachedSuccessfully(), Toast.LENGTH_SHORT).show();
                    proceedToNextMhc();
                } else {
                    // Each reply that lists failed files counts as one attempt.
                    attachAttempts++;
                    ArrayList<String> failedFiles = new ArrayList<>();
                    try {
                        // If parsing fails, failedFiles stays empty, and the loop below marks
                        // every media as attached.
                        JSONArray jsonArray = new JSONArray(response.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            failedFiles.add(jsonArray.get(i).toString());
                        }
                    } catch (JSONException e) { e.printStackTrace(); }

                    // Every media is first marked attached, then unmarked if its file name appears
                    // in the reply. Matching is by file name only.
                    for (Media mediaItem : offlineMhcData.offlineMediaList) {
                        mediaItem.isMediaAttached = true;
                        File file = new File(mediaItem.mediaUri.getPath());
                        for (String name : failedFiles) {
                            if (file.getName().equals(name)) {
                                mediaItem.isMediaAttached = false;
                            }
                        }
                    }

                    // Rows of attached media are hidden, so only the failed files stay on screen.
                    for (Media mediaItem: offlineMhcData.offlineMediaList) {
                        if (mediaItem.isMediaAttached) {
                            mediaItem.uploadView.setVisibility(View.GONE);
                        }
                    }

                    // Trace: the first and second failing replies set attachAttempts to 1 and 2
                    // and retry. The third sets it to 3 and shows the error, so one round makes at
                    // most three requests.
                    int tries = 3;
                    if (attachAttempts < tries) {
                        // A single-tick timer used only as a 1.5-second delay before the retry.
                        CountDownTimer timer = new CountDownTimer(1500, 1500) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // The retry goes through ensureLoggedInThen, so an expired token
                                // is renewed first.
                                ensureLoggedInThen(2);
                            }
                        };
                        timer.start();
                    } else {
                        // A request error gets no automatic retry, unlike a reply that lists
                        // failed files.
                        showAttachError("3 " + response.toString());
                    }
                }
            }
        };
        request.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAttachError("onError " + error.getMessage());
            }
        };

        // Builds one JSON object per media. FileName must match the names the server returns in
        // its failure list.
        JSONArray array = new JSONArray();
        for (Media media : offlineMhcData.offlineMediaList) {
            File file = new File(media.mediaUri.getPath());
            JSONObject item = new JSONObject();
            try {
                item.put("FileName", file.getName());
                item.put("Reference", media.reference);
                item.put("Description", media.description );
                item.put("MediaType", media.mediaType);
                item.put("External", media.mediaExternal);
                item.put("GroupID", media.groupID);
                item.put("SubGroupID", media.subGroupID);
                // retryCount is raised by onUploadFailed each time an upload of this file fails.
                item.put("RetryCount", media.retryCount);
                String deviceInfo =  Build.MANUFACTURER + " " + Build.MODEL + "; vHD:" + PreferencesStore.getBoolean("is_video_size_hd_available")
                        + "; pHD:" + PreferencesStore.getBoolean("is_photo_size_hd_available")
                        + "; prHD:" + PreferencesStore.getBoolean("is_preview_size_hd_available");
                item.put("DeviceInfo", deviceInfo);
                // Only videos carry UploadSpeed: the bytes-per-millisecond average set when the
                // upload succeeded.
                if (media.mediaType == 2) {
                    item.put("UploadSpeed", media.averageUploadSpeed);
                }
            } catch (JSONException e) { continue; }
            array.put(item);
        }
        int mhcId = offlineMhcData.objectOfMHC.ID;
        int userId = PreferencesStore.getInt("login_user_id");
        String subdomain = PreferencesStore.getString("country_subdomain");
        ApiRequests.queueMhcMedia(request, mhcId, userId, array, subdomain);
    }

    /**
     * A null cursor, an empty one or one without the DATA column falls back to the Uri's own path.
     * Otherwise the DATA column of the first row is returned.
     */
    private String getRealPathFromUri(Uri uri) {
        // With no cursor, the Uri's own path is used.
        ContentResolver resolver = this.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            // The cursor is moved to the first row before any read, and the getCount check below
            // stops a read from an empty cursor.
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String realPath = (column == -1 || cursor.getCount() == 0) ? uri.getPath() : cursor.getString(column);
            cursor.close();
            return realPath;
        }
    }
    /**
     * Wraps the file in a ProgressRequestBody that sends it in chunks of the given size and
     * reports speed and progress to the current row.
     */
    private ProgressRequestBody upload(File  file, int chunk) {
        return new ProgressRequestBody(file, chunk,  new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress (String speed, String average, int progress) {
                // Only video rows show live progress. A photo row stays at its waiting state until
                // onResponse fills it.
                if (currentMedia.mediaType == 2) {
                    // Kept so a failure can store the last speed reached in upload_speed.
                    currentMedia.uploadLastData = speed + " | " + average;
                    currentMedia.progressBarUploadForFile.setProgress(0);
                    currentMedia.progressBarUploadForFile.setMax(100);
                    currentMedia.progressBarUploadForFile.setProgress(progress);
                    currentMedia.textViewUploadMediaProgress.setText(MainLabels.getUploadSpeed() + ": " + speed + " | " + average);
                }
            }
        });
    }

    /**
     * Step 1 looks up destinations and step 2 attaches files. Any other value does nothing.
     */
    private void dispatchAttachStep(int stepToDispatch) {
        if (stepToDispatch == 1) {
            attachMediaDestination();
        } else if (stepToDispatch == 2) {
            attachMediaFiles();
        }
    }

    /**
     * Adds one row per media of every record that onwards processing will handle, using the same
     * filter as proceedToNextMhc, then starts the queue.
     */
    private void buildUploadRows() {
        int rowsCount = 0;

        for (OfflineMultipleMHCData offlineMultipleMHCData : CollectionStore.offlineMultipleMHCDataList) {
            if ((offlineMultipleMHCData.offlineMediaList != null) && (offlineMultipleMHCData.offlineMediaList.size() > 0)) {
                if (offlineMultipleMHCData.isDataUploaded) {
                    if (!offlineMultipleMHCData.isMediaAttached) {
                        for (Media media : offlineMultipleMHCData.offlineMediaList) {
                            // The upload reads the destination from the media, so it is copied
                            // from the record here.
                            media.mediaDestination = offlineMultipleMHCData.mediaDestination;
                            // When only the stored string is set, the Uri is rebuilt from it.
                            if (media.mediaUri == null)
                                media.mediaUri = Uri.parse(media.mediaUriString);
                            LayoutInflater inflater = LayoutInflater.from(AppSession.getCurrentActivity());
                            View view = inflater.inflate(R.layout.listview_upload_row, null);
                            ImageView imageViewUploadThumbnail = (ImageView)view.findViewById(R.id.imageUploadThumbnail);
                            ImageView imageViewIsVideo = (ImageView)view.findViewById(R.id.imageViewUploadIsVideoIcon);
                            ProgressBar progressBarUploadForFile = (ProgressBar)view.findViewById(R.id.progressBarUploadForFile);
                            TextView textViewUploadMediaProgress = (TextView)view.findViewById(R.id.textViewUploadMediaProgress);
                            RelativeLayout relativeLayoutUploadSeparator = (RelativeLayout)view.findViewById(R.id.relativeLayoutUploadSeparator);
                            Button buttonUploadRetry = (Button)view.findViewById(R.id.buttonUploadRetry);
                            final ImageView imageViewUploadIsUploaded = (ImageView)view.findViewById(R.id.imageViewUploadIsUploaded);

                            buttonUploadRetry.setText(MainLabels.getRetry());
                            textViewUploadMediaProgress.setText(MainLabels.getWaitingForUpload());
                            // rowsCount spans all records, so every row but the first on screen
                            // shows a separator.
                            if (rowsCount > 0) {
                                relativeLayoutUploadSeparator.setVisibility(View.VISIBLE);
                            }

                            progressBarUploadForFile.setMax(100);
                            progressBarUploadForFile.setProgress(0);
                            // The bar is drawn twice as tall and tinted green.
                            progressBarUploadForFile.setScaleY(2f);
                            progressBarUploadForFile.getProgressDrawable()
                                    .setColorFilter(Color.rgb(0, 166, 81), PorterDuff.Mode.SRC_IN);

                            Bitmap bitmap = null;
                            // A video thumbnail is a frame read from the file path. A photo
                            // thumbnail is loaded through MediaStore.
                            if (media.mediaType == 2) { // video
                                bitmap = SupportUtils.getVideoFrame(media.mediaUri.getPath());
                                imageViewIsVideo.setImageResource(R.mipmap.video_thumb_icon);
                            } else {
                                try {
                                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), media.mediaUri);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                imageViewIsVideo.setImageResource(R.mipmap.photo_thumb_icon);
                            }
                            imageViewUploadThumbnail.setImageBitmap(bitmap);

                            // The listener acts on currentMedia, not on this row's media. After a
                            // failure the queue has stopped on currentMedia, which is the row
                            // showing Retry.
                            buttonUploadRetry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    currentMedia.buttonUploadRetry.setVisibility(View.INVISIBLE);
                                    currentMedia.imageViewUploadIsUploaded.setVisibility(View.INVISIBLE);
                                    currentMedia.imageViewUploadIsUploaded.setImageResource(R.mipmap.check);
                                    uploadNext();

                                }
                            });

                            // The row's views are stored on the media, so the callbacks can update
                            // the right row later.
                            media.progressBarUploadForFile = progressBarUploadForFile;
                            media.buttonUploadRetry = buttonUploadRetry;
                            media.imageViewUploadIsUploaded = imageViewUploadIsUploaded;
                            media.textViewUploadMediaProgress = textViewUploadMediaProgress;
                            media.uploadView = view;
                            mediaListLayout.addView(view);
                            rowsCount++;
                        }
                    }
                }
            }
        }

        // Starts the upload queue only after all rows exist.
        proceedToNextMhc();
    }

    /**
     * Resets the current media so uploadNext will send it again, and shows Retry on its row.
     * Nothing moves the queue on, so uploads stay stopped until Retry is pressed.
     */
    private void onUploadFailed(String errorMsg) {
        currentMedia.isMediaUploaded = false;
        currentMedia.isMediaAttached = false;
        currentMedia.startOfUploadCurrentTime = 0;
        currentMedia.endOfUploadCurrentTime = 0;
        currentMedia.averageUploadSpeed = "";
        // The count rises with each failure and is sent as RetryCount when attaching.
        currentMedia.retryCount++;
        currentMedia.buttonUploadRetry.setVisibility(View.VISIBLE);
        currentMedia.imageViewUploadIsUploaded.setImageResource(R.mipmap.exit);
        currentMedia.imageViewUploadIsUploaded.setVisibility(View.VISIBLE);
        currentMedia.progressBarUploadForFile.setMax(100);
        currentMedia.progressBarUploadForFile.setProgress(0);
        currentMedia.textViewUploadMediaProgress.setText(MainLabels.getUploadHasFailedPleaseRetry());

        // This preference is cleared before the error report is sent.
        PreferencesStore.putString("error_networkResponse_statusCode", "");
        SupportUtils.sendErrorReport(null, "Acme Upload | " + errorMsg);
    }

    /**
     * Shows the same error dialog as a failed uploader login. Its only button saves the offline
     * data and returns to the list screen.
     */
    private void showErrorAndReturnToList() {
        if (cancelled) {
            return;
        }
        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
        dialog.setTitleText(MainLabels.getPleaseNote());
        dialog.setMessageText(MainLabels.getThereWasAnErrorBigDialog());
        dialog.setBackCancelable(false);
        dialog.setOutsideCancelable(false);
        dialog.setIconVisibility(View.VISIBLE);
        dialog.setSingleButtonText(MainLabels.getOk());
        dialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CollectionStore.saveOfflineMHCData();
                Intent intent = new Intent(JCBMediaUploadActivity.this, JCBMHCListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Handles an attach that gave up. Media not attached are reset to unuploaded and waiting, and
     * a dialog offers one Retry.
     */
    private void showAttachError(String errorMsg) {
        for (Media media : offlineMhcData.offlineMediaList) {
            if (!media.isMediaAttached) {
                // Clearing isMediaUploaded makes uploadNext upload these files again, not just
                // re-attach them.
                media.isMediaUploaded = false;
                media.startOfUploadCurrentTime = 0;
                media.endOfUploadCurrentTime = 0;
                media.averageUploadSpeed = "";
                // The row Retry buttons are hidden, so the dialog's button is the only way to go
                // on.
                media.buttonUploadRetry.setVisibility(View.INVISIBLE);
                media.imageViewUploadIsUploaded.setVisibility(View.INVISIBLE);
                media.imageViewUploadIsUploaded.setImageResource(R.mipmap.check);
                media.progressBarUploadForFile.setMax(100);
                media.progressBarUploadForFile.setProgress(0);
                media.textViewUploadMediaProgress.setText(MainLabels.getWaitingForUpload());
            }
        }
        final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
        dialog.setTitleText(MainLabels.getPleaseNote());
        dialog.setMessageText(MainLabels.getUploadHasFailedPleaseRetry());
        dialog.setBackCancelable(false);
        dialog.setIconVisibility(View.VISIBLE);
        dialog.setOutsideCancelable(false);
        dialog.setSingleButtonText(MainLabels.getRetry());
        dialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // uploadNext re-uploads the reset files and then starts a new attach round with
                // attempts reset to 0.
                uploadNext();
            }
        });
        dialog.show();
        String msg = "Acme Attach | " + errorMsg;
        SupportUtils.sendErrorReport(null, msg);
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.recordActivity(this, true);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen is kept on and the keyguard is dismissed for the length of the uploads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_media_upload);
        mediaListLayout = (LinearLayout)findViewById(R.id.linearLayoutMediaUploadMainList);
        ((TextView)findViewById(R.id.textViewMediaUploadMessage)).setText(MainLabels.getPleaseWaitWhileMediaIsUploading());
        // Must run after mediaListLayout is set, since the chain ends in buildUploadRows.
        fetchUploaderToken();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds a custom action bar with the back button hidden and the next slot used as Cancel.
        ActionBar actionBar = getActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.ab_custom_media_upload, null);
        ((TextView)view.findViewById(R.id.textViewVehicleDetailsLabel)).setText(MainLabels.getUpload());
        RelativeLayout relativeLayoutVehicleDetailsBackButton = (RelativeLayout)view.findViewById(R.id.layoutVehicleDetailsBackButton);
        relativeLayoutVehicleDetailsBackButton.setVisibility(View.GONE);
        RelativeLayout relativeLayoutVehicleDetailsNext = (RelativeLayout)view.findViewById(R.id.relativeLayoutVehicleDetailsNext);
        ((TextView)view.findViewById(R.id.textViewVehicleDetailsNext)).setText(MainLabels.getCancel());

        relativeLayoutVehicleDetailsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                dialog.setTitleText(MainLabels.getPleaseNote());
                dialog.setMessageText(MainLabels.getAreYouSureYouWouldLikeToCancelTheUpload());
                dialog.setBackCancelable(false);
                dialog.setIconVisibility(View.VISIBLE);
                dialog.setOutsideCancelable(false);
                dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));
                dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));
                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The flag is set before the call is cancelled, so any callback that
                        // arrives afterwards sees it and starts no new work.
                        cancelled = true;
                        // uploadCall is null until the first file upload starts.
                        if (uploadCall != null) {
                            if (!uploadCall.isCanceled()) {
                                uploadCall.cancel();
                            }
                        }
                        // Waits 2000 ms, then saves the data and returns to the list.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CollectionStore.saveOfflineMHCData();
                                Intent intent = new Intent(JCBMediaUploadActivity.this, JCBMHCListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }, 2000);
                    }
                });
                dialog.show();
            }
        });

        // The custom view is only set when the activity has an action bar.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view);
        }

        // Returning true lets the menu be shown.
        return true;
    }

    /**
     * Public entry of the upload queue. It needs offlineMhcData to be set, which proceedToNextMhc
     * does before the first call.
     */
    public void uploadNext() {
        if (offlineMhcData.offlineMediaList != null) {
            boolean goOn = false;
            for(Media media : offlineMhcData.offlineMediaList) {
                // Picks the first media in list order not yet uploaded, so a file that failed is
                // picked again on Retry.
                if (!media.isMediaUploaded) {
                    currentMedia = media;
                    goOn = true;
                    break;
                }
            }
            if (goOn) {
                // continues upload
                boolean internetIsOn = NetworkState.isConnected();
                // With no connection no request is made. The file goes straight to the failure
                // state and shows Retry.
                if (!internetIsOn) {
                    this.onUploadFailed("No Internet while uploading");
                } else {
                    uploadCurrentMedia();
                }
            } else {
                // All media of the record are uploaded, so the attach step follows. An empty list
                // does nothing.
                if (offlineMhcData.offlineMediaList.size() > 0) {
                    Toast.makeText(AppSession.getCurrentActivity(), MainLabels.getAttachingPleaseWait(), Toast.LENGTH_SHORT).show();
                    // A single-tick timer used only as a 1-second delay before attaching.
                    CountDownTimer timer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Resetting the counter gives each new attach round three attempts.
                            attachAttempts = 0;
                            ensureLoggedInThen(2);
                        }
                    };
                    timer.start();
                }
            }
        }
    }
}
