/*
 * Shows a 16:9 live-stream preview backed by at most one ExoPlayer at a time. A DisposableEffect
 * keyed only on whether the URL is blank builds the player, with hardware decoders sorted ahead of
 * software-only ones, and tears it down; it publishes the player through `player` state. A
 * LaunchedEffect keyed on the URL and that player then loads or clears the media item. The
 * listener and the load step write `buffering` and `errorMsg`, which the Box reads to choose
 * between placeholder text, the SurfaceView, a spinner and an error line, and failures are caught
 * and reported through onPlayerError.
 */
package com.bridalin.flujotv.ui.player

import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.bridalin.flujotv.HardwareAcceleratedComparator
import com.bridalin.flujotv.SoftwareOnlyComparator
import com.bridalin.flujotv.ui.theme.FlujoOrange

/**
 * Vista previa de un canal en vivo con ExoPlayer sobre un SurfaceView.
 *
 * El reproductor se crea mientras haya URL y se libera por completo al salir;
 * los cambios de URL solo cambian el MediaItem.
 */
@Composable
fun LivePlayerView(
    streamUrl: String?,
    channelName: String,
    modifier: Modifier = Modifier,
    onPlayerError: () -> Unit = {},
) {
    val context = LocalContext.current
    val appContext = context.applicationContext

    // Held as state so the LaunchedEffect and the layout react when the effect creates or releases
    // the player; it stays null while the URL is blank or creation failed.
    var player by remember { mutableStateOf<ExoPlayer?>(null) }
    var buffering by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // The listener is built once per effect run, so it reads this wrapper to call the newest
    // onPlayerError lambda rather than the one captured when it was created.
    val currentOnPlayerError by rememberUpdatedState(onPlayerError)

    // Keyed on the boolean, not the URL: going from one channel URL to another keeps the key
    // false, so the player survives and only the LaunchedEffect reloads. Blank to non-blank
    // creates a player, and non-blank to blank disposes it.
    DisposableEffect(streamUrl.isNullOrBlank()) {
        if (streamUrl.isNullOrBlank()) {
            // With a blank URL nothing is created, so disposal has nothing to release.
            onDispose { }
        } else {
            // Any exception while building the factory or player is caught here; `player` then
            // stays null and the layout shows the placeholder with the error text over it.
            val safePlayer: ExoPlayer? = runCatching {
                val renderersFactory = DefaultRenderersFactory(appContext)
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    // Hardware decoders first, then software-only ones; decoder fallback walks this order.
                    .setMediaCodecSelector { mime, secure, tunneling ->
                        MediaCodecSelector.DEFAULT.getDecoderInfos(mime, secure, tunneling)
                            .sortedWith(HardwareAcceleratedComparator<MediaCodecInfo>().then(SoftwareOnlyComparator()))
                    }

                ExoPlayer.Builder(appContext, renderersFactory)
                    .build()
                    .apply {
                        playWhenReady = true
                        repeatMode = Player.REPEAT_MODE_OFF
                    }
            }.getOrElse {
                // The toast has its own runCatching so a failing toast cannot escape getOrElse
                // before errorMsg is set.
                runCatching { Toast.makeText(appContext, "No se pudo iniciar el reproductor", Toast.LENGTH_SHORT).show() }
                errorMsg = "Error al iniciar el reproductor"
                null
            }

            // Setting this state restarts the LaunchedEffect keyed on `player`, which loads the
            // current URL into the new instance.
            player = safePlayer

            val listener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Every state other than BUFFERING hides the spinner, and READY also clears an
                    // earlier error.
                    buffering = playbackState == Player.STATE_BUFFERING
                    if (playbackState == Player.STATE_READY) errorMsg = null
                }

                override fun onPlayerError(error: PlaybackException) {
                    errorMsg = "No se pudo reproducir el canal"
                    buffering = false
                    currentOnPlayerError()
                }
            }

            if (safePlayer != null) {
                safePlayer.addListener(listener)
            }

            // The surface and listener are detached before stop and release. If any call throws,
            // runCatching skips the remaining calls, but the state reset below still runs.
            onDispose {
                runCatching {
                    safePlayer?.clearVideoSurface()
                    safePlayer?.removeListener(listener)
                    safePlayer?.stop()
                    safePlayer?.clearMediaItems()
                    safePlayer?.release()
                }
                player = null
                // The detached listener can no longer clear it.
                buffering = false
            }
        }
    }

    // Restarts on a new URL or a new player instance; while `player` is null it returns at once,
    // and the run triggered by the next player does the load.
    LaunchedEffect(streamUrl, player) {
        val p = player ?: return@LaunchedEffect
        errorMsg = null
        runCatching {
            // A blank URL with a player still set stops and empties it instead of loading.
            if (streamUrl.isNullOrBlank()) {
                p.stop()
                p.clearMediaItems()
            } else {
                // The spinner is shown at once, before the listener reports STATE_BUFFERING; the
                // listener clears it on another state or on an error.
                buffering = true
                p.setMediaItem(MediaItem.fromUri(streamUrl))
                p.prepare()
                p.playWhenReady = true
            }
        }.onFailure {
            errorMsg = "No se pudo reproducir el canal"
            buffering = false
            runCatching { Toast.makeText(appContext, errorMsg, Toast.LENGTH_SHORT).show() }
            currentOnPlayerError()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .background(Color.Black),
    ) {
        val currentPlayer = player
        // Placeholder when there is no URL or no player. For example, with channelName "" the text
        // reads "Seleccione un canal"; with any non-blank name it reads "Toque un canal para
        // reproducir".
        if (streamUrl.isNullOrBlank() || currentPlayer == null) {
            Text(
                text = if (channelName.isBlank()) "Seleccione un canal" else "Toque un canal para reproducir",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp,
            )
        } else {
            // `factory` runs once per view, `update` rebinds the surface on recomposition, and
            // `onRelease` detaches it when this branch leaves composition, for example when
            // `player` turns null.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    runCatching {
                        SurfaceView(ctx).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                            )
                            currentPlayer.setVideoSurfaceView(this)
                        }
                    }.getOrElse {
                        runCatching { Toast.makeText(appContext, "Error al mostrar el reproductor", Toast.LENGTH_SHORT).show() }
                        // An empty FrameLayout leaves a black area; `update` and `onRelease` skip
                        // it because it is not a SurfaceView.
                        FrameLayout(ctx)
                    }
                },
                update = { view ->
                    if (view is SurfaceView) runCatching { currentPlayer.setVideoSurfaceView(view) }
                },
                onRelease = { view ->
                    runCatching {
                        if (view is SurfaceView) currentPlayer.clearVideoSurfaceView(view)
                        // This also drops whatever surface the player still holds; runCatching
                        // covers a player that may already be released.
                        currentPlayer.clearVideoSurface()
                    }
                },
            )

            if (channelName.isNotBlank()) {
                Text(
                    text = channelName,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.45f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.sp,
                )
            }
        }

        // The error takes precedence: the spinner only appears while buffering with no message
        // set.
        if (buffering && errorMsg == null) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = FlujoOrange,
            )
        }
        // Drawn last so it sits above the video or the placeholder in the same centered spot.
        errorMsg?.let {
            Text(
                text = it,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFFFF8A80),
                fontSize = 12.sp,
            )
        }
    }
}
