// Stand-in for libVLC that renders nothing, used because libVLC's native engine cannot load on a JVM.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The player. play() reads the media's URL on a background thread and counts every byte it reads
 * (for an HLS playlist, also each segment it lists), reading it again every second as a live
 * stream is; it decodes and renders nothing. Events reach the listener on the main thread, as
 * libVLC delivers them: Opening, then Buffering (100%) and Playing once bytes arrive,
 * EncounteredError when the URL cannot be read, Stopped on stop().
 */
public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        /** Buffering percentage, for Buffering events. */
        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile EventListener listener;
    private volatile Media media;
    private volatile Thread reader;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public synchronized void play() {
        final Media m = media;
        if (m == null || reader != null) return;
        Thread t = new Thread(() -> read(m), "libvlc-stand-in");
        t.setDaemon(true);
        reader = t;
        t.start();
    }

    public synchronized void stop() {
        Thread t = reader;
        if (t == null) return;
        reader = null;
        t.interrupt();
        post(Event.Stopped, 0f);
    }

    public void release() {
        stop();
    }

    private void post(int type, float buffering) {
        main.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(new Event(type, buffering));
        });
    }

    private void read(Media m) {
        post(Event.Opening, 0f);
        m.startNanos = System.nanoTime();
        boolean[] playing = {false};
        try {
            while (reader == Thread.currentThread()) {
                URL url = new URL(m.uri.toString());
                String playlist = fetch(url, m, playing);
                if (playlist != null) {
                    for (String line : playlist.split("\n")) {
                        line = line.trim();
                        if (!line.isEmpty() && !line.startsWith("#")) fetch(new URL(url, line), m, playing);
                    }
                }
                Thread.sleep(1000L);
            }
        } catch (InterruptedException stopped) {
            // stop() ends the loop.
        } catch (Exception e) {
            if (reader == Thread.currentThread()) post(Event.EncounteredError, 0f);
        }
    }

    /** Reads the resource to its end (or to stop()), counting its bytes; returns its text when it is an HLS playlist. */
    private String fetch(URL url, Media m, boolean[] playing) throws IOException {
        URLConnection c = url.openConnection();
        c.setConnectTimeout(10_000);
        c.setReadTimeout(10_000);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0 && reader == Thread.currentThread(); ) {
                m.readBytes.addAndGet(n);
                if (head.size() < 65536) head.write(buf, 0, n);
                if (!playing[0]) {
                    playing[0] = true;
                    post(Event.Buffering, 100f);
                    post(Event.Playing, 0f);
                }
            }
        }
        String text = new String(head.toByteArray(), StandardCharsets.UTF_8);
        return text.startsWith("#EXTM3U") ? text : null;
    }
}
