/*
 * Runs the camera, the camera's gallery, the media gallery, the single view and the clip stitcher
 * of an offline check under Robolectric. Class-level shadows change three device pieces: the
 * camera returns a real JPEG and fixed sizes, and rejects focus areas outside -1000..1000, while
 * the recorder writes queued MP4 clips on each stop. Those clips are built from hand-written H.264
 * by Bits and nal, then muxed with mp4parser, so joined output can be compared sample by sample.
 * The shadows keep static state (hdPhoto, clips, prepareError) that openCheck resets, so every
 * test calls openCheck first. Helpers then fake the preview surface, touches and the paused main
 * looper, and check which screen was started next.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.helpers.widgets.Stich.VideoStitcher;
import com.talnenex.imhc_android.jcb.models.Collections.JCBTemplateList;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCDataList;
import com.talnenex.imhc_android.jcb.models.JCBItem;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGalleryActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGalleryCameraActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGallerySingleActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBGroupActivity;
import com.talnenex.imhc_android.jcb.offline.OfflineJCBItemsActivity;
import com.talnenex.imhc_android.jcb.support.ApiRequests;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.junit.Test;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.h264.H264TrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

/** Photos and video of a check: the camera, its gallery, the gallery and the single view. */
@Config(shadows = {MediaJobsTest.HdCamera.class, MediaJobsTest.HdParameters.class, MediaJobsTest.ClipRecorder.class})
public class MediaJobsTest extends StandInTestBase {

    // Class name of the concern items screen, passed as the "caller" extra and expected back from
    // the screens that return there.
    private static final String ITEMS = OfflineJCBItemsActivity.class.getName();

    /**
     * The device's back camera: takePicture hands over a real JPEG, and setParameters refuses
     * focus areas outside -1000..1000.
     */
    @Implements(Camera.class)
    public static class HdCamera extends ShadowCamera {
        /**
         * The Camera being shadowed, handed back to the picture callback as the camera that took
         * the shot.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, and it is called before takePicture returns, so a
            // capture click adds its media without the test idling the looper. The shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(jpeg(32), real);
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Only the first focus area is checked, and the check is Rect.contains, so the area
            // must lie wholly inside the square. An area reaching -1001 on any side makes
            // setParameters throw, and the parameters are never stored.
            if (params.getFocusAreas() != null && !new Rect(-1000, -1000, 1000, 1000).contains(params.getFocusAreas().get(0).rect))
                throw new RuntimeException("setParameters failed");
            super.setParameters(params);
        }
    }

    /** The camera offers 1280x720 video, and 1280x720 photos unless hdPhoto is cleared. */
    @Implements(Camera.Parameters.class)
    public static class HdParameters extends ShadowCamera.ShadowParameters {
        /**
         * Static, so it holds across screens within a test; openCheck sets it to true and the
         * paused-video test clears it before the camera opens.
         */
        static boolean hdPhoto;

        @Implementation
        protected List<Camera.Size> getSupportedPictureSizes() {
            // Size is an inner class of Camera, so it needs a Camera instance to be made. The
            // single size offered is 1280x720 while hdPhoto is set and 1920x1080 otherwise, and it
            // comes in a modifiable list.
            return new ArrayList<>(List.of(Shadow.newInstanceOf(Camera.class).new Size(hdPhoto ? 1280 : 1920, hdPhoto ? 720 : 1080)));
        }

        @Implementation
        protected List<Camera.Size> getSupportedVideoSizes() {
            return new ArrayList<>(List.of(Shadow.newInstanceOf(Camera.class).new Size(1280, 720)));
        }
    }

    /**
     * The preview surface, whose frame is the size of its view. Only for the tests that ask for
     * it, as the gallery's VideoView is a SurfaceView too.
     */
    @Implements(SurfaceView.class)
    public static class FramedSurface extends ShadowSurfaceView {
        @RealObject SurfaceView view;
        /**
         * The frame is worked out on each call from the view's current width and height, so it
         * follows layout rather than the size at construction.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * getHolder and getFakeSurfaceHolder return the same holder, so the callbacks the screen
         * adds through getHolder are the ones surface() finds and calls.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * On stop, the recorder leaves the next clip where it was told to write. Like the device, it
     * fails to prepare while prepareError is set, and starts only once prepared.
     */
    @Implements(MediaRecorder.class)
    public static class ClipRecorder extends ShadowMediaRecorder {
        /**
         * One clip is taken on each stop, oldest first, so a test queues one clip per recorded
         * segment. With the queue empty, poll gives null and the write in stop throws.
         */
        static final Deque<byte[]> clips = new ArrayDeque<>();
        /**
         * While set, every prepare throws this exception. openCheck sets it back to null.
         */
        static IllegalStateException prepareError;

