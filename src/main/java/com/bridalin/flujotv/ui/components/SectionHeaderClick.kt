/*
 * Click action whose body is empty.
 */
package com.bridalin.flujotv.ui.components

internal object SectionHeaderClick : () -> Unit {
    override fun invoke() {}
}
