/*
 * Shows a TV detail screen for a movie or series tile. It fetches extra metadata once per tile,
 * merges it with what the tile already carries, and lays out a dimmed backdrop, the poster, an
 * info column, action buttons and, for series, season and episode lists. Movie details come from
 * loadVodInfo or from the tile itself, and series details come from
 * CatalogRepository.loadSeriesInfo. The info, loading and season state is keyed on tile.key, so
 * opening another tile resets that state and reruns the effect. When loading ends, focus moves to
 * the play button for movies or the favorite button for series.
 */
package com.bridalin.flujotv.ui.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.gson.JsonParser
import com.bridalin.flujotv.data.XtreamCredentials
import com.bridalin.flujotv.data.catalog.CatalogRepository
import com.bridalin.flujotv.data.catalog.EpisodeInfo
import com.bridalin.flujotv.data.catalog.LocalPrefs
import com.bridalin.flujotv.data.catalog.SeriesInfo
import com.bridalin.flujotv.data.xtream.XtreamApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher. Any exception from the request or from JSON parsing is caught by
 * runCatching and gives null, so the screen falls back to the tile's own fields.
 */
private suspend fun loadVodInfo(c: XtreamCredentials, id: Int): VodInfo? =
    withContext(Dispatchers.IO) {
        runCatching {
            val raw = XtreamApiClient.fetchRaw(c.serverUrl, c.username, c.password,
                "get_vod_info", mapOf("vod_id" to id.toString()))
            // If the response has no "info" key, info is null and every field below is null, but a
            // VodInfo object is still returned.
            val info = JsonParser.parseString(raw).asJsonObject.getAsJsonObject("info")
            // Reads a key only when it is a non-blank primitive; arrays, objects, JSON null and
            // blank strings give null, so the fallback keys take over. For example, plot "" with
            // description "Text" yields "Text".
            fun s(k: String) = (info?.get(k)?.takeIf { it.isJsonPrimitive }?.asString)?.takeIf { it.isNotBlank() }
            VodInfo(
                plot = s("plot") ?: s("description"),
                director = s("director"), cast = s("cast") ?: s("actors"),
                genre = s("genre"), year = s("releasedate") ?: s("release_date"),
                backdrop = info?.get("backdrop_path")?.let { e ->
                    when {
                        // Some servers send backdrop_path as an array. Only its first element is
                        // used; an empty array or a blank value gives null.
                        e.isJsonArray -> e.asJsonArray.firstOrNull()?.asString
                        e.isJsonPrimitive -> e.asString
                        else -> null
                    }
                }?.takeIf { it.isNotBlank() },
                duration = s("duration"),
            )
        }.getOrNull()
    }

/**
 * The caller must pass credentials that match the tile's source, because they decide which
 * metadata path runs and build the playback URL.
 */
