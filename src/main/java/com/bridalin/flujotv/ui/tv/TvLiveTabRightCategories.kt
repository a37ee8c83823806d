/*
 * Callback that sends the right pane back to the category list.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class TvLiveTabRightCategories(
    private val mode: MutableState<RightMode>,
) : () -> Unit {
    override fun invoke() {
        mode.value = RightMode.CATEGORIES
    }
}
