/*
 * Finds the channel at an index and returns contentType applied to it; items.get throws if the
 * index is out of range.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelChipTypeAt(
    private val contentType: (CatLive) -> Any?,
    private val items: List<CatLive>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items.get(index))
  }
}
