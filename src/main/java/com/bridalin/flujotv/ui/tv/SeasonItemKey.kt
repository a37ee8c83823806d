/*
 * Turns an item index into its season's key through the given lambda.
 */
package com.bridalin.flujotv.ui.tv

private class SeasonItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
