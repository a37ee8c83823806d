/*
 * Polls the current media's stats each second via the layout's queue, reporting input bitrate as a
 * Long through the callback, until the shared released flag stops rescheduling.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

internal class PlayerTicker(
    private val released: Ref.BooleanRef,
    private val layout: VLCVideoLayout,
    private val player: MediaPlayer?,
    private val bitrateCb: State<(Long) -> Unit>
) : Runnable {
    override fun run() {
        // Returning here without reposting is what ends the loop.
        if (released.element) return
        runCatching {
            val media = player?.media
            val stats = media?.stats
            if (player != null && media != null && stats != null) {
                // For example, an inputBitrate of 0.25f yields 2000.
                val n = (stats.inputBitrate * 8000.0f).toLong()
                bitrateCb.value(n)
            }
            // getMedia hands back a retained reference.
            media?.release()
        }
        // Repite la lectura cada segundo hasta que se libere el reproductor
        layout.postDelayed(this, 1000L)
    }
}
