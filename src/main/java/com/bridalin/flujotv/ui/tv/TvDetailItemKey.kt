/*
 * Maps a list index to that item's key using the supplied function.
 */
package com.bridalin.flujotv.ui.tv

private class TvDetailItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