        @Implementation
        protected void prepare() {
            if (prepareError != null)
                throw prepareError;
            super.prepare();
        }

        @Implementation
        protected void start() {
            // A start without a successful prepare throws, just as a start does after prepareError
            // has made prepare throw.
            if (getState() != STATE_PREPARED)
                throw new IllegalStateException("start called in an invalid state: " + getState());
            super.start();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                // The clip goes to the path the screen set with setOutputFile, and it is written
                // only after the real stop, so the file exists once stop returns. An IOException
                // is rethrown unchecked, because stop declares no checked exceptions.
                Files.write(new File(getOutputPath()).toPath(), clips.poll());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Encodes an all-black image, width by 18 pixels, as JPEG bytes. Taken photos are 32 wide and
    // files from addMedia are 20 wide, and any encoding failure fails the test.
    static byte[] jpeg(int width) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, 18, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A small H.264 MP4: 16x16 px at 30 fps, each frame one I_PCM macroblock of this grey. */
    static byte[] clip(int frames, int grey) throws Exception {
        ByteArrayOutputStream h264 = new ByteArrayOutputStream();
        // Each nal call writes one NAL unit, with its one-byte header followed by the fields
        // given. The first two units hold the stream's settings, and every frame below then gets
        // three units of its own.
        nal(h264, 0x67, new Bits().u(8, 66).u(8, 0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(0).ue(0).u(4, 12));
        nal(h264, 0x68, new Bits().ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).se(0).se(0).se(0).u(3, 0));
        for (int f = 0; f < frames; f++) {
            nal(h264, 0x09, new Bits().u(3, 0));
            // The slice header varies only in the value written with ue(f % 2), which is 0, 1, 0,
            // … across frames. align() pads to a byte boundary before the raw samples.
            Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(f % 2).u(2, 0).se(0).ue(25).align();
            // The 384 bytes are 256 luma samples for 16x16 pixels, all set to grey, and 128 chroma
            // samples fixed at 128. A clip made with grey 40 and one made with grey 200 therefore
            // differ in their sample bytes.
            for (int i = 0; i < 384; i++)
                slice.u(8, i < 256 ? grey : 128);
            nal(h264, 0x65, slice);
        }
        Movie movie = new Movie();
        // 90000 ticks per second and 3000 ticks per sample give 30 fps. Five samples therefore
        // last 5 × 3000 = 15000 ticks, which is the duration the paused-video test checks.
        movie.addTrack(new H264TrackImpl(new org.mp4parser.muxer.MemoryDataSourceImpl(h264.toByteArray()), "eng", 90000, 3000));
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        // The whole MP4 is built in memory and copied out as bytes, ready for Files.write.
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(mp4));
        return mp4.toByteArray();
    }

