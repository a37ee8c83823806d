/*
 * An action that does nothing when invoked, for callers that require a () -> Unit.
 */
package com.bridalin.flujotv.ui.screens

internal object HeaderIconNoOp : () -> Unit {
    override fun invoke() {
    }
}