@Composable
fun TvDetailScreen(tile: Tile, credentials: XtreamCredentials, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val favs by LocalPrefs.favorites.collectAsState()
    // remember(tile.key) drops the previous tile's values when the key changes, so stale info from
    // another title is never shown.
    var vodInfo by remember(tile.key) { mutableStateOf<VodInfo?>(null) }
    var seriesInfo by remember(tile.key) { mutableStateOf<SeriesInfo?>(null) }
    var loading by remember(tile.key) { mutableStateOf(true) }
    var season by remember(tile.key) { mutableStateOf<Int?>(null) }
    // Not keyed on the tile. The same requester is attached to the play button for movies and to
    // the favorite button for series, so exactly one node holds it.
    val playFr = remember { FocusRequester() }

    LaunchedEffect(tile.key) {
        if (tile is Tile.Movie) {
            // Only movies from a non-Jellyfin account that have neither an itemId nor a directUrl
            // trigger the network call. Every other movie builds its info from its own plot and
            // year.
            if (!credentials.isJellyfin && tile.vod.itemId.isNullOrBlank() && tile.vod.directUrl.isNullOrBlank()) {
                vodInfo = loadVodInfo(credentials, tile.vod.streamId)
            } else {
                vodInfo = VodInfo(tile.vod.plot, null, null, null, tile.vod.year, null, null)
            }
        } else if (tile is Tile.Show) {
            val si = CatalogRepository.loadSeriesInfo(credentials, tile.series.seriesId, tile.series.itemId).getOrNull()
            seriesInfo = si
            // The first key of the seasons map becomes the selected season. If loading failed or
            // there are no seasons, season stays null and the episode list below is empty.
            season = si?.seasons?.keys?.firstOrNull()
        }
        // Cleared after success or failure alike, so the spinner never stays up.
        loading = false
        // Wrapped in runCatching so that an exception from a requester not yet attached to a
        // composed node does not escape the effect.
        runCatching { playFr.requestFocus() }
    }

    val favKey = when (tile) {
        is Tile.Movie -> LocalPrefs.vodKey(tile.vod.streamId)
        is Tile.Show -> LocalPrefs.seriesKey(tile.series.seriesId)
    }
    // Priority order: fetched VOD backdrop, then the series backdrop, then the tile's wide image.
    // A movie without fetched info therefore uses tile.wide.
    val backdrop = vodInfo?.backdrop ?: (tile as? Tile.Show)?.series?.backdrop ?: tile.wide
    // The first non-null source wins, so a blank but non-null plot from vodInfo still hides later
    // sources, and the isNullOrBlank check below then shows no synopsis.
    val plot = vodInfo?.plot ?: seriesInfo?.plot ?: (tile as? Tile.Show)?.series?.plot ?: (tile as? Tile.Movie)?.vod?.plot
    val genre = vodInfo?.genre ?: seriesInfo?.genre ?: (tile as? Tile.Show)?.series?.genre
    val director = vodInfo?.director ?: seriesInfo?.director
    val cast = vodInfo?.cast ?: seriesInfo?.cast
    val rating = when (tile) { is Tile.Movie -> tile.vod.rating; is Tile.Show -> tile.series.rating }

    Box(Modifier.fillMaxSize().background(FlujoTv.bg)) {
        // fondo: backdrop tenue + gradiente horizontal
        if (!backdrop.isNullOrBlank()) {
            AsyncImage(backdrop, contentDescription = null, modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop, alpha = 0.35f)
        }
        // A left-to-right gradient from nearly opaque to mostly transparent darkens the text side
        // over the backdrop.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    listOf(Color(0xF00A0A0F), Color(0x990A0A0F), Color(0x330A0A0F))
                )
            )
        )

        Row(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()        // márgenes seguros de pantalla
                .padding(28.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // póster (izquierda)
            val postW = 200.dp; val postH = 300.dp
            Box(
                Modifier.size(postW, postH)
                    .background(FlujoTv.placeholder, RoundedCornerShape(8.dp))
            ) {
                if (!tile.image.isNullOrBlank()) {
                    AsyncImage(tile.image, contentDescription = tile.title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
            }

            // columna de info
            Column(
                Modifier.weight(1f).fillMaxHeight()
                    .padding(start = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(tile.title, color = Color.White, fontSize = 26.sp,
                    fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Ratings of zero or below are hidden. String.format uses the default locale,
                    // so 8.0 shows as "★ 8.0" or "★ 8,0" depending on the device.
                    if (rating > 0.0) {
                        Text("★ %.1f   ".format(rating), color = Color(0xFFFFA726), fontSize = 14.sp,
                            fontWeight = FontWeight.Bold)
                    }
                    // The year falls back from fetched info to the series or movie field, while
                    // duration comes only from fetched info; listOfNotNull drops whichever is
                    // missing.
                    listOfNotNull(vodInfo?.year ?: (tile as? Tile.Show)?.series?.year ?: (tile as? Tile.Movie)?.vod?.year, vodInfo?.duration).forEach {
                        Text("$it   ", color = FlujoTv.muted, fontSize = 13.sp)
                    }
                }
                if (!genre.isNullOrBlank()) Meta("Género :", genre)
                if (!director.isNullOrBlank()) Meta("Director :", director)
                if (!cast.isNullOrBlank()) Meta("Actores :", cast)
                if (!plot.isNullOrBlank()) {
                    Text("Sinopsis :", color = FlujoTv.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
                    Text(plot, color = FlujoTv.text, fontSize = 14.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                }

                // acciones (debajo del texto, alineadas a la izquierda)
                Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top) {
                    if (tile is Tile.Movie) {
                        // Playback builds its URL from the credentials and the tile's VOD entry,
                        // so it works without waiting for loading to finish.
                        ActionBtn("▶  Reproducir", primary = true, modifier = Modifier.focusRequester(playFr)) {
                            TvPlay.open(ctx, TvPlay.vodUrl(credentials, tile.vod), tile.title, tile.image)
                        }
                    }
                    // favs is collected state, so toggling the key recomposes this label and flips
                    // the heart symbol.
                    ActionBtn(
                        text = if (favKey in favs) "♥  Favorito" else "♡  Favorito",
                        modifier = if (tile is Tile.Show) Modifier.focusRequester(playFr) else Modifier,
                    ) { LocalPrefs.toggleFavorite(ctx, favKey) }
                    ActionBtn("Volver") { onClose() }
                }

                // spinner (cargando) + episodios si es serie
                if (loading) CircularProgressIndicator(Modifier.padding(top = 16.dp).size(36.dp), color = FlujoTv.focusRed)
                val si = seriesInfo
                if (tile is Tile.Show && si != null) {
                    // With no seasons the message is shown and the season row below stays empty.
                    if (si.seasons.isEmpty()) Text("Sin episodios.", color = FlujoTv.muted, modifier = Modifier.padding(top = 16.dp))
                    LazyRow(Modifier.padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Buttons follow the map's key order. The selected season is drawn as
                        // primary, and clicking another one switches the episode list.
                        items(si.seasons.keys.toList()) { s ->
                            ActionBtn("Temporada $s", primary = s == season) { season = s }
                        }
                    }
                    // A null season looks up a null key and gives an empty list.
                    val eps: List<EpisodeInfo> = si.seasons[season] ?: emptyList()
                    LazyColumn(Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp)) {
                        // Episode ids must be unique within a season, because LazyColumn rejects
                        // duplicate keys.
                        items(eps, key = { it.id }) { ep -> EpisodeRow(ep, ctx, credentials, tile) }
                    }
                }
            }
        }
    }
}

/**
 * Shows a muted label followed by its value, and clips the value to two lines.
 */
@Composable private fun Meta(label: String, value: String) {
    Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text("$label ", color = FlujoTv.muted, fontSize = 13.sp)
        Text(value, color = FlujoTv.text, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Every action button is 44 dp high with a 10 dp rounded fill. The primary variant changes only
 * the background color, and focus drawing and clicks are delegated to FocusBox.
 */
@Composable
private fun ActionBtn(text: String, primary: Boolean = false, modifier: Modifier = Modifier, onClick: () -> Unit) {
    FocusBox(
        modifier = modifier.height(44.dp)
            .background(if (primary) FlujoTv.primary else FlujoTv.bg3, RoundedCornerShape(10.dp)),
        style = FocusStyle.FILL,
        shape = RoundedCornerShape(10.dp), onClick = onClick,
    ) {
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 20.dp))
    }
}
