/*
 * A no-argument callback that sets the shared overlay state to the Favorites overlay, replacing
 * the current one.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class OpenFavoritesOverlay(
    private val overlayState: MutableState<Overlay>,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() { overlayState.value = Overlay.Favorites }
}
