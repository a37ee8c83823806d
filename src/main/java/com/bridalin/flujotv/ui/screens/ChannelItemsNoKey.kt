/*
 * Ignores its argument and always returns null, for any item.
 */
package com.bridalin.flujotv.ui.screens

internal object ChannelItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
