/*
 * Sets catId to the "__fav__" marker, then switches the right pane to channel mode.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class ShowFavoritesAction(
    private val mode: MutableState<RightMode>,
    private val catId: MutableState<String>,
) : () -> Unit {
    override fun invoke() = run { catId.value = "__fav__"; mode.value = RightMode.CHANNELS; }
}
