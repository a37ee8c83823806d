/*
 * No-op click action; invoking it has no effect.
 */
package com.bridalin.flujotv.ui.components

internal object QuickEntryClick : () -> Unit {
    override fun invoke() {}
}
