/*
 * Renders a VOD filter panel as one grid item from three string states that the caller owns. Each
 * row shows its state's current value as the selected option and gets a remembered handler built
 * from that same state object. All three states and handlers are paired by position: country,
 * type, then year.
 */
package com.bridalin.flujotv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.bridalin.flujotv.ui.theme.FlujoPanel

/**
 * Reading each state's value inside invoke ties recomposition of the panel to changes in any of
 * the three states.
 */
class VodFilterItem(
    private val countryState: MutableState<String>,
    private val typeState: MutableState<String>,
    private val yearState: MutableState<String>,
) {
    // Grid item content: the country, type and year filter rows in one panel.
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        // Padding before clip leaves a 10 dp gap above the rounded panel, while the later 6 dp
        // padding sits inside its background.
        Column(
            modifier = Modifier
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(FlujoPanel)
                .padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Remember without keys creates each handler once for its call site and reuses it on
            // recomposition, so FilterRow receives the same callback object.
            FilterRow(
                label = "País",
                options = countries,
                selected = countryState.value,
                onSelect = remember { countryChangeHandler(countryState) },
            )
            FilterRow(
                label = "Tipo",
                options = types,
                selected = typeState.value,
                onSelect = remember { typeChangeHandler(typeState) },
            )
            FilterRow(
                label = "Años",
                options = years,
                selected = yearState.value,
                onSelect = remember { yearChangeHandler(yearState) },
            )
        }
    }
}
