/*
 * Wraps openFullscreen as a no-argument callback that holds the scope, preview channel, pending
 * flag, context, credentials and started flag.
 */
package com.bridalin.flujotv.ui.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatLive
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

private class OpenFullscreenAction(
    private val scope: CoroutineScope,
    private val previewChannel: MutableState<CatLive?>,
    private val fullscreenPending: MutableState<Boolean>,
    private val ctx: Context,
    private val credentials: XtreamCredentials,
    private val started: MutableState<Boolean>,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // The order must match openFullscreen's parameters, and the two Boolean states would still
        // compile if swapped.
        openFullscreen(scope, previewChannel, fullscreenPending, ctx, credentials, started)
    }
}
