/*
 * Maps a lazy-list index to the content type of the channel at that position in list.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class ChannelListContentType(
    private val contentType: (CatLive) -> Any?,
    private val list: List<CatLive>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(list[index])
}
