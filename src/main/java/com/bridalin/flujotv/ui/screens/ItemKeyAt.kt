package com.bridalin.flujotv.ui.screens

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
