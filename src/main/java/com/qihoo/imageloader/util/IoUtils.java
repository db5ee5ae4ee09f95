/*
 * Copies streams in fixed-size chunks while reporting progress to an optional listener that may
 * abort the copy, and drains or closes streams while ignoring errors.
 */
package com.qihoo.imageloader.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
    public static final int PROGRESS_THRESHOLD = 75; // 75%

    private IoUtils() {
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        return copyStream(is, os, listener, DEFAULT_BUFFER_SIZE);
    }

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate of bytes readable without blocking, so total may be 0 or
        // smaller than the stream.
        int total = is.available();
        // The listener is asked once with 0 before any read, so it can cancel before anything is
        // written.
        boolean shouldStop = shouldStopCopy(listener, current, total);
        if (shouldStop) {
            return false;
        }

        byte[] bytes = new byte[bufferSize];
        int count;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            shouldStop = shouldStopCopy(listener, current, total);
            if (shouldStop) {
                // A stopped copy returns false and leaves both streams open for the caller to
                // close.
                return false;
            }
        }
        return true;
    }

    /**
     * The listener can stop the copy only below 75% of total, or at any point when total is 0. At 80
     * of 100 bytes the copy goes on even if onProgress returns false.
     */
    private static boolean shouldStopCopy(CopyListener listener, int current, int total) {
        return listener != null && !listener.onProgress(current, total) && (total == 0 || current * 100 / total < PROGRESS_THRESHOLD);
    }

    public static void readAndCloseStream(InputStream is) {
        final byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while (is.read(bytes, 0, DEFAULT_BUFFER_SIZE) != -1) {
            }
        } catch (IOException e) {
        } finally {
            // Read errors are ignored and the stream is closed in every case.
            closeSilently(is);
        }
    }

    public static void closeSilently(Closeable closeable) {
        try {
            // Any exception from close, including the NullPointerException from a null argument,
            // is swallowed.
            closeable.close();
        } catch (Exception e) {
            // Do nothing
        }
    }

    public interface CopyListener {
        boolean onProgress(int current, int total);
    }

}
