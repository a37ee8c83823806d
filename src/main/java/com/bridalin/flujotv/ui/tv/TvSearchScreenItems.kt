/*
 * Fills the search results list: each non-empty group of movies, series and channels becomes one
 * list item, in that order.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.lazy.LazyListScope
import com.bridalin.flujotv.data.catalog.CatLive
import kotlin.jvm.internal.Lambda

internal class TvSearchScreenItems(
    private val movies: List<Tile.Movie>,
    private val series: List<Tile.Show>,
    private val chans: List<CatLive>,
    private val onOpen: (Tile) -> Unit,
    private val onChannel: (CatLive) -> Unit,
) : Lambda<Unit>(1), (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Movie and series taps both go to onOpen, and channel taps go to onChannel. If only
        // channels match, the list holds a single item. If nothing matches, it holds none.
        if (movies.isNotEmpty()) lazyColumn.item { TvSearchMovies(movies, onOpen) }
        if (series.isNotEmpty()) lazyColumn.item { TvSearchSeries(series, onOpen) }
        if (chans.isNotEmpty()) lazyColumn.item { TvSearchChannels(chans, onChannel) }
    }
}
