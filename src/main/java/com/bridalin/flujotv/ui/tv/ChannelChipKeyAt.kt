/*
 * Turns a per-channel key function into the index-based key lookup that a lazy list asks for.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelChipKeyAt(private val key: (CatLive) -> Any?, private val items: List<CatLive>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return key(items.get(index))
  }
}
