/*
 * Resolves a lazy-list index to the key that key derives from that search result.
 */
package com.bridalin.flujotv.ui.tv

import com.bridalin.flujotv.data.catalog.CatLive

private class SearchPaneKey(
    private val key: (CatLive) -> Any,
    private val items: List<CatLive>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
