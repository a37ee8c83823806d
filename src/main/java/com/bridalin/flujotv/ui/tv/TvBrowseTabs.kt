/*
 * Turns a catalog snapshot into a hero strip and a list of titled poster rows for each TV browse
 * tab, then draws them. buildRows is a pure function that picks the rows for a tab. TvBrowseTab
 * remembers its result, keyed on the tab, the snapshot and the favourite set. Toggling a favourite
 * goes through LocalPrefs, which changes the collected favourites and so triggers a rebuild. When
 * no row has any tile, the tab shows a message explaining why instead of the rows.
 */
package com.bridalin.flujotv.ui.tv

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.CatSeries
import com.bridalin.flujotv.data.catalog.CatVod
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.CatalogSnapshot
import com.bridalin.flujotv.data.catalog.LocalPrefs
import kotlinx.coroutines.delay

/**
 * Cap on tiles per row. For example, a category with 6,000 movies yields a row of 5,000 tiles.
 */
private const val ROW_LIMIT = 5_000

/**
 * take runs before map, so only the capped items are wrapped in tiles.
 */
private fun movies(l: List<CatVod>) = l.take(ROW_LIMIT).map { Tile.Movie(it) }
private fun shows(l: List<CatSeries>) = l.take(ROW_LIMIT).map { Tile.Show(it) }

/**
 * Returns the hero tiles first and the rows second; TvBrowseTab destructures the pair in that
 * order.
 */
internal fun buildRows(
    tab: TvTab,
    s: CatalogSnapshot,
    favs: Set<String>,
): Pair<List<Tile>, List<BrowseRow>> {
    // Movies come first, then shows, each matched by the same keys toggleFav writes. Unlike the
    // other rows, this one is not passed through ROW_LIMIT.
    val favRow =
        s.vod
            .filter { LocalPrefs.vodKey(it.streamId) in favs }
            .map { Tile.Movie(it) } +
            s.series
                .filter { LocalPrefs.seriesKey(it.seriesId) in favs }
                .map { Tile.Show(it) }

    return when (tab) {
        TvTab.FEATURED -> {
            // Takes up to 4 recent series that have a backdrop, then up to 4 recent movies. With 2
            // such series and 10 recent movies, the hero has 2 + 4 = 6 tiles.
            val hero =
                (shows(s.recentSeries.filter { it.backdrop != null }).take(4) +
                    movies(s.recentVod).take(4)).take(8)
            buildList {
                // Only the favourites row is conditional. The four fixed rows are added even when
                // empty, and TvBrowseTab ignores empty rows only in its all-empty test.
                if (favRow.isNotEmpty()) add(BrowseRow("FAVORITOS", favRow))
                add(BrowseRow("PELÍCULAS NUEVAS", movies(s.recentVod)))
                add(BrowseRow("SERIES NUEVAS", shows(s.recentSeries)))
                add(BrowseRow("MEJOR VALORADAS", movies(s.topVod)))
                add(BrowseRow("SERIES MEJOR VALORADAS", shows(s.topSeries)))
            }.let { hero to it }
        }
        // After the three fixed rows, catRowsVod adds one row per VOD category with items, because
        // its filter accepts every name.
        TvTab.MOVIES -> {
            // The hero repeats the first 8 tiles of the first row.
            val hero = movies(s.recentVod).take(8)
            (hero to
                buildList {
                    add(BrowseRow("PELÍCULAS NUEVAS", movies(s.recentVod)))
                    add(BrowseRow("MEJOR VALORADAS", movies(s.topVod)))
                    add(BrowseRow("TODAS LAS PELÍCULAS (A-Z)", movies(s.allVodAz)))
                } + catRowsVod(s) { true })
        }
        // Mirrors the movies tab using series lists and series categories.
        TvTab.SERIES -> {
            val hero = shows(s.recentSeries).take(8)
            (hero to
                buildList {
                    add(BrowseRow("SERIES NUEVAS", shows(s.recentSeries)))
                    add(BrowseRow("MEJOR VALORADAS", shows(s.topSeries)))
                    add(BrowseRow("TODAS LAS SERIES (A-Z)", shows(s.allSeriesAz)))
                } + catRowsSeries(s) { true })
        }
        TvTab.KIDS -> {
            // Each check also scans every VOD category, so the cost grows with items times
            // categories.
            val kv = s.vod.filter { isKidsVod(s, it) }
            val ks = s.series.filter { isKidsSeries(s, it) }
            // distinctBy keeps the first row for each title. A category named like a fixed row, or
            // a series category named like a movie category, is dropped in favour of the earlier
            // row. The hero is the first 8 tiles across rows in order, so it usually comes from
            // the first row.
            val rows =
                buildList {
                    if (kv.isNotEmpty()) add(BrowseRow("PELÍCULAS INFANTILES", movies(kv)))
                    if (ks.isNotEmpty()) add(BrowseRow("SERIES INFANTILES", shows(ks)))
                    addAll(catRowsVod(s) { CatalogRepository.matches(it, CatalogRepository.KIDS_KEYWORDS) })
                    addAll(catRowsSeries(s) { CatalogRepository.matches(it, CatalogRepository.KIDS_KEYWORDS) })
                }.distinctBy { it.title }
            rows.flatMap { it.tiles }.take(8) to rows
        }
        TvTab.ANIME -> {
            val av = s.vod.filter { isAnimeVod(s, it) }
            val aser = s.series.filter { isAnimeSeries(s, it) }
            // Series rows come before movie rows here, the reverse of the kids tab, so the hero
            // leads with anime series.
            val rows =
                buildList {
                    if (aser.isNotEmpty()) add(BrowseRow("ANIME", shows(aser)))
                    if (av.isNotEmpty()) add(BrowseRow("PELÍCULAS ANIME", movies(av)))
                    addAll(catRowsSeries(s) { CatalogRepository.matches(it, CatalogRepository.ANIME_KEYWORDS) })
                    addAll(catRowsVod(s) { CatalogRepository.matches(it, CatalogRepository.ANIME_KEYWORDS) })
                }.distinctBy { it.title }
            rows.flatMap { it.tiles }.take(8) to rows
        }
        TvTab.EXPLORE -> {
            // Builds one row per provider entry, using every VOD and series category whose name
            // matches that provider's patterns. Series come before movies, the combined list is
            // capped, and a provider with no items gets no row. Items in several matching
            // categories are not deduplicated.
            val rows =
                CatalogRepository.PROVIDERS.mapNotNull { (label, pats) ->
                    val v =
                        s.vodCats.filter { CatalogRepository.matches(it.name, pats) }
                            .flatMap { s.vodByCat[it.id].orEmpty() }
                    val se =
                        s.seriesCats.filter { CatalogRepository.matches(it.name, pats) }
                            .flatMap { s.seriesByCat[it.id].orEmpty() }
                    val tiles = (shows(se) + movies(v)).take(ROW_LIMIT)
                    if (tiles.isEmpty()) null else BrowseRow(label, tiles)
                }
            (rows.mapNotNull { it.tiles.firstOrNull() }.take(4)
                .ifEmpty { rows.flatMap { it.tiles }.take(4) }) to rows
        }
        // This tab has no rows, so TvBrowseTab falls through to its message branch.
        TvTab.TV -> emptyList<Tile>() to emptyList()
    }
}

