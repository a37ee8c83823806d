/*
 * Click handler that does nothing when invoked.
 */
package com.bridalin.flujotv.ui.components

internal object PosterCardClick : () -> Unit {
    override fun invoke() {}
}
