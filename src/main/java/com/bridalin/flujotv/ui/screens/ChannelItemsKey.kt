/*
 * Turns a per-channel key function into an index-based one by fetching the channel at that index
 * from the held list.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveChannel

internal class ChannelItemsKey(
  private val key: (LiveChannel) -> Any,
  private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
