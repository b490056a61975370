/*
 * Drives the media-upload screen end to end against the test server held by the base class. Each
 * test puts already-sent checks into the shared offline list and opens the activity. It then
 * checks the ordered request log, the bytes and details the uploader received, and the per-file
 * rows on screen. The helpers write real files to the app's external DCIM folder, so uploads read
 * actual bytes. Failures are switched on per path with failPath and off with clearFailures, and
 * dialogs are answered by clicking their buttons once they are showing.
 */
package com.talnenex.imhc_android.jcb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.MHC;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCData;
import com.talnenex.imhc_android.jcb.models.OfflineMultipleMHCDataList;
import com.talnenex.imhc_android.jcb.support.AppContext;
import com.talnenex.imhc_android.jcb.support.CollectionStore;
import com.talnenex.imhc_android.jcb.support.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/** Sending a sent check's media: uploader login, destinations, uploads, attach, Retry and Cancel. */
public class JCBMediaUploadActivityTest extends StandInTestBase {

    @Before
    public void logIn() {
        // The country argument "uk" matches the middle part of the expected destination folders,
        // such as photos/uk/90001.
        logInAs("alex.turner@northfield.example", "Leeds2024", "uk");
        // A fresh list replaces the static one before each test. sentCheck appends to it, so
        // without the reset, checks left over from an earlier test would be uploaded too.
        CollectionStore.offlineMultipleMHCDataList = new OfflineMultipleMHCDataList();
    }

    /** A captured file in the camera's folder, as JCBCameraActivity records it. */
    private static Media media(int type, String name, int size) throws Exception {
        File dir = new File(AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "mhc_captured_media");
        // The return value of mkdirs is ignored because it is false when the folder already exists
        // from an earlier call.
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        // Seeding with the size makes a file's bytes repeatable for a given size. Assertions still
        // read the bytes back with bytes() rather than rebuilding them.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        Media m = new Media();
        // A file Uri is stored, so bytes() and the deletion check can get the path back with
        // getPath().
        m.mediaUri = Uri.fromFile(file);
        m.mediaUriString = m.mediaUri.toString();
        m.mediaType = type;
        m.reference = "";
        m.description = name;
        return m;
    }

    /** A check as JCBMHCListActivity's upload leaves it: data sent under the server's ID, media not attached. */
    private static OfflineMultipleMHCData sentCheck(int id, Media... media) {
        // The ID is the server's check ID. It is used as mhc_id in the queue call and as the last
        // part of the destination folder, e.g. 90001 gives photos/uk/90001.
        OfflineMultipleMHCData check = new OfflineMultipleMHCData();
        check.objectOfMHC = new MHC();
        check.objectOfMHC.ID = id;
        check.objectOfMHC.Registration = "REG" + id;
        check.objectOfMHC.isOfflineAndReadyForUpload = true;
        check.objectOfMHC.OfflineForOnlineModeChecked = true;
        check.offlineMediaList = new MediaList();
        for (Media m : media) check.offlineMediaList.add(m);
        // Data sent but media not attached is the only state the activity acts on here. The tests
        // expect isMediaAttached to become true once the queue call succeeds.
        check.isDataUploaded = true;
        check.isMediaAttached = false;
        // Adding the check to the static list is how the activity finds it, since open() passes no
        // extras.
        CollectionStore.offlineMultipleMHCDataList.add(check);
        return check;
    }

    private static JCBMediaUploadActivity open() {
        // setup() runs the lifecycle through resume, so the token, login and upload requests start
        // as soon as the activity opens.
        return Robolectric.buildActivity(JCBMediaUploadActivity.class).setup().get();
    }

