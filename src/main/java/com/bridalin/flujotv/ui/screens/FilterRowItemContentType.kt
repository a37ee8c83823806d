/*
 * Adapts a per-item content-type function to lookup by index in a list.
 */
package com.bridalin.flujotv.ui.screens

internal class FilterRowItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
