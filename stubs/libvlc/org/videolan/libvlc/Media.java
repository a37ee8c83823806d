// Stand-in for libVLC that renders nothing, used because libVLC's native engine cannot load on a JVM.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicLong;

/** A media by URI; its stats count the bytes the stand-in player really reads from it. */
public class Media {
    /** Input statistics; inputBitrate is in bytes per microsecond, as libVLC reports it. */
    public static class Stats {
        public final float inputBitrate;

        Stats(float inputBitrate) {
            this.inputBitrate = inputBitrate;
        }
    }

    final Uri uri;
    final AtomicLong readBytes = new AtomicLong();
    volatile long startNanos;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Average input bitrate since playback started. */
    public Stats getStats() {
        long micros = (System.nanoTime() - startNanos) / 1000L;
        return new Stats(startNanos == 0L || micros <= 0L ? 0f : readBytes.get() / (float) micros);
    }

    public void release() {
    }
}
