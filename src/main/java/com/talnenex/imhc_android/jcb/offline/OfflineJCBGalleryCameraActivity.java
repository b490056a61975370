/*
 * Previews the media entry most recently added to CollectionStore.offlineMHCData.offlineMediaList,
 * normally straight after a capture. The "caller" extra names a class that is resolved and kept so
 * it can be handed back when the camera is reopened. A video plays in a VideoView and an image is
 * decoded into an ImageView. The header combines the registration, the vehicle variant when
 * present, and a play or preview label. Delete asks for confirmation, removes the media, and
 * reopens JCBCameraActivity with the same caller, while back only finishes this screen. The media
 * list must be non-empty when the screen starts.
 */
package com.talnenex.imhc_android.jcb.offline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.JCBBaseActivity;
import com.talnenex.imhc_android.jcb.JCBCameraActivity;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.helpers.widgets.dialogs.MessageDialog;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.translations.MainLabels;

import java.io.IOException;

public class OfflineJCBGalleryCameraActivity extends JCBBaseActivity
{
    /**
     * Resolved from the "caller" extra and passed back by name to the camera when the user deletes
     * and retakes.
     */
    private Class    callerClass;
    private Media media;
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        AppSession.recordActivity (this,false);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        String callerClassName = getIntent ().getStringExtra ("caller");

        try {
            // If the named class cannot be found, the trace is printed and callerClass stays null.
            // The delete path's getName call depends on it being set.
            callerClass = Class.forName (callerClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace ();
        }

        // The entry taken below is at index size()-1, so an empty list would throw here.
        setContentView (R.layout.jcb_activity_camera_gallery);
        // the last captured media is shown
        media = CollectionStore.offlineMHCData.offlineMediaList.get (CollectionStore.offlineMHCData.offlineMediaList.size ()-1);
        TextView backLabel = (TextView) findViewById (R.id.textViewJCBGalleryCameraBackButton);
        TextView deleteLabel = (TextView) findViewById (R.id.textViewJCBGalleryCameraDeleteLabel);
        deleteLabel.setText (MainLabels.getDelete ());

        backLabel.setText (MainLabels.getBack ());

        RelativeLayout backButtonLayout  = (RelativeLayout)findViewById (R.id.relativeLayoutJCBGalleryCameraBackButton);
        backButtonLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Back only finishes, so the captured media stays in the list.
                OfflineJCBGalleryCameraActivity.this.finish ();
            }
        });

        RelativeLayout deleteButtonLayout  = (RelativeLayout)findViewById (R.id.relativeLayoutJCBGalleryCameraDeleteButton);
        deleteButtonLayout.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                // media type 2 is a video
                String msg =  (media.mediaType == 2)?MainLabels.getDeleteVideoDialog():MainLabels.getDeletePhotoDialog();
                final MessageDialog dialog = MessageDialog.create (AppSession.getCurrentActivity ());
                dialog.setTitleText (MainLabels.getPleaseNote ());
                dialog.setMessageText (msg);

                dialog.setBackCancelable (false);
                dialog.setMessagePadding (0);
                dialog.setShowClose (false);
                dialog.setNegativeIcon (OfflineJCBGalleryCameraActivity.this.getResources ().getDrawable (R.mipmap.exit));
                dialog.setPositiveIcon (OfflineJCBGalleryCameraActivity.this.getResources ().getDrawable (R.mipmap.check));

                dialog.setPositiveButtonListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        dialog.dismiss ();

                        // The media is removed from the store and the camera is started again for
                        // a retake. The caller's class name is forwarded so the camera keeps the
                        // same return target.
                        CollectionStore.deleteOfflineMedia (media);
                        OfflineJCBGalleryCameraActivity.this.startActivity (new Intent (OfflineJCBGalleryCameraActivity.this,JCBCameraActivity.class).putExtra ("caller",callerClass.getName ()));
                    }
                });

                dialog.setNegativeButtonListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        dialog.dismiss ();
                    }
                });

                dialog.show ();
            }
        });






        // Type 2 selects the video label, and every other type is treated as an image.
        String previewLabel = (media.mediaType == 2)? MainLabels.getPlayVideo ():MainLabels.getPreviewImage ();
        MHC mhc = CollectionStore.offlineMHCData.objectOfMHC;
        String vehicleLabel =  mhc.Registration;
        // The variant is appended only when it is non-null and non-empty, giving for example "REG
        // • VARIANT • label", or "REG • label" without one.
        if(mhc.VehicleVariant != null && !mhc.VehicleVariant.equals ("")) {
            vehicleLabel+=" • "+CollectionStore.offlineMHCData.objectOfMHC.VehicleVariant;
        }
        String screenLabel = vehicleLabel+" • "+previewLabel;
        TextView vehicleText = (TextView) findViewById (R.id.textViewJCBGalleryCameraLabel);
        vehicleText.setText (screenLabel);

        displayMedia ();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.recordActivity (this,true);
    }



    /**
     * Chooses the viewer by media type, makes that view visible and hides the other, so only one
     * of the two views is shown at a time.
     */
    public void displayMedia() {


        final VideoView myVideoView = (VideoView) findViewById(R.id.videoViewJCBGalleryCameraVideo);
        final ImageView myImageView = (ImageView) findViewById(R.id.imageViewJCBGalleryCameraImage);
        if(media.mediaType == 2) {

            myVideoView.setMediaController(new MediaController(this));
            // Playback starts automatically once the video has loaded. The listener is set before
            // the URI so it is in place when preparation completes.
            myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    myVideoView.start();
                }
            });

            myVideoView.setVideoURI(media.mediaUri);
            myVideoView.setVisibility(View.VISIBLE);
            myImageView.setVisibility(View.GONE);
        } else {
            Bitmap bmp = null;
            try {
                // The full image is decoded from the content URI. If that throws IOException, bmp
                // stays null and the image view is left empty.
                bmp = MediaStore.Images.Media.getBitmap (getContentResolver (), media.mediaUri);
            } catch (IOException e) {
                e.printStackTrace ();
            }
            myImageView.setVisibility(View.VISIBLE);
            myImageView.setImageBitmap(bmp);
            myVideoView.setVisibility(View.GONE);
        }

    }

}
