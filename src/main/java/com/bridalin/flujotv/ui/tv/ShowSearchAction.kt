/*
 * Resets query to empty, then switches to search mode, so a new search never shows the previous
 * query.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

private class ShowSearchAction(
    private val mode: MutableState<RightMode>,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() = run { query.value = ""; mode.value = RightMode.SEARCH; }
}