/**
 * Keeps category order from the snapshot. A category absent from vodByCat or with no items yields
 * no row, and each row is titled with the raw category name.
 */
private fun catRowsVod(
    s: CatalogSnapshot,
    f: (String) -> Boolean,
): List<BrowseRow> =
    s.vodCats
        .filter { f(it.name) }
        .mapNotNull { c ->
            s.vodByCat[c.id]?.takeIf { it.isNotEmpty() }?.let { BrowseRow(c.name, movies(it)) }
        }

private fun catRowsSeries(
    s: CatalogSnapshot,
    f: (String) -> Boolean,
): List<BrowseRow> =
    s.seriesCats
        .filter { f(it.name) }
        .mapNotNull { c ->
            s.seriesByCat[c.id]?.takeIf { it.isNotEmpty() }?.let { BrowseRow(c.name, shows(it)) }
        }

/**
 * True if any genre, the movie's own name, or the name of the category with the movie's categoryId
 * matches a kids keyword.
 */
private fun isKidsVod(
    s: CatalogSnapshot,
    v: CatVod,
) = v.genres.any { CatalogRepository.matches(it, CatalogRepository.KIDS_KEYWORDS) } ||
    CatalogRepository.matches(v.name, CatalogRepository.KIDS_KEYWORDS) ||
    s.vodCats.any {
        it.id == v.categoryId && CatalogRepository.matches(it.name, CatalogRepository.KIDS_KEYWORDS)
    }

