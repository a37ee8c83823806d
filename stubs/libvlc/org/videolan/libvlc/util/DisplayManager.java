// Stand-in for libVLC that renders nothing, used because libVLC's native engine cannot load on a JVM.
package org.videolan.libvlc.util;

/** Secondary-display helper taken by MediaPlayer.attachViews; callers pass null. */
public class DisplayManager {
}