    // Frames the RBSP as an Annex B unit and inserts emulation-prevention bytes, so the payload
    // never looks like a start code.
    private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
        // A four-byte start code 0,0,0,1 is followed by the NAL header byte.
        out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        // u(1, 1).align() adds the RBSP stop bit and zero-pads to a whole byte. Because this
        // changes rbsp, each Bits instance is used for only one nal call.
        for (byte b : rbsp.u(1, 1).align().bytes.toByteArray()) {
            // After two zero bytes in a row, a byte of 0–3 gets a 3 inserted before it. For
            // example, 00 00 01 comes out as 00 00 03 01, and the count restarts after the
            // inserted byte.
            if (zeros == 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            // Counts consecutive zero bytes. A nonzero byte resets the count to 0.
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** An H.264 bit writer: u(n) fixed bits, ue/se Exp-Golomb codes. */
    static class Bits {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * current holds the bits of a byte not yet complete, and count is how many of them there
         * are (0–7). Any bits left at the end are lost unless align() is called first.
         */
        int current, count;

        /**
         * Writes the low n bits of value, highest bit first, and flushes a byte each time eight
         * bits have built up. For example, u(3, 5) adds 1, 0, 1.
         */
        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++count == 8) {
                    bytes.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            // len is the bit length of value+1. For ue(2), value+1 is 3, so len is 2 and the
            // output is one 0 followed by 11, giving 011. For ue(0), the output is a single 1.
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(len - 1, 0).u(len, value + 1);
        }

        Bits se(int value) {
            // Positive values map to odd codes and the rest to even ones. For example, se(1) is
            // written as ue(1), se(-1) as ue(2), and se(0) as ue(0).
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            // When already on a byte boundary, nothing is added. Otherwise 8 - count zero bits are
            // written; for count 3, that is five zeros.
            return count == 0 ? this : u(8 - count, 0);
        }
    }

    // Copies the bytes of each sample in the file's first track, in order, so two MP4 files can be
    // compared frame by frame whatever their container layout.
    static List<byte[]> samples(File mp4) throws Exception {
        List<byte[]> result = new ArrayList<>();
        for (Sample sample : MovieCreator.build(mp4.getPath()).getTracks().get(0).getSamples()) {
            byte[] bytes = new byte[sample.asByteBuffer().remaining()];
            sample.asByteBuffer().get(bytes);
            result.add(bytes);
        }
        return result;
    }

    //endregion

    /** A logged-in technician with a check made as the add-machine screen makes it, and a concern chosen. */
    private void openCheck() throws Exception {
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        String[] answer = new String[1];
        PreferencesStore request = new PreferencesStore();
        // The response arrives through the listener as an object, and its string form is kept as
        // the template JSON. The one-element array lets the lambda set a value that the test can
        // read afterwards.
        request.listener = (Response.Listener<Object>) response -> answer[0] = response.toString();
        // The request runs asynchronously, so waitFor holds the test until the listener has filled
        // the answer.
        ApiRequests.listAllJcbTemplates(request, 101, "en-GB");
        waitFor("the templates", () -> answer[0] != null);
        OfflineMultipleMHCData data = new OfflineMultipleMHCData();
        data.template = new Gson().fromJson(answer[0], JCBTemplateList.class).get(0);
        data.objectOfMHC = new MHC();
        data.objectOfMHC.isOfflineMHC = true;
        data.objectOfMHC.Registration = "SN-1";
        data.objectOfMHC.WorkshopTechnician = PreferencesStore.getString("user_name");
        data.offlineMediaList = new MediaList();
        data.noteLogList = new NoteLogList();
        // The saved list is loaded first and this check is then appended to it and made current.
        // savedMedia reads entry 0 of the stored list, so it expects this check to come first
        // there.
        CollectionStore.loadOfflineMHCData();
        CollectionStore.offlineMultipleMHCDataList.add(data);
        CollectionStore.offlineMHCData = data;
        // The concern chosen is the second concern of the first item in the first subgroup of the
        // first group. It gets that item's description, which the photo's description and note log
        // text are then checked against.
        JCBItem item = data.template.GroupList.get(0).SubGroupList.get(0).SubGroupItemList.get(0);
        CollectionStore.selectedConcern = item.ItemConcernList.get(1);
        CollectionStore.selectedConcern.OfflineItemDesc = item.ItemDesc;
        // Camera id 0 is registered as back-facing. Tests that need a front camera add id 1
        // themselves.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Resets the shadows' static state here, because it would otherwise carry over from the
        // previous test.
        HdParameters.hdPhoto = true;
        ClipRecorder.clips.clear();
        ClipRecorder.prepareError = null;
    }

    // The folder the camera saves into, inside the app's external DCIM directory. Tests check file
    // parents and folder contents against it.
    private static File mediaFolder() {
        return new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "mhc_captured_media");
    }

