/*
 * Adapts a per-season content type lambda to the lazy list's lookup by index.
 */
package com.bridalin.flujotv.ui.tv

private class SeasonItemContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
