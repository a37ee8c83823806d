/*
 * Adapts a per-channel content-type function to an index lookup by resolving each index against
 * the held list.
 */
package com.bridalin.flujotv.ui.screens

import com.bridalin.flujotv.data.LiveChannel

internal class ChannelItemsContentType(
  private val contentType: (LiveChannel) -> Any?,
  private val items: List<LiveChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
