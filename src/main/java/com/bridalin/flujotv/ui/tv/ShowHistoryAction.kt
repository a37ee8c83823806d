/*
 * Sets catId to the "__hist__" marker, then switches the right pane to channel mode.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class ShowHistoryAction(
    private val mode: MutableState<RightMode>,
    private val catId: MutableState<String>,
) : () -> Unit {
    override fun invoke() = run { catId.value = "__hist__"; mode.value = RightMode.CHANNELS; }
}
