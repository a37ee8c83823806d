package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.R
import kotlinx.coroutines.delay

// ─────────────────────────────────────────────────────────────────────────────
// Top bar + menu bar
// ─────────────────────────────────────────────────────────────────────────────

private fun topBarClock(clockDelegate: MutableState<String>): String =
    clockDelegate.value

private fun setTopBarClock(clockDelegate: MutableState<String>, value: String) {
    clockDelegate.value = value
}

private fun topBarDateLine(dateLineDelegate: MutableState<String>): String =
    dateLineDelegate.value

private fun setTopBarDateLine(
    dateLineDelegate: MutableState<String>,
    value: String,
) {
    dateLineDelegate.value = value
}

@Composable
private fun MenuBar(
    menu: List<TvTab>,
    current: TvTab,
    phone: Boolean,
    onSelect: (TvTab) -> Unit,
) {
    // Pide el foco para la pestaña actual tras un breve retardo.
    val firstRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(300)
        // Runs once when MenuBar enters composition, not when current changes. If current is not
        // in menu, no tile holds the requester and requestFocus throws; runCatching ignores that
        // failure, leaving focus where it was.
        runCatching { firstRequester.requestFocus() }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (phone) 84.dp else 104.dp)
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every tile has weight 1, so the tiles split the row width equally, minus 8dp gaps.
        menu.forEach { t ->
            MenuTile(
                label = t.label,
                icon = menuIcon(t),
                tint = menuColor(t),
                selected = t == current,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .then(if (t == current) Modifier.focusRequester(firstRequester) else Modifier),
                onClick = remember(onSelect, t) { { onSelect(t) } },
            )
        }
    }
}

/**
 * Exhaustive when with no else, so adding a TvTab fails to compile until it gets an icon here and
 * a colour in menuColor.
 */
private fun menuIcon(t: TvTab) = when (t) {
    TvTab.TV -> R.drawable.fl_menu_tv
    TvTab.FEATURED -> R.drawable.fl_menu_featured
    TvTab.MOVIES -> R.drawable.fl_menu_movies
    TvTab.SERIES -> R.drawable.fl_menu_series
    TvTab.KIDS -> R.drawable.fl_menu_kids
    TvTab.ANIME -> R.drawable.fl_menu_anime
    TvTab.EXPLORE -> R.drawable.fl_menu_explore
}

private fun menuColor(t: TvTab) = when (t) {
    TvTab.TV -> FlujoTv.menuTv
    TvTab.FEATURED -> FlujoTv.menuFeatured
    TvTab.MOVIES -> FlujoTv.menuMovies
    TvTab.SERIES -> FlujoTv.menuSeries
    TvTab.KIDS -> FlujoTv.menuKids
    TvTab.ANIME -> FlujoTv.menuAnime
    TvTab.EXPLORE -> FlujoTv.menuExplore
}
