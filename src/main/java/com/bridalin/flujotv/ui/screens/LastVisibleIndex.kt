/*
 * Returns the index of the last visible item in the list state's current layout, or -1 when no
 * item is visible.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyListState

internal class LastVisibleIndex(
  private val channelListState: LazyListState
) : () -> Int {
    override fun invoke(): Int {
        val items = channelListState.layoutInfo.visibleItemsInfo
        return items.lastOrNull()?.index ?: -1
    }
}
