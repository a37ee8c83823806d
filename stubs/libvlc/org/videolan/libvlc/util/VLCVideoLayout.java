// Stand-in for libVLC that renders nothing, used because libVLC's native engine cannot load on a JVM.
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the player draws into; the stand-in draws nothing, so it is an empty frame. */
public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