    /** A photo (type 1) or video (type 2) of the check, as the camera leaves it. */
    private static Media addMedia(String name, int type) throws Exception {
        // Writes a 20-wide JPEG or a one-frame clip of grey 90, so the gallery screens have a real
        // file to show. The entry is added to the current check in memory only, not to the saved
        // preferences.
        mediaFolder().mkdirs();
        File file = new File(mediaFolder(), name + (type == 1 ? ".jpg" : ".mp4"));
        Files.write(file.toPath(), type == 1 ? jpeg(20) : clip(1, 90));
        Media media = new Media();
        media.mediaUri = Uri.fromFile(file);
        media.mediaUriString = media.mediaUri.toString();
        media.mediaType = type;
        media.description = name;
        media.mediaExternal = true;
        CollectionStore.offlineMHCData.offlineMediaList.add(media);
        return media;
    }

    private static JCBCameraActivity openCamera(String caller) {
        // setup() takes the screen through create, start and resume. The preview surface still has
        // to be reported by hand.
        JCBCameraActivity camera = Robolectric.buildActivity(JCBCameraActivity.class, new Intent().putExtra("caller", caller)).setup().get();
        // Reports the surface as created, because setup() alone never calls the holder's
        // callbacks.
        surface(camera, true);
        return camera;
    }

    /** The preview surface is made (true) or taken away (false), as the window shows or hides. */
    private static void surface(JCBCameraActivity camera, boolean created) {
        SurfaceView surface = camera.findViewById(R.id.surfaceViewCaptureMedia);
        // Calls every callback the screen registered on the fake holder. Each gets
        // surface.getHolder(), which under FramedSurface is the holder that reports a frame.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created)
                callback.surfaceCreated(surface.getHolder());
            else
                callback.surfaceDestroyed(surface.getHolder());
        }
    }

    private static Activity openSingle(int position) {
        // The position selects which item of the current check's media list the single view opens
        // on.
        return Robolectric.buildActivity(OfflineJCBGallerySingleActivity.class, new Intent().putExtra("selectedPosition", position)).setup().get();
    }

    // Advances the paused main looper's clock by millis and runs every task that falls due.
    // idle(0) runs only the tasks already due.
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger put down at the first x, moved through the others and lifted at the last (a tap for one x). */
    private static void drag(View view, float y, float... xs) {
        // All the events share one down time, so the view sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        // The loop runs once more than there are xs. For one x it sends DOWN then UP at that x, a
        // tap. For 310, 150, 5 it sends DOWN at 310, MOVE at 150 and UP at 5.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The index is clamped, so the UP event reuses the last x.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs[Math.min(i, xs.length - 1)], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            idle(0);
        }
        // Once the finger lifts, 500 ms of delayed work on the main looper is run before the
        // caller checks the result.
        idle(500);
    }

    /** Answers the open delete question with the check icon. */
    private static void confirm(String question) {
        // The question is matched among all the texts in the latest dialog. The check icon is then
        // clicked, and the looper is drained so the deletion's follow-up work runs.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(question));
        latestDialog().findViewById(R.id.message_dialog_positive_icon).performClick();
        idle(0);
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Each call removes the next started intent from the queue, so repeated calls check the
        // starts in order. If nothing was started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MediaList savedMedia() {
        // Reads the check list back from preferences, so an assertion on it proves the change was
        // saved and not only made in memory.
        return new Gson().fromJson(PreferencesStore.getString("offlineMultipleMHCDataList"), OfflineMultipleMHCDataList.class).get(0).offlineMediaList;
    }

