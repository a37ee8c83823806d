/*
 * Adapts a per-category key function into a lookup by index into items.
 */
package com.bridalin.flujotv.ui.tv

private class CategoryKeyAt(
    private val key: (Triple<String, String, Int>) -> Any?,
    private val items: List<Triple<String, String, Int>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
