package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.LocalPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Opens the selected preview channel in the full-screen player after a short delay,
// recording it in the history, and later clears the pending flag if started is set.
private fun openFullscreen(
    scope: CoroutineScope,
    previewChannelState: MutableState<CatLive?>,
    fullscreenPendingState: MutableState<Boolean>,
    ctx: Context,
    credentials: XtreamCredentials,
    startedState: MutableState<Boolean>
) {
    val previewChannel by previewChannelState
    var fullscreenPending by fullscreenPendingState
    val started by startedState

    // Captured before the delays, so a later preview change does not alter which channel opens;
    // with no preview channel, nothing happens and the pending flag is untouched.
    val ch = previewChannel ?: return
    fullscreenPending = true
    scope.launch {
        delay(350L)
        LocalPrefs.pushHistory(ctx, ch.id)
        TvPlay.openLive(ctx, credentials, ch)
        delay(4000L)
        // Reads the current state after the wait; if not started, pending stays true.
        if (started) {
            fullscreenPending = false
        }
    }
}