    @Test
    public void photoFromConcernIsAddedAndShownInTheGallery() throws Exception {
        openCheck();
        JCBCameraActivity camera = openCamera(ITEMS);
        // HdCamera returns the JPEG before this click returns, so the photo and its note log entry
        // can be checked straight after.
        camera.findViewById(R.id.buttonCapturePhotoRight).performClick();

        Media photo = CollectionStore.offlineMHCData.offlineMediaList.get(0);
        File file = new File(photo.mediaUri.getPath());
        assertEquals(mediaFolder(), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
        assertEquals(1, photo.mediaType);
        assertEquals("Engine oil level \u2022 Level low", photo.description);
        assertEquals(11112, photo.offlineConcernID);
        assertEquals(file.getName() + " photo for Engine oil level \u2022 Level low has been captured by Alex Turner.",
                CollectionStore.offlineMHCData.noteLogList.get(0).Description);

        camera.findViewById(R.id.imageViewMediaGallery).performClick();
        // The camera passes on the caller it was given, so the gallery can return to the same
        // screen.
        assertEquals(ITEMS, started(camera, OfflineJCBGalleryCameraActivity.class).getStringExtra("caller"));
        camera.findViewById(R.id.relativeLayoutCaptureMediaDone).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(camera, OfflineJCBItemsActivity.class).getFlags());
        assertTrue(camera.isFinishing());

        // A new gallery screen, built over the same current check, to show the photo just taken.
        Activity gallery = Robolectric.buildActivity(OfflineJCBGalleryActivity.class).setup().get();
        ListView list = gallery.findViewById(R.id.SwipeMenuJCBListImageVideo);
        idle(0);
        assertEquals(List.of(photo.description), texts(list));
        ImageView mark = list.getChildAt(0).findViewById(R.id.imageViewIsVideoIcon);
        assertEquals(R.mipmap.photo_thumb_icon, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // A tap at x 100 on the first row, at y 40, opens the single view at position 0.
        drag(list, 40, 100);
        assertEquals(0, started(gallery, OfflineJCBGallerySingleActivity.class).getIntExtra("selectedPosition", -1));
    }

    @Test
    public void pausedAndResumedVideoIsJoinedIntoOneFile() throws Exception {
        openCheck();
        // Two segments, three frames of grey 40 and then two of grey 200, one for each recorder
        // stop: the pause and the final stop.
        ClipRecorder.clips.addAll(List.of(clip(3, 40), clip(2, 200)));
        // The back camera has no HD photo size, and a front camera can be switched to while paused.
        HdParameters.hdPhoto = false;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Opened with a caller other than the items screen, this video is saved under the
        // description "Customer Video" rather than a concern's.
        JCBCameraActivity camera = openCamera(JCBMHCListActivity.class.getName());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Your camera do not have photo HD resolution."));
        View record = camera.findViewById(R.id.buttonCaptureVideoRight);
        View pause = camera.findViewById(R.id.buttonPauseVideoRight);
        View chronometer = camera.findViewById(R.id.chronometerRecordedTime);

        record.performClick();
        // At 3.5 s the countdown shows its last number and recording has not begun. At 8 s in
        // total, the chronometer and pause button are showing.
        idle(3500);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.imageViewCameraPrepareCountdownNumberOne).getVisibility());
        assertFalse(chronometer.getVisibility() == View.VISIBLE);
        idle(4500);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        // The camera is switched while paused, and then the recording resumes with the second
        // queued clip.
        pause.performClick();
        camera.findViewById(R.id.imageViewChangeCamera).performClick();
        idle(2000);
        camera.findViewById(R.id.buttonResumeVideoRight).performClick();
        idle(3000);
        record.performClick();

        Media video = CollectionStore.offlineMHCData.offlineMediaList.get(0);
        File file = new File(video.mediaUri.getPath());
        // Only the joined file is left in the folder, so the segment files are gone by the time
        // recording ends.
        assertEquals(List.of(file.getName()), Arrays.asList(mediaFolder().list()));
        assertEquals(2, video.mediaType);
        assertEquals("Customer Video", video.description);
        Track track = MovieCreator.build(file.getPath()).getTracks().get(0);
        // 3 + 2 frames in recording order, lasting 5 × 3000 ticks at 90000 per second.
        assertEquals(5, track.getSamples().size());
        assertEquals(5 * 3000, track.getDuration());
        assertEquals(file.getName() + " customer video has been recorded by Alex Turner.",
                CollectionStore.offlineMHCData.noteLogList.get(0).Description);

        camera.findViewById(R.id.relativeLayoutCaptureMediaDone).performClick();
        started(camera, JCBMHCListActivity.class);
        // Done also saves the check, so the stored media holds the same file.
        assertEquals(video.mediaUriString, savedMedia().get(0).mediaUriString);
    }