/**
 * Same three tests as isKidsVod, but series carry a single optional genre string instead of a
 * list.
 */
private fun isKidsSeries(
    s: CatalogSnapshot,
    x: CatSeries,
) = CatalogRepository.matches(x.genre.orEmpty(), CatalogRepository.KIDS_KEYWORDS) ||
    CatalogRepository.matches(x.name, CatalogRepository.KIDS_KEYWORDS) ||
    s.seriesCats.any {
        it.id == x.categoryId && CatalogRepository.matches(it.name, CatalogRepository.KIDS_KEYWORDS)
    }

/**
 * Same tests as isKidsVod, with the anime keyword list.
 */
private fun isAnimeVod(
    s: CatalogSnapshot,
    v: CatVod,
) = v.genres.any { CatalogRepository.matches(it, CatalogRepository.ANIME_KEYWORDS) } ||
    CatalogRepository.matches(v.name, CatalogRepository.ANIME_KEYWORDS) ||
    s.vodCats.any {
        it.id == v.categoryId && CatalogRepository.matches(it.name, CatalogRepository.ANIME_KEYWORDS)
    }

/**
 * Same tests as isKidsSeries, with the anime keyword list.
 */
private fun isAnimeSeries(
    s: CatalogSnapshot,
    x: CatSeries,
) = CatalogRepository.matches(x.genre.orEmpty(), CatalogRepository.ANIME_KEYWORDS) ||
    CatalogRepository.matches(x.name, CatalogRepository.ANIME_KEYWORDS) ||
    s.seriesCats.any {
        it.id == x.categoryId && CatalogRepository.matches(it.name, CatalogRepository.ANIME_KEYWORDS)
    }

