/*
 * Switches the right pane's mode state to the categories view when invoked.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class ShowCategoriesAction(
    private val mode: MutableState<RightMode>,
) : () -> Unit {
    override fun invoke() = run { mode.value = RightMode.CATEGORIES; }
}