    @Test
    public void leavingDuringTheCountdownStartsNoRecordingAndBringsTheControlsBack() throws Exception {
        openCheck();
        ActivityController<JCBCameraActivity> screen = Robolectric.buildActivity(JCBCameraActivity.class,
                new Intent().putExtra("caller", JCBMHCListActivity.class.getName())).setup();
        JCBCameraActivity camera = screen.get();
        surface(camera, true);
        View record = camera.findViewById(R.id.buttonCaptureVideoRight);
        record.performClick();
        // Leaves the screen 2.5 s into the countdown.
        idle(2500);

        // Paused and stopped, with the surface taken away, as when the app goes to the background.
        // The extra 3 s takes the clock past the point where the countdown would have run out.
        screen.pause().stop();
        surface(camera, false);
        idle(3000);
        screen.restart().resume();
        surface(camera, true);

        // When the screen comes back, the countdown is hidden and the record button and Done are
        // usable again, so a new recording can start.
        assertEquals(View.GONE, camera.findViewById(R.id.relativeLayoutCameraPrepareCountdown).getVisibility());
        assertTrue(record.isEnabled());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.relativeLayoutCaptureMediaDone).getVisibility());
        record.performClick();
        idle(4000);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.chronometerRecordedTime).getVisibility());
    }

    @Test
    public void recorderThatCannotPrepareClosesTheScreen() throws Exception {
        openCheck();
        // With this set, the recorder's prepare throws when recording is asked for.
        ClipRecorder.prepareError = new IllegalStateException("prepare failed");
        JCBCameraActivity camera = openCamera(ITEMS);
        camera.findViewById(R.id.buttonCaptureVideoRight).performClick();
        idle(0);
        // The failed prepare finishes the camera screen rather than starting to record.
        assertTrue(camera.isFinishing());
    }

    @Test
    @Config(shadows = FramedSurface.class)
    public void tapNearTheEdgeFocusesThere() throws Exception {
        openCheck();
        JCBCameraActivity camera = openCamera(ITEMS);
        // The tap lands 5 px from the view's corner. HdCamera throws for a first focus area
        // outside -1000..1000, so this passes only if the screen handles the edge tap without that
        // failure and asks for autofocus.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        camera.dispatchTouchEvent(tap);
        tap.recycle();
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).hasRequestedAutoFocus());
    }

    @Test
    public void swipeDeleteInTheGalleryRemovesTheItemAndItsFile() throws Exception {
        openCheck();
        Media front = addMedia("Front", 1);
        addMedia("Rear", 2);
        Activity gallery = Robolectric.buildActivity(OfflineJCBGalleryActivity.class).setup().get();
        ListView list = gallery.findViewById(R.id.SwipeMenuJCBListImageVideo);
        idle(0);
        // The list's laid-out width, from which the swipe and the menu tap are placed near the
        // right edge.
        int width = list.getWidth();

        // A leftward drag along the first row, from 10 px to 200 px in from the right edge. It
        // opens the row's menu and must start no screen.
        drag(list, 40, width - 10, width - 100, width - 200);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A tap 30 px in from the right edge of the open menu asks to delete the row's photo.
        drag(list, 40, width - 30);
        confirm("Are you sure you want to delete this photo?");

        assertEquals(1, CollectionStore.offlineMHCData.offlineMediaList.size());
        assertEquals("Rear", CollectionStore.offlineMHCData.offlineMediaList.get(0).description);
        // The photo's file is removed along with its entry, and the note log gives the file name.
        assertFalse(new File(front.mediaUri.getPath()).exists());
        assertEquals("Front.jpg photo has been deleted by Alex Turner.",
                CollectionStore.offlineMHCData.noteLogList.get(0).Description);
        assertEquals(1, savedMedia().size());
        assertTrue(gallery.isFinishing());
        // After a deletion, the gallery finishes and starts itself again.
        started(gallery, OfflineJCBGalleryActivity.class);
    }

    @Test
    public void swipeInTheSingleViewMovesToTheNextAndPreviousItemWrappingRound() throws Exception {
        openCheck();
        Media first = addMedia("A", 2);
        addMedia("B", 1);
        Media last = addMedia("C", 2);
        // The single view opens on C, the last item, which is a video.
        Activity single = openSingle(2);
        VideoView video = single.findViewById(R.id.videoViewJCBVideo);
        View screen = single.getWindow().getDecorView();
        assertEquals(last.mediaUriString, shadowOf(video).getVideoURIString());

        // A leftward swipe of 305 px moves to the next item and wraps from C, index 2, to A, index
        // 0.
        drag(screen, 300, 310, 150, 5);
        assertEquals(first.mediaUriString, shadowOf(video).getVideoURIString());
        // A rightward swipe moves to the previous item and wraps from A back to C.
        drag(screen, 300, 5, 150, 310);
        assertEquals(last.mediaUriString, shadowOf(video).getVideoURIString());
        // Stepping back once more, from C to B, shows a photo: the video view is hidden and the
        // image view shown.
        drag(screen, 300, 5, 150, 310);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.imageViewJCBImage).getVisibility());
    }

    @Test
    public void singleViewSwipeMovesOnlyFromThreeHundredPixels() throws Exception {
        openCheck();
        addMedia("A", 2);
        addMedia("B", 1);
        Activity single = openSingle(0);
        View video = single.findViewById(R.id.videoViewJCBVideo);
        View screen = single.getWindow().getDecorView();

        // 310 to 11 covers only 299 px, so the view stays on the video.
        drag(screen, 300, 310, 150, 11);
        assertEquals(View.VISIBLE, video.getVisibility());
        // 310 to 10 covers 300 px, so the view moves on to B, a photo, and hides the video.
        drag(screen, 300, 310, 150, 10);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void stitcherJoinsClipsInRecordingOrderAndIsEmptyBeforeTheFirst() throws Exception {
        openCheck();
        VideoStitcher stitcher = new VideoStitcher(Robolectric.buildActivity(Activity.class).setup().get());
        // Until a clip has been added there is no output file.
        assertNull(stitcher.getOutputFile());
        File first = new File(mediaFolder(), "first.mp4");
        File second = new File(mediaFolder(), "second.mp4");
        Files.write(first.toPath(), clip(3, 40));
        Files.write(second.toPath(), clip(2, 200));
        // The expected result is the first clip's samples followed by the second's, byte for byte.
        List<byte[]> expected = new ArrayList<>(samples(first));
        expected.addAll(samples(second));

        stitcher.addClip(first);
        stitcher.addClip(second);

        // The joined output is written in the media folder and holds every sample of both clips,
        // in the order they were added.
        List<byte[]> joined = samples(stitcher.getOutputFile());
        assertEquals(mediaFolder(), stitcher.getOutputFile().getParentFile());
        assertEquals(expected.size(), joined.size());
        for (int i = 0; i < expected.size(); i++)
            assertArrayEquals(expected.get(i), joined.get(i));
        // Adding the second clip deletes its file.
        assertFalse(second.exists());
    }

    @Test
    public void deletingTheLastItem() throws Exception {
        openCheck();
        Media kept = addMedia("Kept", 1);
        Media last = addMedia("Last", 1);

        // The camera's gallery shows the last item; Delete removes it and reopens the camera.
        Activity cameraGallery = Robolectric.buildActivity(OfflineJCBGalleryCameraActivity.class, new Intent().putExtra("caller", ITEMS)).setup().get();
        // The header reads "SN-1 • Preview Image", where SN-1 is the check's registration.
        assertTrue(texts(cameraGallery.getWindow().getDecorView()).contains("SN-1 \u2022 Preview Image"));
        // Delete removes the last item from the list and from disk, then reopens the camera with
        // the same caller.
        cameraGallery.findViewById(R.id.relativeLayoutJCBGalleryCameraDeleteButton).performClick();
        confirm("Are you sure you want to delete this photo?");
        assertEquals(List.of(kept), CollectionStore.offlineMHCData.offlineMediaList);
        assertFalse(new File(last.mediaUri.getPath()).exists());
        assertEquals(ITEMS, started(cameraGallery, JCBCameraActivity.class).getStringExtra("caller"));

        // The single view deletes the only item left and returns to the gallery, which then has
        // nothing to show and opens the groups screen.
        Activity single = openSingle(0);
        // Position 0 is now the only item left.
        single.findViewById(R.id.layoutJCBGalleryDeleteButton).performClick();
        confirm("Are you sure you want to delete this photo?");
        assertTrue(CollectionStore.offlineMHCData.offlineMediaList.isEmpty());
        assertTrue(savedMedia().isEmpty());
        // Deleting it saves an empty media list and returns to the gallery.
        Intent gallery = started(single, OfflineJCBGalleryActivity.class);
        // The gallery, built from the returned intent, has no media to list, so it opens the
        // groups screen.
        started(Robolectric.buildActivity(OfflineJCBGalleryActivity.class, gallery).setup().get(), OfflineJCBGroupActivity.class);
    }
}
