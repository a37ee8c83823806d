/*
 * Grows the shared count of shown channels from each emitted last-visible index, never past the
 * channel list size.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableIntState
import com.bridalin.flujotv.data.LiveChannel
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleCountCollector(
  private val channels: List<LiveChannel>,
  private val visibleCount: MutableIntState
) : FlowCollector<Int> {
    // Shows 80 more channels once the list is scrolled within 12 items of the loaded end.
    override suspend fun emit(value: Int) {
        // Negative indexes are ignored.
        if (value < 0) return
        if (value >= readVisibleCount(visibleCount) - 12 &&
            readVisibleCount(visibleCount) < channels.size
        ) {
            // With 200 channels and 160 shown, index 150 passes (150 >= 148) and the count becomes
            // min(240, 200) = 200.
            writeVisibleCount(
                visibleCount,
                minOf(readVisibleCount(visibleCount) + 80, channels.size)
            )
        }
    }
}
