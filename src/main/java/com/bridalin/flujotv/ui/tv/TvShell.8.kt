package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.LocalPrefs

// ── SEARCH ────────────────────────────────────────────────────────────────

@Composable
fun TvSearchScreen(onOpen: (Tile) -> Unit, onChannel: (CatLive) -> Unit) {
    // The lists are refiltered on every recomposition, whether a keystroke or a new catalog
    // snapshot triggered it.
    val snapshot by CatalogRepository.snapshot.collectAsState()
    var q by remember { mutableStateOf("") }
    // Both the query and the names are lowercased, so matching ignores case, and the trim means
    // surrounding spaces never affect results.
    val needle = q.trim().lowercase()
    // Queries shorter than two characters after trimming show nothing. Each section is capped at
    // 30 matches, for example " Ab " searches for "ab".
    val chans = if (needle.length < 2) emptyList() else snapshot.live.filter { it.name.lowercase().contains(needle) }.take(30)
    // A null name becomes empty, so it can never contain a needle of two or more characters.
    val movies = if (needle.length < 2) emptyList() else snapshot.vod.filter { (it.name ?: "").lowercase().contains(needle) }.take(30)
    val shows = if (needle.length < 2) emptyList() else snapshot.series.filter { (it.name ?: "").lowercase().contains(needle) }.take(30)
    OverlayFrame("Buscar") {
        OutlinedTextField(q, { q = it }, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("searchBox"),
            placeholder = { Text("Canal, película o serie…") })
        Spacer(Modifier.height(10.dp))
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Empty sections are skipped entirely, so no header appears without rows beneath it.
            if (chans.isNotEmpty()) {
                item { SectionTitle("CANALES") }
                items(chans) { ChannelRow(it) { onChannel(it) } }
            }
            if (movies.isNotEmpty()) {
                item { SectionTitle("PELÍCULAS") }
                items(movies) { v -> TvFocusable({ onOpen(Tile.Movie(v)) }, Modifier.fillMaxWidth()) { card ->
                    Row(Modifier.fillMaxWidth().tvSelectable(card, FlujoTv.gold).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Null names display as "—" in place of blank text.
                        Text(v.name ?: "—", color = if (card.focused) FlujoTv.gold else FlujoTv.ink, fontFamily = FontFamily.Monospace, maxLines = 1); Spacer(Modifier.weight(1f))
                        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null, tint = FlujoTv.muted) }
                } }
            }
            if (shows.isNotEmpty()) {
                item { SectionTitle("SERIES") }
                items(shows) { s -> TvFocusable({ onOpen(Tile.Show(s)) }, Modifier.fillMaxWidth()) { card -> TvListRow(s.name ?: "—", card) } }
            }
        }
    }
}

// ── FAVORITES ─────────────────────────────────────────────────────────────

@Composable
fun TvFavoritesScreen(onOpen: (Tile) -> Unit, onChannel: (CatLive) -> Unit) {
    val snapshot by CatalogRepository.snapshot.collectAsState()
    val favs by LocalPrefs.favorites.collectAsState()
    // Each type is checked against the key built by its own LocalPrefs helper. Results keep
    // catalog order, not the order favorites were added.
    val chans = snapshot.live.filter { favs.contains(LocalPrefs.liveKey(it.id)) }
    val movies = snapshot.vod.filter { favs.contains(LocalPrefs.vodKey(it.streamId)) }.map { Tile.Movie(it) }
    val series = snapshot.series.filter { favs.contains(LocalPrefs.seriesKey(it.seriesId)) }.map { Tile.Show(it) }
    OverlayFrame("Favoritos") {
        // The hint sits above the list, which is still composed but holds no items when all three
        // are empty.
        if (chans.isEmpty() && movies.isEmpty() && series.isEmpty())
            Text("Aún no tienes favoritos.\nMantén OK (o pulsa MENÚ) sobre un canal, película o serie.", color = FlujoTv.muted, modifier = Modifier.padding(top = 16.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            if (chans.isNotEmpty()) {
                item { SectionTitle("CANALES") }
                items(chans) { ChannelRow(it) { onChannel(it) } }
            }
            if (movies.isNotEmpty()) {
                item { SectionTitle("PELÍCULAS") }
                items(movies) { v -> TvFocusable({ onOpen(v) }, Modifier.fillMaxWidth()) { card -> TvListRow(v.title, card) } }
            }
            if (series.isNotEmpty()) {
                item { SectionTitle("SERIES") }
                items(series) { s -> TvFocusable({ onOpen(s) }, Modifier.fillMaxWidth()) { card -> TvListRow(s.title, card) } }
            }
        }
    }
}
