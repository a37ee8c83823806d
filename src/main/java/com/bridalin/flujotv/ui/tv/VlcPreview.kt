package com.bridalin.flujotv.ui.tv

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.jvm.internal.Ref
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Live preview through libVLC: plays [url] into a VLCVideoLayout, reports the player state through
 * [onStateChange] and the input bitrate in kbps through [onBitrate] once a second (PlayerTicker).
 * A new URL rebuilds the player; a null URL builds nothing.
 */
@Composable
fun VlcPreview(
    url: String?,
    modifier: Modifier,
    onStateChange: (PreviewState) -> Unit,
    onBitrate: (Long) -> Unit,
) {
    val ctx = LocalContext.current
    val layout = remember { VLCVideoLayout(ctx) }
    val stateCb = rememberUpdatedState(onStateChange)
    val bitrateCb = rememberUpdatedState(onBitrate)
    AndroidView(factory = { layout }, modifier = modifier)
    DisposableEffect(url) {
        val released = Ref.BooleanRef()
        stateCb.value(if (url == null) PreviewState.IDLE else PreviewState.LOADING)
        bitrateCb.value(0L)
        // A LibVLC that cannot start leaves the preview in ERROR.
        val libVlc = url?.let { runCatching { LibVLC(ctx) }.getOrNull() }
        val player = libVlc?.let { runCatching { MediaPlayer(it) }.getOrNull() }
        if (url != null && player == null) stateCb.value(PreviewState.ERROR)
        player?.setEventListener { ev ->
            when (ev.type) {
                MediaPlayer.Event.Opening -> stateCb.value(PreviewState.LOADING)
                MediaPlayer.Event.Buffering ->
                    stateCb.value(if (ev.buffering >= 100f) PreviewState.PLAYING else PreviewState.LOADING)
                MediaPlayer.Event.Playing -> stateCb.value(PreviewState.PLAYING)
                MediaPlayer.Event.EncounteredError -> stateCb.value(PreviewState.ERROR)
                MediaPlayer.Event.Stopped -> stateCb.value(PreviewState.IDLE)
            }
        }
        // Views attach once the layout is in the window; play starts after them.
        val attach = Runnable {
            if (!released.element) player?.run { attachViews(layout, null, false, false); play() }
        }
        val ticker = PlayerTicker(released, layout, player, bitrateCb)
        if (url != null && libVlc != null && player != null) {
            // The player holds its own reference to the media.
            Media(libVlc, Uri.parse(url)).also { player.media = it }.release()
            layout.post(attach)
            layout.postDelayed(ticker, 1000L)
        }
        VlcPreviewDisposable(released, layout, attach, ticker, this, player, libVlc)
    }
}