    private static void assertReturnsToTheList(JCBMediaUploadActivity activity) {
        // Every flow ends by starting the list again. Checking CLEAR_TOP means the list must be
        // brought back to the top of the stack, not pushed as another copy.
        Intent next = waitForStart(activity);
        assertEquals(JCBMHCListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static byte[] bytes(Media m) throws Exception {
        return Files.readAllBytes(new File(m.mediaUri.getPath()).toPath());
    }

    private long count(String path) {
        // The match ignores case, so a logged path in different letter case still counts.
        return server.requests().stream().filter(path::equalsIgnoreCase).count();
    }

    private List<String> queued(int index) {
        // Returns the FileName of each entry in the myMedia array of the index-th queue request,
        // in the order sent.
        return server.mediaQueues().get(index).getAsJsonArray("myMedia").asList().stream()
                .map(e -> e.getAsJsonObject().get("FileName").getAsString()).collect(Collectors.toList());
    }

    private static void tapDialog(int button) {
        // The dialog must exist and be showing before the click. The button ID picks which of its
        // buttons is pressed.
        waitFor("the dialog", () -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(button).performClick();
    }

    @Test
    public void aSentChecksPhotoAndVideoEndAttachedOnTheUploader() throws Exception {
        // Media type 1 is a photo and 2 a video; the server echoes these as the MediaType strings
        // "1" and "2".
        Media photo = media(1, "photo1.jpg", 5000);
        Media video = media(2, "video1.mp4", 200000);
        OfflineMultipleMHCData check = sentCheck(90001, photo, video);

        JCBMediaUploadActivity activity = open();
        // The list starts only after the attach step, so by this point every request asserted
        // below has already been made.
        assertReturnsToTheList(activity);
        assertArrayEquals(bytes(photo), server.receivedFile("photo1.jpg"));
        assertArrayEquals(bytes(video), server.receivedFile("video1.mp4"));
        JsonObject photoSent = server.receivedFileDetails("photo1.jpg"), videoSent = server.receivedFileDetails("video1.mp4");
        assertEquals("1", photoSent.get("MediaType").getAsString());
        assertEquals("photos/uk/90001", photoSent.get("destination_folder").getAsString());
        assertEquals("2", videoSent.get("MediaType").getAsString());
        assertEquals("videos/uk/90001", videoSent.get("destination_folder").getAsString());
        assertEquals(1001, videoSent.get("UserID").getAsInt());
        // Order: token, uploader login, one destination lookup for the check, one upload per file,
        // then a single queue call listing both files.
        assertEquals(List.of("/api/security/token", "/uploader/login/login", "/MobileiMHC/GetMHCMediaDestination",
                "/AuthorizedUpload/upload", "/AuthorizedUpload/upload", "/MobileiMHC/QueueMHCMedia"), server.requests());
        assertEquals(List.of("photo1.jpg", "video1.mp4"), queued(0));
        assertEquals(90001, server.mediaQueues().get(0).get("mhc_id").getAsInt());

        // One row a file, each ticked; the video's shows its progress and average speed.
        ViewGroup rows = activity.findViewById(R.id.linearLayoutMediaUploadMainList);
        assertEquals(2, rows.getChildCount());
        for (Media m : check.offlineMediaList) {
            assertEquals(View.VISIBLE, m.imageViewUploadIsUploaded.getVisibility());
            assertEquals(100, m.progressBarUploadForFile.getProgress());
        }
        assertTrue(video.textViewUploadMediaProgress.getText().toString().contains("Mbps"));
        // uploadLastData ends in "<speed> Mbps | 100 %". It is also passed as the failure message,
        // so a mismatch prints it.
        assertTrue(video.uploadLastData, video.uploadLastData.matches(".* Mbps \\| 100 %"));
        assertEquals("File(s) have been attached successfully.", ShadowToast.getTextOfLatestToast());
        // The persisted preference must hold both flags as true.
        assertTrue(PreferencesStore.getString("offlineMultipleMHCDataList").contains("\"isMediaAttached\":true,\"isDataUploaded\":true"));

        // The list it reopens drops the check from "in progress" and deletes its files.
        PreferencesStore.putInt("centre_id", 101);
        // Opening the list is what removes the attached check from the shared list and deletes its
        // files, as the next two assertions show.
        Robolectric.buildActivity(JCBMHCListActivity.class, new Intent(activity, JCBMHCListActivity.class)).setup();
        assertTrue(CollectionStore.offlineMultipleMHCDataList.isEmpty());
        assertFalse(new File(photo.mediaUri.getPath()).exists() || new File(video.mediaUri.getPath()).exists());
    }

    @Test
    public void aRefusedUploaderLoginShowsTheDialogWhoseOkReturnsToTheList() throws Exception {
        sentCheck(90001, media(1, "photo1.jpg", 5000));
        // Changing the stored password after logIn makes the uploader login fail, so the flow
        // stops before any destination lookup or upload.
        PreferencesStore.putString("password", "Changed2024");

        JCBMediaUploadActivity activity = open();
        // The OK of the single-button message dialog is what leads back to the list.
        tapDialog(R.id.message_dialog_single_button);
        assertReturnsToTheList(activity);
        assertEquals(0, count("/MobileiMHC/GetMHCMediaDestination"));
        assertEquals(0, count("/AuthorizedUpload/upload"));
    }

    @Test
    public void aFailedTokenRenewalOrDestinationShowsTheDialogWhoseOkReturnsToTheList() throws Exception {
        sentCheck(90001, media(1, "photo1.jpg", 5000));
        // A stored timestamp of "0" makes the token count as expired, so RenewToken is called
        // first; failing it stops the flow before destinations.
        PreferencesStore.putString("current_timestamp", "0");
        server.failPath("/MobileUser/RenewToken");

        JCBMediaUploadActivity activity = open();
        tapDialog(R.id.message_dialog_single_button);
        assertReturnsToTheList(activity);
        assertEquals(0, count("/MobileiMHC/GetMHCMediaDestination"));

        // The second half fails the destination lookup instead and opens a fresh activity, which
        // stops before any upload.
        server.clearFailures();
        server.failPath("/MobileiMHC/GetMHCMediaDestination");
        activity = open();
        tapDialog(R.id.message_dialog_single_button);
        assertReturnsToTheList(activity);
        assertEquals(0, count("/AuthorizedUpload/upload"));
    }

    @Test
    public void aFailedUploadShowsRetryAndRetrySendsTheFileAgain() throws Exception {
        Media photo = media(1, "photo1.jpg", 5000);
        Media video = media(2, "video1.mp4", 50000);
        OfflineMultipleMHCData check = sentCheck(90001, photo, video);
        // While this failure is set, only the first file is tried (count 1). The video's Retry
        // stays invisible, so uploads run one file at a time and stop at the first failure.
        server.failPath("/AuthorizedUpload/upload");

        JCBMediaUploadActivity activity = open();
        waitFor("the Retry button", () -> photo.buttonUploadRetry != null && photo.buttonUploadRetry.getVisibility() == View.VISIBLE);
        assertEquals("The upload failed. Please retry.", photo.textViewUploadMediaProgress.getText().toString());
        assertEquals(View.INVISIBLE, video.buttonUploadRetry.getVisibility());
        assertEquals(1, count("/AuthorizedUpload/upload"));
        assertEquals(0, count("/MobileiMHC/QueueMHCMedia"));

        server.clearFailures();
        // With failures cleared, Retry resends the photo and carries on to the video. The queued
        // entry then reports RetryCount 1.
        photo.buttonUploadRetry.performClick();
        assertReturnsToTheList(activity);
        assertTrue(check.isMediaAttached);
        assertArrayEquals(bytes(photo), server.receivedFile("photo1.jpg"));
        assertArrayEquals(bytes(video), server.receivedFile("video1.mp4"));
        assertEquals(1, server.mediaQueues().get(0).getAsJsonArray("myMedia").get(0).getAsJsonObject().get("RetryCount").getAsInt());
    }

    @Test
    public void anAttachAnswerNamingAMissingFileIsAskedThreeTimesThenRetryUploadsItAgain() throws Exception {
        // The photo counts as sent, but the uploader never kept it.
        Media lost = media(1, "photo1.jpg", 5000);
        // Marking the file as already uploaded makes the activity skip it, so at first only
        // photo2.jpg reaches the uploader.
        lost.isMediaUploaded = true;
        Media kept = media(1, "photo2.jpg", 3000);
        OfflineMultipleMHCData check = sentCheck(90001, lost, kept);

        JCBMediaUploadActivity activity = open();
        waitFor("the Retry dialog", () -> latestDialog() != null && latestDialog().isShowing());
        // The attach call is made three times, each answer naming photo1.jpg as Missing, before
        // the Retry dialog shows. The uploaded file's row is then GONE and the missing one's stays
        // visible.
        assertEquals(3, server.mediaQueues().size());
        for (JsonObject queue : server.mediaQueues())
            assertEquals("[\"photo1.jpg\"]", queue.get("Missing").toString());
        assertEquals(View.GONE, kept.uploadView.getVisibility());
        assertEquals(View.VISIBLE, lost.uploadView.getVisibility());
        assertFalse(check.isMediaAttached);
        assertEquals(List.of("photo2.jpg"), server.receivedFileNames());

        // Retry uploads the missing file as the second upload overall. The fourth queue call then
        // reports no missing files.
        latestDialog().findViewById(R.id.message_dialog_single_button).performClick();
        assertReturnsToTheList(activity);
        assertArrayEquals(bytes(lost), server.receivedFile("photo1.jpg"));
        assertEquals(2, count("/AuthorizedUpload/upload"));
        assertEquals("[]", server.mediaQueues().get(3).get("Missing").toString());
        assertTrue(check.isMediaAttached);
    }

    @Test
    public void cancelStopsTheCurrentUploadAndReturnsToTheList() throws Exception {
        Media video = media(2, "video1.mp4", 300000);
        sentCheck(90001, video);
        // Once the destinations are answered, the uploader answers nothing more until released,
        // so the upload stays in flight.
        CountDownLatch release = new CountDownLatch(1);
        // The thread polls until the destination request is logged, then holds the server object's
        // lock until the latch is released.
        Thread holder = new Thread(() -> {
            try {
                while (!server.requests().contains("/MobileiMHC/GetMHCMediaDestination")) Thread.sleep(1);
                synchronized (server) {
                    release.await();
                }
            } catch (InterruptedException e) {
                // released
            }
        });
        // As a daemon, a thread still blocked after the test cannot keep the test JVM alive.
        holder.setDaemon(true);
        holder.start();

        JCBMediaUploadActivity activity = open();
        try {
            ViewGroup rows = activity.findViewById(R.id.linearLayoutMediaUploadMainList);
            waitFor("the upload to start", () -> rows.getChildCount() == 1);
            // The Next control in the action bar's custom view cancels here, and the dialog's
            // positive icon confirms it.
            activity.getActionBar().getCustomView().findViewById(R.id.relativeLayoutVehicleDetailsNext).performClick();
            tapDialog(R.id.message_dialog_positive_icon);
            assertReturnsToTheList(activity);
        } finally {
            // Releasing in finally unblocks the server even if an assertion above fails.
            // Interrupting and joining means no held lock carries into the next test.
            release.countDown();
            holder.interrupt();
            holder.join();
        }
        // The condition is always true, so nothing is awaited; the call only gives queued looper
        // work a chance to run before the checks below.
        waitFor("the looper", () -> true);

        assertFalse(video.isMediaUploaded);
        // A cancelled upload must not show Retry, unlike the failed upload in the earlier test.
        assertNotEquals(View.VISIBLE, video.buttonUploadRetry.getVisibility());
        assertEquals(0, count("/MobileiMHC/QueueMHCMedia"));
        assertTrue(PreferencesStore.getString("offlineMultipleMHCDataList").contains("\"isMediaUploaded\":false"));
    }

    @Test
    public void anExpiredTokenIsRenewedAndEachCheckIsAttachedInTurn() throws Exception {
        // The stored OS detail sent with each upload must end with this model string, as asserted
        // below.
        ShadowBuild.setModel("SM-G930F");  // a whitelisted device: the other upload client
        // An expired token forces the RenewToken request, which comes before any destination
        // lookup in the expected order.
        PreferencesStore.putString("current_timestamp", "0");
        String oldToken = PreferencesStore.getString("token_id");
        OfflineMultipleMHCData first = sentCheck(90001, media(1, "a.jpg", 3000));
        OfflineMultipleMHCData second = sentCheck(90002, media(2, "b.mp4", 40000));

        JCBMediaUploadActivity activity = open();
        assertReturnsToTheList(activity);
        // Destinations for both checks are fetched first. Then each check gets its own upload
        // followed by its own queue call, in list order.
        assertEquals(List.of("/api/security/token", "/uploader/login/login", "/MobileUser/RenewToken",
                "/MobileiMHC/GetMHCMediaDestination", "/MobileiMHC/GetMHCMediaDestination",
                "/AuthorizedUpload/upload", "/MobileiMHC/QueueMHCMedia",
                "/AuthorizedUpload/upload", "/MobileiMHC/QueueMHCMedia"), server.requests());
        // Renewal must have stored a token different from the one logIn left.
        assertNotEquals(oldToken, PreferencesStore.getString("token_id"));
        assertEquals(List.of("a.jpg"), queued(0));
        assertEquals(90002, server.mediaQueues().get(1).get("mhc_id").getAsInt());
        assertEquals("videos/uk/90002", server.receivedFileDetails("b.mp4").get("destination_folder").getAsString());
        assertTrue(server.receivedFileDetails("b.mp4").get("OS").getAsString().endsWith("SM-G930F"));
        assertTrue(first.isMediaAttached && second.isMediaAttached);
        // The whole run finishes without showing any dialog.
        assertNull(latestDialog());
    }
}
