/*
 * A shared action that does nothing, for slots that need a callback.
 */
package com.bridalin.flujotv.ui.screens

internal object MeScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
