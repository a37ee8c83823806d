/*
 * Draws a filter chip for the string at each index, selected when it equals the current value.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bridalin.flujotv.ui.components.FilterChipFlujo

/**
 * Remembering the click lambda per option and callback keeps it stable across recompositions.
 */
@Composable
internal fun FilterRowItemContent(
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val opt = items[index]
    FilterChipFlujo(label = opt, selected = opt == selected, onClick = remember(opt, onSelect) { { onSelect(opt) } })
}
