/*
 * Maps a lazy-list index to the content type of the search result at that position in items.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class SearchPaneContentType(
    private val contentType: (CatLive) -> Any?,
    private val items: List<CatLive>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
