/*
 * Click action that stores its season in the shared state, which marks that season selected.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.runtime.MutableState

internal class SeasonSelectAction(
    private val season: Int,
    private val seasonState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        seasonState.value = season
    }
}
