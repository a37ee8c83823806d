/*
 * Maps a list index to the content type of that item using the supplied function.
 */
package com.bridalin.flujotv.ui.tv

private class TvDetailItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
