package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridalin.flujotv.data.catalog.CatLive
import com.bridalin.flujotv.data.catalog.CatalogRepository

// Search overlay: a query field above the matching movies, series and channels (at most 60 of each).
@Composable
fun TvSearchScreen(onOpen: (Tile) -> Unit, onChannel: (CatLive) -> Unit) {
    val snapshot by CatalogRepository.snapshot.collectAsState()
    var q by remember { mutableStateOf("") }
    val fr = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a node. runCatching turns that
    // into a silent no-op, and the Unit key makes this run once per entry.
    LaunchedEffect(Unit) { runCatching { fr.requestFocus() } }
    // The query is trimmed and normalized the same way as each name below, so a whitespace-only
    // query gives an empty nq and shows no results.
    val nq = CatalogRepository.norm(q.trim())
    // Keyed on nq and snapshot, so an edit that leaves nq unchanged, like a trailing space, does
    // not refilter. A catalog update does refilter. Queries under 2 characters match nothing.
    val movies = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.vod
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60).map { Tile.Movie(it) }
    }
    val series = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.series
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60).map { Tile.Show(it) }
    }
    val chans = remember(nq, snapshot) {
        if (nq.length < 2) emptyList() else snapshot.live
            .filter { CatalogRepository.norm(it.name).contains(nq) }
            .take(60)
    }
    OverlayFrame(title = "Buscar") {
        BasicTextField(
            value = q,
            onValueChange = { q = it },
            textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
            singleLine = true,
            cursorBrush = SolidColor(value = FlujoTv.focusRed),
            decorationBox = { inner ->
                Box {
                    // The placeholder checks the raw q, so typing only a space hides it even
                    // though no search runs.
                    if (q.isEmpty()) Text("Buscar…", color = FlujoTv.muted)
                    inner()
                }
            },
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .focusRequester(focusRequester = fr)
                .background(color = FlujoTv.bg3, shape = RoundedCornerShape(8.dp))
                .padding(all = 14.dp)
        )
        // The total sums the capped lists, so it never exceeds 180. For example, 100 matching
        // movies count as 60.
        if (nq.length >= 2) Text(
            text = "Total: ${movies.size + series.size + chans.size}", color = FlujoTv.muted, fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp)
        )
        // This only shows once a search is active, never for a short or empty query.
        if (nq.length >= 2 && movies.isEmpty() && series.isEmpty() && chans.isEmpty()) {
            Text("Sin resultados.", color = FlujoTv.muted, modifier = Modifier.padding(top = 16.dp))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (movies.isNotEmpty()) item {
                Text("Películas", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
            }
            items(movies) { tile ->
                Text(
                    text = tile.v.name,
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth().clickable { onOpen(tile) }.padding(12.dp)
                )
            }
            if (series.isNotEmpty()) item {
                Text("Series", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
            }
            items(series) { tile ->
                Text(
                    text = tile.s.name,
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth().clickable { onOpen(tile) }.padding(12.dp)
                )
            }
            if (chans.isNotEmpty()) item {
                Text("Canales", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(12.dp, 12.dp, 12.dp, 4.dp))
            }
            // Channels are not wrapped in a Tile, so they go to onChannel instead of onOpen.
            items(chans) { c ->
                Text(
                    text = c.name,
                    color = Color.White,
                    modifier = Modifier.fillMaxWidth().clickable { onChannel(c) }.padding(12.dp)
                )
            }
        }
    }
}
