/*
 * Streams a file into an OkHttp request body and reports upload progress and speed on the Android
 * main thread. writeTo reads the file in chunks of the given buffer size, writes each chunk to the
 * sink and posts a ProgressUpdater carrying the running byte count. Each updater runs on the main
 * looper, recomputes the speed text at most once per two seconds from the fields it shares with
 * the outer object, and passes speed, percent text and percent to the listener.
 */
package com.talnenex.imhc_android.jcb.helpers.widgets.upload;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(String speedText, String progressText, int percentTransferred);
    }

    private File file;
    private ProgressListener listener;
    /**
     * The 131072-byte default is always replaced by the constructor argument.
     */
    private int bufferSize = 131072;
    private long lastBytes;
    /**
     * The speed window starts when the body is constructed, and until two seconds have passed
     * listeners receive the initial 0 Mbps text.
     */
    private long lastSpeedTime = System.currentTimeMillis();
    private String speedText = "0 Mbps";

    public ProgressRequestBody(final File file, final int bufferSize, final ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.bufferSize = bufferSize;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long fileLength = file.length();
        final byte[] buffer = new byte[bufferSize];
        final FileInputStream in = new FileInputStream(file);
        try {
            long uploaded = 0;
            // Posting to a main-looper Handler moves listener calls off the writing thread; an
            // empty file gives no reads, so no updater is posted and totalBytes is never divided
            // by zero.
            final Handler handler = new Handler(Looper.getMainLooper());

            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                // update progress on UI thread
                handler.post(new ProgressUpdater(uploaded, fileLength));
                sink.write(buffer, 0, read);
            }

        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {

        // we calculate speed every two seconds (2000 milliseconds)
        private void calculateInternetSpeed(long totalBytesWritten) {
            long currentTime = System.currentTimeMillis();
            boolean secondsPassed = ProgressRequestBody.this.lastSpeedTime + 2000 <= currentTime;
            if (secondsPassed) {
                long milliseconds = currentTime - ProgressRequestBody.this.lastSpeedTime;
                ProgressRequestBody.this.lastSpeedTime = currentTime;

                long transmittedBytes = totalBytesWritten - ProgressRequestBody.this.lastBytes;
                ProgressRequestBody.this.lastBytes = totalBytesWritten;

                // bytes per millisecond, shown as megabits per second
                int value = (int) (transmittedBytes / milliseconds);
                float mbps = value * 8.0F / 1024.0F;

                ProgressRequestBody.this.speedText = String.format("%.02f", mbps) + " Mbps";
            }
        }

        private long uploadedBytes;

        private long totalBytes;

        public ProgressUpdater(long uploaded, long total) {
            this.uploadedBytes = uploaded;
            this.totalBytes = total;
        }

        @Override
        public void run() {

            calculateInternetSpeed(this.uploadedBytes);
            // Multiplying in long before dividing keeps precision: 65,536 of 131,072 bytes gives
            // 50.
            int percent = (int) (100 * (this.uploadedBytes) / this.totalBytes);
            String percentText = String.valueOf(percent) + " %";

            listener.onProgress(ProgressRequestBody.this.speedText, percentText, percent);
        }
    }
}
