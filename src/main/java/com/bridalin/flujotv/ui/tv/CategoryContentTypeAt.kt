/*
 * Adapts a per-row contentType function into a lookup by index into the category list.
 */
package com.bridalin.flujotv.ui.tv

private class CategoryContentTypeAt(
    private val contentType: (Triple<String, String, Int>) -> Any?,
    private val items: List<Triple<String, String, Int>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
