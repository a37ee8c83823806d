/*
 * Tears down the VLC preview when the Compose effect is disposed: raises the released flag the
 * ticker checks, cancels both pending layout callbacks, then stops, detaches and frees the player
 * and LibVLC.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlin.jvm.internal.Ref
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

internal class VlcPreviewDisposable(
    private val released: Ref.BooleanRef,
    private val layout: VLCVideoLayout,
    private val attach: Runnable,
    private val ticker: Runnable,
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer?,
    private val libVlc: LibVLC?
) : DisposableEffectResult {
    override fun dispose() {
        released.element = true
        layout.removeCallbacks(attach)
        layout.removeCallbacks(ticker)
        // Each step is wrapped on its own so that one failure does not skip the releases after it.
        runCatching { player?.setEventListener(null) }
        runCatching { player?.stop() }
        runCatching { player?.detachViews() }
        runCatching { player?.release() }
        runCatching { libVlc?.release() }
    }
}
