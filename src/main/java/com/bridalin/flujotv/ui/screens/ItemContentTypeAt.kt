package com.bridalin.flujotv.ui.screens

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item at index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
