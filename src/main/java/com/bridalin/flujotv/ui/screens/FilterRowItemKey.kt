/*
 * Adapts a per-item key function to lookup by index in a list.
 */
package com.bridalin.flujotv.ui.screens

private class FilterRowItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
