/*
 * Draws the live TV tab's row of four round buttons and a short status caption after them. The
 * buttons switch the right-hand pane between categories, favourites, history and search. All state
 * lives in MutableState holders owned by the caller. Button clicks write mode, catId and query,
 * and the caption and button highlights read them back on recomposition. Because the class is
 * itself a @Composable () -> Unit, an instance can be passed wherever a composable slot lambda is
 * expected.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.R
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogSnapshot

/**
 * snapshot supplies catalogue-wide totals for the banner caption. channels is the list currently
 * shown, so its size can differ from snapshot.live.
 */
internal class TvLiveTabActions(
    private val snapshot: CatalogSnapshot,
    private val channels: List<CatLive>,
    private val mode: MutableState<RightMode>,
    private val catId: MutableState<String>,
    private val query: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Lit only in CATEGORIES mode, whatever catId holds, so returning to
                    // categories keeps the last picked id.
                    CircleIconButton(
                        icon = R.drawable.fl_ic_categories,
                        contentDescription = "Categorías",
                        size = 48.dp,
                        selected = mode.value == RightMode.CATEGORIES,
                        onClick = { mode.value = RightMode.CATEGORIES }
                    )
                    Spacer(Modifier.width(10.dp))
                    // "__fav__" and "__hist__" are pseudo category ids for favourites and history
                    CircleIconButton(
                        icon = R.drawable.fl_ic_favorite,
                        contentDescription = "Favoritos",
                        size = 48.dp,
                        selected = mode.value == RightMode.CHANNELS && catId.value == "__fav__",
                        onClick = { catId.value = "__fav__"; mode.value = RightMode.CHANNELS }
                    )
                    Spacer(Modifier.width(10.dp))
                    // Highlight needs both CHANNELS mode and the pseudo id. In CHANNELS mode with
                    // a real category id, neither the favourites nor the history button is lit.
                    CircleIconButton(
                        icon = R.drawable.fl_ic_history,
                        contentDescription = "Historial",
                        size = 48.dp,
                        selected = mode.value == RightMode.CHANNELS && catId.value == "__hist__",
                        onClick = { catId.value = "__hist__"; mode.value = RightMode.CHANNELS }
                    )
                    Spacer(Modifier.width(10.dp))
                    // Clears the query before switching, so each entry into search starts from an
                    // empty search term.
                    CircleIconButton(
                        icon = R.drawable.fl_ic_search,
                        contentDescription = "Buscar",
                        size = 48.dp,
                        selected = mode.value == RightMode.SEARCH,
                        onClick = { query.value = ""; mode.value = RightMode.SEARCH }
                    )
                    Spacer(Modifier.width(14.dp))
                    // The when is used as an expression, so it must cover every RightMode
                    // constant. A new constant fails compilation here until it is added.
                    Text(
                        text = when (mode.value) {
                            // BANNER has no button in this row and shows totals. For example, 120
                            // live channels in 8 categories gives "120 canales · 8 categorías".
                            RightMode.BANNER -> "${snapshot.live.size} canales · ${snapshot.liveCats.size} categorías"
                            RightMode.CATEGORIES -> "Categorías"
                            // Counts the passed-in list rather than the catalogue. Three
                            // favourites give "3 canales".
                            RightMode.CHANNELS -> "${channels.size} canales"
                            RightMode.SEARCH -> "Búsqueda"
                        },
                        color = FlujoTv.muted,
                        fontSize = 12.sp
                    )
                }
    }
}