@Composable
internal fun TvBrowseTab(
    tab: TvTab,
    snapshot: CatalogSnapshot,
    loading: Boolean,
    onOpen: (Tile) -> Unit,
) {
    val ctx = LocalContext.current
    // Collected as state, so a toggle anywhere recomposes this tab and changes the remember key
    // below.
    val favs by LocalPrefs.favorites.collectAsState()
    // Rebuilding on every favourite change recomputes all rows of the tab, not just the favourites
    // row.
    val (hero, rows) = remember(tab, snapshot, favs) { buildRows(tab, snapshot, favs) }
    // Builds the same key format that buildRows and RowContent use for lookups. The boolean from
    // toggleFavorite is the state after the toggle, which picks the toast text.
    fun toggleFav(t: Tile) {
        val key =
            when (t) {
                is Tile.Movie -> LocalPrefs.vodKey(t.vod.streamId)
                is Tile.Show -> LocalPrefs.seriesKey(t.series.seriesId)
            }
        val now = LocalPrefs.toggleFavorite(ctx, key)
        Toast.makeText(
            ctx,
            if (now) "Añadido a favoritos" else "Eliminado de favoritos",
            Toast.LENGTH_SHORT,
        ).show()
    }

    // The featured tab always has four rows, so it reaches the message branch only when all of
    // them are empty and no favourites match.
    if (rows.any { it.tiles.isNotEmpty() }) {
        // The featured, movies and series tabs use the rotating banner; kids, anime and explore
        // use the static HeroRow.
        val useCarousel = tab == TvTab.FEATURED || tab == TvTab.MOVIES || tab == TvTab.SERIES
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 24.dp),
        ) {
            if (hero.isNotEmpty()) {
                item("hero") {
                    if (useCarousel) BannerCarousel(hero, onOpen) else HeroRow(hero, onOpen)
                }
            }
            // The index is part of the key because a category row can share a title with a fixed
            // row on the movies and series tabs.
            itemsIndexed(rows, key = { i, r -> "$i:${r.title}" }) { i, row ->
                row.RowContent(index = i, all = rows, onFav = ::toggleFav, onOpen = onOpen, favs = favs)
            }
        }
    } else {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            val txt =
                when {
                    // Loading is checked first, so the load message wins over every tab-specific
                    // message.
                    loading -> "Cargando…"
                    snapshot.isEmpty -> "Catálogo vacío. Pulsa «Actualizar catálogo» arriba."
                    tab == TvTab.MOVIES && snapshot.vod.isEmpty() ->
                        snapshot.emptyVodNote ?: "Sin películas en este servidor."
                    tab == TvTab.SERIES && snapshot.series.isEmpty() ->
                        snapshot.emptySeriesNote ?: "Sin series en este servidor."
                    // Joins whichever server notes exist, one per line, and falls back to the
                    // generic text when neither exists.
                    tab == TvTab.FEATURED && snapshot.vod.isEmpty() && snapshot.series.isEmpty() ->
                        listOfNotNull(snapshot.emptyVodNote, snapshot.emptySeriesNote)
                            .joinToString("\n")
                            .ifBlank { "Sin películas ni series en este servidor.\nLos canales en vivo están en la pestaña Vivo." }
                    tab == TvTab.EXPLORE ->
                        "Sin contenido para Especial.\n(No hay categorías Netflix, Disney+, HBO Max, Prime Video…)"
                    tab == TvTab.KIDS -> "Sin categorías infantiles en tu servidor."
                    tab == TvTab.ANIME -> "Sin categorías de anime en tu servidor."
                    else -> "Sin contenido."
                }
            Text(
                txt,
                color = FlujoTv.muted,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * One browse row: its title above a horizontal list of posters. A poster opens its tile on OK and
 * toggles its favourite on a long press or the Menu key.
 */
@Composable
private fun BrowseRow.RowContent(
    index: Int,
    all: List<BrowseRow>,
    onFav: (Tile) -> Unit,
    onOpen: (Tile) -> Unit,
    favs: Set<String>,
) {
    Column(Modifier.fillMaxWidth()) {
        RowTitle(title)
        LazyRow {
            // Tile keys must be unique within a row for LazyRow.
            items(tiles, key = { it.key }) { t ->
                val favKey = when (t) {
                    is Tile.Movie -> LocalPrefs.vodKey(t.vod.streamId)
                    is Tile.Show -> LocalPrefs.seriesKey(t.series.seriesId)
                }
                PosterItem(
                    t.title, t.image,
                    favorite = favKey in favs,
                    onLongClick = { onFav(t) },
                    onClick = TileOpenAction(onOpen, t),
                )
            }
        }
    }
}

@Composable
private fun BannerCarousel(
    hero: List<Tile>,
    onOpen: (Tile) -> Unit,
) {
    // Not reset when the hero list changes; reads go through a modulo instead.
    var idx by remember { mutableIntStateOf(0) }
    val items = hero.take(8)
    // Restarts only when the item count changes. With 0 or 1 items no timer runs. With 3 items the
    // index moves 0→1→2→0 every 6 seconds.
    LaunchedEffect(items.size) {
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(6000)
            idx = (idx + 1) % items.size
        }
    }
    // The modulo keeps a stale index in range: if the hero shrinks from 8 to 3 with idx at 5, item
    // 2 shows. maxOf avoids dividing by zero, and an empty list draws nothing.
    val cur = items.getOrNull(idx % maxOf(1, items.size)) ?: return
    Column(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
        BackdropCard(
            cur.title,
            cur.wide,
            Modifier.fillMaxWidth().height(260.dp),
            titleSize = 28,
        ) { onOpen(cur) }
        if (items.size > 1) {
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // One dot per item. The active dot is 10dp in the accent colour, the rest are 7dp
                // and translucent white, and RoundedCornerShape(50) rounds each into a circle.
                items.forEachIndexed { i, _ ->
                    val active = idx % items.size
                    Box(
                        Modifier
                            .padding(horizontal = 3.dp)
                            .size(if (i == active) 10.dp else 7.dp)
                            .background(
                                if (i == active) FlujoTv.accent else Color(0x66FFFFFF),
                                RoundedCornerShape(50),
                            ),
                    )
                }
            }
        }
    }
}

@Composable
private fun HeroRow(
    hero: List<Tile>,
    onOpen: (Tile) -> Unit,
) {
    // Requires a non-empty list, because first() throws on an empty one. TvBrowseTab calls this
    // only inside its hero.isNotEmpty() check.
    val big = hero.first()
    // Up to three smaller cards stack in a column taking one quarter of the width. The big card
    // takes the other three quarters.
    val small = hero.drop(1).take(3)
    Row(
        Modifier.fillMaxWidth().height(220.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        BackdropCard(big.title, big.wide, Modifier.weight(3f).fillMaxHeight()) {
            onOpen(big)
        }
        if (small.isNotEmpty()) {
            Column(Modifier.weight(1f).fillMaxHeight().padding(start = 2.dp)) {
                small.forEach { t ->
                    BackdropCard(t.title, t.wide, Modifier.fillMaxWidth().weight(1f), titleSize = 12) {
                        onOpen(t)
                    }
                }
            }
        }
    }
}
