package com.bridalin.flujotv.ui.screens

import android.graphics.Color as AndroidColor
import android.net.Uri
import android.view.KeyEvent as AndroidKeyEvent
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.bridalin.flujotv.ui.theme.FlujoBlack
import com.bridalin.flujotv.ui.theme.FlujoOnDarkFaint
import kotlinx.coroutines.delay

/**
 * Pantalla inicial: reproduce un video de intro (assets/intro.mp4) a pantalla
 * completa, con un aviso de cómo omitirlo. Se salta con OK/Atrás/Enter/Espacio/
 * DPAD_CENTER o por click táctil.
 *
 * Flags internas:
 *  - videoDone: terminó el video (o se omitió antes de que la inicialización
 *    estuviera lista).
 *  - videoError: el video no se pudo cargar o reproducir.
 *  - readyToLeave (parámetro): inicialización lista. Se consulta con
 *    rememberUpdatedState para ver siempre el valor actual.
 *
 * Failsafe: si en 15s no se salió, se sale igual en cuanto la inicialización
 * esté lista.
 */
@Composable
fun SplashScreen(
    readyToLeave: Boolean = true,
    onFinished: () -> Unit,
) {
    val context = LocalContext.current
    // Long-running effects read readyToLeave and onFinished through these, so they see the newest
    // values without restarting.
    val currentReady by rememberUpdatedState(readyToLeave)
    val currentOnFinished by rememberUpdatedState(onFinished)
    // Skip, the exit effect and the failsafe can each call onFinished. Each checks and sets this
    // flag first, so onFinished runs at most once.
    var leaving by remember { mutableStateOf(false) }
    var videoDone by remember { mutableStateOf(false) }
    var videoError by remember { mutableStateOf(false) }

    // ExoPlayer para el video de intro. Se libera al salir del composable.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            // Playback starts by itself as soon as prepare() below finishes loading.
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
            volume = 1f
        }
    }

    // Omitir: detiene el video; si la inicialización ya está lista sale, si no
    // marca el video como terminado para que el efecto de abajo espere.
    val skipRef = rememberUpdatedState<() -> Unit>(newValue = {
        if (!leaving) {
            try {
                // An exception from stop() is swallowed so the skip still goes on to leave or mark
                // the video done.
                player.stop()
            } catch (_: Exception) {}
            if (currentReady) {
                leaving = true
                currentOnFinished()
            } else {
                // Setting this starts the exit effect, which polls currentReady and leaves once
                // initialization is ready.
                videoDone = true
            }
        }
    })

    // Cargar el video desde assets/intro.mp4 y escuchar eventos de reproducción.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    videoDone = true
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                videoError = true
            }
        }
        player.addListener(listener)

        // Failures while setting up the item show up here. Failures during playback arrive through
        // onPlayerError instead.
        try {
            val mediaItem = MediaItem.fromUri(Uri.parse("asset:///intro.mp4"))
            player.setMediaItem(mediaItem)
            player.prepare()
        } catch (_: Exception) {
            videoError = true
        }

        onDispose {
            player.removeListener(listener)
            // The player comes from remember, so it is released only when this screen leaves
            // composition.
            player.release()
        }
    }

    // Salir sólo cuando el video haya terminado (o fallado) y además la
    // inicialización esté lista (currentReady); mientras no lo esté, se
    // reintenta cada 50ms.
    LaunchedEffect(videoDone, videoError, readyToLeave) {
        if (leaving) return@LaunchedEffect
        // This effect is keyed on readyToLeave, so it restarts when that changes. If readyToLeave
        // flips 500ms into the 1200ms error delay, the delay starts over and the exit comes about
        // 1700ms after the error.
        if (!(videoError || videoDone)) return@LaunchedEffect
        // Si el video falló, mostrar el fondo negro un momento antes de salir.
        if (videoError) delay(1_200)
        while (!currentReady) delay(50)
        // This is checked again after the wait because skip or the failsafe may have left while it
        // was suspended.
        if (!leaving) {
            leaving = true
            currentOnFinished()
        }
    }

    // Failsafe: si en 15s no se salió, salir igual (mismo chequeo de currentReady).
    LaunchedEffect(Unit) {
        // The 15000ms count starts at first composition, whatever the video is doing. After it,
        // the effect still waits for readyToLeave.
        delay(15_000)
        if (!leaving) {
            while (!currentReady) delay(50)
            if (!leaving) {
                leaving = true
                currentOnFinished()
            }
        }
    }

    // Botón/tecla atrás omite la intro (mismo efecto que OK). Se desactiva al
    // salir para no interferir con la pantalla destino.
    BackHandler(enabled = !leaving) {
        skipRef.value()
    }

    // OK/Enter/Espacio omiten la intro (onPreviewKeyEvent en el Box raíz).
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(FlujoBlack)
            .onPreviewKeyEvent { event ->
                if (event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP) {
                    when (event.nativeKeyEvent.keyCode) {
                        AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                        AndroidKeyEvent.KEYCODE_SPACE,
                        AndroidKeyEvent.KEYCODE_ENTER,
                        AndroidKeyEvent.KEYCODE_BUTTON_A,
                        AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            skipRef.value()
                            true
                        }
                        else -> false
                    }
                } else {
                    false
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Video a pantalla completa (escala con recorte "zoom" para cubrir
        // todo el viewport sin barras negras), sin controles.
        if (!videoError) {
            // After an error the PlayerView leaves composition, and its key and click listeners go
            // with it.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        this.player = player
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                        )
                        setBackgroundColor(AndroidColor.BLACK)
                        // En Android TV el PlayerView necesita recibir foco para
                        // capturar teclas. Lo forzamos y también le enganchamos un
                        // listener directo en el view para no depender del Box.
                        isFocusable = true
                        isFocusableInTouchMode = true
                        // The view asks for focus when it is created so its key listener can
                        // receive remote keys.
                        requestFocus()
                        // Click táctil además del foco (en caso de tablet).
                        setOnClickListener { skipRef.value() }
                        // Captura directa de teclas en el View (backstop por si
                        // onPreviewKeyEvent del Box no se dispara).
                        setOnKeyListener { _, keyCode, kev ->
                            if (kev.action == AndroidKeyEvent.ACTION_UP) {
                                when (keyCode) {
                                    // Unlike the Box handler, this one also takes BACK. A second
                                    // call to skip either does nothing once leaving is set, or
                                    // just repeats stop() and videoDone.
                                    AndroidKeyEvent.KEYCODE_BACK,
                                    AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                                    AndroidKeyEvent.KEYCODE_SPACE,
                                    AndroidKeyEvent.KEYCODE_ENTER,
                                    AndroidKeyEvent.KEYCODE_BUTTON_A,
                                    AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> { skipRef.value(); true }
                                    else -> false
                                }
                            } else {
                                false
                            }
                        }
                    }
                },
                update = { view -> view.player = player },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // Asset no pudo cargarse: dejamos el fondo negro y salimos solos
            Box(modifier = Modifier.fillMaxSize().background(Color.Black))
        }

        // Hint sutil "OK / Atrás para omitir" (sólo informativo, no toca el UI del video)
        Text(
            text = "OK / Atrás para omitir",
            color = FlujoOnDarkFaint,
            fontSize = 12.sp,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
        )
    }
}
