/*
 * Shows one offline gallery item full screen, taken from CollectionStore's offline media list at
 * the "selectedPosition" intent extra, and lets the user step through that list, delete the item
 * or go back to the gallery list. onCreate sets the labels, reads the position and its media, and
 * wires the buttons and the swipe detector, then calls showMedia. Later, the swipe callbacks
 * change position and media and call showMedia again. position and media are shared by showMedia,
 * the delete dialog and the swipe callbacks, so they must always point at the same list entry.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import c.a.a.a.b_2;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;

import java.io.IOException;

public class OfflineJCBGallerySingleActivity extends JCBBaseActivity {
    /**
     * Touch detector shared by the image view and the main layout; its callbacks are installed in
     * onCreate.
     */
    private b_2 swipeDetector;
    /**
     * Index into CollectionStore.offlineMHCData.offlineMediaList of the item on screen, kept
     * paired with media.
     */
    private int position;
    private ImageView imageView;
    /**
     * Item on screen, read by showMedia and by the delete button to pick the dialog text.
     */
    private Media media;
    public OfflineJCBGallerySingleActivity() {
        super();
        swipeDetector = new b_2();
    }
    /**
     * Puts the current media in one of two views and hides the other. imageView must already be
     * assigned, which onCreate does before its first call.
     */
    public void showMedia() {
        final VideoView videoView = (VideoView) findViewById(R.id.videoViewJCBVideo);
        // media type 2 is a video, anything else is shown as an image
        if (this.media.mediaType == 2) {
            // A new controller is attached each time a video is shown, including after every
            // swipe.
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            // The listener is set before the URI, so playback starts automatically once the player
            // reports it is prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setVideoURI(media.mediaUri);
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = null;
            try {
                // If loading fails, the trace is printed and bitmap stays null, so the image view
                // is shown empty instead of the activity stopping.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), media.mediaUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the session; onResume records it again, passing true.
        AppSession.recordActivity(this , false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.jcb_activity_single_gallery);

        // ------------------------- GUIDS --------------------------
        TextView textViewJCBGalleryBackButton = (TextView) findViewById(R.id.textViewJCBGalleryBackButton);
        RelativeLayout layoutJCBGalleryBackButton = (RelativeLayout) findViewById(R.id.layoutJCBGalleryBackButton);
        TextView textViewJCBGalleryDeleteLabel = (TextView) findViewById(R.id.textViewJCBGalleryDeleteLabel);
        // ------------------------- GUIDS --------------------------


        // ------------------------- LABELS AND DATA READING --------------------------
        textViewJCBGalleryDeleteLabel.setText(MainLabels.getDelete());
        textViewJCBGalleryBackButton.setText(MainLabels.getBack());
        // Defaults to 0 when the extra is absent; the list must hold an entry at this index, or
        // get throws.
        position = getIntent().getIntExtra("selectedPosition", 0);
        media = CollectionStore.offlineMHCData.offlineMediaList.get(position);

        ((TextView)findViewById(R.id.textViewJCBGalleryLabel)).setText(MainLabels.getGallery());
        // ------------------------- LABELS AND DATA READING --------------------------


        // ------------------------- BUTTON CLICK EVENTS --------------------------
        ((RelativeLayout)findViewById(R.id.layoutJCBGalleryDeleteButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete the media
                String message = media.mediaType == 2 ? MainLabels.getDeleteVideoDialog() : MainLabels.getDeletePhotoDialog();
                final MessageDialog dialog = MessageDialog.create(AppSession.getCurrentActivity());
                dialog.setTitleText(MainLabels.getPleaseNote());
                dialog.setMessageText(message);
                dialog.setBackCancelable(false);
                dialog.setIconVisibility(View.VISIBLE);

                dialog.setShowClose(false);

                dialog.setPositiveIcon(getResources().getDrawable(R.mipmap.check));
                dialog.setNegativeIcon(getResources().getDrawable(R.mipmap.exit));

                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The item is fetched again by the current position. The change is saved
                        // before the gallery list is opened.
                        CollectionStore.deleteOfflineMedia(CollectionStore.offlineMHCData.offlineMediaList.get(position));
                        CollectionStore.saveOfflineMHCData();
                        startActivity(new Intent(OfflineJCBGallerySingleActivity.this, OfflineJCBGalleryActivity.class));
                    }
                });

                dialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog and leaves the list and position
                        // unchanged.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        layoutJCBGalleryBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the gallery list with a new intent instead of finishing this
                // activity.
                startActivity(new Intent(OfflineJCBGallerySingleActivity.this, OfflineJCBGalleryActivity.class));
            }
        });
        // ------------------------- BUTTON CLICK EVENTS --------------------------

        // ------------------------- MEDIA SHOWING --------------------------

        final RelativeLayout relativeLayoutJCBViewImageMain = (RelativeLayout)findViewById(R.id.relativeLayoutJCBViewImageMain);
        imageView = (ImageView)findViewById(R.id.imageViewJCBImage);

        swipeDetector.c(true);
        swipeDetector.b(true);

        // The first display happens only here, after imageView has been found, because showMedia
        // uses it.
        showMedia();

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first; if it does not consume the event, the image
                // view's own touch handling runs.
                return swipeDetector.onTouch(v, event) || imageView.onTouchEvent(event);
            }
        });

        // Of these callbacks, only e and g change what is shown; the others ignore their
        // arguments.
        swipeDetector.d(new b_2.a_2() {
            @Override
            public boolean a(int tapCount, long time, double distance) {
                return false;
            }

            @Override
            public boolean b(int dir) {
                return false;
            }

            @Override
            public boolean c(int dir, long duration, double distance) {
                return false;
            }

            @Override
            public boolean d(int dir, long duration, double distance) {
                return false;
            }

            @Override
            public boolean e(int dir, long duration, double distance) {
                // Swipes with a distance under 300 are ignored. For example, with 5 items at
                // position 4, a long swipe wraps position to 0 and shows the first item.
                if(distance >= 300) {
                    // move to the next media, wrapping around to the first
                    if(position + 1 >= CollectionStore.offlineMHCData.offlineMediaList.size()) {
                        position = 0;
                    } else {
                        position++;
                    }
                    media = CollectionStore.offlineMHCData.offlineMediaList.get(position);
                    showMedia();
                }
                return false;
            }

            @Override
            public boolean f(int dir, long duration, double distance) {
                return false;
            }

            @Override
            public boolean g(int dir, long duration, double distance) {
                if(distance >= 300) {
                    // move to the previous media, wrapping around to the last
                    if(position - 1 < 0) {
                        position = CollectionStore.offlineMHCData.offlineMediaList.size() - 1;
                    } else {
                        position--;
                    }
                    media = CollectionStore.offlineMHCData.offlineMediaList.get(position);
                    showMedia();
                }
                return false;
            }
        });

        // The same detector also takes touches on the surrounding layout, so swipes that start
        // outside the image still move between items.
        relativeLayoutJCBViewImageMain.setOnTouchListener(swipeDetector);

        // ------------------------- MEDIA SHOWING --------------------------


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity again on every resume, this time passing true.
        AppSession.recordActivity(this , true);
    }
}
