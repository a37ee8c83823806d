/*
 * Renders one season button in a lazy list. The button is highlighted when its season matches the
 * shared season state, and clicking it writes that season into the state.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Botón de temporada. */
private class SeasonItemContent(
    private val items: List<Int>,
    private val seasonState: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items.
        val s = items[index]
        // A season counts as selected only when seasonState holds that season, so null leaves
        // every button unselected. The click action is remembered per state and season, so
        // recompositions reuse one instance.
        FocusBox(
            Modifier
                .height(40.dp)
                .background(FlujoTv.bg3, RoundedCornerShape(8.dp)),
            style = FocusStyle.FILL,
            selected = seasonState.value == s,
            onClick = remember(seasonState, s) { SeasonSelectAction(s, seasonState) },
        ) {
            SeasonLabel(s)(this, it)
        }
    }
}
