/*
 * Adapts a per-channel key function into a lookup by index into items.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelKeyAt(
    private val key: (CatLive) -> Any?,
    private val items: List<CatLive>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
