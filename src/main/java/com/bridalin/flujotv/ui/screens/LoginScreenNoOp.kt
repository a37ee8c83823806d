/*
 * A callback that does nothing, for handlers that need no action.
 */
package com.bridalin.flujotv.ui.screens

internal object LoginScreenNoOp : () -> Unit {
    override fun invoke() {}
}
