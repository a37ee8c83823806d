// Stand-in for libVLC that renders nothing, used because libVLC's native engine cannot load on a JVM.
package org.videolan.libvlc;

import android.content.Context;

/** The libVLC instance: the stand-in needs no engine, so it only holds the context. */
public class LibVLC {
    final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void release() {
    }
}
