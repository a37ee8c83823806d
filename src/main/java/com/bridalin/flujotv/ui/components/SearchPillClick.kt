/*
 * Empty callback used as a click handler.
 */
package com.bridalin.flujotv.ui.components

internal object SearchPillClick : () -> Unit {
    override fun invoke() {}
}
