/*
 * A no-argument callback that sets the shared overlay state to the Me overlay.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

private class OpenMeOverlay(
    private val overlayState: MutableState<Overlay>,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() { overlayState.value = Overlay.Me }
}
