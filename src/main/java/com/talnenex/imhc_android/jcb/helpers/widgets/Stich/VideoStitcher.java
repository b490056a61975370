/*
 * Holds the running result in outputFile and writes each join into tempFile before moving it over
 * the output. addClip drives the work: the first clip becomes the output as it is, and each later
 * clip goes through join, which reads both files with mp4parser, appends the matching video and
 * sound tracks and writes a new MP4. Each join reads the current output file and the object takes
 * no lock, so clips must be added one at a time, in recording order, each call finishing before
 * the next.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.Stich;

import android.app.Activity;
import android.os.Environment;

import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the MP4 clips of one paused-and-resumed recording into a single video. The first clip
 * added becomes the output file; every later clip is appended to it. A join is written to the temp
 * file in the media folder and then moved over the output file, and the joined clip is deleted.
 * If that move fails, the temp file keeps the joined video and becomes the output file.
 */
public class VideoStitcher {

    /**
     * App-specific folder under the external DCIM directory, which holds both the clips and the
     * temp files.
     */
    private final File mediaFolder;
    private File outputFile;
    private File tempFile;

    public VideoStitcher(Activity activity) {
        // The same folder the camera screen saves its photos and clips into.
        mediaFolder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/mhc_captured_media");
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }
        tempFile = newTempFile();
    }

    /**
     * Appends a finished clip to the video, in the order the clips were recorded. A clip that
     * cannot be read or joined is left on disk and the output file stays as it was.
     */
    public void addClip(File clip) {
        // A null or already deleted clip is ignored and changes no state.
        if (clip == null || !clip.exists()) {
            return;
        }
        if (outputFile == null) {
            // The first clip is used in place, not copied, and this step does not delete it.
            outputFile = clip;
            return;
        }

        try {
            join(outputFile, clip, tempFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partly written join; tempFile keeps its name for the next attempt, and
            // the clip stays on disk.
            tempFile.delete();
            return;
        }

        // rename replaces the old output in one step, as both files are in the same folder.
        if (!tempFile.renameTo(outputFile)) {
            // When the move fails, the joined temp file becomes the output, the old output is
            // deleted, and a new temp name is picked so that the next join does not write over the
            // new output.
            File previousOutput = outputFile;
            outputFile = tempFile;
            previousOutput.delete();
            tempFile = newTempFile();
        }
        // Only reached once the clip's frames are in the output file, whether it was moved or kept
        // as the temp file.
        clip.delete();
    }

    /**
     * The joined video, or null while no clip was added.
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * The file the next join is written to before it replaces the output file. It is never null,
     * and normally exists only while a join is being written.
     */
    public File getTempFile() {
        return tempFile;
    }

    /**
     * Writes first followed by second into target. Tracks are joined by handler ("vide" with
     * "vide", "soun" with "soun"); a handler missing from either clip is left out.
     */
    private void join(File first, File second, File target) throws IOException {
        List<Closeable> sources = new ArrayList<Closeable>();
        try {
            Movie firstMovie = readMovie(first, sources);
            Movie secondMovie = readMovie(second, sources);

            Movie joined = new Movie();
            for (String handler : new String[]{"vide", "soun"}) {
                Track firstTrack = findTrack(firstMovie, handler);
                Track secondTrack = findTrack(secondMovie, handler);
                if (firstTrack != null && secondTrack != null) {
                    // AppendTrack plays the first clip's samples followed by the second's.
                    // findTrack returns only the first track of each handler, so any further
                    // tracks of that handler are dropped.
                    joined.addTrack(new AppendTrack(firstTrack, secondTrack));
                }
            }
            // With neither handler in both clips nothing could be written; the IOException makes
            // addClip delete the temp file and keep the clip.
            if (joined.getTracks().isEmpty()) {
                throw new IOException("No matching tracks in " + first.getName() + " and " + second.getName());
            }

            // FileOutputStream truncates the target, so a leftover temp file from an earlier
            // attempt is written over.
            FileOutputStream out = new FileOutputStream(target);
            try {
                FileChannel channel = out.getChannel();
                // build assembles the MP4 boxes from the joined tracks and writeContainer streams
                // them into the channel; closing out also closes that channel.
                new DefaultMp4Builder().build(joined).writeContainer(channel);
            } finally {
                out.close();
            }
        } finally {
            // The tracks read their samples from the clip files while the join is written, so the
            // files are only closed once it is done, before they are replaced or deleted.
            for (Closeable source : sources) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the clip's tracks. The opened files are added to sources for the caller to close,
     * since MovieCreator.build(path) leaves its sample file open.
     */
    private Movie readMovie(File clip, List<Closeable> sources) throws IOException {
        // Two handles on the same clip: a stream channel for reading the box structure and a
        // random-access file for the sample data. Each is added to sources as soon as it is
        // opened, so join closes it even if a later step throws.
        FileInputStream boxes = new FileInputStream(clip);
        sources.add(boxes);
        FileRandomAccessSourceImpl samples = new FileRandomAccessSourceImpl(new RandomAccessFile(clip, "r"));
        sources.add(samples);
        return MovieCreator.build(boxes.getChannel(), samples, clip.getName());
    }

    private Track findTrack(Movie movie, String handler) {
        // Returns the first track whose handler matches, or null when the movie has none.
        for (Track track : movie.getTracks()) {
            if (handler.equals(track.getHandler())) {
                return track;
            }
        }
        return null;
    }

    /**
     * A name not yet taken in the media folder, so a temp file that became the output file is
     * never written over.
     */
    private File newTempFile() {
        // Names are based on the current time; if stitch-1000.mp4 is taken, stitch-1001.mp4 is
        // tried next, and so on.
        long stamp = System.currentTimeMillis();
        File file = new File(mediaFolder, "stitch-" + stamp + ".mp4");
        // Checked against both the disk and the current output file.
        while (file.exists() || file.equals(outputFile)) {
            stamp++;
            file = new File(mediaFolder, "stitch-" + stamp + ".mp4");
        }
        return file;
    }
}
