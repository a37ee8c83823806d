/*
 * A callback that writes its fixed index into a shared sort state when invoked.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.runtime.MutableIntState

class VodSortSelection(
    private val index: Int,
    private val sortState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        sortState.intValue = index
    }
}
