/*
 * Opens the detail overlay for whichever tile is passed in, by setting the shared overlay state to
 * Overlay.Detail.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

private class TileDetailOverlay(
    private val overlayState: MutableState<Overlay>,
) : Lambda<Unit>(1), (Tile) -> Unit {
    override fun invoke(t: Tile) { overlayState.value = Overlay.Detail(t) }
}
