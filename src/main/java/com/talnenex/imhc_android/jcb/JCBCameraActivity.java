/*
 * Runs a full-screen camera screen that takes HD photos and records HD video clips for an offline
 * inspection record, then files each result as a Media entry plus a NoteLog in
 * CollectionStore.offlineMHCData. The class of the calling screen, passed by name in the "caller"
 * extra, decides which controls show, how each capture is labelled and where Done returns. Surface
 * callbacks own the Camera: surfaceCreated opens and configures it, surfaceDestroyed releases it.
 * Recording runs countdown, recorder setup, output file and start in that order. Pause stops the
 * current clip and hands it to a VideoStitcher, resume starts a new clip, and stop turns the
 * stitched output into one Media entry.
 */
package com.talnenex.imhc_android.jcb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.helpers.widgets.Stich.VideoStitcher;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.NoteLog;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGalleryCameraActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBItemsActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBTyresActivity;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;
import com.talnenex.imhc_android.jcb.support.SupportUtils;
import com.talnenex.imhc_android.jcb.support.timers.CountdownTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JCBCameraActivity extends JCBBaseActivity implements SurfaceHolder.Callback {
    /**
     * Index passed to Camera.open when switching cameras. It toggles between 0 and 1 and falls
     * back to 0 when camera 1 lacks HD sizes.
     */
    private int cameraId = 0;
    private Button recordVideoButton, capturePhotoButton, pauseVideoButton, resumeVideoButton;
    private ToggleButton muteSoundToggle;
    private TextView audioEnabledLabel;
    private ImageView flashButton;
    private ImageView galleryButton;
    private RelativeLayout doneLayout;
    private SeekBar zoomSeekBar;
    /**
     * Upper bound for zoom in this screen, set in surfaceCreated to a third of the camera's
     * reported maximum. The seek bar and both zoom buttons clamp to it.
     */
    private int maxZoom;
    private ImageView changeCameraButton;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * True from prepareOutputFile until releaseRecorder stops a clip without error.
     * startRecordingCountdown reads it with paused to decide whether the record button starts or
     * stops.
     */
    private boolean recording = false;
    private boolean canCapturePhoto = true;
    private boolean hasBackCamera = false, hasFrontCamera = false;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private Size videoSize, previewSize, pictureSize;
    private boolean flashOn;
    private boolean flashAvailable;
    private RelativeLayout zoomWrapper;
    /**
     * True while a recording is paused, that is, its last clip is stopped and released but the
     * whole recording is not yet closed. stopVideoRecording uses it to avoid releasing the
     * recorder a second time.
     */
    private boolean paused = false;
    private Chronometer recordedTimeChronometer;
    /**
     * Chronometer offset saved at pause: base minus now, so it is zero or negative milliseconds.
     * resumeRecording adds it back to the current time.
     */
    private long elapsedBeforePause = 0L;
    /**
     * Collects the clips of one recording. It is created in startRecorder, fed by releaseRecorder
     * and cleared to null once stopVideoRecording has filed the result.
     */
    private VideoStitcher videoStitcher;
    /**
     * Set after a photo is saved or a video is filed. The gallery button opens the gallery only
     * when this is non-null.
     */
    private Uri lastMediaUri;
    private MessageDialog landscapeDialog;
    /**
     * Last value reported by the orientation listener, in degrees; it stays 0 until the listener
     * first reports. checkDeviceOrientation compares it with displayRotation.
     */
    private int deviceOrientation;
    /**
     * Display rotation read once in onCreate, one of the Surface.ROTATION_* constants.
     */
    private int displayRotation;
    OrientationEventListener orientationListener;
    /**
     * Guards tap-to-focus so that a new tap is ignored until the previous autofocus callback has
     * run.
     */
    private boolean focusReady = true;
    private CountdownTimer focusResetTimer;
    /**
     * Required 1280x720 sizes for video and photo, plus the recorder bit rates of 3,000,000 bps
     * for video and 128,000 bps for audio.
     */
    private int hdVideoWidth = 1280, hdVideoHeight = 720,
            videoBitRate = 3000000, audioBitRate = 128000, hdPhotoWidth = 1280, hdPhotoHeight = 720;
    /**
     * Screen that opened the camera, resolved from the "caller" extra. Every branch on capture
     * rules, labels and the return target compares against it.
     */
    private Class callerClass;
    private RelativeLayout countdownLayout;
    private ImageView countdownThreeView, countdownTwoView, countdownOneView;
    /**
     * Recording timers, all started together: the four warnings fire at 240, 255, 270 and 285
     * seconds, which is 60, 45, 30 and 15 seconds before maxDurationTimer ends the recording at
     * 300 seconds.
     */
    private CountdownTimer warning60Timer, warning45Timer, warning30Timer, warning15Timer,
            maxDurationTimer;
    private int groupId, subGroupId;
    private String tyreName;
    /**
     * Media record for the clip being recorded. prepareOutputFile recreates it for each clip, and
     * stopVideoRecording fills in and files the latest one.
     */
    private Media currentMedia;

    //region Listeners
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Runs after takePicture: it re-enables the button and restarts the preview, which the
            // camera stops after a capture. Then it saves the JPEG, decodes it for the gallery
            // thumbnail and, only if decoding succeeds, records the Media and NoteLog. The finally
            // block makes the save happen even when restarting the preview throws.
            capturePhotoButton.setEnabled(true);
            try {
                camera.startPreview();
            } catch (Exception e) {
            } finally {

                String photoFileName = SupportUtils.buildVersionFileName();

                // Photos and videos share one folder under the app's external DCIM directory.
                // mkdirs runs only when the folder is missing.
                File folderPath = new File(AppSession.getCurrentActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/mhc_captured_media");
                if (!folderPath.exists()) {
                    folderPath.mkdirs();
                }

                String photoFilePath = folderPath + File.separator + photoFileName + ".jpg";
                File photoFile = new File(photoFilePath);
                saveBytesToFile(photoFile, data);

                // A null result from decoding, such as after a failed write or an
                // OutOfMemoryError, skips the Media and NoteLog entries but still frees the
                // capture flag below.
                Bitmap decodedFile = decodeBitmapFile(photoFile);

                if (decodedFile != null) {

                    galleryButton.setImageBitmap(decodedFile);

                    Media capturedMedia = new Media();
                    lastMediaUri = Uri.fromFile(photoFile);
                    capturedMedia.mediaUri = Uri.fromFile(photoFile);
                    capturedMedia.mediaUriString = capturedMedia.mediaUri.toString();
                    // Media type 1 marks a photo; videos use 2, and onCreate counts type 2 entries
                    // to decide whether recording is still allowed.
                    capturedMedia.mediaType = 1;
                    // The group screen files a pre-inspection photo that is not external. The
                    // tyres screen files it under the group and subgroup from the intent. Any
                    // other caller files it under the currently selected concern, with a
                    // description of the item and concern joined by a bullet.
                    if (callerClass == OfflineJCBGroupActivity.class) {
                        capturedMedia.reference = "";
                        capturedMedia.description = MainLabels.getPreInspection();
                        capturedMedia.mediaExternal = false;
                    } else if (callerClass == OfflineJCBTyresActivity.class) {
                        capturedMedia.reference = "";
                        capturedMedia.description = tyreName;
                        capturedMedia.mediaExternal = true;
                        capturedMedia.groupID = groupId;
                        capturedMedia.subGroupID = subGroupId;
                    } else {
                        capturedMedia.reference = String.valueOf(CollectionStore.selectedConcern.ItemID);
                        capturedMedia.description = CollectionStore.selectedConcern.OfflineItemDesc + " \u2022 " + CollectionStore.selectedConcern.ConcernDesc;
                        capturedMedia.mediaExternal = true;
                        capturedMedia.offlineConcernID = CollectionStore.selectedConcern.ConcernID;
                    }

                    // The note list may not exist yet for this offline record, so it is created on
                    // first use. The media list is used as it is.
                    if (CollectionStore.offlineMHCData.noteLogList == null) {
                        CollectionStore.offlineMHCData.noteLogList = new NoteLogList();
                    }
                    NoteLog noteLog = new NoteLog();
                    noteLog.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;

                    // Ako je pozvan sa bilo kog ekrana osim sa ekrana PreFlight
                    if (capturedMedia.mediaExternal) {
                        // The template's placeholders are filled in order: {0} is the file name
                        // with its extension, {1} the media description and {2} the technician.
                        noteLog.Description = MainLabels.getNoteCapturedPhoto();
                        noteLog.Description = noteLog.Description.replace("{0}", photoFileName + ".jpg");
                        noteLog.Description = noteLog.Description.replace("{1}", capturedMedia.description);
                        noteLog.Description = noteLog.Description.replace("{2}", noteLog.CreatedBy);
                    }
                    // Ako je pozvan sa PreFlight ekrana
                    else {
                        noteLog.Description = MainLabels.getNoteCapturedPreInspectionPhoto();
                        noteLog.Description = noteLog.Description.replace("{0}", photoFileName + ".jpg");
                        noteLog.Description = noteLog.Description.replace("{1}", noteLog.CreatedBy);
                    }

                    Calendar cal = Calendar.getInstance();
                    // The stored minute offset shifts the note's time. For example, an offset of
                    // 120 turns a local 10:00:00 into "... 12:00:00" in the yyyy-MM-dd HH:mm:ss
                    // form.
                    int differenceInMinutesFromOnlineToOfflineDateTime = PreferencesStore.getInt("differenceInMinutes");
                    cal.add(Calendar.MINUTE, differenceInMinutesFromOnlineToOfflineDateTime);
                    noteLog.CreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

                    CollectionStore.offlineMHCData.noteLogList.add(noteLog);
                    CollectionStore.offlineMHCData.offlineMediaList.add(capturedMedia);

                    // Both branches reset the flag so the capture button accepts a new press. The
                    // click handler sets it to false to block a second takePicture while one is in
                    // progress.
                    canCapturePhoto = true;
                } else {
                    canCapturePhoto = true;
                }

            }
        }
    };
    //endregion

    //region Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the window and all views, decides from the caller and the existing media which
        // capture modes are allowed, wires every listener, and checks that a back camera exists.
        // The camera itself is opened later, in surfaceCreated.
        super.onCreate(savedInstanceState);
        
        AppSession.recordActivity(this, false);

        //set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // requestWindowFeature must come before setContentView, which follows a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String callerString = getIntent().getStringExtra("caller");
        try {
            // If the class cannot be found, the stack trace is printed and callerClass stays null.
            // The caller checks below then fall through to their final else branches.
            callerClass = Class.forName(callerString);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_capture_media);

        // Only the tyres screen passes a group, a subgroup and a tyre name; other callers leave
        // the ints at 0 and tyreName null.
        if (callerClass == OfflineJCBTyresActivity.class) {
            groupId = getIntent().getIntExtra("groupID", 0);
            subGroupId = getIntent().getIntExtra("subGroupID", 0);
            tyreName = getIntent().getStringExtra("tyreName");
        }

        TextView doneTextView = (TextView) findViewById(R.id.textViewCaptureMediaDone);
        doneTextView.setText(MainLabels.getDone());


        displayRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Records the device angle on each sensor update. checkDeviceOrientation later reads it to
        // allow recording only in landscape.
        orientationListener = new OrientationEventListener(JCBCameraActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };

        if (orientationListener.canDetectOrientation()) {

            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        recordVideoButton = (Button) findViewById(R.id.buttonCaptureVideoRight);
        capturePhotoButton = (Button) findViewById(R.id.buttonCapturePhotoRight);
        pauseVideoButton = (Button) findViewById(R.id.buttonPauseVideoRight);
        pauseVideoButton.setVisibility(View.GONE);
        resumeVideoButton = (Button) findViewById(R.id.buttonResumeVideoRight);
        resumeVideoButton.setVisibility(View.GONE);
        muteSoundToggle = (ToggleButton) findViewById(R.id.toggleButtonMuteSound);
        // The sound toggle and its label start hidden and are shown only where recording is
        // allowed. Checked means record audio, and it starts checked.
        muteSoundToggle.setVisibility(View.INVISIBLE);
        muteSoundToggle.setChecked(true);
        audioEnabledLabel = (TextView) findViewById(R.id.textViewAudioEnabled);
        audioEnabledLabel.setText(MainLabels.getAudio());
        audioEnabledLabel.setVisibility(View.INVISIBLE);
        flashButton = (ImageView) findViewById(R.id.imageViewFlashOnOff);
        galleryButton = (ImageView) findViewById(R.id.imageViewMediaGallery);
        flashButton.setVisibility(View.INVISIBLE);
        zoomWrapper = (RelativeLayout) findViewById(R.id.relativeLayoutMainZoomWrapper);
        zoomSeekBar = (SeekBar) findViewById(R.id.seekBarCameraMainZoom);
        RelativeLayout decreaseZoom = (RelativeLayout) findViewById(R.id.relativeLayoutMainZoomMinusPressZone);
        RelativeLayout increaseZoom = (RelativeLayout) findViewById(R.id.relativeLayoutMainZoomPlusPressZone);
        zoomWrapper.setVisibility(View.INVISIBLE);
        zoomSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        countdownLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCameraPrepareCountdown);
        countdownThreeView = (ImageView) findViewById(R.id.imageViewCameraPrepareCountdownNumberThree);
        countdownTwoView = (ImageView) findViewById(R.id.imageViewCameraPrepareCountdownNumberTwo);
        countdownOneView = (ImageView) findViewById(R.id.imageViewCameraPrepareCountdownNumberOne);

        // Caller-specific rules. The list screen takes no photos and allows one customer video,
        // meaning an external video with no concern or subgroup. The items screen always allows
        // both photos and video. The tyres screen allows one video per subgroup. Any other caller
        // allows one non-external, pre-inspection video. When a matching video already exists, the
        // record button is disabled and the audio controls stay hidden.
        if (callerClass == JCBMHCListActivity.class) {
            capturePhotoButton.setVisibility(View.GONE);
            boolean existsVideo = false;
            for (Media media : CollectionStore.offlineMHCData.offlineMediaList) {
                if (media.mediaType == 2 && media.mediaExternal &&
                        media.offlineConcernID == 0 && media.subGroupID == 0) {
                    existsVideo = true;

                    break;
                }
            }
            if (existsVideo) {
                recordVideoButton.setEnabled(false);
            } else {
                recordVideoButton.setEnabled(true);
                muteSoundToggle.setVisibility(View.VISIBLE);
                audioEnabledLabel.setVisibility(View.VISIBLE);
            }
        }
        else if (callerClass == OfflineJCBItemsActivity.class) {
            capturePhotoButton.setVisibility(View.VISIBLE);
            recordVideoButton.setEnabled(true);
            muteSoundToggle.setVisibility(View.VISIBLE);
            audioEnabledLabel.setVisibility(View.VISIBLE);
        } else if (callerClass == OfflineJCBTyresActivity.class) {
            capturePhotoButton.setVisibility(View.VISIBLE);
            boolean existsVideo = false;
            for (Media media : CollectionStore.offlineMHCData.offlineMediaList) {
                if (media.mediaType == 2 && media.subGroupID == subGroupId) {
                    existsVideo = true;

                    break;
                }
            }
            if (existsVideo) {
                recordVideoButton.setEnabled(false);
            } else {
                recordVideoButton.setEnabled(true);
                muteSoundToggle.setVisibility(View.VISIBLE);
                audioEnabledLabel.setVisibility(View.VISIBLE);
            }
        } else {
            capturePhotoButton.setVisibility(View.VISIBLE);

            boolean existsVideo = false;
            for (Media media : CollectionStore.offlineMHCData.offlineMediaList) {
                if (media.mediaType == 2 && !media.mediaExternal) {
                    existsVideo = true;
                    break;
                }
            }
            if (existsVideo) {
                recordVideoButton.setEnabled(false);
            } else {
                recordVideoButton.setEnabled(true);
                muteSoundToggle.setVisibility(View.VISIBLE);
                audioEnabledLabel.setVisibility(View.VISIBLE);
            }

        }

        galleryButton = (ImageView) findViewById(R.id.imageViewMediaGallery);
        changeCameraButton = (ImageView) findViewById(R.id.imageViewChangeCamera);
        changeCameraButton.setVisibility(View.INVISIBLE);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceViewCaptureMedia);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        capturePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // takePicture is called only when no capture is pending; pictureCallback restores
                // the flag.
                if (canCapturePhoto) {
                    canCapturePhoto = false;
                    camera.takePicture(null, null, pictureCallback);
                }

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery opens only after something has been captured on this screen, and it
                // receives the same caller name so it can go back the same way.
                if (lastMediaUri != null) {
                    startActivity(new Intent(JCBCameraActivity.this, OfflineJCBGalleryCameraActivity.class).putExtra("caller", callerClass.getName()));
                }

            }
        });

        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the camera zoom. Calls to setProgress from zoomIn and
                // zoomOut also reach this listener but are skipped here.
                if (fromUser) {
                    setZoomLevel(progress);
                }
            }
        });

        decreaseZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomOut();

            }
        });

        increaseZoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                zoomIn();
            }
        });

        muteSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Just a place holder
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between off and torch rather than flash mode, so the light stays on for
                // preview and video. Then it reapplies the parameters and restarts the preview on
                // the same surface.
                Camera.Parameters params = camera.getParameters();
                if (flashOn) {
                    flashOn = false;
                    flashButton.setBackgroundResource(R.mipmap.flash_off);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);


                } else {
                    flashOn = true;
                    flashButton.setBackgroundResource(R.mipmap.flash_on);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(params);
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                camera.startPreview();


            }
        });

        changeCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between camera 0 and 1. If camera 1 lacks either 1280x720 video or photo
                // support, a toast is shown and cameraId is reset to 0, so the second block below
                // reopens camera 0 in the same click.
                if (cameraId == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }

                if (cameraId == 1) {
                    try {
                        releaseCamera();
                        // An exception from opening is ignored. After releaseCamera, camera is
                        // then null and the null check below skips configuration.
                        camera = Camera.open(cameraId);
                    } catch (Exception e) {
                    }
                    if (camera != null) {

                        Camera.Parameters params = camera.getParameters();
                        List<Size> videoSizes = params.getSupportedVideoSizes();
                        List<Size> pictureSizes = params.getSupportedPictureSizes();
                        boolean hdVideoSupported = false, hdPictureSupported = false;

                        // Both checks also overwrite the stored HD-availability preferences with
                        // the results for camera 1.
                        hdVideoSupported = checkHdVideoSupport(videoSizes);
                        hdPictureSupported = checkHdPhotoSupport(pictureSizes);

                        // The second camera is used only if it offers both 1280x720 video and
                        // picture sizes. It reuses the sizes chosen for the first camera, which has
                        // no picture size when it lacks HD photos.
                        if (hdVideoSupported && hdPictureSupported) {
                            if (pictureSize != null) {
                                params.setPictureSize(pictureSize.width, pictureSize.height);
                            }
                            // Sizes chosen for the first camera in surfaceCreated are reused.
                            // Camera 1 has just been checked for 1280x720, so the HD preview and
                            // picture sizes match it. Flash is hidden and reset to off for this
                            // camera.
                            params.setPreviewSize(previewSize.width, previewSize.height);
                            params.setZoom(0);
                            flashOn = false;
                            flashButton.setBackgroundResource(R.mipmap.flash_off);
                            flashButton.setVisibility(View.INVISIBLE);
                            camera.setParameters(params);
                            try {
                                camera.setPreviewDisplay(surfaceHolder);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            camera.startPreview();

                        } else {
                            Toast.makeText(AppSession.getCurrentActivity(), MainLabels.getNotSupportedResolution(), Toast.LENGTH_LONG).show();
                            cameraId = 0;
                        }

                    }
                }
                if (cameraId == 0) {
                    try {
                        releaseCamera();
                        camera = Camera.open(cameraId);
                    } catch (Exception e) {
                    }
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        if (pictureSize != null) {
                            params.setPictureSize(pictureSize.width, pictureSize.height);
                        }
                        params.setPreviewSize(previewSize.width, previewSize.height);
                        params.setZoom(0);
                        // Back on camera 0, the flash button reappears with the off icon if torch
                        // is available. Continuous video focus is restored if the camera supports
                        // it.
                        if (flashAvailable) {
                            flashButton.setBackgroundResource(R.mipmap.flash_off);
                            flashButton.setVisibility(View.VISIBLE);
                        } else {
                            flashButton.setVisibility(View.INVISIBLE);
                        }
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        camera.setParameters(params);
                        try {
                            camera.setPreviewDisplay(surfaceHolder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        camera.startPreview();
                    }
                }


            }
        });

        recordedTimeChronometer = (Chronometer) findViewById(R.id.chronometerRecordedTime);
        recordedTimeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Shows minutes and seconds since the base with two digits each. For example,
                // 125,000 ms gives h=0, m=2, s=5, shown as "02:05". The hour is subtracted but not
                // shown; a recording is capped at 300 seconds.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                chronometer.setText(mm + ":" + ss);
            }
        });
        doneLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCaptureMediaDone);
        doneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishCapture();

            }
        });

        recordVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The same button starts a recording and, once the recording is running, stops it;
                // startRecordingCountdown chooses which.
                startRecordingCountdown();

            }
        });


        // Detects back and front cameras. The switch button appears only when both exist. With no
        // back camera, or no camera at all, a non-cancelable dialog closes the screen on OK.
        if (Camera.getNumberOfCameras() > 0) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    hasBackCamera = true;
                }
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    hasFrontCamera = true;
                }
            }
            if (hasBackCamera && hasFrontCamera) {
                changeCameraButton.setVisibility(View.VISIBLE);
            }
            if (!hasBackCamera) {

                AlertDialog.Builder backCameraAlertDialogBuilder = new AlertDialog.Builder(this);
                backCameraAlertDialogBuilder.setTitle(MainLabels.getPleaseNote());
                backCameraAlertDialogBuilder.setMessage(MainLabels.getDoNotHaveCamera());
                backCameraAlertDialogBuilder.setCancelable(false);
                backCameraAlertDialogBuilder.setNegativeButton(MainLabels.getOk(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        JCBCameraActivity.this.finish();

                    }
                });
                AlertDialog backCameraAlertDialog = backCameraAlertDialogBuilder.create();
                backCameraAlertDialog.show();
            }
        } else {

            AlertDialog.Builder camAlertDialogBuilder = new AlertDialog.Builder(this);
            camAlertDialogBuilder.setTitle(MainLabels.getPleaseNote());
            camAlertDialogBuilder.setMessage(MainLabels.getDoNotHaveCamera());
            camAlertDialogBuilder.setCancelable(false);
            camAlertDialogBuilder.setNegativeButton(MainLabels.getOk(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    JCBCameraActivity.this.finish();

                }
            });
            AlertDialog camAlertDialog = camAlertDialogBuilder.create();
            camAlertDialog.show();
        }
    }

    @Override
    public void onResume() {
        // Re-enables the orientation listener that onPause turned off. Listening is needed for the
        // landscape check before recording.
        super.onResume();

        AppSession.recordActivity(this, true);

        orientationListener.enable();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends an active recording so the clip is stopped, stitched and filed
        // before the surface and camera go away.
        if (recording) {
            stopVideoRecording();

        }

        orientationListener.disable();

    }


    //endregion

    //region Support methods

    public void saveBytesToFile(File file, byte[] bytes) {
        // Errors are printed and not rethrown. The stream is closed either way.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts density-independent pixels using densityDpi/160. For example, at 480 dpi the factor
     * is 3, so the 450 dp dialog width becomes 1350 px.
     */
    public float dpToPixels(float dp) {
        DisplayMetrics metrics = AppSession.getCurrentActivity().getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * This method is responsible to decode file using options that instructs system to allocate new memory
     * of provided size for our bitmap.
     *
     * @param photoFile File containing bmp file
     * @return decoded bitmap
     */
    public Bitmap decodeBitmapFile(File photoFile) {

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds is set and then cleared before any decode, so the file is decoded
            // in full at inSampleSize 1, using a 48 KB temporary buffer.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            options.inTempStorage = new byte[48 * 1024];

            options.inJustDecodeBounds = false;

            try (FileInputStream stream = new FileInputStream(photoFile.getAbsolutePath())) {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Opens the back camera and applies the initial preview settings.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs only when onCreate found a back camera. It passes the CAMERA_FACING_BACK constant
        // as the camera index. An opening failure shows a dialog that returns to the caller. With
        // neither HD size supported, a blocking dialog returns to the caller. With one size
        // missing, its control is hidden and a dismissible note is shown. The camera is then
        // configured whenever at least one HD size exists.
        if (hasBackCamera) {


            try {
                releaseCamera();
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

            } catch (Exception e) {
                AlertDialog.Builder openedCameraAlertDialogBuilder = new AlertDialog.Builder(this);
                openedCameraAlertDialogBuilder.setTitle(MainLabels.getPleaseNote());
                openedCameraAlertDialogBuilder
                        .setMessage(MainLabels.getOpenedCameraOnDeviceDialog());
                openedCameraAlertDialogBuilder.setCancelable(false);
                openedCameraAlertDialogBuilder.setNegativeButton(MainLabels.getOk(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        startActivity(new Intent(JCBCameraActivity.this, callerClass));
                        JCBCameraActivity.this.finish();

                    }
                });
                AlertDialog openedCameraAlertDialog = openedCameraAlertDialogBuilder.create();
                openedCameraAlertDialog.show();
            }
            if (camera != null) {

                List<Size> videoSizes = camera.getParameters().getSupportedVideoSizes();

                List<Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();
                List<Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
                boolean hdVideoSupported = false, hdPictureSupported = false;

                hdVideoSupported = checkHdVideoSupport(videoSizes);
                // These checks also store their results as preferences, so other code can read
                // which HD sizes this camera offers.
                hdPictureSupported = checkHdPhotoSupport(pictureSizes);

                if (!hdVideoSupported && !hdPictureSupported) {

                    final MessageDialog cameraResolutionAlertDialog = MessageDialog.create(AppSession.getCurrentActivity());
                    cameraResolutionAlertDialog.setTitleText(MainLabels.getPleaseNote());
                    cameraResolutionAlertDialog.setMessageText("Your camera do not have HD resolution.");
                    cameraResolutionAlertDialog.setBackCancelable(false);
                    cameraResolutionAlertDialog.setIconVisibility(View.VISIBLE);
                    cameraResolutionAlertDialog.setShowClose(false);
                    cameraResolutionAlertDialog.setSingleButtonText(MainLabels.getOk());

                    cameraResolutionAlertDialog.setSingleButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cameraResolutionAlertDialog.dismiss();
                            startActivity(new Intent(JCBCameraActivity.this, callerClass));
                            JCBCameraActivity.this.finish();
                        }
                    });
                    cameraResolutionAlertDialog.show();
                } else if (!hdPictureSupported) {
                    capturePhotoButton.setVisibility(View.GONE);
                    changeCameraButton.setVisibility(View.GONE);
                    final MessageDialog cameraResolutionAlertDialog = MessageDialog.create(AppSession.getCurrentActivity());
                    cameraResolutionAlertDialog.setTitleText(MainLabels.getPleaseNote());
                    cameraResolutionAlertDialog.setMessageText("Your camera do not have photo HD resolution.");
                    cameraResolutionAlertDialog.setBackCancelable(true);
                    cameraResolutionAlertDialog.setIconVisibility(View.VISIBLE);
                    cameraResolutionAlertDialog.setShowClose(true);
                    cameraResolutionAlertDialog.setSingleButtonText(MainLabels.getOk());

                    cameraResolutionAlertDialog.setSingleButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cameraResolutionAlertDialog.dismiss();

                        }
                    });
                    cameraResolutionAlertDialog.show();
                } else if (!hdVideoSupported) {
                    recordVideoButton.setEnabled(false);
                    changeCameraButton.setVisibility(View.GONE);
                    muteSoundToggle.setVisibility(View.INVISIBLE);
                    audioEnabledLabel.setVisibility(View.INVISIBLE);
                    final MessageDialog cameraResolutionAlertDialog = MessageDialog.create(AppSession.getCurrentActivity());
                    cameraResolutionAlertDialog.setTitleText(MainLabels.getPleaseNote());
                    cameraResolutionAlertDialog.setMessageText("Your camera do not have video HD resolution.");
                    cameraResolutionAlertDialog.setBackCancelable(true);
                    cameraResolutionAlertDialog.setIconVisibility(View.VISIBLE);
                    cameraResolutionAlertDialog.setShowClose(true);
                    cameraResolutionAlertDialog.setSingleButtonText(MainLabels.getOk());
                    cameraResolutionAlertDialog.setSingleButtonListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cameraResolutionAlertDialog.dismiss();

                        }
                    });
                    cameraResolutionAlertDialog.show();
                }
                if (hdVideoSupported || hdPictureSupported) {

                    // videoSize is null when only photos are HD. Recording is then already
                    // disabled above, which matters because the recorder setup reads videoSize.
                    // The preview falls back to 640x480 when 1280x720 is not offered.
                    videoSize = findHdVideoSize(videoSizes);
                    pictureSize = findHdPhotoSize(pictureSizes);
                    previewSize = findPreviewSize(previewSizes);

                    Camera.Parameters params = camera.getParameters();

                    // pictureSize is null on a camera with HD video alone; it then takes no photos.
                    if (pictureSize != null) {
                        params.setPictureSize(pictureSize.width, pictureSize.height);
                    }
                    params.setPreviewSize(previewSize.width, previewSize.height);

                    // Flash control is offered only when the device reports a flash and the camera
                    // lists torch mode. A null flash-mode list counts as no flash.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        List<String> flashModes = params.getSupportedFlashModes();
                        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {

                            flashAvailable = true;
                        } else {
                            flashAvailable = false;
                        }
                    } else {

                        flashAvailable = false;
                    }
                    if (flashAvailable) {

                        flashButton.setBackgroundResource(R.mipmap.flash_off);
                        flashButton.setVisibility(View.VISIBLE);
                    } else {

                        flashButton.setVisibility(View.INVISIBLE);
                    }
                    if (params.isZoomSupported()) {
                        // Only a third of the hardware zoom range is exposed. For example, a
                        // camera maximum of 99 gives a seek bar from 0 to 33, and each button
                        // press steps 3.
                        maxZoom = params.getMaxZoom();
                        maxZoom = maxZoom / 3;
                        zoomSeekBar.setMax(maxZoom);
                        params.setZoom(0);
                        zoomWrapper.setVisibility(View.VISIBLE);
                    } else {

                        zoomWrapper.setVisibility(View.INVISIBLE);
                    }
                    // Continuous video focus is used as the resting mode when supported.
                    // Tap-to-focus switches to auto and later switches back here.
                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }

                    camera.setParameters(params);

                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();


                }
            }
        }

    }

    /**
     * This is a method which is responsible to clean all camera resources.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the pending-capture flag, finishes any active recording, cancels a pending focus
        // reset and releases the camera. A countdown still running when the camera is released
        // finds it null and restores the controls.
        canCapturePhoto = true;
        if (recording) {
            stopVideoRecording();
        }
        if (focusResetTimer != null) {
            focusResetTimer.cancel();
        }
        releaseCamera();
    }

    /**
     * This is an event in which surfaceChanged is triggered, please note at this stage we did not perform any action.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing
    }

    /**
     * Reports whether a 1280x720 entry exists. A null list counts as unsupported. The result is
     * also written to the "is_video_size_hd_available" preference on every call.
     */
    private boolean checkHdVideoSupport(List<Size> sizes) {
        boolean isHdVideoSupported = false;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == hdVideoWidth && size.height == hdVideoHeight) {
                    isHdVideoSupported = true;
                    break;
                }
            }
        }
        PreferencesStore.putBoolean("is_video_size_hd_available", isHdVideoSupported);
        return isHdVideoSupported;
    }

    /**
     * Same check against the 1280x720 photo size, written to "is_photo_size_hd_available". A null
     * list counts as unsupported.
     */
    private boolean checkHdPhotoSupport(List<Size> sizes) {
        boolean isHdPictureSupported = false;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == hdPhotoWidth && size.height == hdPhotoHeight) {
                    isHdPictureSupported = true;
                    break;
                }
            }
        }
        PreferencesStore.putBoolean("is_photo_size_hd_available", isHdPictureSupported);
        return isHdPictureSupported;
    }

    /**
     * Returns the first 1280x720 video size, or null if the list is null or has none.
     */
    private Size findHdVideoSize(List<Size> sizes) {
        Size size = null;
        if (sizes != null) {
            for (Camera.Size tmpsize : sizes) {
                if (tmpsize.width == hdVideoWidth && tmpsize.height == hdVideoHeight) {
                    size = tmpsize;
                    break;
                }
            }
        }
        return size;
    }

    /**
     * Prefers a 1280x720 preview and stops at the first one found. Otherwise it returns the last
     * 640x480 entry, or null if neither exists. The preference records whether the HD preview was
     * found.
     */
    private Size findPreviewSize(List<Size> sizes) {
        Size size = null;
        Size fallbackSize = null;
        if (sizes != null) {
            for (Camera.Size tmpsize : sizes) {
                if (tmpsize.width == hdVideoWidth && tmpsize.height == hdVideoHeight) {
                    size = tmpsize;
                    break;
                }
                if (tmpsize.width == 640 && tmpsize.height == 480) {
                    fallbackSize = tmpsize;
                }
            }
        }
        if (size == null) {
            PreferencesStore.putBoolean("is_preview_size_hd_available", false);
            size = fallbackSize;
        } else {
            PreferencesStore.putBoolean("is_preview_size_hd_available", true);
        }
        return size;
    }

    /**
     * Scans the whole list without stopping, so the last 1280x720 entry is returned; all matches
     * share the same dimensions. Returns null when there is none.
     */
    private Size findHdPhotoSize(List<Size> sizes) {
        Size size = null;
        if (sizes != null) {
            for (Camera.Size tmpsize : sizes) {
                if (tmpsize.width == hdPhotoWidth && tmpsize.height == hdPhotoHeight) {
                    size = tmpsize;
                }
            }
        }
        return size;
    }

    /**
     * Safe to call with no camera open. A failing cancelAutoFocus is only printed. lock reclaims
     * the camera from a MediaRecorder before release, and the field is cleared so later null
     * checks see it as gone.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the current clip and hands its file to the stitcher. recording becomes false only if
     * both succeed. If stop throws, for example on a clip with no data, the clip is not added, but
     * the recorder is still released and nulled and videoFile is cleared either way.
     */
    private void releaseRecorder() {
        try {
            mediaRecorder.stop();
            videoStitcher.addClip(videoFile);
            recording = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            videoFile = null;
        }

    }

    /**
     * Applies a seek-bar value directly as the camera zoom index, and only within 0..maxZoom.
     */
    private void setZoomLevel(int progress) {
        if (progress >= 0 && progress <= maxZoom) {
            Camera.Parameters params = camera.getParameters();
            params.setZoom(progress);
            camera.setParameters(params);
        }
    }

    /**
     * Steps zoom down by a tenth of maxZoom, using integer division, and clamps at 0. For example,
     * maxZoom 33 gives a step of 3, so a zoom of 2 goes to 0. With maxZoom under 10 the step is 0.
     * The seek bar is moved to match.
     */
    private void zoomOut() {
        Camera.Parameters params = camera.getParameters();
        int progress = params.getZoom();
        progress = progress - maxZoom / 10;
        if (progress < 0) {
            progress = 0;
        }

        if (progress >= 0 && progress <= maxZoom) {
            params.setZoom(progress);
            zoomSeekBar.setProgress(progress);
            camera.setParameters(params);
        }
    }

    /**
     * Steps zoom up by a tenth of maxZoom and clamps at maxZoom. For example, with maxZoom 33, a
     * zoom of 31 plus 3 gives 34, which is clamped to 33.
     */
    private void zoomIn() {
        Camera.Parameters params = camera.getParameters();
        int progress = params.getZoom();
        progress = progress + maxZoom / 10;
        if (progress > maxZoom) {
            progress = maxZoom;
        }

        if (progress >= 0 && progress <= maxZoom) {
            params.setZoom(progress);
            zoomSeekBar.setProgress(progress);
            camera.setParameters(params);
        }

    }

    /**
     * Freezes the on-screen time and the running timers, then closes the current clip through
     * releaseRecorder. For example, base 10,000 and now 25,000 store -15,000 as
     * elapsedBeforePause. The timers are checked through maxDurationTimer, since all five are
     * created together.
     */
    private void pauseRecording() {
        elapsedBeforePause = recordedTimeChronometer.getBase() - SystemClock.elapsedRealtime();
        recordedTimeChronometer.stop();
        if (maxDurationTimer != null) {
            if (warning60Timer.getRemaining() > 0) {
                warning60Timer.pause();

            }
            if (warning45Timer.getRemaining() > 0) {
                warning45Timer.pause();

            }
            if (warning30Timer.getRemaining() > 0) {
                warning30Timer.pause();

            }
            if (warning15Timer.getRemaining() > 0) {
                warning15Timer.pause();

            }
            if (maxDurationTimer.getRemaining() > 0) {
                maxDurationTimer.pause();

            }
        }
        releaseRecorder();

        paused = true;
    }

    /**
     * Continues a paused recording as a new clip. Setting the base to now plus the stored negative
     * offset makes the chronometer resume at the paused time; for example, now 40,000 with -15,000
     * gives base 25,000, showing 0:15. A new recorder is built with or without audio, then a new
     * output file. If prepare fails, the method returns and the screen is already closing.
     */
    private void resumeRecording(boolean toggleState) {
        recordedTimeChronometer.setBase(SystemClock.elapsedRealtime() + elapsedBeforePause);
        recordedTimeChronometer.start();
        if (toggleState) {
            prepareAudioVideoRecorder();
        } else {
            prepareVideoRecorder();
        }

        // prepareOutputFile must run before start, because MediaRecorder needs its output file set
        // and prepare called before it can start.
        if (!prepareOutputFile()) {
            return;
        }
        paused = false;
        if (maxDurationTimer != null) {
            if (warning60Timer.getRemaining() > 0) {
                warning60Timer.resume();
            }
            if (warning45Timer.getRemaining() > 0) {
                warning45Timer.resume();
            }
            if (warning30Timer.getRemaining() > 0) {
                warning30Timer.resume();
            }
            if (warning15Timer.getRemaining() > 0) {
                warning15Timer.resume();
            }
            if (maxDurationTimer.getRemaining() > 0) {
                maxDurationTimer.resume();
            }
        }
        mediaRecorder.start();

    }

    /**
     * Disables Done and record so a double tap cannot start two exits, then returns to the caller.
     * The items screen is brought back to the front; the list screen saves the offline data first.
     * The tyres screen is not restarted, and finish alone returns to it.
     */
    private void finishCapture() {
        doneLayout.setEnabled(false);
        recordVideoButton.setEnabled(false);
        if (callerClass == OfflineJCBItemsActivity.class) {
            startActivity(new Intent(JCBCameraActivity.this, callerClass).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        } else if (callerClass == JCBMHCListActivity.class) {
            CollectionStore.saveOfflineMHCData();
            if (callerClass != OfflineJCBTyresActivity.class) {
                startActivity(new Intent(JCBCameraActivity.this, callerClass));
            }
        } else {
            if (callerClass != OfflineJCBTyresActivity.class) {
                startActivity(new Intent(JCBCameraActivity.this, callerClass));
            }
        }
        finish();
    }

    //endregion

    //region Video Recorder methods

    private void startRecordingCountdown() {
        // Starts a recording when neither recording nor paused; in every other state the button
        // acts as stop. A recording starts only in landscape, after hiding the controls that must
        // not change mid-recording.
        if (!recording && !paused) {

            if (checkDeviceOrientation()) {
                // Countdown and recording
                recordVideoButton.setEnabled(false);
                flashButton.setVisibility(View.INVISIBLE);
                muteSoundToggle.setVisibility(View.INVISIBLE);
                audioEnabledLabel.setVisibility(View.INVISIBLE);
                changeCameraButton.setVisibility(View.INVISIBLE);
                doneLayout.setEnabled(false);
                doneLayout.setVisibility(View.INVISIBLE);
                galleryButton.setEnabled(false);

                // Cameras without continuous video focus but with auto focus get one autofocus
                // pass before recording starts.
                if (!camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                }
                final Handler recordVideoHandler = new Handler();
                int countdownDuration = 0;

                // Items and tyres screens start at once. Other callers show 3, 2 and 1 at 1, 2 and
                // 3 seconds, and recording starts at 3.8 seconds.
                if (callerClass == OfflineJCBItemsActivity.class || callerClass == OfflineJCBTyresActivity.class) {
                    countdownDuration = 0;
                } else {
                    countdownDuration = 3800;
                    recordVideoHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            countdownLayout.setVisibility(View.VISIBLE);
                            countdownThreeView.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    recordVideoHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            countdownThreeView.setVisibility(View.GONE);
                            countdownTwoView.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                    recordVideoHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            countdownTwoView.setVisibility(View.GONE);
                            countdownOneView.setVisibility(View.VISIBLE);

                        }
                    }, 3000);
                }
                recordVideoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears any countdown posts still queued on this handler, so no digit
                        // appears after recording has begun.
                        recordVideoHandler.removeCallbacksAndMessages(null);
                        countdownOneView.setVisibility(View.GONE);
                        countdownLayout.setVisibility(View.GONE);
                        // The screen was left during the countdown and the camera went with its
                        // surface: no recording starts, and the controls the countdown hid come back.
                        if (camera == null) {
                            recordVideoButton.setEnabled(true);
                            flashButton.setVisibility(flashAvailable ? View.VISIBLE : View.INVISIBLE);
                            muteSoundToggle.setVisibility(View.VISIBLE);
                            audioEnabledLabel.setVisibility(View.VISIBLE);
                            changeCameraButton.setVisibility(hasBackCamera && hasFrontCamera ? View.VISIBLE : View.INVISIBLE);
                            doneLayout.setEnabled(true);
                            doneLayout.setVisibility(View.VISIBLE);
                            galleryButton.setEnabled(true);
                            return;
                        }
                        // Order matters: startRecorder builds the recorder, prepareOutputFile sets
                        // the file and prepares it, and only then is start called. On a failed
                        // prepare the screen is already finishing, so the method returns before
                        // starting.
                        startRecorder(muteSoundToggle.isChecked());
                        if (!prepareOutputFile()) {
                            return;
                        }
                        // Pause and resume listeners are bound per recording. While paused, the
                        // camera switch may show. During recording it is hidden again.
                        pauseVideoButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                resumeVideoButton.setVisibility(View.VISIBLE);
                                pauseVideoButton.setVisibility(View.GONE);
                                if (hasBackCamera && hasFrontCamera) {
                                    changeCameraButton.setVisibility(View.VISIBLE);
                                } else {
                                    changeCameraButton.setVisibility(View.INVISIBLE);

                                }
                                pauseRecording();
                            }
                        });
                        resumeVideoButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                resumeVideoButton.setVisibility(View.GONE);
                                pauseVideoButton.setVisibility(View.VISIBLE);
                                changeCameraButton.setVisibility(View.INVISIBLE);
                                resumeRecording(muteSoundToggle.isChecked());
                            }
                        });
                        recording = true;
                        mediaRecorder.start();
                        recordedTimeChronometer.setVisibility(View.VISIBLE);
                        recordedTimeChronometer.setBase(SystemClock.elapsedRealtime());
                        recordedTimeChronometer.start();

                        // Enable the stop and pause buttons only after 4 seconds
                        CountdownTimer startRecordTimer = new CountdownTimer(4000, 4000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Only while this recording still runs; a stop within the 4
                                // seconds released the recorder.
                                if (mediaRecorder != null) {
                                    pauseVideoButton.setVisibility(View.VISIBLE);
                                    recordVideoButton.setEnabled(true);
                                    pauseVideoButton.setEnabled(true);
                                    recordVideoButton.setBackgroundResource(R.drawable.stop_video_drawable);
                                }
                            }
                        };
                        startRecordTimer.start();

                        warning60Timer = new CountdownTimer(240000, 240000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Toast.makeText(AppSession.getCurrentActivity(), "60 " + MainLabels.getSecondsRemaining(), Toast.LENGTH_SHORT).show();
                            }
                        };
                        warning60Timer.start();
                        warning45Timer = new CountdownTimer(255000, 255000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Toast.makeText(AppSession.getCurrentActivity(), "45 " + MainLabels.getSecondsRemaining(), Toast.LENGTH_SHORT).show();
                            }
                        };
                        warning45Timer.start();
                        warning30Timer = new CountdownTimer(270000, 270000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Toast.makeText(AppSession.getCurrentActivity(), "30 " + MainLabels.getSecondsRemaining(), Toast.LENGTH_SHORT).show();
                            }
                        };
                        warning30Timer.start();
                        warning15Timer = new CountdownTimer(285000, 285000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Toast.makeText(AppSession.getCurrentActivity(), "15 " + MainLabels.getSecondsRemaining(), Toast.LENGTH_SHORT).show();
                            }
                        };
                        warning15Timer.start();
                        // Ends the recording at 300 seconds of active recording time; pausing also
                        // pauses this timer.
                        maxDurationTimer = new CountdownTimer(300000, 300000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (recording) {
                                    stopVideoRecording();
                                }
                            }
                        };
                        maxDurationTimer.start();

                    }
                }, countdownDuration);

            }

        } else {
            stopVideoRecording();
        }
    }

    /**
     * Names the clip with SupportUtils.buildVersionFileName in the shared media folder, sets it as
     * the recorder output and creates a new type-2 Media for it. It marks recording true before
     * prepare. On any prepare failure it finishes the activity and returns false.
     */
    private boolean prepareOutputFile() {
        String title = SupportUtils.buildVersionFileName();

        File folderPath = new File(AppSession.getCurrentActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/mhc_captured_media");
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }

        String mediaFilePath = folderPath + File.separator + title + ".mp4";

        videoFile = new File(mediaFilePath);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        currentMedia = new Media();
        currentMedia.mediaUri = Uri.fromFile(videoFile);
        currentMedia.mediaUriString = currentMedia.mediaUri.toString();
        currentMedia.mediaType = 2;

        recording = true;

        // If prepare fails, the whole screen closes, and false tells the caller not to start.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return false;
        }
        return true;
    }

    /**
     * Returns the DATA column of the first row, or the URI's own path when the query gives no
     * cursor or has no such column.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (columnIndex == -1) {
                return uri.getPath();
            }
            String realPath = cursor.getString(columnIndex);
            cursor.close();
            return realPath;
        }
    }

    //region Video Recorder start, stop and prepare methods

    // Creates a fresh stitcher for the new recording and prepares the recorder
    private void startRecorder(boolean toggleState) {
        videoStitcher = new VideoStitcher(AppSession.getCurrentActivity());
        if (toggleState) {
            prepareAudioVideoRecorder();
        } else {
            prepareVideoRecorder();
        }
    }

    /**
     * Video-only setup. camera.unlock must come before setCamera. MediaRecorder requires the
     * source before the output format and the encoder after it. videoSize is the 1280x720 size
     * chosen in surfaceCreated, recorded at 30 fps.
     */
    private void prepareVideoRecorder() {

        mediaRecorder = new MediaRecorder();

        camera.unlock();

        mediaRecorder.setCamera(camera);

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mediaRecorder.setVideoEncodingBitRate(videoBitRate);
        mediaRecorder.setVideoFrameRate(30);

        mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
    }

    /**
     * Same as the video-only setup plus a mono AAC track from the microphone at 44,100 Hz. The
     * audio source is set with the video source before the output format, as MediaRecorder
     * requires.
     */
    private void prepareAudioVideoRecorder() {

        mediaRecorder = new MediaRecorder();

        camera.unlock();

        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setVideoEncodingBitRate(videoBitRate);
        mediaRecorder.setAudioEncodingBitRate(audioBitRate);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioChannels(1);

        mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
    }

    /**
     * Ends a recording. It closes the last clip unless pause already did, resets the chronometer
     * and restores the controls. If the stitcher reports an output file, that file becomes the
     * Media entry and is labelled for the caller. A thumbnail, a NoteLog and the remaining timers
     * are handled next. Afterwards recording stays disabled, since one video is allowed per visit.
     */
    private void stopVideoRecording() {

        if (!paused) {

            releaseRecorder();

        }

        paused = false;
        recordedTimeChronometer.stop();
        recordedTimeChronometer.setBase(SystemClock.elapsedRealtime());
        recordedTimeChronometer.setVisibility(View.INVISIBLE);
        elapsedBeforePause = 0;


        muteSoundToggle.setVisibility(View.VISIBLE);
        audioEnabledLabel.setVisibility(View.VISIBLE);
        pauseVideoButton.setVisibility(View.GONE);
        resumeVideoButton.setVisibility(View.GONE);
        if (hasBackCamera && hasFrontCamera) {
            changeCameraButton.setVisibility(View.VISIBLE);
        } else {
            changeCameraButton.setVisibility(View.INVISIBLE);
        }

        if (flashAvailable) {

            if (flashOn) {
                flashButton.setBackgroundResource(R.mipmap.flash_on);
            } else {
                flashButton.setBackgroundResource(R.mipmap.flash_off);

            }
            flashButton.setVisibility(View.VISIBLE);
        } else {

            flashButton.setVisibility(View.INVISIBLE);
        }

        doneLayout.setEnabled(true);
        doneLayout.setVisibility(View.VISIBLE);
        galleryButton.setEnabled(true);
        recordVideoButton.setBackgroundResource(R.drawable.take_video_drawable);
        recordVideoButton.setEnabled(false);
        String outputFilePath;
        // A stop can arrive with no stitcher, for example from a second stop after one already
        // filed the video. A fresh stitcher is then created and its output file checked.
        if (videoStitcher == null) {
            videoStitcher = new VideoStitcher(AppSession.getCurrentActivity());
        }

        if (videoStitcher.getOutputFile() != null) {

            // This local videoFile is the stitched output and shadows the field, which
            // releaseRecorder has already cleared. Its name goes into the note below.
            File videoFile = videoStitcher.getOutputFile().getAbsoluteFile();
            lastMediaUri = Uri.fromFile(videoFile);
            currentMedia.mediaUri = Uri.fromFile(videoFile);
            currentMedia.mediaUriString = currentMedia.mediaUri.toString();

            // Ovo se ubacuje kroz activity preko extra-a
            if (callerClass == JCBMHCListActivity.class) {
                currentMedia.reference = "";
                currentMedia.mediaExternal = true;
                currentMedia.description = MainLabels.getCustomerVideo();
            } else if (callerClass == OfflineJCBItemsActivity.class) {
                currentMedia.reference = String.valueOf(CollectionStore.selectedConcern.ItemID);
                currentMedia.mediaExternal = true;
                currentMedia.description = CollectionStore.selectedConcern.OfflineItemDesc + " \u2022 " + CollectionStore.selectedConcern.ConcernDesc;
                currentMedia.offlineConcernID = CollectionStore.selectedConcern.ConcernID;
            } else if (callerClass == OfflineJCBTyresActivity.class) {
                currentMedia.reference = "";
                currentMedia.mediaExternal = true;
                currentMedia.description = tyreName;
                currentMedia.groupID = groupId;
                currentMedia.subGroupID = subGroupId;
            } else {
                currentMedia.reference = "";
                currentMedia.mediaExternal = false;
                currentMedia.description = MainLabels.getPreInspection();
            }

            if (currentMedia.mediaUri != null) {
                // The thumbnail frame is read from the stitcher's temp file when it exists,
                // otherwise from its output file.
                if (videoStitcher.getTempFile().exists()) {
                    outputFilePath = getRealPathFromUri(Uri.fromFile(videoStitcher.getTempFile()));
                } else {
                    outputFilePath = getRealPathFromUri(Uri.fromFile(videoStitcher.getOutputFile()));

                }
                Bitmap videoFrame = SupportUtils.getVideoFrame(outputFilePath);
                galleryButton.setImageBitmap(videoFrame);

                if (CollectionStore.offlineMHCData.noteLogList == null) {
                    CollectionStore.offlineMHCData.noteLogList = new NoteLogList();
                }
                NoteLog noteLog = new NoteLog();
                noteLog.CreatedBy = CollectionStore.offlineMHCData.objectOfMHC.WorkshopTechnician;

                // Note wording is chosen by placement. An external video with a concern or
                // subgroup is an item or tyre video, with {0} the file, {1} the description and
                // {2} the technician. An external video with neither is the customer video. A
                // non-external video is the pre-inspection video.
                if (currentMedia.mediaExternal) {
                    if (currentMedia.offlineConcernID > 0 || currentMedia.subGroupID > 0) {
                        noteLog.Description = MainLabels.getNoteRecordedVideo();
                        noteLog.Description = noteLog.Description.replace("{0}", videoFile.getName());
                        noteLog.Description = noteLog.Description.replace("{1}", currentMedia.description);
                        noteLog.Description = noteLog.Description.replace("{2}", noteLog.CreatedBy);
                    }
                    // Customer video
                    else {
                        noteLog.Description = MainLabels.getNoteCustomerRecordedVideo();
                        noteLog.Description = noteLog.Description.replace("{0}", videoFile.getName());
                        noteLog.Description = noteLog.Description.replace("{1}", noteLog.CreatedBy);
                    }
                }
                // Pre inspection video
                else {
                    noteLog.Description = MainLabels.getNotePreInspectionRecordedVideo();
                    noteLog.Description = noteLog.Description.replace("{0}", videoFile.getName());
                    noteLog.Description = noteLog.Description.replace("{1}", noteLog.CreatedBy);
                }

                Calendar cal = Calendar.getInstance();
                int differenceInMinutesFromOnlineToOfflineDateTime = PreferencesStore.getInt("differenceInMinutes");
                cal.add(Calendar.MINUTE, differenceInMinutesFromOnlineToOfflineDateTime);
                noteLog.CreatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());

                CollectionStore.offlineMHCData.noteLogList.add(noteLog);
                CollectionStore.offlineMHCData.offlineMediaList.add(currentMedia);

                // Only timers that still have time left are cancelled, so finished timers are left
                // alone.
                if (maxDurationTimer != null) {
                    if (warning60Timer.getRemaining() > 0) {
                        warning60Timer.cancel();

                    }
                    if (warning45Timer.getRemaining() > 0) {
                        warning45Timer.cancel();

                    }
                    if (warning30Timer.getRemaining() > 0) {
                        warning30Timer.cancel();

                    }
                    if (warning15Timer.getRemaining() > 0) {
                        warning15Timer.cancel();

                    }
                    if (maxDurationTimer.getRemaining() > 0) {
                        maxDurationTimer.cancel();

                    }
                }
            }

            videoStitcher = null;
        } else {
            startActivity(new Intent(JCBCameraActivity.this, callerClass));
        }


    }

    /**
     * Returns true when recording may start. Without an orientation sensor, recording is always
     * allowed. With the display at ROTATION_0, only angles under 45 or over 315 pass; for example,
     * 90 fails. At ROTATION_90, only 226 to 314 pass; for example, 270 passes. Any other rotation
     * passes. When blocked, a dialog rotated to face the user asks for landscape, shown only if
     * this screen is current and not recording.
     */
    public boolean checkDeviceOrientation() {
        if (orientationListener.canDetectOrientation()) {
            boolean allowVideoRecording = false;
            landscapeDialog = MessageDialog.create(AppSession.getCurrentActivity());
            landscapeDialog.setTitleText(MainLabels.getPleaseNote());
            landscapeDialog.setMessageText(MainLabels.getTurnDeviceToLandscapeModeDialog());
            landscapeDialog.setBackCancelable(true);
            landscapeDialog.setIconVisibility(View.VISIBLE);
            landscapeDialog.setSingleButtonText(MainLabels.getOk());
            landscapeDialog.setSingleButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    landscapeDialog.dismiss();
                }
            });
            landscapeDialog.getContentView().getLayoutParams().width = (int) dpToPixels(450);

            if (displayRotation == Surface.ROTATION_0) {
                if (deviceOrientation >= 45 && deviceOrientation <= 315) {
                    allowVideoRecording = false;
                } else {
                    allowVideoRecording = true;
                }
            } else if (displayRotation == Surface.ROTATION_90) {
                if (deviceOrientation > 225 && deviceOrientation < 315) {
                    allowVideoRecording = true;
                } else {
                    allowVideoRecording = false;
                }
            } else {
                allowVideoRecording = true;
            }

            if (!allowVideoRecording && !recording && AppSession.getCurrentActivity().getClass().equals(JCBCameraActivity.class)) {

                // Rotates the dialog to match the device. At ROTATION_0, 45 to 135 degrees gives
                // 270, up to 225 gives 180 and up to 315 gives 90. At ROTATION_90 the same bands
                // map to 180, 90 and 270.
                if (displayRotation == Surface.ROTATION_0) {
                    if (deviceOrientation >= 45 && deviceOrientation <= 135) {
                        landscapeDialog.getContentView().setRotation(270f);

                    } else if (deviceOrientation > 135 && deviceOrientation <= 225) {
                        landscapeDialog.getContentView().setRotation(180f);
                    } else if (deviceOrientation > 225 && deviceOrientation <= 315) {
                        landscapeDialog.getContentView().setRotation(90f);
                    }
                } else if (displayRotation == Surface.ROTATION_90) {
                    if (deviceOrientation <= 225 && deviceOrientation >= 135) {
                        landscapeDialog.getContentView().setRotation(90f);
                    } else if (deviceOrientation < 135 && deviceOrientation >= 45) {
                        landscapeDialog.getContentView().setRotation(180f);
                    } else if (deviceOrientation < 45 || deviceOrientation >= 315) {
                        landscapeDialog.getContentView().setRotation(270f);
                    }
                }
                landscapeDialog.show();
            }


            return allowVideoRecording;
        }

        return true;
    }
    //endregion

    //endregion

    //region Touch methods

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Tap-to-focus. A single-finger press focuses on the tapped area and, on success, returns
        // to continuous video focus after 8 seconds. A local copy of camera keeps one object in
        // use even if the field is cleared during the call. Any exception makes the method return
        // false.
        int touchAction = 0;
        int pointerCount = 0;
        Rect rect = null;
        Rect meteringRect = null;
        Camera.Parameters params = null;
        final Camera localCameraCopy = camera;

        pointerCount = motionEvent.getPointerCount();
        touchAction = motionEvent.getAction();
        if (pointerCount == 1 && touchAction == MotionEvent.ACTION_DOWN) {
            if (localCameraCopy != null) {
                try {
                    // Taps while a focus pass is pending are ignored. Any earlier 8-second reset
                    // is cancelled so it cannot undo this new focus.
                    if (focusReady) {
                        focusReady = false;
                        if (focusResetTimer != null) {
                            focusResetTimer.cancel();
                        }
                        try {
                            localCameraCopy.cancelAutoFocus();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }

                        params = localCameraCopy.getParameters();

                        float x = motionEvent.getX();
                        float y = motionEvent.getY();

                        // The focus area is a 200x200 px square centred on the touch point, cut to
                        // the surface so that near an edge it stays within the camera's range.
                        int left = (int) (x - 100f);
                        int top = (int) (y - 100f);
                        int right = (int) (x + 100f);
                        int bottom = (int) (y + 100f);

                        rect = new Rect(left, top, right, bottom);
                        rect.intersect(surfaceHolder.getSurfaceFrame());
                        // Maps surface pixels to the camera's -1000..1000 area range with integer
                        // math. For example, a tap at (540, 960) on a 1080x1920 surface gives the
                        // square 440..640 by 860..1060, which maps to left -186, top -105, right
                        // 185 and bottom 104.
                        meteringRect = new Rect(rect.left * 2000 / surfaceHolder.getSurfaceFrame().width() - 1000,
                                rect.top * 2000 / surfaceHolder.getSurfaceFrame().height() - 1000,
                                rect.right * 2000 / surfaceHolder.getSurfaceFrame().width() - 1000,
                                rect.bottom * 2000 / surfaceHolder.getSurfaceFrame().height() - 1000);

                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        focusAreas.add(new Camera.Area(meteringRect, 1000));

                        // The focus and metering areas are set only when the camera accepts at
                        // least one of each. The same list with weight 1000 serves both.
                        if (params.getMaxNumFocusAreas() > 0) {
                            params.setFocusAreas(focusAreas);
                        }

                        if (params.getMaxNumMeteringAreas() > 0) {
                            params.setMeteringAreas(focusAreas);
                        }

                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }

                        localCameraCopy.setParameters(params);
                        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            localCameraCopy.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    if (success) {

                                        focusResetTimer = new CountdownTimer(8000, 8000) {

                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                try {
                                                    camera.cancelAutoFocus();
                                                    Camera.Parameters params = camera.getParameters();
                                                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                                        camera.setParameters(params);
                                                    }
                                                } catch (RuntimeException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        focusResetTimer.start();
                                    }

                                    // Reset whether or not focus succeeded, so the next tap can
                                    // focus again. Without auto focus mode, the else branch resets
                                    // it immediately.
                                    focusReady = true;
                                }
                            });
                        } else {
                            focusReady = true;
                        }

                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }
}
