/*
 * Category-pick callback that stores the chosen id, then shows that category's channel list.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class TvLiveTabRightChannel(
    private val catId: MutableState<String>,
    private val mode: MutableState<RightMode>,
) : (String) -> Unit {
    override fun invoke(categoryId: String) {
        catId.value = categoryId
        mode.value = RightMode.CHANNELS
    }
}
